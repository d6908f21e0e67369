package com.selvebex.pregnantassistant.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** Bitmap helpers for the share thumbnails. */
public class ImageUtils {

	public enum ScaleMode {
		/** Covers the whole box, keeping the aspect ratio; what does not fit is cut off around the centre. */
		FILL
	}

	/** The bitmap scaled into a new width x height one by the mode. */
	public static Bitmap getScaledBitmap(Bitmap bitmap, int width, int height, ScaleMode mode) {
		float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		int srcWidth = Math.round(width / scale);
		int srcHeight = Math.round(height / scale);
		int left = (bitmap.getWidth() - srcWidth) / 2;
		int top = (bitmap.getHeight() - srcHeight) / 2;
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(result).drawBitmap(bitmap, new Rect(left, top, left + srcWidth, top + srcHeight),
				new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}
}
