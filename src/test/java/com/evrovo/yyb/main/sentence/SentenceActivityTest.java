/*
 * Covers the daily sentence screen opened through the launcher: playing the reference audio,
 * recording and scoring each of its two sentences, uploading a record, and counting the result as
 * a check-in task. The @Before open builds the screen with an empty entrance, and a test may call
 * open again with another entrance to rebuild it. Each open waits for the English engine before it
 * returns, so recording taps can be scored. Uploads are checked through BackendServer.posted
 * against counts taken before an action.
 */
package com.evrovo.yyb.main.sentence;

import static com.evrovo.yyb.ScreenHost.idle;
import static com.evrovo.yyb.ScreenHost.waitFor;
import static com.evrovo.yyb.ScreenHost.waitForEnglishEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovo.yyb.LauncherActivity;
import com.evrovo.yyb.R;
import com.evrovo.yyb.ScreenHost;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;
import stubs.signin.SignIn;

/**
 * The daily sentence, opened from the launcher with today's item from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SentenceActivityTest {

    /**
     * The path each evaluated recording is posted to.
     */
    private static final String RECORDS = "/api/textbook/v50/sentence/addsentencerecord";

    private SentenceActivity activity;

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void open() throws Exception {
        open("");
    }

    /**
     * Opens today's sentence as the launcher does, from the entrance given.
     */
    private void open(String entrance) throws Exception {
        // Host setup and sign-in run on every open, so a second open within a test repeats them.
        ScreenHost.setUp();
        SignIn.signIn();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.btn_daily_sentence).performClick();
        // The launcher starts the sentence screen only after fetching today's item, hence the wait
        // on peek. The entrance extra is then added to the started intent.
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent intent = shadowOf(launcher).getNextStartedActivity().putExtra("entrance", entrance);
        activity = Robolectric.buildActivity(SentenceActivity.class, intent).setup().get();
        waitForEnglishEngine();
    }

    @Test
    public void sentenceIsPlayedRecordedScoredAndUploaded() throws Exception {
        // The title and the second translation come from today's item ds1, and a hit for ds1 must
        // reach updatehits.
        assertEquals("18 星期五", activity.getTitle().toString());
        assertEquals("再试一次。", text(R.id.translate2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_sentence2).getVisibility());
        waitFor(() -> BackendServer.posted("/api/english/v50/sentence/updatehits").stream().anyMatch(b -> b.contains("\"ds1\"")));

        activity.findViewById(R.id.speech_image_speech).performClick();
        // Playing switches the speech icon to icon_pause, which is checked through the drawable's
        // resource id.
        waitFor(() -> resId(R.id.speech_image_speech) == R.drawable.icon_pause);

        int uploads = BackendServer.posted(RECORDS).size();
        activity.findViewById(R.id.speech_image_evaluation).performClick();
        // Idling 3100 ms lets the recording end and be scored. The score 75.0 is shown as a number
        // alongside icon_boom.
        idle(3100);
        waitFor(() -> activity.findViewById(R.id.score_box).getVisibility() == View.VISIBLE);
        assertEquals("75.0", text(R.id.speech_score));
        assertEquals(R.drawable.icon_boom, resId(R.id.score_image));
        // Tapping the score opens a dialog whose message starts with the total 75 and then the
        // completeness line.
        activity.findViewById(R.id.score_box).performClick();
        idle(20);
        String details = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(details, details.startsWith("总分 75\n完整度 "));
        waitFor(() -> BackendServer.posted(RECORDS).size() > uploads);
        String posted = BackendServer.posted(RECORDS).get(uploads);
        // The record carries the daily-sentence remark and the content id ds1.
        assertTrue(posted, posted.contains("\"remarks\":\"每日一句\"") && posted.contains("\"contentId\":\"ds1\""));
    }

    /**
     * Under 70 the score box cheers on in red instead of showing the score; a recording is
     * replayed only once evaluated; a second tap on record cancels the recording unscored.
     */
    @Test
    public void lowScoreCheersAndCancelledRecordingIsDropped() throws Exception {
        // Asking to replay sentence 2 before any evaluation only shows a toast.
        activity.findViewById(R.id.speech_image_play2).performClick();
        idle(20);
        assertEquals("请先评测", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.speech_image_evaluation2).performClick();
        idle(3100);
        waitFor(() -> activity.findViewById(R.id.score_box2).getVisibility() == View.VISIBLE);
        // A score under 70 shows a cheer text and the score_red_bg drawable instead of the number.
        assertEquals("加油", text(R.id.speech_score2));
        assertEquals(R.drawable.score_red_bg, resId(R.id.score_image2));
        // The record carries the text of the sentence evaluated.
        waitFor(() -> BackendServer.posted(RECORDS).stream().anyMatch(body -> body.contains("\"content\":\"Try it again.\"")));

        Thread.sleep(600);
        int uploads = BackendServer.posted(RECORDS).size();
        activity.findViewById(R.id.speech_image_evaluation).performClick();
        // A second tap 500 ms after the first cancels the recording. After the full recording time
        // has passed, the score box stays hidden and no new record is posted.
        idle(500);
        activity.findViewById(R.id.speech_image_evaluation).performClick();
        idle(4000);
        Thread.sleep(300);
        idle(20);
        assertEquals(View.GONE, activity.findViewById(R.id.score_box).getVisibility());
        assertEquals(uploads, BackendServer.posted(RECORDS).size());
    }

    /**
     * Opened from the check-in tasks ("sign", in any case), an uploaded result counts as the
     * daily-sentence task; from elsewhere it does not.
     */
    @Test
    public void uploadCountsAsCheckInTaskOnlyFromCheckIn() throws Exception {
        // The path of the check-in task post.
        String tasks = "/api/point/v50/sign/studenttask";
        int before = BackendServer.posted(tasks).size();
        int uploads = BackendServer.posted(RECORDS).size();
        activity.findViewById(R.id.speech_image_evaluation).performClick();
        idle(3100);
        waitFor(() -> BackendServer.posted(RECORDS).size() > uploads);
        Thread.sleep(300);
        idle(20);
        // With the empty entrance, no task is posted, even after the record upload and a short
        // pause.
        assertEquals(before, BackendServer.posted(tasks).size());

        // Upper-case SIGN still counts as the check-in entrance, and the posted task has taskType
        // 1.
        open("SIGN");
        activity.findViewById(R.id.speech_image_evaluation).performClick();
        idle(3100);
        waitFor(() -> BackendServer.posted(tasks).size() > before);
        assertTrue(BackendServer.posted(tasks).get(before).contains("\"taskType\":1"));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int resId(int id) {
        // Reads the drawable's resource id from its Robolectric shadow, for comparison with the
        // drawable constants.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
