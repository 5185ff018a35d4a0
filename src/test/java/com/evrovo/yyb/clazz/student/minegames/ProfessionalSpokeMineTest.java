/*
 * Drives the professional evaluation screen of a mine-game sentence and its weak-word practice
 * screen under Robolectric. It runs against a local backend started once per class, with a
 * signed-in host set up for each test. Two tests reach the screen as a user would: they tap the
 * launcher entry and build the activity from the intent it started. The others build it directly
 * through newIntent, with a SpeechItem put together by item(). Recording goes through
 * ScreenHost.recordOnce, and results are read from view text and colour, the activity's result
 * intent and the intents it starts.
 */
package com.evrovo.yyb.clazz.student.minegames;

import static com.evrovo.yyb.ScreenHost.idle;
import static com.evrovo.yyb.ScreenHost.recordOnce;
import static com.evrovo.yyb.ScreenHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovo.activities.dubbing.adapter.NewVideoProfessionalStrengthenAdapter;
import com.evrovo.book.newlistentext.NewListenListActivity;
import com.evrovo.book.newspeechassessment.NewSpeech_NotRecordingAcitivty;
import com.evrovo.book.speechassessment.bean.SpeechEvaluationDetailItem;
import com.evrovo.book.speechassessment.bean.SpeechItem;
import com.evrovo.framework.speech.model.SpeechDetails;
import com.evrovo.framework.speech.model.SpeechPhone;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.yyb.LauncherActivity;
import com.evrovo.yyb.R;
import com.evrovo.yyb.ScreenHost;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;
import stubs.signin.SignIn;

