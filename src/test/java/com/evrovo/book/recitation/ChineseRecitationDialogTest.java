/*
 * Opens the Chinese recitation dialog from the launcher and drives its record, next, reset and
 * replay controls against a shared local backend. The tests check what is saved for each passage
 * and what is sent on submission. open waits for the Chinese engine, clicks the entry and fetches
 * the dialog fragment by its tag. recite clicks the evaluation button to start, optionally runs
 * the 3 s countdown, and clicks again to stop. It then waits for a new save post and for "next" to
 * become clickable. Save counts are taken before each action, because the server keeps posts from
 * every test in the class.
 */
package com.evrovo.book.recitation;

import static com.evrovo.yyb.LauncherActivityTest.pause;
import static com.evrovo.yyb.ScreenHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evrovo.book.R;
import com.evrovo.framework.bean.SerializableMap;
import com.evrovo.framework.speech.XSEngineMgr;
import com.evrovo.framework.utils.BroadcastUtils;
import com.evrovo.yyb.LauncherActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.TreeMap;

import stubs.backend.BackendServer;

/**
 * Reciting a Chinese text passage by passage in the dialog that the launcher's entry opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ChineseRecitationDialogTest {

    /**
     * Each passage's result is posted here, and the tests count this list before acting.
     */
    private static final String SAVE = "/api/chinese/v50/recite/saveuserresult";

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    private static ChineseRecitationDialog open(LauncherActivity launcher) throws Exception {
        // The engine must be ready before the entry is clicked, or recording could not start.
        waitFor(() -> XSEngineMgr.getInstance().getSpeech("chinese", false).isReady());
        launcher.findViewById(com.evrovo.yyb.R.id.btn_chinese_recite).performClick();
        waitFor(() -> launcher.getSupportFragmentManager().findFragmentByTag("ChineseRecitationDialog") != null);
        // Draining the main looper lets the dialog's view and first page be built before the
        // dialog is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return (ChineseRecitationDialog) launcher.getSupportFragmentManager().findFragmentByTag("ChineseRecitationDialog");
    }

    /**
     * Records the passage on the dialog's page: after the countdown when countdown is true, then
     * stops and waits until the result is saved.
     */
    private static void recite(ChineseRecitationDialog dialog, boolean countdown) throws Exception {
        // The count is taken first, so the wait below needs a post made during this call.
        int saved = BackendServer.posted(SAVE).size();
        pause();
        dialog.getView().findViewById(R.id.speech_cb_evaluation).performClick();
        if (countdown) {
            // Three seconds of looper time let the countdown finish so recording starts. Without
            // this, the second click would land during the countdown.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        pause();
        dialog.getView().findViewById(R.id.speech_cb_evaluation).performClick();
        // Both waits are needed, because the save can be posted before "next" becomes clickable.
        waitFor(() -> BackendServer.posted(SAVE).size() > saved);
        waitFor(() -> dialog.getView().findViewById(R.id.ll_next).isClickable());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void everyPassageRecitedThenTheSetIsSubmitted() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ChineseRecitationDialog dialog = open(launcher);
        ViewPager pager = dialog.getView().findViewById(R.id.viewpager);
        View page = pager.getChildAt(0);
        // The first page shows "1/2" and the first passage's text.
        assertEquals("1/2", text(page, R.id.tv_num));
        assertEquals("床前明月光，\n疑是地上霜。", text(page, R.id.tv_content));

        recite(dialog, true);
        // The score text is passed as the message, so a failure shows what was displayed instead
        // of digits.
        assertTrue(text(page, R.id.tv_score), text(page, R.id.tv_score).matches("\\d+"));
        // The first save names this passage's id, cp1, together with the configuration id cr1.
        assertTrue(BackendServer.posted(SAVE).get(0).contains("\"id\":\"cp1\",\"moduleUnitConfigId\":\"cr1\""));
        // After the first passage the button reads "next passage", and after the last it reads
        // "submit".
        assertEquals("下一段", text(dialog.getView(), R.id.tv_next));

        dialog.getView().findViewById(R.id.ll_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping "next" moved the pager to the second passage.
        assertEquals(1, pager.getCurrentItem());
        recite(dialog, true);
        assertEquals("提交", text(dialog.getView(), R.id.tv_next));

        dialog.getView().findViewById(R.id.ll_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Submitting sends the newest broadcast, which opens a web page titled with the recitation
        // name, and it removes the dialog.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent web = broadcasts.get(broadcasts.size() - 1);
        assertEquals(BroadcastUtils.ACTION_OPEN_WEB, web.getAction());
        assertEquals("课文背诵", web.getStringExtra("title"));
        // Copying into a TreeMap sorts the keys, so the string comparison does not depend on the
        // map's own ordering.
        assertEquals("{moduleUnitConfigId=cr1, reciteState=1, reciteType=0, type=0}",
                new TreeMap<>(((SerializableMap) web.getSerializableExtra("params")).getMap()).toString());
        assertFalse(dialog.isAdded());

        // Opened again, every passage counts as saved: replay works and next is submit at once.
        ChineseRecitationDialog again = open(launcher);
        assertEquals("提交", text(again.getView(), R.id.tv_next));
        assertTrue(again.getView().findViewById(R.id.ll_replay).isClickable());
    }

    /**
     * Reset drops the take and restarts the recording at once, but only once in 5 s; only the
     * restarted take is scored and saved.
     */
    @Test
    public void resetRestartsRecordingAtMostOnceInFiveSeconds() throws Exception {
        // This uses a fresh launcher, but the backend still holds earlier posts, hence the count.
        ChineseRecitationDialog dialog = open(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        int saved = BackendServer.posted(SAVE).size();
        pause();
        dialog.getView().findViewById(R.id.speech_cb_evaluation).performClick();
        // Recording begins after the 3 s countdown, which the evaluator check confirms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(XSEngineMgr.getInstance().getSpeech("chinese", false).isEvaluator());
        pause();
        dialog.getView().findViewById(R.id.ll_reset).performClick();
        // Reset restarts recording at once, with no countdown, so the engine is recording again.
        assertTrue(XSEngineMgr.getInstance().getSpeech("chinese", false).isEvaluator());
        pause();
        View page = ((ViewPager) dialog.getView().findViewById(R.id.viewpager)).getChildAt(0);
        // The dropped take leaves the score empty.
        assertEquals("", text(page, R.id.tv_score));
        assertTrue(dialog.getView().findViewById(R.id.ll_reset).isClickable());
        // A second reset right after the first is refused with a "don't tap so often" toast.
        dialog.getView().findViewById(R.id.ll_reset).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("不要频繁点击", ShadowToast.getTextOfLatestToast());

        pause();
        // This click stops the restarted take, which is the only one scored.
        dialog.getView().findViewById(R.id.speech_cb_evaluation).performClick();
        waitFor(() -> BackendServer.posted(SAVE).size() > saved);
        waitFor(() -> dialog.getView().findViewById(R.id.ll_next).isClickable());
        assertTrue(text(page, R.id.tv_score).matches("\\d+"));
        // Exactly one new save, for the first passage, shows that the dropped take was never
        // saved.
        assertEquals(saved + 1, BackendServer.posted(SAVE).size());
        assertTrue(BackendServer.posted(SAVE).get(saved).contains("\"id\":\"cp1\""));
    }
}
