package com.selvebex.pregnantassistant.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A tool icon of the home's tool bar. It carries the tool's id (its type) and, when the tip is on, a
 * "recommended" corner over the icon.
 */
public class RecommendationView extends ImageView {

	private int type;

	private int tipVisibility;

	private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RecommendationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tipPaint.setColor(Color.parseColor("#FF5777"));
	}

	/** Non-zero shows the tip. */
	public void setTipVisibility(int visibility) {
		tipVisibility = visibility;
		invalidate();
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tipVisibility != 0) {
			int w = getWidth();
			float size = w / 3f;
			Path corner = new Path();
			corner.moveTo(w - size, 0);
			corner.lineTo(w, 0);
			corner.lineTo(w, size);
			corner.close();
			canvas.drawPath(corner, tipPaint);
		}
	}
}
