package com.selvebex.pregnantassistant.util;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

/** Slides a freshly loaded image in from the left, as UIL's FadeInBitmapDisplayer.animate fades it in. */
public class SlideInBitmapDisplayer {

	public static void animate(View view, int durationMillis) {
		if (view != null) {
			TranslateAnimation slide = new TranslateAnimation(-view.getWidth(), 0, 0, 0);
			slide.setDuration(durationMillis);
			slide.setInterpolator(new DecelerateInterpolator());
			view.startAnimation(slide);
		}
	}
}
