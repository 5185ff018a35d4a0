/*
 * Draws a progress ring: first a full circle in the background colour, then an arc in the progress
 * colour that starts at the top and sweeps clockwise in proportion to progress over the maximum.
 * Each setter stores its value and calls invalidate, so the next onDraw uses it. Values are not
 * clamped, and a progress above the maximum draws the full ring.
 */
package com.evrovo.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as the progress goes from 0 to its maximum (100
 * unless set).
 */
public class CircleProgressView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;
    private int mMaxProgress = 100;
    private int mProgressColor = Color.GREEN;
    private int mBgColor = Color.LTGRAY;
    /**
     * Width of the ring in pixels; 0 draws it a twelfth of the view's size.
     */
    private int mStrokeWidth;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public int getMaxProgress() {
        return mMaxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
        invalidate();
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
        invalidate();
    }

    public void setBgColor(int color) {
        mBgColor = color;
        invalidate();
    }

    public void setmCircleLineStrokeWidth(int width) {
        mStrokeWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With mStrokeWidth 0 on a 240×120 view, the ring is 120 / 12 = 10 px wide.
        float stroke = mStrokeWidth > 0 ? mStrokeWidth : Math.min(getWidth(), getHeight()) / 12f;
        mPaint.setStrokeWidth(stroke);
        // The stroke is centred on the oval's edge, so insetting by half the stroke keeps it
        // inside the view. On a view that is not square, the ring is an ellipse.
        mOval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        mPaint.setColor(mBgColor);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(mProgressColor);
        // -90 degrees is the top. For example, progress 25 of 100 sweeps 25 × 360 / 100 = 90
        // degrees, ending at the right side. The float maths gives 1 of 3 exactly 120 degrees. A
        // maximum of 0 or less draws no arc instead of dividing by zero.
        canvas.drawArc(mOval, -90, mMaxProgress <= 0 ? 0 : mProgress * 360f / mMaxProgress, false, mPaint);
    }
}
