package com.selvebex.pregnantassistant.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;

/**
 * A screen's title bar: a left button (its icon and word), the title in the middle and a divider line under it.
 */
public class TitleView extends LinearLayout {

	private TextView mLeftButton;

	private TextView mTitle;

	private View mDevider;

	private RelativeLayout mBar;

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		mBar = new RelativeLayout(context);
		addView(mBar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (48 * density)));
		mLeftButton = new TextView(context);
		mLeftButton.setGravity(Gravity.CENTER);
		mLeftButton.setPadding((int) (12 * density), 0, (int) (12 * density), 0);
		mLeftButton.setCompoundDrawablePadding((int) (4 * density));
		mLeftButton.setTextColor(Color.BLACK);
		mLeftButton.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams left = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		left.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mBar.addView(mLeftButton, left);
		mTitle = new TextView(context);
		mTitle.setTextSize(18);
		mTitle.setTextColor(Color.BLACK);
		mTitle.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams title = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		title.addRule(RelativeLayout.CENTER_IN_PARENT);
		mBar.addView(mTitle, title);
		mDevider = new View(context);
		mDevider.setBackgroundColor(Color.LTGRAY);
		addView(mDevider, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));
	}

	/** Title colour and bar background colour. */
	public void updateUI(int textColor, int bgColor) {
		mTitle.setTextColor(textColor);
		mLeftButton.setTextColor(textColor);
		mBar.setBackgroundColor(bgColor);
	}

	public void setDeviderVisibility(int visibility) {
		mDevider.setVisibility(visibility);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/** Typeface style of the title (Typeface.NORMAL, BOLD, ITALIC, BOLD_ITALIC). */
	public void setTitleFont(int style) {
		mTitle.setTypeface(Typeface.defaultFromStyle(style));
	}

	/** The left button is a back button, or the feed's categories button (icon kankan_more_iv). */
	public void updateLeftButton(int iconRes, View.OnClickListener listener) {
		mLeftButton.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
		mLeftButton.setText(iconRes == R.drawable.kankan_more_iv ? R.string.ymkk_channel_type_title : R.string.ymkk_back);
		mLeftButton.setOnClickListener(listener);
		mLeftButton.setVisibility(View.VISIBLE);
	}

	/** Clicks on the title bar (the left button keeps its own). */
	public void setOnTitleViewClickListener(View.OnClickListener listener) {
		mBar.setOnClickListener(listener);
	}
}
