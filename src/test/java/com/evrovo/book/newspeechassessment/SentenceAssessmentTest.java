/*
 * Drives the sentence-assessment screen under Robolectric, using the stub backend and a signed-in
 * stub account. The screen is opened either from the launcher or straight from an intent built
 * around a hand-made SpeechItem. The launcher test plays the reference audio and records once. It
 * then checks the word chips, the spent free evaluation, the result handed back, the local record
 * and the posted record. The other tests either seed the stored free-count list or pick the
 * scores, to check per-account daily counting and the colour and hint thresholds.
 */
package com.evrovo.book.newspeechassessment;

import static com.evrovo.yyb.ScreenHost.idle;
import static com.evrovo.yyb.ScreenHost.waitFor;
import static com.evrovo.yyb.ScreenHost.waitForEnglishEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovo.book.R;
import com.evrovo.book.bean.ModuleSubUnitItem;
import com.evrovo.book.speechassessment.bean.SpeechEvaluationDetailItem;
import com.evrovo.book.speechassessment.bean.SpeechItem;
import com.evrovo.framework.app.BaseApp;
import com.evrovo.framework.database.SQLSpokenInfo;
import com.evrovo.framework.speech.model.SpeechDetails;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.utils.Utils;
import com.evrovo.yyb.LauncherActivity;
import com.evrovo.yyb.ScreenHost;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.utils.TimeUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;
import stubs.signin.SignIn;

