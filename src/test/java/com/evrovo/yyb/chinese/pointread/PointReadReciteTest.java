/*
 * Drives the point-read screen from the launcher's recite entry and its read-aloud entry, against
 * a local backend that serves the paragraphs and keeps each body posted to the save endpoint. open
 * waits for the chinese engine, taps the entry, builds the screen from the launcher's Intent and
 * waits until the status line shows a paragraph. Reciting scores the last paragraph, then submits
 * it, shows a points dialog and opens a result page; reading aloud saves each scored paragraph at
 * once and announces it on the EventBus, where SavedEvents collects it.
 */
package com.evrovo.yyb.chinese.pointread;

import static com.evrovo.yyb.LauncherActivityTest.pause;
import static com.evrovo.yyb.ScreenHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evrovo.framework.event.Event;
import com.evrovo.framework.speech.XSEngineMgr;
import com.evrovo.yyb.LauncherActivity;
import com.evrovo.yyb.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/**
 * Point-read recitation and reading aloud, paragraph by paragraph, in the screen the launcher's
 * entries open.
 */
@RunWith(RobolectricTestRunner.class)
public class PointReadReciteTest {

    /**
     * The save endpoint; tests read the bodies the backend kept for it.
     */
    private static final String SAVE = "/api/chinese/v50/pointread/saveresult";

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once, before the launcher loads anything from it.
        BackendServer.start();
    }

    @Before
    public void setUp() {
        // Every media source lasts 1 s, so played audio ends on its own as the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Granted before each test, so a tap on record starts recording.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * The host screen of the launcher's entry, once its paragraphs are loaded.
     */
    private static ChinesePointReadReciteActivity open(int entryId) throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The engine is awaited before the tap, since the screen scores takes with it.
        waitFor(() -> XSEngineMgr.getInstance().getSpeech("chinese", false).isReady());
        launcher.findViewById(entryId).performClick();
        // The entry's Intent must be queued right after the click, without running the looper.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        ChinesePointReadReciteActivity activity = Robolectric.buildActivity(ChinesePointReadReciteActivity.class, intent).setup().get();
        // The status line stays empty until the paragraphs arrive from the backend.
        waitFor(() -> !text(activity, R.id.tv_status).isEmpty());
        return activity;
    }

    /**
     * Taps record (through the countdown when there is one), then record again to stop.
     */
    private static void record(ChinesePointReadReciteActivity activity, boolean countdown) throws Exception {
        pause();
        activity.findViewById(R.id.record_layout).performClick();
        if (countdown) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        pause();
        activity.findViewById(R.id.record_layout).performClick();
        waitFor(() -> !activity.findViewById(R.id.reset_layout).isClickable());
    }

    /**
     * The view's text as a plain string, with spans dropped.
     */
    private static String text(ChinesePointReadReciteActivity activity, int id) {
        return activity.<TextView>findViewById(id).getText().toString();
    }

    @Test
    public void lastParagraphRecitedIsSubmittedWithPointsAndResultPage() throws Exception {
        ChinesePointReadReciteActivity activity = open(R.id.btn_point_read_recite);
        assertTrue(text(activity, R.id.tv_status).startsWith("第1段"));
        assertEquals("春晓", text(activity, R.id.content_tv).trim());
        // Two taps on next move from paragraph 1 to 3, the last one.
        activity.findViewById(R.id.next_layout).performClick();
        activity.findViewById(R.id.next_layout).performClick();
        assertEquals("提交", text(activity, R.id.next_tv));
        // On the last paragraph, next shows the submit label but stays locked until a take is
        // scored.
        assertTrue(!activity.findViewById(R.id.next_layout).isClickable());

        pause();
        activity.findViewById(R.id.record_layout).performClick();
        // Recitation starts after a 3 s countdown; then the text is hidden and the recording
        // animation shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("", text(activity, R.id.content_tv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recording_anim_layout).getVisibility());
        // A reset drops the take and records again at once: nothing is scored meanwhile.
        pause();
        activity.findViewById(R.id.reset_layout).performClick();
        pause();
        // Reset stays clickable and next stays locked, so no score was taken from the dropped
        // take.
        assertTrue(activity.findViewById(R.id.reset_layout).isClickable());
        assertTrue(!activity.findViewById(R.id.next_layout).isClickable());
        assertEquals("", text(activity, R.id.content_tv));
        pause();
        activity.findViewById(R.id.record_layout).performClick();
        // The new take is scored: next unlocks, and the paragraph's text shows again.
        waitFor(() -> activity.findViewById(R.id.next_layout).isClickable());
        assertEquals("夜来风雨声，\n花落知多少。", text(activity, R.id.content_tv));

        activity.findViewById(R.id.next_layout).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("PointReadAddPointDialog") != null);
        // The last body posted is the one for this submission.
        String saved = BackendServer.posted(SAVE).get(BackendServer.posted(SAVE).size() - 1);
        // Resource pr1-3, with segment type "2" and recite state "1".
        assertTrue(saved, saved.contains("\"resId\":\"pr1-3\"") && saved.contains("\"segmentType\":\"2\",\"reciteState\":\"1\""));
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("PointReadAddPointDialog").getView();
        // The points dialog shows five points.
        assertEquals("+5 积分", ((TextView) dialog.findViewById(R.id.tv_point)).getText().toString());
        // Confirming the dialog opens the result page and finishes the reciting screen.
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(PointReadResultActivity.class.getName(), result.getComponent().getClassName());
        // The status line keeps the paragraph and its score.
        assertTrue(text(activity, R.id.tv_status).matches("第3段  \\d+分"));
        assertTrue(activity.isFinishing());
        PointReadResultActivity page = Robolectric.buildActivity(PointReadResultActivity.class, result).setup().get();
        // The result page is titled for recitation, with a numeric score.
        assertEquals("背诵成绩", page.getTitle().toString());
        assertTrue(page.<TextView>findViewById(R.id.tv_score).getText().toString().matches("\\d+"));
    }

    /**
     * Reading aloud (segment type "1") starts at once, keeps the text shown, and saves each
     * paragraph as soon as it is scored, without points or result page. Its coloured text is kept
     * on this device for reading aloud only: reopened for reading it shows again, for reciting
     * the paragraph shows its score on plain text.
     */
    @Test
    public void readAloudSavesEachParagraphAndKeepsItsTextForReadingOnly() throws Exception {
        // Registered before opening, so no event of this screen is missed; it is unregistered
        // before the events are checked.
        SavedEvents events = new SavedEvents();
        EventBus.getDefault().register(events);
        ChinesePointReadReciteActivity activity = open(R.id.btn_point_read_read);
        // Reading aloud keeps the text at the top; reciting centres it, as checked below.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, activity.<TextView>findViewById(R.id.content_tv).getGravity());
        int saves = BackendServer.posted(SAVE).size();
        pause();
        // No countdown: the first tap records at once, the text stays shown, and the second tap
        // stops.
        activity.findViewById(R.id.record_layout).performClick();
        assertEquals("春晓", text(activity, R.id.content_tv).trim());
        pause();
        activity.findViewById(R.id.record_layout).performClick();
        // The count taken before recording tells this save apart from earlier ones.
        waitFor(() -> BackendServer.posted(SAVE).size() > saves);
        String saved = BackendServer.posted(SAVE).get(saves);
        // The body is for pr1-1, with segment type "0" and recite state "2".
        assertTrue(saved, saved.contains("\"resId\":\"pr1-1\"") && saved.contains("\"segmentType\":\"0\",\"reciteState\":\"2\""));
        waitFor(() -> activity.findViewById(R.id.next_layout).isClickable());
        // No result page is opened when reading aloud.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        String status = text(activity, R.id.tv_status);
        assertTrue(status, status.matches("第1段  \\d+分"));
        EventBus.getDefault().unregister(events);
        // One event for the paragraph, of type 1, whose userScore param is the score on the status
        // line.
        assertEquals(1, events.saved.size());
        assertEquals("pr1-1", events.saved.get(0).getId());
        assertEquals(1, events.saved.get(0).getType());
        assertEquals(status, "第1段  " + events.saved.get(0).getParams().get("userScore") + "分");

        ChinesePointReadReciteActivity reading = open(R.id.btn_point_read_read);
        assertEquals(status, text(reading, R.id.tv_status));
        // Reopened for reading, the kept text comes back with at least one coloured span.
        assertTrue(colours(reading) > 0);
        ChinesePointReadReciteActivity reciting = open(R.id.btn_point_read_recite);
        // Reopened for reciting, the text is centred, shows the same score and has no coloured
        // span.
        assertEquals(Gravity.CENTER, reciting.<TextView>findViewById(R.id.content_tv).getGravity());
        assertEquals(status, text(reciting, R.id.tv_status));
        assertEquals(0, colours(reciting));
    }

    /**
     * Counts the foreground colour spans over the whole content text.
     */
    private static int colours(ChinesePointReadReciteActivity activity) {
        Spanned content = (Spanned) activity.<TextView>findViewById(R.id.content_tv).getText();
        return content.getSpans(0, content.length(), ForegroundColorSpan.class).length;
    }

    /**
     * Collects the saved point-read results handed on through the EventBus.
     */
    public static class SavedEvents {
        /**
         * Filled by EventBus as events are posted; read only after unregister.
         */
        final List<Event.ChinesePointReadEvent> saved = new ArrayList<>();

        @Subscribe
        public void onSaved(Event.ChinesePointReadEvent event) {
            saved.add(event);
        }
    }
}
