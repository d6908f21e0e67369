/*
 * Stacks two centred ImageViews in a RelativeLayout: an outer one that shows a drawable resource
 * as its background, and an inner one drawn over it that shows another as its image. Every
 * constructor calls init to build both views, and the XML constructor first reads the icon ids
 * into fields, so those fields must be set before init for the icons to show at creation. Later
 * setters swap either drawable in place. The tint methods recolour only the outer view's
 * background and leave the inner icon as it is.
 */
package com.selvebex.pregnantassistant.music;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selvebex.pregnantassistant.R;

public class CImageView extends RelativeLayout {

    /**
     * Drawable resource id for the inner image; stays 0, meaning no image, unless XML or
     * setInSideIcon sets it.
     */
    private  int mInSideIcon;



    /**
     * Drawable resource id used as the outer view's background; 0 means none.
     */
    private int mOutSideIcon;

    private ImageView mInSideImageView;
    private ImageView mOutSideImageView;

    private int mInSideIconLeftPadding;
    private int mInSideIconRightPadding;



    public CImageView(Context context) {
        super(context);
        init(context);

    }

    public CImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are matched by their position in the CcImageView styleable: index 0 feeds the
        // outer icon and index 1 the inner one. getIndexCount covers only attributes present in
        // the XML, so an absent one leaves its field at 0.
        TypedArray a=context.obtainStyledAttributes(attrs,R.styleable.CcImageView);

        int count = a.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = a.getIndex(i);
            switch (attr) {

                case 0:
                    mOutSideIcon = a.getResourceId(attr, 0);
                    break;

                case 1:
                    mInSideIcon = a.getResourceId(attr, 0);
                    break;
            }
        }
        // Must come after the loop, because a recycled TypedArray can't be read; the ids are
        // already copied into fields by now.
        a.recycle();

        // The child views exist only after init, which the one-argument constructor also calls.
        init(context);

    }

    private void init(Context context) {

        // The outer view is added first, so the inner one added later draws on top of it; both use
        // CENTER_IN_PARENT and share one centre.
        mOutSideImageView = new ImageView(context);
        mOutSideImageView.setBackgroundResource(mOutSideIcon);

        LayoutParams mOutSideParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        mOutSideParams.addRule(CENTER_IN_PARENT);

        addView(mOutSideImageView,mOutSideParams);




        mInSideImageView = new ImageView(context);
        mInSideImageView.setImageResource(mInSideIcon);


        LayoutParams mIntSideParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);


        mIntSideParams.addRule(CENTER_IN_PARENT);
        mInSideImageView.setPadding(mInSideIconLeftPadding,0,mInSideIconRightPadding,0);
        addView(mInSideImageView,mIntSideParams);
    }


    public void setInSideIcon(int resources){
        this.mInSideIcon = resources;
        // Relies on init having run, which every constructor does, so the inner view exists
        // whenever this is called.
        mInSideImageView.setImageResource(mInSideIcon);

    }

    public void setOutSideIcon(int resources){
        this.mOutSideIcon = resources;
        mOutSideImageView.setBackgroundResource(mOutSideIcon);
    }



    public CImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setBackgroundTint(final PorterDuff.Mode tintMode, final int color) {
        if (mOutSideImageView != null) {
            mOutSideImageView.setBackgroundTintMode(tintMode);
            // ColorStateList.valueOf wraps one colour that applies in every state.
            ColorStateList tint = ColorStateList.valueOf(color);
            mOutSideImageView.setBackgroundTintList(tint);
        }
    }


    public void setBackgroundTint(final PorterDuff.Mode tintMode, final ColorStateList tint) {
        if (mOutSideImageView != null) {
            mOutSideImageView.setBackgroundTintMode(tintMode);
            mOutSideImageView.setBackgroundTintList(tint);
        }
    }


    /**
     * Overridden so that tinting this layout recolours the outer image's background rather than
     * the layout's own.
     */
    @Override
    public void setBackgroundTintMode(final PorterDuff.Mode tintMode) {
        if (mOutSideImageView != null) {
            mOutSideImageView.setBackgroundTintMode(tintMode);
        }
    }

    public void setBackgroundTintColor(final int color) {
        if (mOutSideImageView != null) {
            ColorStateList tint = ColorStateList.valueOf(color);
            mOutSideImageView.setBackgroundTintList(tint);
        }
    }


    @Override
    public void setBackgroundTintList( final ColorStateList tint) {
        if (mOutSideImageView != null) {
            mOutSideImageView.setBackgroundTintList(tint);
        }
    }

    /** The transport button's icon (the inside image). */
    public void setIcon(int resources) {
        setInSideIcon(resources);
    }

    /** The transport button's colour (the outside image's tint). */
    public void setColor(int color) {
        setBackgroundTintColor(color);
    }

}
