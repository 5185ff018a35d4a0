package com.evrovo.book.questionbank.dialog;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;

import com.evrovo.book.R;
import com.evrovo.framework.ui.BaseDialogFragment;

/**
 * The countdown before a recording starts: shows 3, 2, 1 a second apart, then closes and tells
 * its listener, which starts the recording.
 */
public class CountDownTimeAnimDialog extends BaseDialogFragment<Object> {

    /**
     * Seconds counted down.
     */
    private static final int COUNT_SECONDS = 3;

    private OnCountDownTimeAnimListener mListener;
    private CountDownTimer mTimer;

    /**
     * Told once, when the countdown has run out.
     */
    public interface OnCountDownTimeAnimListener {
        void animComplete();
    }

    public static CountDownTimeAnimDialog showDialog(Activity activity, OnCountDownTimeAnimListener listener) {
        CountDownTimeAnimDialog dialog = new CountDownTimeAnimDialog();
        dialog.mListener = listener;
        dialog.showDialog(activity, dialog);
        return dialog;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.count_down_time_anim_dialog;
    }

    @Override
    protected void initViewsAndEvents(View rootView) {
        getTextView(R.id.tv_count_down).setText(String.valueOf(COUNT_SECONDS));
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    /**
     * A tick shows the whole seconds left, rounded up, so 2400 ms left shows 3.
     */
    @Override
    protected void onFirstUserVisible() {
        setBackgroundTranslucent();
        mTimer = new CountDownTimer(COUNT_SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getTextView(R.id.tv_count_down).setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                dismissAllowingStateLoss();
                if (mListener != null) {
                    mListener.animComplete();
                }
            }
        }.start();
    }

    @Override
    protected void detoryViewAndThing() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
