package com.selvebex.pregnantassistant.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;

/**
 * The pull-to-refresh header of XRecyclerView: its content (xlistview_header_content) shows through a visible
 * height that the pull sets, and a hint per state (0 normal, 1 ready on release, 2 refreshing).
 */
public class XRecyclerViewHeader extends LinearLayout {
	private int state = 0;

	public XRecyclerViewHeader(Context context) {
		super(context);
	}

	public XRecyclerViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVisiableHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = height;
		setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		return getLayoutParams().height;
	}

	public void setState(int state) {
		if (state == this.state) {
			return;
		}
		this.state = state;
		TextView hint = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		hint.setText(state == 0 ? R.string.xlistview_header_hint_normal
				: state == 1 ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_loading);
	}
}
