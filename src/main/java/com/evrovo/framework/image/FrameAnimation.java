package com.evrovo.framework.image;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the frames of an animation-list drawable on an ImageView one after another, each for its
 * duration; it starts when it is made. A repeating animation starts over after its last frame, a
 * single one stops there.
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

    private final ImageView mImageView;
    private final boolean mRepeat;
    private final List<Drawable> mFrames = new ArrayList<>();
    private final List<Integer> mDurations = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AnimationListener mListener;
    private int mIndex;
    private boolean mRunning;

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            mIndex++;
            if (mIndex >= mFrames.size()) {
                if (!mRepeat) {
                    stop();
                    return;
                }
                mIndex = 0;
                if (mListener != null) {
                    mListener.onAnimationRepeat();
                }
            }
            showFrame();
        }
    };

    /**
     * resId is an animation-list drawable.
     */
    public FrameAnimation(Context context, ImageView imageView, int resId, boolean isRepeat) {
        mImageView = imageView;
        mRepeat = isRepeat;
        AnimationDrawable animation = (AnimationDrawable) ContextCompat.getDrawable(context, resId);
        for (int i = 0; i < animation.getNumberOfFrames(); i++) {
            mFrames.add(animation.getFrame(i));
            mDurations.add(animation.getDuration(i));
        }
        restartAnimation();
    }

    public void setAnimationListener(AnimationListener listener) {
        mListener = listener;
    }

    /**
     * Starts again from the first frame.
     */
    public void restartAnimation() {
        mHandler.removeCallbacks(mNextFrame);
        mIndex = 0;
        mRunning = true;
        if (mListener != null) {
            mListener.onAnimationStart();
        }
        showFrame();
    }

    /**
     * Stops on the frame shown; the listener is told the animation ended.
     */
    public void pauseAnimation() {
        if (mRunning) {
            stop();
        }
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Stops without telling the listener, and lets go of it.
     */
    public void release() {
        mHandler.removeCallbacks(mNextFrame);
        mRunning = false;
        mListener = null;
    }

    private void showFrame() {
        mImageView.setImageDrawable(mFrames.get(mIndex));
        mHandler.postDelayed(mNextFrame, mDurations.get(mIndex));
    }

    private void stop() {
        mHandler.removeCallbacks(mNextFrame);
        mRunning = false;
        if (mListener != null) {
            mListener.onAnimationEnd();
        }
    }
}