/**
 * Mine-game items: a sentence's professional evaluation and the practice of its weak words.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfessionalSpokeMineTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs once before any test in the class, so all tests here talk to the same backend
        // process.
        BackendServer.start();
    }

    @Before
    public void setUpHost() {
        // Each test sets up the host and signs in before it builds any activity, since every
        // screen is created inside the test itself.
        ScreenHost.setUp();
        SignIn.signIn();
    }

    @Test
    public void launcherItemIsEvaluatedAndHandedBack() throws Exception {
        // The launcher item comes with an earlier overall score of 66, below the status cutoff of
        // 70, so it starts pending; its fourth chip, the weak word, shows 45.
        ProfessionalSpokeMineActivity activity = launcherItem();
        assertEquals("66", text(activity, R.id.tv_score));
        assertEquals("待排雷", text(activity, R.id.tv_status));
        ViewGroup chips = activity.findViewById(R.id.result_flexbox);
        assertEquals("45", ((TextView) chips.getChildAt(3).findViewById(R.id.list_name)).getText().toString());

        // One recording replaces the result: there are still five chips, the fourth keeps the word
        // red, and its score must now reach at least 60.
        recordOnce(activity, R.id.iv_speech, R.id.tv_press_record);
        assertEquals(5, chips.getChildCount());
        assertEquals("red", ((TextView) chips.getChildAt(3).findViewById(R.id.list_content)).getText().toString());
        assertTrue(Integer.parseInt(((TextView) chips.getChildAt(3).findViewById(R.id.list_name)).getText().toString()) >= 60);
        // The screen hands back result code 1 with the new overall score as the int extra score;
        // the default -1 makes a missing extra fail the comparison.
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(text(activity, R.id.tv_score), String.valueOf(result.getIntExtra("score", -1)));
        // The status is worked out again from the new score with the cutoff of 70: 72 gives the
        // cleared text, while 68 leaves it pending.
        assertEquals(Integer.parseInt(text(activity, R.id.tv_score)) >= 70 ? "已排雷" : "待排雷", text(activity, R.id.tv_status));

        // The listening practice of the item's book.
        activity.findViewById(R.id.iv_ad1).performClick();
        // The ad tap starts the book's listening list with bookId book1, and the list screen built
        // from that intent loads two titles.
        Intent listen = shadowOf(activity).getNextStartedActivity();
        assertEquals("book1", listen.getStringExtra("bookId"));
        NewListenListActivity list = Robolectric.buildActivity(NewListenListActivity.class, listen).setup().get();
        ListView titles = list.findViewById(R.id.lv_listen);
        // The adapter is set only after the titles arrive, so the test waits for it before
        // counting.
        waitFor(() -> titles.getAdapter() != null);
        assertEquals(2, titles.getAdapter().getCount());
        assertEquals("Unit 1 Hello! 听力训练", titles.getAdapter().getItem(0));
    }

    @Test
    public void weakWordIsPractisedOnItsOwnScreen() throws Exception {
        ProfessionalSpokeMineActivity activity = launcherItem();
        // A RecyclerView creates no child views until it is measured and laid out. The explicit
        // 1000 by 1000 layout lets getChildAt(0) return the first weak-word row.
        RecyclerView weak = activity.findViewById(R.id.recy);
        weak.measure(0, 0);
        weak.layout(0, 0, 1000, 1000);
        assertEquals(1, weak.getAdapter().getItemCount());
        weak.getChildAt(0).findViewById(R.id.tv_strengthen).performClick();
        Intent practice = shadowOf(activity).getNextStartedActivity();
        // The practice screen gets the weak word red with score 45; below 60 the text has colour
        // 0xFE3B14, compared after masking off the alpha byte.
        ProfessionalSpokeMineWordActivity word = Robolectric.buildActivity(ProfessionalSpokeMineWordActivity.class, practice).setup().get();
        assertEquals("red", text(word, R.id.tv_word_context));
        assertEquals("45", text(word, R.id.tv_wordsocre));
        assertEquals(0xFE3B14, ((TextView) word.findViewById(R.id.tv_word_context)).getCurrentTextColor() & 0xFFFFFF);
        // The word's own audio is looked up; once it is known, a tap plays it.
        waitFor(() -> {
            // The tap is retried inside waitFor because the play button does nothing until the
            // word's audio lookup completes; each try idles 50 ms so the player can start.
            word.findViewById(R.id.iv_play_sysvoice).performClick();
            idle(50);
            return word.mAudioPlayer.isPlaying();
        });
        assertTrue(word.mAudioPlayer.getPlayPath().endsWith("audio/cat_en.wav"));
        // Pausing stops the reference audio, so the later isPlaying check can only be satisfied by
        // the replay of the recording.
        word.mAudioPlayer.pause();

        recordOnce(word, R.id.iv_speech, R.id.tv_press_record);
        int score = Integer.parseInt(text(word, R.id.tv_wordsocre));
        assertTrue(score >= 60);
        // With a score of at least 60, the colour depends on the 90 boundary: 75 gives 0xFEBF17
        // and 92 gives 0x37CE8D.
        assertEquals(score < 90 ? 0xFEBF17 : 0x37CE8D, ((TextView) word.findViewById(R.id.tv_word_context)).getCurrentTextColor() & 0xFFFFFF);
        word.findViewById(R.id.iv_my_record).performClick();
        waitFor(() -> word.mAudioPlayer.isPlaying());
        // The replay must play the file that mySpeech reports as the saved recording for the word
        // red.
        assertEquals(word.mySpeech.getEvaluatorPath("red"), word.mAudioPlayer.getPlayPath());
    }

    /**
     * The item "口语排雷专业评测" opens from the launcher: the clearing's first weak sentence with its
     * earlier result.
     */
    private static ProfessionalSpokeMineActivity launcherItem() throws Exception {
        // The launcher looks the item up before it starts the screen, so the started intent is
        // peeked until it is present and only then consumed.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.btn_spoke_mine_professional).performClick();
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(ProfessionalSpokeMineActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    /**
     * The cleared status has its own cutoff of 70, apart from the hint's 60 and 90; words below 60,
     * and only they, are red and listed to strengthen; a missing fluency shows "-".
     */
    @Test
    public void statusHintColoursAndWeakWordsFollowTheScores() {
        // Overall 65 with word scores 59, 60, 89 and 90 covers each colour band: 59 is under 60,
        // 60 and 89 sit between 60 and 90, and 90 is at the top. Only the first word, Apple., is
        // under 60 and listed to strengthen. No fluency is set, which is why the second score
        // shows a dash.
        ProfessionalSpokeMineActivity pending = open(item(65, 59, 60, 89, 90));
        assertEquals("待排雷", text(pending, R.id.tv_status));
        assertEquals("你可以读的更好哦~", text(pending, R.id.tv_hint));
        assertEquals("-", text(pending, R.id.tv_score1));
        ViewGroup chips = pending.findViewById(R.id.result_flexbox);
        int[] colours = {0xFE3B14, 0xFEBF17, 0xFEBF17, 0x37CE8D};
        for (int i = 0; i < colours.length; i++) {
            assertEquals(colours[i], ((TextView) chips.getChildAt(i).findViewById(R.id.list_content)).getCurrentTextColor() & 0xFFFFFF);
        }
        assertEquals(View.VISIBLE, pending.findViewById(R.id.lin_strengthen).getVisibility());
        NewVideoProfessionalStrengthenAdapter weak = (NewVideoProfessionalStrengthenAdapter) ((RecyclerView) pending.findViewById(R.id.recy)).getAdapter();
        assertEquals(1, weak.getItemCount());
        assertEquals("Apple.", weak.getItem(0).getContent());

        // Overall 75 passes the status cutoff of 70 but still gets the middle hint; with no word
        // under 60, the strengthen section is hidden.
        ProfessionalSpokeMineActivity cleared = open(item(75, 60));
        assertEquals("已排雷", text(cleared, R.id.tv_status));
        assertEquals("你可以读的更好哦~", text(cleared, R.id.tv_hint));
        assertEquals(View.GONE, cleared.findViewById(R.id.lin_strengthen).getVisibility());
        // Overall scores of 59 and 90 check the hint's lower and upper boundaries.
        assertEquals("还需继续努力哦~", text(open(item(59)), R.id.tv_hint));
        assertEquals("你读的真棒！", text(open(item(90)), R.id.tv_hint));
    }

    /**
     * The word is shown lower case without commas, full stops and exclamation marks; with no
     * phonemes it keeps its colour. The settings menu opens the help page of the entry tapped.
     */
    @Test
    public void wordScreenNormalisesTheWordAndOpensHelpPages() throws Exception {
        SpeechDetails detail = new SpeechDetails();
        detail.setContent("Why?");
        // The shown word comes from the third argument, not from the detail's content: Apple, pie!
        // is lower-cased and loses its comma and exclamation mark, giving apple pie. The detail
        // has no phonemes, so the text keeps 0x333333 even though its score of 40 is under 60.
        ProfessionalSpokeMineWordActivity word = Robolectric.buildActivity(ProfessionalSpokeMineWordActivity.class,
                ProfessionalSpokeMineWordActivity.newIntent(RuntimeEnvironment.getApplication(), detail, "Apple, pie!", 40, "book1"))
                .setup().get();
        TextView text = word.findViewById(R.id.tv_word_context);
        assertEquals("apple pie", text.getText().toString());
        assertEquals(0x333333, text.getCurrentTextColor() & 0xFFFFFF);
        // No audio for it: the reference button stays hidden.
        waitFor(() -> word.findViewById(R.id.lin_sysvoice).getVisibility() == View.INVISIBLE);

        // The settings item opens a dialog that holds a GridView of help entries. Position 1
        // starts the help page, which is then built and checked by its title and content.
        word.onOptionsItemSelected(new RoboMenuItem(R.id.newspeech_setting));
        GridView grid = findGrid(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        grid.performItemClick(null, 1, 1);
        Intent help = shadowOf(word).getNextStartedActivity();
        assertEquals(NewSpeech_NotRecordingAcitivty.class.getName(), help.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(NewSpeech_NotRecordingAcitivty.class, help).setup().get();
        assertEquals("无法录音", page.getTitle().toString());
        assertTrue(text(page, R.id.tv_content).contains("麦克风"));
    }

    /**
     * Searches the view tree depth first and returns the first GridView found in child order, or
     * null when there is none.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    /**
     * A sentence of the book scored score overall, with one word ("Apple.", then "wN"), each with a
     * phoneme, per word score.
     */
    private static SpeechItem item(int score, int... wordScores) {
        // The sentence line is built by Gson from a JSON literal, and its audio file is served by
        // the local backend on port 18765.
        SpeechEvaluationDetailItem line = new Gson().fromJson("{\"id\":\"s1\",\"type\":\"2\",\"text\":\"I like apples.\","
                + "\"mp3File\":\"http://127.0.0.1:18765/audio/dialogue_a.wav\"}", SpeechEvaluationDetailItem.class);
        SpeechResult result = new SpeechResult();
        result.setOverall(score);
        List<SpeechDetails> details = new ArrayList<>();
        for (int i = 0; i < wordScores.length; i++) {
            SpeechDetails word = new SpeechDetails();
            word.setContent(i == 0 ? "Apple." : "w" + i);
            word.setScore(wordScores[i]);
            // Each word gets one empty phoneme, so it is coloured by its score rather than kept
            // neutral.
            word.setPhone(new ArrayList<>(Collections.singletonList(new SpeechPhone())));
            details.add(word);
        }
        result.setDetails(details);
        // For example, item(65, 59, 60) gives the word Apple. scored 59 and the word w1 scored 60
        // under an overall of 65, all for book1.
        return new SpeechItem().setItem(line).setScore(score).setSpeechResult(result).setBookId("book1");
    }

    private static ProfessionalSpokeMineActivity open(SpeechItem item) {
        // Opens the evaluation screen directly at position 0 for the given item, with ou2 as the
        // last argument.
        return Robolectric.buildActivity(ProfessionalSpokeMineActivity.class, ProfessionalSpokeMineActivity.newIntent(
                RuntimeEnvironment.getApplication(), 0, item, "ou2")).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
