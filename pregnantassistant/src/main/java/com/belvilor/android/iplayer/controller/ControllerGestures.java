/*
 * Feeds each touch event to a pinch detector and a gesture detector and forwards what they
 * recognise to one TouchListener. The kind of slide is fixed in mSlide at the first scroll of a
 * touch, and onGestureBegin fires then. It is cleared at up or cancel, which reports onGestureEnd.
 * Nothing is handled until setTouchListener is called.
 */
package com.belvilor.android.iplayer.controller;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns the touches on the player into gestures for its TouchListener: taps, a pinch (scale), and
 * slides. A slide is judged by its first move: sideways is a seek (percent of the screen width, negative
 * backwards), upwards or downwards on the left third is brightness, on the right third volume, in the
 * middle third onMidVertical; vertical percents are of the screen height, up positive. Each percent is
 * counted from where the slide began.
 */
public class ControllerGestures {

	/**
	 * Passed as the stage argument of onScale.
	 */
	private static final int SCALE_STATE_BEGIN = 0;
	private static final int SCALE_STATE_SCALEING = 1;
	private static final int SCALE_STATE_END = 2;

	private static final int SLIDE_NONE = 0;
	private static final int SLIDE_HORIZONTAL = 1;
	private static final int SLIDE_LEFT = 2;
	private static final int SLIDE_MID = 3;
	private static final int SLIDE_RIGHT = 4;

	private Activity mContext;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;
	private TouchListener mListener;
	/**
	 * SLIDE_NONE between touches. It is set once per slide, so a slide that drifts keeps its first
	 * kind.
	 */
	private int mSlide = SLIDE_NONE;

	public ControllerGestures(Activity context) {
		mContext = context;
		mGestureDetector = new GestureDetector(context, new GestureListener());
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	public void setTouchListener(TouchListener l) {
		mListener = l;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Without a listener every event is refused with false, and neither detector sees it.
		if (mListener == null) {
			return false;
		}
		mScaleDetector.onTouchEvent(event);
		// The gesture detector is skipped during a pinch, so two-finger moves don't also report as
		// slides.
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		// onGestureEnd only follows a touch that scrolled; a touch that never scrolled never sends
		// it.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mSlide != SLIDE_NONE) {
			mSlide = SLIDE_NONE;
			mListener.onGestureEnd();
		}
		// Returns true for each event once a listener is set, so a caller that returns this from
		// its own touch handling keeps receiving the rest of the touch.
		return true;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			mListener.onSingleTap();
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			mListener.onDoubleTap();
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			mListener.onLongPress();
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Without the first down event there is no start point, so nothing is reported.
			if (e1 == null) {
				return false;
			}
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			float dx = e2.getX() - e1.getX();
			// Screen y grows downwards, so subtracting the later y makes an upward move positive.
			float dy = e1.getY() - e2.getY();
			if (mSlide == SLIDE_NONE) {
				if (Math.abs(dx) > Math.abs(dy)) {
					mSlide = SLIDE_HORIZONTAL;
				} else if (e1.getX() < dm.widthPixels / 3) {
					mSlide = SLIDE_LEFT;
				} else if (e1.getX() > dm.widthPixels * 2 / 3) {
					mSlide = SLIDE_RIGHT;
				} else {
					mSlide = SLIDE_MID;
				}
				mListener.onGestureBegin();
			}
			switch (mSlide) {
			case SLIDE_HORIZONTAL:
				// The percent is of the whole width and counted from the start: 270 pixels left on
				// a 1080-pixel screen gives -0.25 with isFromLeft false.
				mListener.onHorizontalSlide(dx / dm.widthPixels, dx > 0);
				break;
			case SLIDE_LEFT:
				// For example, 192 pixels up on a 1920-pixel-high screen gives 0.1.
				mListener.onLeftSlide(dy / dm.heightPixels);
				break;
			case SLIDE_RIGHT:
				mListener.onRightSlide(dy / dm.heightPixels);
				break;
			default:
				mListener.onMidVertical();
				break;
			}
			return true;
		}
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mListener.onScale(detector.getScaleFactor(), SCALE_STATE_BEGIN);
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			mListener.onScale(detector.getScaleFactor(), SCALE_STATE_SCALEING);
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			mListener.onScale(detector.getScaleFactor(), SCALE_STATE_END);
		}
	}

	/** What the player does with each gesture. */
	public interface TouchListener {
		public void onSingleTap();

		public void onMidVertical();

		public void onDoubleTap();

		public void onLongPress();

		public void onScale(float scaleFactor, int stage);

		public void onGestureBegin();

		public void onGestureEnd();

		public void onLeftSlide(float percent);

		public void onRightSlide(float percent);

		public void onHorizontalSlide(float percent, boolean isFromLeft);
	}
}
