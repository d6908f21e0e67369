/*
 * Extends SeekBar to keep its own reference to the thumb drawable and to recolour the progress
 * track and thumb together from one colour string.
 */
package com.selvebex.pregnantassistant.music;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class CcSeekBar extends SeekBar {
    private Drawable mThumb;

    public CcSeekBar(Context context) {
        super(context);
    }

    public CcSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CcSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void setThumb(final Drawable thumb) {
        super.setThumb(thumb);
        // Cached so that setColor can reach the thumb through getSeekBarThumb.
        mThumb = thumb;

    }

    public Drawable getSeekBarThumb() {
        return mThumb;
    }

    /**
     * Needs a LayerDrawable progress with a ClipDrawable at android.R.id.progress and a
     * GradientDrawable thumb; any other type fails the casts, and Color.parseColor throws on a
     * malformed string. SRC_ATOP keeps the layer's shape and replaces its colour.
     */
    public void setColor(final String color) {
        LayerDrawable progressDrawable = (LayerDrawable) this.getProgressDrawable();
        ClipDrawable d = (ClipDrawable) progressDrawable.findDrawableByLayerId(android.R.id.progress);
        d.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
        setProgressDrawable(progressDrawable);
        GradientDrawable gd = (GradientDrawable) getSeekBarThumb();
        gd.setColor(Color.parseColor(color));
        setThumb(gd);
    }

}
