/*
 * Checks the launcher's speech entries end to end. Before each test the launcher is built and the
 * test waits until the two English engines (got with false and true) and the Chinese one report
 * ready. It then pauses past the double-click window. A test taps an entry, which shows the
 * recording text at once, pauses again so the stop tap is not dropped, and waits until the result
 * view shows the total line and then one line per word or character.
 */
package com.evrovo.yyb;

import static com.evrovo.yyb.ScreenHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.speech.XSEngineMgr;
import com.evrovo.framework.speech.iflytek.IflytekEngineMgr;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

/**
 * The speech jobs as the launcher runs them: tap an entry, tap stop, read the score.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private LauncherActivity activity;
    private TextView result;

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    /**
     * Past the app-wide double-click window, so the next guarded action is taken; the main looper's
     * clock moves on as much.
     */
    public static void pause() throws InterruptedException {
        // Sleeping and idling for 600 ms each moves real time and the main looper's clock
        // together; idleFor also runs any main-thread work that falls due in that span.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Before
    public void openLauncher() throws Exception {
        activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        result = activity.findViewById(R.id.tv_result);
        waitFor(() -> XSEngineMgr.getInstance().getSpeech("english", false).isReady()
                && XSEngineMgr.getInstance().getSpeech("english", true).isReady()
                && XSEngineMgr.getInstance().getSpeech("chinese", false).isReady());
        pause();
    }

    private void recordAndStop(int entryId) throws InterruptedException {
        activity.findViewById(entryId).performClick();
        // The recording text appears as part of the tap itself, before any wait.
        assertEquals("录音中…", result.getText().toString());
        pause();
        activity.findViewById(R.id.btn_speech_stop).performClick();
        // Any outcome replaces the recording text, whether a score or an error.
        waitFor(() -> !result.getText().toString().startsWith("录音中"));
    }

    @Test
    public void englishSentenceIsScoredWordByWord() throws Exception {
        recordAndStop(R.id.btn_speech_english);
        String[] lines = result.getText().toString().split("\n");
        assertTrue(lines[0].matches("总分 \\d+"));
        // Four lines: the total and then one line per word of the three-word sentence, with
        // punctuation dropped.
        assertEquals(4, lines.length);
        assertTrue(lines[1].matches("Good \\d+") && lines[2].matches("morning \\d+") && lines[3].matches("everyone \\d+"));
        // The file must be longer than the 44-byte header of a WAV file, so audio samples were
        // written.
        assertTrue(new File(activity.getCacheDir(), "speech/launcher_en.wav").length() > 44);
    }

    @Test
    public void shortTextOfNonMemberGoesToNativeEngine() throws Exception {
        activity.findViewById(R.id.btn_speech_native).performClick();
        // The native entry makes the engine got with true the evaluator and leaves the one got
        // with false idle.
        assertTrue(XSEngineMgr.getInstance().getSpeech("english", true).isEvaluator());
        assertFalse(XSEngineMgr.getInstance().getSpeech("english", false).isEvaluator());
        pause();
        activity.findViewById(R.id.btn_speech_stop).performClick();
        waitFor(() -> result.getText().toString().startsWith("总分"));
        assertTrue(result.getText().toString().matches("总分 \\d+\nThank \\d+\nyou \\d+"));
    }

    @Test
    public void chineseIsScoredCharacterByCharacter() throws Exception {
        recordAndStop(R.id.btn_speech_chinese);
        // Chinese is scored per character: four characters give four lines after the total.
        assertTrue(result.getText().toString(), result.getText().toString().matches("总分 \\d+\n你 \\d+\n好 \\d+\n世 \\d+\n界 \\d+"));
    }

    @Test
    public void iflytekModuleIsEvaluatedByIflytekEngine() throws Exception {
        // The iflytek entry also needs the system settings loaded, which the setup before each
        // test does not wait for.
        waitFor(() -> GloableParams.getBaseConstants().getSysSet() != null && IflytekEngineMgr.getInstance().isReady());
        activity.findViewById(R.id.btn_speech_iflytek).performClick();
        assertTrue(IflytekEngineMgr.getInstance().isEvaluator());
        pause();
        activity.findViewById(R.id.btn_speech_stop).performClick();
        waitFor(() -> result.getText().toString().startsWith("总分"));
        assertTrue(result.getText().toString().matches("总分 \\d+\nGood \\d+\nmorning \\d+"));
    }

    @Test
    public void emptyTextStartsNothing() throws Exception {
        activity.findViewById(R.id.btn_speech_empty).performClick();
        // Empty text only shows the could-not-start message, and no engine becomes the evaluator.
        assertEquals("未能开始评测", result.getText().toString());
        assertFalse(XSEngineMgr.getInstance().getSpeech("english", false).isEvaluator());
    }
}
