/*
 * Plain stand-in for the SVGA player library (com.opensource.svgaplayer), which is not served
 * here. It offers only what the app calls.
 */
package com.opensource.svgaplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Plays the SVGADrawable it shows, frame by frame at the animation's rate, loops times (0 for
 * ever), and tells its callback of each frame, each repeat and the end.
 */
public class SVGAImageView extends ImageView {

    private int mLoops;
    private SVGACallback mCallback;

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoops(int loops) {
        mLoops = loops;
    }

    public void setCallback(SVGACallback callback) {
        mCallback = callback;
    }

    /**
     * Starts the drawable's animation from its first frame; does nothing without an SVGADrawable.
     */
    public void startAnimation() {
        if (!(getDrawable() instanceof SVGADrawable)) {
            return;
        }
        SVGADrawable drawable = (SVGADrawable) getDrawable();
        int frames = drawable.videoItem.frames;
        ValueAnimator animator = ValueAnimator.ofInt(0, frames - 1);
        animator.setDuration(frames * 1000L / drawable.videoItem.fps);
        animator.setRepeatCount(mLoops <= 0 ? ValueAnimator.INFINITE : mLoops - 1);
        animator.addUpdateListener(animation -> {
            int frame = (int) animation.getAnimatedValue();
            drawable.setCurrentFrame(frame);
            if (mCallback != null) {
                mCallback.onStep(frame, (frame + 1) / (double) frames);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                if (mCallback != null) {
                    mCallback.onRepeat();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCallback != null) {
                    mCallback.onFinished();
                }
            }
        });
        animator.start();
    }
}
