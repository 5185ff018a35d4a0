package com.evrovo.yyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovo.framework.speech.XSEngineMgr;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The host's part for screens that play audio and record: every audio lasts 1 s, and frames wait
 * for the clock, so an endless animation (the ripple shown while recording) cannot keep the
 * looper busy. The tests move the clock on themselves with idle.
 */
public final class ScreenHost {

    private ScreenHost() {
    }

    public static void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Moves the clock on and runs what is due by then; an animation draws one frame.
     */
    public static void idle(long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, a frame at a time, until the condition holds, for at most 5 s.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, 5000);
    }

    /**
     * Runs the main looper, a frame at a time, until the condition holds, for at most timeoutMs.
     */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle(20);
        }
    }

    /**
     * Lets ms pass on the main looper and on the wall clock alike, 20 ms at a time, so timers,
     * players and the evaluator's double-start guard all see the time go by.
     */
    public static void runFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            Thread.sleep(20);
            idle(20);
        }
    }

    /**
     * Waits until the English evaluator is ready, then 600 ms more, past the shared double-tap
     * guard, so that the next start is taken.
     */
    public static void waitForEnglishEngine() throws InterruptedException {
        waitFor(() -> XSEngineMgr.getInstance().getSpeech("english", false) != null
                && XSEngineMgr.getInstance().getSpeech("english", false).isReady());
        Thread.sleep(600);
    }

    /**
     * Records once with the record button of a professional evaluation screen: waits for the
     * evaluator, taps to start ("点击完成" shows) and 600 ms on to stop, then waits for the result
     * ("点击录音" again).
     */
    public static void recordOnce(Activity activity, int recordId, int hintId) throws InterruptedException {
        TextView hint = activity.findViewById(hintId);
        waitForEnglishEngine();
        activity.findViewById(recordId).performClick();
        idle(20);
        assertEquals("点击完成", hint.getText().toString());
        Thread.sleep(600);
        activity.findViewById(recordId).performClick();
        waitFor(() -> "点击录音".equals(hint.getText().toString()));
    }

    /**
     * Each coloured stretch of the view's text as "text #RRGGBB".
     */
    public static List<String> colours(TextView view) {
        Spanned text = (Spanned) view.getText();
        List<String> colours = new ArrayList<>();
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            colours.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span))
                    + String.format(" #%06X", span.getForegroundColor() & 0xFFFFFF));
        }
        return colours;
    }

    /**
     * The row at position of the list, laid out on a 1000 x 2000 screen.
     */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