/**
 * Sentence assessment: one sentence's detailed evaluation, opened from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class SentenceAssessmentTest {

    /**
     * Preference key holding a JSON array of account, count and day entries. The tests write it to
     * set how many free evaluations are used, and read it back to see what the screen saved.
     */
    private static final String FREE_KEY = "user_newspeechprofessional";

    /**
     * Runs once for the class, so every test posts to the same stub server and its posted lists
     * can hold entries from earlier tests.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUpHost() {
        // Host setup and sign-in run before every test, in this order, so each screen is built for
        // a signed-in account.
        ScreenHost.setUp();
        SignIn.signIn();
    }

    @Test
    public void launcherSentenceIsPlayedEvaluatedAgainAndHandedBack() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.btn_newspeech_professional).performClick();
        // The screen may be started after the click returns, so this polls with peek, which leaves
        // the intent in place; getNextStartedActivity then takes it.
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        NewSpeechProfessionalActivity activity = Robolectric.buildActivity(NewSpeechProfessionalActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Before any recording the free count shows five, meaning none of today's evaluations are
        // used yet.
        assertEquals("66", text(activity, R.id.tv_score));
        assertEquals("5", text(activity, R.id.tv_freecount));

        // The reference audio is fetched on the first tap and plays on the next.
        activity.findViewById(R.id.iv_play_sysvoice).performClick();
        // The downloaded reference lands under the app's files directory, in folders for the book
        // and oral unit, named after the sentence id.
        File reference = new File(activity.getFilesDir(), "eDownLoadYuYinPingCe/book1/ou2/s1.wav");
        waitFor(reference::exists);
        activity.findViewById(R.id.iv_play_sysvoice).performClick();
        // Runs the looper briefly so the second tap's playback has started before it is checked.
        idle(20);
        assertTrue(activity.mAudioPlayer.isPlaying());
        assertEquals(reference.getAbsolutePath(), activity.mAudioPlayer.getPlayPath());

        // Recording needs the English engine, so the test waits for it before tapping record.
        waitForEnglishEngine();
        activity.findViewById(R.id.iv_speech).performClick();
        idle(20);
        // While recording, the label shows the finish prompt; the second tap below stops the
        // recording.
        assertEquals("点击完成", text(activity, R.id.tv_press_record));
        Thread.sleep(600);
        activity.findViewById(R.id.iv_speech).performClick();
        // The label goes back to the record prompt once scoring is done, so waiting on it waits
        // for the result.
        waitFor(() -> "点击录音".equals(text(activity, R.id.tv_press_record)));
        ViewGroup chips = activity.findViewById(R.id.result_flexbox);
        assertEquals(3, chips.getChildCount());
        assertEquals("apples", ((TextView) chips.getChildAt(2).findViewById(R.id.list_content)).getText().toString());
        // One evaluation was spent: 5 becomes 4.
        assertEquals("4", text(activity, R.id.tv_freecount));

        // The screen hands back result code 1 with a "score" extra equal to the shown score; -1
        // marks a missing extra.
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(text(activity, R.id.tv_score), String.valueOf(result.getIntExtra("score", -1)));
        // The local record is looked up by sentence id and oral unit id.
        assertNotNull(new SQLSpokenInfo().find("s1", "ou2"));
        // The record is posted in the background, so the test waits for it to arrive before
        // inspecting the body.
        waitFor(() -> !BackendServer.posted("/api/textbook/v50/sentence/addsentencerecord").isEmpty());
        assertTrue(BackendServer.posted("/api/textbook/v50/sentence/addsentencerecord").get(0).contains("\"contentId\":\"s1\""));
    }

    /**
     * Each account has its own count of free evaluations, which starts again each day; at five
     * a non-member is offered membership instead of recording.
     */
    @Test
    public void freeCountIsKeptPerAccountAndDay() throws Exception {
        // Both days are formatted the way the screen stores them; yesterday is exactly 24 hours
        // back.
        String today = TimeUtils.formatPhotoDate(System.currentTimeMillis());
        String yesterday = TimeUtils.formatPhotoDate(System.currentTimeMillis() - 24L * 3600 * 1000);
        Utils.putValue(BaseApp.getInstance(), FREE_KEY, "[{\"account\":\"student10001\",\"count\":5,\"day\":\"" + today
                + "\"},{\"account\":\"other\",\"count\":2,\"day\":\"" + today + "\"}]");
        // Five used today leaves 0 of 5, so the display shows "0".
        NewSpeechProfessionalActivity used = open(item(70, 70));
        assertEquals("0", text(used, R.id.tv_freecount));
        used.findViewById(R.id.iv_speech).performClick();
        idle(20);
        // With none left, the record tap opens a dialog instead, and the label stays on the record
        // prompt.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals("点击录音", text(used, R.id.tv_press_record));

        // The order is swapped and the signed-in account's entry is dated yesterday, so the entry
        // must be found by account, and a past day counts as a fresh start.
        Utils.putValue(BaseApp.getInstance(), FREE_KEY, "[{\"account\":\"other\",\"count\":2,\"day\":\"" + today
                + "\"},{\"account\":\"student10001\",\"count\":5,\"day\":\"" + yesterday + "\"}]");
        NewSpeechProfessionalActivity fresh = open(item(70, 70));
        assertEquals("5", text(fresh, R.id.tv_freecount));
        // Going back makes the screen save the list. The other account's entry is kept as it was.
        // The signed-in account's entry is rewritten with count 0 and today's date, and no entry
        // for yesterday remains.
        fresh.onBackPressed();
        String saved = Utils.getValue(BaseApp.getInstance(), FREE_KEY, "");
        assertTrue(saved, saved.contains("{\"account\":\"other\",\"count\":2,\"day\":\"" + today + "\"}"));
        assertTrue(saved, saved.contains("{\"account\":\"student10001\",\"count\":0,\"day\":\"" + today + "\"}"));
        assertTrue(saved, !saved.contains(yesterday));
    }

    /**
     * Below 60 is red, 60 to 89 yellow and 90 up green, for the words and for the hint.
     */
    @Test
    public void wordsAndHintAreColouredByScore() {
        // The overall score 59 sets the hint. The words score 59, 60, 89 and 90, giving red,
        // yellow, yellow and green.
        NewSpeechProfessionalActivity activity = open(item(59, 59, 60, 89, 90));
        ViewGroup chips = activity.findViewById(R.id.result_flexbox);
        int[] colours = {0xFE3B14, 0xFEBF17, 0xFEBF17, 0x37CE8D};
        for (int i = 0; i < colours.length; i++) {
            TextView word = chips.getChildAt(i).findViewById(R.id.list_content);
            // Masking drops the alpha byte, so only the RGB value is compared.
            assertEquals(colours[i], word.getCurrentTextColor() & 0xFFFFFF);
        }
        assertEquals("还需继续努力哦~", text(activity, R.id.tv_hint));
        // An overall score of 60 gives the middle hint and 90 the top one.
        assertEquals("你可以读的更好哦~", text(open(item(60)), R.id.tv_hint));
        assertEquals("你读的真棒！", text(open(item(90)), R.id.tv_hint));
    }

    /**
     * A sentence whose overall score is score, with one word per further score.
     */
    private static SpeechItem item(int score, int... wordScores) {
        // Gson builds the sentence with id s1 and its audio on the stub server, as if the backend
        // had sent it.
        SpeechEvaluationDetailItem line = new Gson().fromJson("{\"id\":\"s1\",\"type\":\"2\",\"text\":\"I like apples.\","
                + "\"mp3File\":\"http://127.0.0.1:18765/audio/dialogue_a.wav\"}", SpeechEvaluationDetailItem.class);
        SpeechResult result = new SpeechResult();
        result.setOverall(score);
        List<SpeechDetails> details = new ArrayList<>();
        for (int i = 0; i < wordScores.length; i++) {
            SpeechDetails word = new SpeechDetails();
            word.setContent("w" + i);
            word.setScore(wordScores[i]);
            details.add(word);
        }
        result.setDetails(details);
        // The item's score and the result's overall score are set to the same value.
        return new SpeechItem().setItem(line).setScore(score).setSpeechResult(result);
    }

    private static NewSpeechProfessionalActivity open(SpeechItem item) {
        ModuleSubUnitItem unit = new ModuleSubUnitItem();
        // The oral unit id "ou2" and book "book1" match the folders and record lookups used by the
        // launcher test; the other newIntent arguments are fixed values.
        unit.setOralunitId("ou2");
        return Robolectric.buildActivity(NewSpeechProfessionalActivity.class, NewSpeechProfessionalActivity.newIntent(
                RuntimeEnvironment.getApplication(), "book1", unit, 0, "u1", "Unit 1", item, 0)).setup().get();
    }

    private static String text(Activity activity, int id) {
        // Casts the view, so the id must belong to a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
