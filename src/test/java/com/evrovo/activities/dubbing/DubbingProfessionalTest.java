/*
 * Drives the professional pronunciation screens of dubbing with Robolectric: a sentence screen,
 * reached from the launcher or built with newIntent; a dubbing report whose weak words open a
 * one-word screen; and that word screen. Each test signs in against a backend that is started once
 * for the class. It then taps views, waits on conditions, and checks texts, colours, started
 * intents, posted request bodies and the audio player's path. The free-evaluation tally is shared
 * through the value stored under FREE_KEY: screens show five minus the used count, and pass the
 * used count on as the freeCount extra, to the word screen and back.
 */
package com.evrovo.activities.dubbing;

import static com.evrovo.yyb.ScreenHost.idle;
import static com.evrovo.yyb.ScreenHost.recordOnce;
import static com.evrovo.yyb.ScreenHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovo.activities.R;
import com.evrovo.activities.dubbingshow.bean.VideoDubbingItem;
import com.evrovo.framework.app.BaseApp;
import com.evrovo.framework.utils.Utils;
import com.evrovo.yyb.LauncherActivity;
import com.evrovo.yyb.ScreenHost;

import com.google.gson.Gson;

import me.nereo.multi_image_selector.utils.TimeUtils;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;
import stubs.signin.SignIn;

/**
 * Dubbing's professional evaluation: a sentence, a dubbing work's report and one word's practice.
 */
@RunWith(RobolectricTestRunner.class)
public class DubbingProfessionalTest {

    /**
     * Key under which Utils.putValue stores a JSON array of account, count and day entries; tests
     * write it to mark today's evaluations as used before a screen opens.
     */
    private static final String FREE_KEY = "user_newspeechprofessional";

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUpHost() {
        ScreenHost.setUp();
        SignIn.signIn();
    }

    @Test
    public void launcherSentenceIsLoadedEvaluatedUploadedAndHandedBack() throws Exception {
        // Robolectric does not start activities itself, so the intent the launcher's button
        // started is taken from its shadow and built here.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.btn_dubbing_professional).performClick();
        NewVideoDubbingProfessionalActivity activity = Robolectric.buildActivity(NewVideoDubbingProfessionalActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        // The sentence text arrives from the backend after setup, so it is waited for; before any
        // take the free count reads the full five.
        waitFor(() -> "Good morning.".equals(text(activity, R.id.tv_word_context)));
        assertEquals("5", text(activity, R.id.tv_freecount));

        // recordOnce drives a single take through the record button and its label, and it is
        // scored before the checks below.
        recordOnce(activity, R.id.iv_speech, R.id.tv_press_record);
        ViewGroup words = activity.findViewById(R.id.result_flexbox);
        // The scored sentence is split into one view per word: two for "Good morning.", the second
        // holding "morning" without the full stop.
        assertEquals(2, words.getChildCount());
        assertEquals("morning", ((TextView) words.getChildAt(1).findViewById(R.id.list_content)).getText().toString());
        // One take used: 5 becomes 4.
        assertEquals("4", text(activity, R.id.tv_freecount));
        // The screen sets result code 1 and a score extra, and it shows that same number inside
        // the surrounding text on tv_score.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("综合得分" + shadowOf(activity).getResultIntent().getIntExtra("score", -1) + "分", text(activity, R.id.tv_score));
        // The upload happens after the score is shown, so it is waited for; the body must name r1
        // as both reference id and content id.
        waitFor(() -> BackendServer.posted("/api/textbook/v50/sentence/addsentencerecord").stream()
                .anyMatch(body -> body.contains("\"referenceId\":\"r1\"") && body.contains("\"contentId\":\"r1\"")));

        // The sentence's own recording on the server is its reference audio.
        waitFor(() -> {
            // The tap sits inside the condition, so each check taps again until playback has
            // started; 50 ms of idling gives the player time to begin.
            activity.findViewById(R.id.iv_play_sysvoice).performClick();
            idle(50);
            return activity.mAudioPlayer.isPlaying();
        });
        assertTrue(activity.mAudioPlayer.getPlayPath().endsWith("audio/hello_en.wav"));
    }

    @Test
    public void launcherReportPlaysASentenceAndTrainsItsWeakWord() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.btn_dubbing_report).performClick();
        // Unlike the sentence button, the report's intent is not there straight after the click,
        // so it is waited for.
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        NewDubbingReportDetailsActivity report = Robolectric.buildActivity(NewDubbingReportDetailsActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        RecyclerView rows = report.findViewById(R.id.recyclerview);
        // A RecyclerView makes no child views under Robolectric until it is measured and laid out
        // by hand; without this, getChildAt(0) is null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        // Two dubbed sentences; the first shows its score 71 with the score unit after it.
        assertEquals(2, rows.getAdapter().getItemCount());
        View first = rows.getChildAt(0);
        assertEquals("71分", ((TextView) first.findViewById(R.id.tv_score)).getText().toString());

        // Playing the reference audio flags the adapter item, and that flag is what the wait
        // checks.
        first.findViewById(R.id.iv_play_sys).performClick();
        waitFor(() -> report.mAdapter.getItem(0).isPlaySysAudio());

        // Each row holds its own nested list of weak words, which is laid out by hand in the same
        // way.
        RecyclerView weak = first.findViewById(R.id.recy);
        weak.measure(0, 0);
        weak.layout(0, 0, 1000, 500);
        // Exactly one weak word; its practice button starts the word screen, which is then built
        // from that intent.
        assertEquals(1, weak.getAdapter().getItemCount());
        weak.getChildAt(0).findViewById(R.id.tv_strengthen).performClick();
        Intent practice = shadowOf(report).getNextStartedActivity();
        NewVideoDubbingWordProfessionalActivity word = Robolectric.buildActivity(NewVideoDubbingWordProfessionalActivity.class, practice)
                .setup().get();
        // The word comes in scored 50, so it is drawn in the below-60 colour (the alpha byte is
        // masked off), and the context row stays hidden.
        assertEquals("like", text(word, R.id.tv_word_context));
        assertEquals("50", text(word, R.id.tv_wordsocre));
        assertEquals(0xFE3B14, ((TextView) word.findViewById(R.id.tv_word_context)).getCurrentTextColor() & 0xFFFFFF);
        assertEquals(View.GONE, word.findViewById(R.id.lin_context1).getVisibility());

        recordOnce(word, R.id.iv_speech, R.id.tv_press_record);
        // A new take replaces the 50 with a score of at least 60 and uses one free evaluation: 5
        // to 4.
        assertTrue(Integer.parseInt(text(word, R.id.tv_wordsocre)) >= 60);
        assertEquals("4", text(word, R.id.tv_freecount));
        // The word's reference audio, then the learner's own recording.
        waitFor(() -> {
            word.findViewById(R.id.iv_play_sysvoice).performClick();
            idle(50);
            return word.mAudioPlayer.isPlaying();
        });
        assertTrue(word.mAudioPlayer.getPlayPath().endsWith("audio/hello_am.wav"));
        // The reference is paused so that the wait below sees playback of the learner's own take
        // and not the reference still running.
        word.mAudioPlayer.pause();
        word.findViewById(R.id.iv_my_record).performClick();
        waitFor(() -> word.mAudioPlayer.isPlaying());
        // The take is stored under the word text, so its path is the evaluator path for "like".
        assertEquals(word.mySpeech.getEvaluatorPath("like"), word.mAudioPlayer.getPlayPath());
        // Leaving hands back the used count: one take on this screen gives freeCount 1.
        word.onBackPressed();
        assertEquals(1, shadowOf(word).getResultIntent().getIntExtra("freeCount", -1));
    }

