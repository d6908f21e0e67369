package com.selvebex.pregnantassistant.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A screen's title bar: a left button, the title in the middle and a divider line under it.
 */
public class TitleView extends LinearLayout {

	private ImageButton mLeftButton;

	private TextView mTitle;

	private View mDevider;

	private RelativeLayout mBar;

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		mBar = new RelativeLayout(context);
		addView(mBar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (48 * density)));
		mLeftButton = new ImageButton(context);
		mLeftButton.setBackgroundColor(Color.TRANSPARENT);
		mLeftButton.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams left = new RelativeLayout.LayoutParams((int) (48 * density),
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

	public void updateLeftButton(int iconRes, View.OnClickListener listener) {
		mLeftButton.setImageResource(iconRes);
		mLeftButton.setOnClickListener(listener);
		mLeftButton.setVisibility(View.VISIBLE);
	}

	/** Clicks on the title bar (the left button keeps its own). */
	public void setOnTitleViewClickListener(View.OnClickListener listener) {
		mBar.setOnClickListener(listener);
	}
}
