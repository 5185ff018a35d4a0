/*
 * Plain stand-in for the SVGA player library (com.opensource.svgaplayer), which is not served
 * here. It offers only what the app calls.
 */
package com.opensource.svgaplayer;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws one frame of an animation: as a placeholder for its art, a gold disc that grows from the
 * first frame to the last.
 */
public class SVGADrawable extends Drawable {

    final SVGAVideoEntity videoItem;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mFrame;

    public SVGADrawable(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
        mPaint.setColor(0xFFFFC107);
    }

    void setCurrentFrame(int frame) {
        mFrame = frame;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        float radius = Math.min(getBounds().width(), getBounds().height()) / 2f * (mFrame + 1) / videoItem.frames;
        canvas.drawCircle(getBounds().exactCenterX(), getBounds().exactCenterY(), radius, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
