package com.selvebex.pregnantassistant.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A grid of a post's pictures inside a list row: it shows all its rows (no scrolling of its own), and a touch
 * that hits no picture goes to its listener, whose false answer lets the row have the touch.
 */
public class MultiGridView extends GridView {

	public interface OnTouchInvalidPositionListener {
		/** A touch outside every picture; true when it was used up. */
		boolean onTouchInvalidPosition(int motionEvent);
	}

	private OnTouchInvalidPositionListener mTouchInvalidPosListener;

	public MultiGridView(Context context) {
		super(context);
	}

	public MultiGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
		mTouchInvalidPosListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int motionPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
		if (mTouchInvalidPosListener != null && motionPosition == AdapterView.INVALID_POSITION) {
			super.onTouchEvent(ev);
			return mTouchInvalidPosListener.onTouchInvalidPosition(ev.getActionMasked());
		}
		return super.onTouchEvent(ev);
	}
}