    /**
     * Each account has five free evaluations a day: at five a non-member is offered membership
     * instead of recording; a count handed back from the word screen takes over.
     */
    @Test
    public void freeEvaluationsRunOutAtFive() throws Exception {
        // Writes a tally of five for account student10001, dated today in the photo-date format,
        // before the screen opens; five used reads as 0 left.
        String today = TimeUtils.formatPhotoDate(System.currentTimeMillis());
        Utils.putValue(BaseApp.getInstance(), FREE_KEY, "[{\"account\":\"student10001\",\"count\":5,\"day\":\"" + today + "\"}]");
        NewVideoDubbingProfessionalActivity activity = open("r1", "Good morning.");
        assertEquals("0", text(activity, R.id.tv_freecount));
        waitFor(() -> "Good morning.".equals(text(activity, R.id.tv_word_context)));
        // With none left, a tap on record shows a dialog and the record label keeps its idle text,
        // so no take starts.
        activity.findViewById(R.id.iv_speech).performClick();
        idle(20);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals("点击录音", text(activity, R.id.tv_press_record));

        // A result from the word screen replaces the tally: 3 used leaves 5 - 3 = 2.
        activity.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("freeCount", 3));
        assertEquals("2", text(activity, R.id.tv_freecount));
    }

    /**
     * A sentence read before shows its words coloured by score and lists those below 60 to
     * practise, handing the free count on; once the five free evaluations are used, the practice
     * hint is hidden from a non-member.
     */
    @Test
    public void readSentenceColoursItsWordsAndListsTheWeakOnes() {
        // Word details w0 to w3 with scores 59, 60, 89 and 90, one on each side of the 60 and 90
        // band edges.
        StringBuilder details = new StringBuilder();
        int[] scores = {59, 60, 89, 90};
        for (int i = 0; i < scores.length; i++) {
            details.append(i == 0 ? "" : ",").append("{\"content\":\"w").append(i).append("\",\"score\":").append(scores[i]).append('}');
        }
        // An already-read item, overall 70, is passed as newIntent's item argument instead of a
        // reference id and text.
        VideoDubbingItem item = new Gson().fromJson("{\"score\":70,\"item\":{\"id\":\"ds1\",\"text\":\"w0 w1 w2 w3\"},"
                + "\"myResult\":{\"overall\":70,\"details\":[" + details + "]}}", VideoDubbingItem.class);
        Intent intent = NewVideoDubbingProfessionalActivity.newIntent(RuntimeEnvironment.getApplication(), item, null, 0, "u1", "1", "", "");
        NewVideoDubbingProfessionalActivity activity = Robolectric.buildActivity(NewVideoDubbingProfessionalActivity.class, intent).setup().get();
        assertEquals("-", text(activity, R.id.tv_score1));
        ViewGroup words = activity.findViewById(R.id.result_flexbox);
        // 59 gets one colour, 60 and 89 share a second, and 90 gets a third; alpha is masked off
        // before comparing.
        int[] colours = {0xFE3B14, 0xFEBF17, 0xFEBF17, 0x37CE8D};
        for (int i = 0; i < colours.length; i++) {
            assertEquals(colours[i], ((TextView) words.getChildAt(i).findViewById(R.id.list_content)).getCurrentTextColor() & 0xFFFFFF);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_hint1).getVisibility());
        RecyclerView weak = activity.findViewById(R.id.recy);
        weak.measure(0, 0);
        weak.layout(0, 0, 1000, 500);
        // Only w0, at 59, is under 60, so there is one weak word; its practice intent carries that
        // text and the used count, 0, as freeCount.
        assertEquals(1, weak.getAdapter().getItemCount());
        weak.getChildAt(0).findViewById(R.id.tv_strengthen).performClick();
        Intent practice = shadowOf(activity).getNextStartedActivity();
        assertEquals("w0", practice.getStringExtra("text"));
        assertEquals(0, practice.getIntExtra("freeCount", -1));
        // The banner asks the app to open its screen 120.
        activity.findViewById(R.id.iv_banner).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(120, sent.get(sent.size() - 1).getIntExtra("type", -1));

        String today = TimeUtils.formatPhotoDate(System.currentTimeMillis());
        // The same item is reopened after five are marked used today, and for a non-member the
        // practice hint is now gone.
        Utils.putValue(BaseApp.getInstance(), FREE_KEY, "[{\"account\":\"student10001\",\"count\":5,\"day\":\"" + today + "\"}]");
        NewVideoDubbingProfessionalActivity used = Robolectric.buildActivity(NewVideoDubbingProfessionalActivity.class, intent).setup().get();
        assertEquals(View.GONE, used.findViewById(R.id.tv_hint1).getVisibility());
    }

    /**
     * A sentence the server does not know is read from the text given: 1.5 s a word, two words at
     * least, and no reference audio.
     */
    @Test
    public void unknownSentenceGetsItsReadingTimeFromItsWords() throws Exception {
        // rx is not known to the backend, so the read time follows the text: three words × 1500 =
        // 4500 ms; the reference row is invisible rather than gone.
        NewVideoDubbingProfessionalActivity sentence = open("rx", "Good morning Tom");
        waitFor(() -> sentence.item != null);
        assertEquals(4500, sentence.item.getItem().getReadTime());
        assertEquals(View.INVISIBLE, sentence.findViewById(R.id.lin_sysvoice).getVisibility());
        // One word is raised to the two-word minimum: 2 × 1500 = 3000 ms.
        NewVideoDubbingProfessionalActivity word = open("rx", "Hi");
        waitFor(() -> word.item != null);
        assertEquals(3000, word.item.getItem().getReadTime());
    }

    /**
     * A tap on record before the sentence has loaded leaves recording working; the take is kept
     * under the reference id and played back from there.
     */
    @Test
    public void earlyTapLeavesRecordingWorkingAndTheTakePlaysBack() throws Exception {
        // Only create() runs, so the tap below lands while item is still null; start, postCreate,
        // resume and visible follow afterwards.
        ActivityController<NewVideoDubbingProfessionalActivity> screen = Robolectric.buildActivity(
                NewVideoDubbingProfessionalActivity.class, NewVideoDubbingProfessionalActivity.newIntent(
                        RuntimeEnvironment.getApplication(), null, null, 0, "u1", "1", "0", "rx", "Good morning Tom")).create();
        NewVideoDubbingProfessionalActivity sentence = screen.get();
        assertNull(sentence.item);
        sentence.findViewById(R.id.iv_speech).performClick();
        screen.start().postCreate(null).resume().visible();
        waitFor(() -> sentence.item != null);
        recordOnce(sentence, R.id.iv_speech, R.id.tv_press_record);
        sentence.findViewById(R.id.iv_my_record).performClick();
        // The take plays back from the evaluator path keyed by the reference id rx, not by the
        // sentence text.
        assertEquals(sentence.mySpeech.getEvaluatorPath("rx"), sentence.mAudioPlayer.getPlayPath());
    }

    /**
     * Builds a sentence screen with no item, only a reference id and text, and runs it through
     * setup.
     */
    private static NewVideoDubbingProfessionalActivity open(String referenceId, String text) {
        return Robolectric.buildActivity(NewVideoDubbingProfessionalActivity.class, NewVideoDubbingProfessionalActivity.newIntent(
                RuntimeEnvironment.getApplication(), null, null, 0, "u1", "1", "0", referenceId, text)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
