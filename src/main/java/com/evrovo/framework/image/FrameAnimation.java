package com.evrovo.framework.image;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/**
 * A frame animation (an animation-list drawable) run on an ImageView from the moment it is made.
 * A repeating animation starts over after its last frame, a single one stops there; the listener
 * is told when it starts, starts over and stops.
 */
public class FrameAnimation {

    /**
     * Told when the animation starts, starts over and stops.
     */
    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationRepeat();

        void onAnimationEnd();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final boolean mRepeat;
    private AnimationDrawable mDrawable;
    private AnimationListener mListener;
    /**
     * The length of one run through the frames, in ms.
     */
    private int mLength;

    /**
     * Marks the end of one run through the frames.
     */
    private final Runnable mRunEnd = new Runnable() {
        @Override
        public void run() {
            if (!mRepeat) {
                stop();
                return;
            }
            if (mListener != null) {
                mListener.onAnimationRepeat();
            }
            mHandler.postDelayed(this, mLength);
        }
    };

    /**
     * @param resId    the animation-list drawable
     * @param isRepeat true runs the frames over and over, false once
     */
    public FrameAnimation(Context context, ImageView imageView, int resId, boolean isRepeat) {
        mRepeat = isRepeat;
        mDrawable = (AnimationDrawable) ContextCompat.getDrawable(context, resId);
        mDrawable.setOneShot(!isRepeat);
        for (int i = 0; i < mDrawable.getNumberOfFrames(); i++) {
            mLength += mDrawable.getDuration(i);
        }
        imageView.setImageDrawable(mDrawable);
        restartAnimation();
    }

    public void setAnimationListener(AnimationListener listener) {
        mListener = listener;
    }

    /**
     * Runs the frames from the first one.
     */
    public void restartAnimation() {
        if (mDrawable == null) {
            return;
        }
        mHandler.removeCallbacks(mRunEnd);
        mDrawable.stop();
        mDrawable.selectDrawable(0);
        mDrawable.start();
        if (mListener != null) {
            mListener.onAnimationStart();
        }
        mHandler.postDelayed(mRunEnd, mLength);
    }

    /**
     * Stops on the frame shown; the listener is told the animation ended.
     */
    public void pauseAnimation() {
        if (isRunning()) {
            stop();
        }
    }

    public boolean isRunning() {
        return mDrawable != null && mDrawable.isRunning();
    }

    /**
     * Stops without telling the listener and lets go of the frames; the animation does nothing
     * after this.
     */
    public void release() {
        mHandler.removeCallbacks(mRunEnd);
        if (mDrawable != null) {
            mDrawable.stop();
            mDrawable = null;
        }
        mListener = null;
    }

    private void stop() {
        mHandler.removeCallbacks(mRunEnd);
        mDrawable.stop();
        if (mListener != null) {
            mListener.onAnimationEnd();
        }
    }
}
