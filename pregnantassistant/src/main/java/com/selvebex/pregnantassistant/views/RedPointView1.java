package com.selvebex.pregnantassistant.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A red badge with a number laid over a target view: the target is put into a frame in its place, with
 * the badge in the frame's corner given by setPosition.
 */
public class RedPointView1 extends TextView {
	private FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);

	public RedPointView1(Context context, View target) {
		super(context);
		GradientDrawable bg = new GradientDrawable();
		bg.setShape(GradientDrawable.OVAL);
		bg.setColor(Color.RED);
		setBackground(bg);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		setPadding(pad, 0, pad, 0);
		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent != null) {
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout frame = new FrameLayout(context);
			parent.addView(frame, index, params);
			frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			frame.addView(this, badgeParams);
		}
	}

	public void setPointMargin(int px) {
		badgeParams.setMargins(px, px, px, px);
		setLayoutParams(badgeParams);
	}

	/** Text size of the number, in sp. */
	public void setSizeContent(int sp) {
		setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
	}

	/** Gravity.LEFT/RIGHT and Gravity.TOP/BOTTOM of the badge on the target. */
	public void setPosition(int gravityHorizontal, int gravityVertical) {
		badgeParams.gravity = gravityHorizontal | gravityVertical;
		setLayoutParams(badgeParams);
	}

	public void setContent(int count) {
		setText(String.valueOf(count));
	}
}
