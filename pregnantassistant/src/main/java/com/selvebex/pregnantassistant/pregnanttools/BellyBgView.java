package com.selvebex.pregnantassistant.pregnanttools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The belly behind the pregnancy notice: a round shape that grows with the week of the pregnancy (mode 1)
 * up to the 40th week.
 */
public class BellyBgView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mode;
	private int week;

	public BellyBgView(Context context) {
		super(context);
		paint.setColor(Color.rgb(0xFF, 0xD6, 0xC9));
	}

	public BellyBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.rgb(0xFF, 0xD6, 0xC9));
	}

	public void setWeek(int mode, int week) {
		this.mode = mode;
		this.week = Math.max(0, Math.min(40, week));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mode != 1) {
			return;
		}
		float max = Math.min(getWidth(), getHeight()) / 2f;
		float radius = max * (0.4f + 0.6f * week / 40f);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
	}
}
