package com.selvebex.pregnantassistant.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A red count badge over a target view. The target is wrapped in a FrameLayout (once; later badges on
 * the same target reuse it) and the badge sits in a corner of it.
 */
public class RedPointView extends TextView {

	private FrameLayout container;

	public RedPointView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		int pad = (int) (3 * getResources().getDisplayMetrics().density);
		setPadding(pad * 2, 0, pad * 2, 0);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(pad * 4);
		setBackground(bg);
		setVisibility(View.GONE);
		if (target.getParent() instanceof FrameLayout && "red_point".equals(((View) target.getParent()).getTag())) {
			container = (FrameLayout) target.getParent();
		} else {
			ViewGroup parent = (ViewGroup) target.getParent();
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			parent.removeView(target);
			container = new FrameLayout(context);
			container.setTag("red_point");
			container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			parent.addView(container, index, lp);
		}
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
	}

	/** Shows the count ("99+" above 99). */
	public void setContent(int count) {
		setText(count > 99 ? "99+" : String.valueOf(count));
		setVisibility(View.VISIBLE);
	}

	/** Text size in sp. */
	public void setSizeContent(int sp) {
		setTextSize(sp);
	}

	/** Corner of the target: a horizontal and a vertical Gravity. */
	public void setPosition(int horizontalGravity, int verticalGravity) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.gravity = horizontalGravity | verticalGravity;
		setLayoutParams(lp);
	}

	public void hide() {
		setVisibility(View.GONE);
		container.removeView(this);
	}
}
