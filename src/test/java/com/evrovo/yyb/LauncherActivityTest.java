package com.evrovo.yyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.evrovo.framework.speech.EvalEngineMgr;
import com.evrovo.framework.speech.XSEngineMgr;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    /**
     * Runs the main looper until the condition holds, for at most 5 s.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void englishSentenceIsScoredPerWord() throws Exception {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitFor(() -> XSEngineMgr.getInstance().getSpeech("english", false) != null
                && XSEngineMgr.getInstance().getSpeech("english", false).isReady());
        Thread.sleep(600);
        activity.findViewById(R.id.btn_speech_english).performClick();
        TextView result = activity.findViewById(R.id.tv_result);
        assertEquals("录音中…", result.getText().toString());
        Thread.sleep(600);
        activity.findViewById(R.id.btn_speech_stop).performClick();
        waitFor(() -> result.getText().toString().startsWith("总分"));
        System.out.println(result.getText());
    }
}
