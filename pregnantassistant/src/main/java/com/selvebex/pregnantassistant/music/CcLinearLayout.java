/*
 * Draws a segmented button bar: a rounded stroke border around the whole layout, a divider after
 * each child except the last, and a filled shape behind the selected child. Every child must be a
 * TextView, because drawing sets each child's text colour: the selected one gets mTextColor over
 * the fill and the rest get mColor, matching the border. setSelectedId picks the segment by child
 * index and triggers a redraw. The colour setters only store values, which take effect at the next
 * draw.
 */
package com.selvebex.pregnantassistant.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 分段按钮栏，绘制圆角边框并高亮选中项
 */
public class CcLinearLayout extends LinearLayout {

    private int mColor = Color.parseColor("#216997");
    private int mTextColor = Color.WHITE;
    /**
     * Inset in pixels of the border and the fill from the view edges; a 3 px stroke centred on the
     * rect reaches 1.5 px outward, so a 2 px inset keeps it inside the bounds.
     */
    private int borderPadding = 2;
    private float strokeWidth = 3;
    /**
     * Index of the highlighted child; -1 selects none.
     */
    private int currSelectedId = -1;
    private float radii = 15;

    public CcLinearLayout(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default; clearing this flag lets the border be drawn.
        setWillNotDraw(false);
    }

    public CcLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public CcLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getChildCount();
        if (count >= 0) {
            drawBorder(canvas);
        }
    }

    public void setTextColor(final String colorString) {
        mTextColor = Color.parseColor(colorString);

    }

    public void setColor(final String colorString) {
        mColor = Color.parseColor(colorString);
    }


    public void setSelectedId(final int id) {
        // Redraws only when the index actually changes.
        if (id != currSelectedId) {
            currSelectedId = id;
            invalidate();
        }
    }

    private void drawBorder(Canvas canvas) {

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(mColor);
        paint.setStrokeWidth(strokeWidth);
        // For a 200x60 layout the border rect spans (2,2) to (198,58), with 15 px corner radii.
        RectF rect = new RectF(borderPadding, borderPadding, getWidth() - borderPadding, getHeight() - borderPadding);
        canvas.drawRoundRect(rect, radii, radii, paint);

        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view != null) {
                if (i != getChildCount() - 1) {
                    paint.setColor(mColor);
                    paint.setStyle(Paint.Style.STROKE);
                    // The divider sits on the child's right edge, which in a horizontal bar is the
                    // next child's left edge, and runs between the top and bottom insets.
                    canvas.drawLine(view.getRight(), borderPadding, view.getRight(), getHeight() - borderPadding, paint);
                }

                if (currSelectedId == i) {
                    ((TextView) view).setTextColor(mTextColor);
                    // One Paint serves both shapes, so fill is set here and STROKE is set again
                    // before each divider.
                    paint.setStyle(Paint.Style.FILL);

                    RectF rf;
                    float[] radiis;

                    // Radii are pairs for top-left, top-right, bottom-right and bottom-left. The
                    // first child rounds its left corners to match the border, the last its right
                    // corners, and middle children none. With a single child this first branch
                    // wins and rounds all four corners.
                    if (i == 0) {
                        float r = (i == getChildCount() - 1) ? radii : 0;
                        // Only outer edges are inset by borderPadding so the fill sits inside the
                        // border; an inner edge stays on the child's bounds and meets the adjacent
                        // divider.
                        rf = new RectF(view.getLeft() + borderPadding, view.getTop() + borderPadding, view.getRight() - (i == getChildCount() - 1 ? borderPadding : 0), view.getBottom() - borderPadding);
                        radiis = new float[]{radii, radii, r, r, r, r, radii, radii};
                    } else if (i == getChildCount() - 1) {
                        rf = new RectF(view.getLeft(), view.getTop() + borderPadding, view.getRight() - borderPadding, view.getBottom() - borderPadding);
                        radiis = new float[]{0, 0, radii, radii, radii, radii, 0, 0};
                    } else {
                        // For a middle child spanning x 100 to 200 in a 60 px tall bar, the fill
                        // is (100,2) to (200,58) with square corners.
                        rf = new RectF(view.getLeft(), view.getTop() + borderPadding, view.getRight(), view.getBottom() - borderPadding);
                        radiis = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
                    }


                    Path path = new Path();
                    path.addRoundRect(rf, radiis, Path.Direction.CCW);
                    canvas.drawPath(path, paint);

                } else {
                    ((TextView) view).setTextColor(mColor);
                }

            }
        }

    }


}
