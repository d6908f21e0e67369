/*
 * Styles a TextView as a rounded, outlined tag in one of two states: filled with its colour and
 * showing white text, or transparent with a coloured border and text. Only the XML constructor
 * reads the colour and fill flag and applies the style. With the other constructors the style
 * appears only once setIsFull is called. setColor only stores the colour, which takes effect at
 * the next setIsFull.
 */
package com.selvebex.pregnantassistant.music;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;

public class CcTextView extends TextView {

    private int mColor = Color.parseColor("#ff00ff");
    /**
     * An alpha of 00 makes the empty-state fill fully transparent, so the parent shows through
     * inside the outline.
     */
    private String colorEmpty = "#00ffffff";
    private String fullTextColor = "#ffffff";
    private boolean isFull = false;
    private int strokeWidth = 5;
    private int roundRadius = 10;

    public CcTextView(Context context) {
        super(context);

    }

    public CcTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a=context.obtainStyledAttributes(attrs,R.styleable.CcTextView);

        int count = a.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                // Index 0 of the CcTextView styleable is the colour and falls back to opaque grey
                // if it can't be read; index 1 is the fill flag.
                case 0:
                    mColor = a.getColor(attr, 0XFF888888);
                    break;

                case 1:
                    isFull = a.getBoolean(attr, false);
                    break;
            }
        }
        a.recycle();
        setIsFull(isFull);

    }

    public CcTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackgroundTint(final PorterDuff.Mode tintMode, final ColorStateList tint) {
        setBackgroundTintMode(tintMode);
    }

    @Override
    public void setBackgroundTintMode(final PorterDuff.Mode tintMode) {
        super.setBackgroundTintMode(tintMode);
    }


    public void setColor(final String colorString) {
        mColor = Color.parseColor(colorString);
    }

    public void setIsFull(final boolean isFull) {
        // Reuses an existing GradientDrawable background so repeated calls restyle it in place; a
        // background of another type fails this cast, and a missing one is replaced by a new
        // drawable.
        GradientDrawable myGrad = (GradientDrawable) getBackground();
        if (myGrad == null) {
            myGrad = new GradientDrawable();
        }

        int fillColor;
        int strokeColor;
        int textColor;

        if (isFull) {
            fillColor = mColor;
            strokeColor = mColor;
            textColor = Color.parseColor(fullTextColor);
        } else {
            fillColor = Color.parseColor(colorEmpty);
            strokeColor = mColor;
            textColor = mColor;
        }
        // Stroke width 5 px and corner radius 10 px apply in both states; only the colours differ.
        myGrad.setColor(fillColor);
        myGrad.setStroke(strokeWidth, strokeColor);
        myGrad.setCornerRadius(roundRadius);

        setBackgroundDrawable(myGrad);
        setTextColor(textColor);

    }


}
