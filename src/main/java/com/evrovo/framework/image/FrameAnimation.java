package com.evrovo.framework.image;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/**
 * A frame animation (an animation-list drawable) run on an ImageView from the moment it is made.
 */
public class FrameAnimation {

    private AnimationDrawable mDrawable;

    /**
     * @param resId    the animation-list drawable
     * @param isRepeat true runs the frames over and over, false once
     */
    public FrameAnimation(Context context, ImageView imageView, int resId, boolean isRepeat) {
        mDrawable = (AnimationDrawable) ContextCompat.getDrawable(context, resId);
        mDrawable.setOneShot(!isRepeat);
        imageView.setImageDrawable(mDrawable);
        mDrawable.start();
    }

    /**
     * Runs the frames from the first one.
     */
    public void restartAnimation() {
        if (mDrawable != null) {
            mDrawable.stop();
            mDrawable.selectDrawable(0);
            mDrawable.start();
        }
    }

    /**
     * Stops on the frame shown.
     */
    public void pauseAnimation() {
        if (mDrawable != null) {
            mDrawable.stop();
        }
    }

    /**
     * Stops and lets go of the frames; the animation does nothing after this.
     */
    public void release() {
        pauseAnimation();
        mDrawable = null;
    }
}
