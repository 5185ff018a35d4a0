package com.evrovo.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The record button of a question page. The page decides what a tap does; the button only shows
 * whether a recording is under way: "录音" at rest, and "停止" in its selected state with a
 * pulse while recording.
 */
public class RecordButton extends AppCompatTextView {

    private static final String TEXT_IDLE = "录音";
    private static final String TEXT_RECORDING = "停止";

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText(TEXT_IDLE);
    }

    /**
     * Switches the recording look on or off.
     */
    public void onToggleRecordingAnim(boolean recording) {
        setSelected(recording);
        setText(recording ? TEXT_RECORDING : TEXT_IDLE);
        if (recording) {
            ScaleAnimation pulse = new ScaleAnimation(1f, 1.1f, 1f, 1.1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            pulse.setDuration(600);
            pulse.setRepeatCount(Animation.INFINITE);
            pulse.setRepeatMode(Animation.REVERSE);
            startAnimation(pulse);
        } else {
            clearAnimation();
        }
    }
}
