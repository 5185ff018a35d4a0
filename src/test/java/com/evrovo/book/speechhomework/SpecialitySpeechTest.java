/*
 * Robolectric tests that drive the speciality speech screen, its word-details dialog and the
 * example dialog the way a learner would, then read the results back from views and result
 * intents. The backend stub starts once per class, and each test then gets a freshly set-up,
 * signed-in host. Work lands asynchronously, so every step that waits on it polls with waitFor or
 * idle before asserting. Recording is always two taps 600 ms apart through record, and dialogs are
 * found by fragment tag through dialog.
 */
package com.evrovo.book.speechhomework;

import static com.evrovo.yyb.ScreenHost.idle;
import static com.evrovo.yyb.ScreenHost.waitFor;
import static com.evrovo.yyb.ScreenHost.waitForEnglishEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovo.book.R;
import com.evrovo.book.speechassessment.bean.SpeechEvaluationDetailItem;
import com.evrovo.book.speechassessment.bean.SpeechItem;
import com.evrovo.framework.speech.model.SpeechDetails;
import com.evrovo.framework.speech.model.SpeechPhone;
import com.evrovo.framework.speech.model.SpeechStress;
import com.evrovo.yyb.LauncherActivity;
import com.evrovo.yyb.ScreenHost;
import com.google.gson.Gson;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;
import stubs.signin.SignIn;

/**
 * Sentence correction and one word's pronunciation details, and the example dialog, opened from
 * the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialitySpeechTest {

    /**
     * Runs once, before any test's setup, so the stub backend answers every request the screens
     * make.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    /**
     * Runs before each test so every test starts from a reset host with a signed-in user.
     */
    @Before
    public void setUpHost() {
        ScreenHost.setUp();
        SignIn.signIn();
    }

    /**
     * Taps record, and again 600 ms later, past the short-recording and double-tap guards.
     */
    private static void record(View button) throws InterruptedException {
        button.performClick();
        // Lets the first tap's queued work run before the wall-clock sleep starts counting.
        idle(20);
        Thread.sleep(600);
        button.performClick();
    }

    /**
     * A missing id gives a null view, so getText fails with a NullPointerException; a view that is
     * not a TextView fails the cast.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Polls until a fragment with the tag is registered, idles so its view is built, and then
     * returns it cast to whatever the caller assigns. A wrong type fails only at the caller's
     * assignment.
     */
    private static <T> T dialog(FragmentActivity activity, String tag) throws InterruptedException {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        idle(20);
        @SuppressWarnings("unchecked")
        T dialog = (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog;
    }

    @Test
    public void sentenceIsRecordedAgainHandedBackAndAWordOpensItsDetails() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.btn_speciality_speech).performClick();
        // The tap may start the screen asynchronously, so this waits until the launcher has
        // started an activity for result.
        waitFor(() -> shadowOf(launcher).peekNextStartedActivityForResult() != null);
        // Builds the screen from the very intent the launcher sent, so its extras carry over.
        // Calling getNext here also consumes that intent.
        SpecialitySpeechActivity activity = Robolectric.buildActivity(SpecialitySpeechActivity.class,
                shadowOf(launcher).getNextStartedActivityForResult().intent).setup().get();
        // The score shown before any recording is 66, with 分 (points) as its suffix.
        assertEquals("66分", text(activity.getWindow().getDecorView(), R.id.tv_score));

        waitForEnglishEngine();
        record(activity.findViewById(R.id.btn_record));
        // A finished recording ends with the screen setting a result, so this waits for that
        // intent instead of for a view change.
        waitFor(() -> shadowOf(activity).getResultIntent() != null);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(0, result.getIntExtra("position", -1));
        assertTrue(result.getStringExtra("evaluationPath").endsWith("s1.wav"));
        // The shown score must match the handed-back score plus the 分 suffix. For example, a score
        // of 72 must show as 72分.
        assertEquals(result.getIntExtra("score", -1) + "分", text(activity.getWindow().getDecorView(), R.id.tv_score));

        // Each word of the sentence is its own view, three in all, and the third opens the details
        // of apples.
        ViewGroup words = activity.findViewById(R.id.result_flexbox);
        assertEquals(3, words.getChildCount());
        words.getChildAt(2).performClick();
        SpecialitySpeechDetailsDialog details = dialog(activity, "SpecialitySpeechDetailsDialog");
        View root = details.getView();
        assertEquals("apples", text(root, R.id.tv_content));
        // Every phoneme is known to the server, so the symbols are joined as they come.
        waitFor(() -> "/æpplez/".equals(text(root, R.id.tv_syllable)));
        // One adapter row for each of the six phonemes.
        assertEquals(6, ((RecyclerView) root.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        waitFor(() -> root.findViewById(R.id.syllable_iv).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, root.findViewById(R.id.lin_sysvoice).getVisibility());

        // A 600 ms gap separates this from the earlier taps, as record does between its own taps.
        Thread.sleep(600);
        record(root.findViewById(R.id.iv_speech));
        // The label returning to 点击录音 (tap to record) marks the end of the dialog's recording.
        waitFor(() -> "点击录音".equals(text(root, R.id.tv_press_record)));
        // Unlike the screen's score, the dialog's score is bare digits with no 分 suffix.
        assertTrue(text(root, R.id.tv_score).matches("\\d+"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_hint).getVisibility());
    }

    /**
     * A phoneme the server does not know keeps its name in the symbol line and gets no video; the
     * stressed syllable is marked; phonemes under 60 are named in the tip; a word under 70 is red.
     */
    @Test
    public void symbolLineTipsAndWordColourFollowThePhonemes() throws Exception {
        // Builds the screen directly from newIntent, with a one-word item whose id w1 matches the
        // word shown below, so no launcher is needed.
        SpecialitySpeechActivity host = Robolectric.buildActivity(SpecialitySpeechActivity.class, SpecialitySpeechActivity.newIntent(
                RuntimeEnvironment.getApplication(), 0, new SpeechItem().setItem(new Gson().fromJson(
                        "{\"id\":\"w1\",\"text\":\"apx\"}", SpeechEvaluationDetailItem.class)),
                5, "", "w1")).setup().get();
        // A hand-built result for apx with a word score of 69 and phoneme scores of 45, 80 and 90,
        // so only a falls under 60.
        SpeechDetails word = new SpeechDetails();
        word.setContent("apx");
        word.setScore(69);
        word.setPhone(Arrays.asList(phone("a", 45), phone("p", 80), phone("x", 90)));
        // A stressed syllable that is not among the phonemes gets no mark.
        word.setStress(Arrays.asList(new Gson().fromJson("{\"content\":\"p\",\"ref\":1}", SpeechStress.class),
                new Gson().fromJson("{\"content\":\"z\",\"ref\":1}", SpeechStress.class)));
        // The dialog is shown from the word built here, not from a recording.
        SpecialitySpeechDetailsDialog.showDialog(host, word, "w1", "u1", "", false);
        View root = ((SpecialitySpeechDetailsDialog) dialog(host, "SpecialitySpeechDetailsDialog")).getView();

        // a shows as æ, and the stress mark sits before p, the one stressed syllable present. x
        // keeps its name.
        waitFor(() -> "/æˈpx/".equals(text(root, R.id.tv_syllable)));
        // Only a (45) is named in the tip, because p (80) and x (90) are 60 or over.
        assertEquals("apx中 [æ] 发音存在问题，试试点击发音视频进行学习", text(root, R.id.tv_phone_tips));
        // Two video rows, for a and p. The unknown x gets none.
        assertEquals(2, ((RecyclerView) root.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        TextView card = ((ViewGroup) root.findViewById(R.id.result_flexbox)).getChildAt(0).findViewById(R.id.list_content);
        // The alpha byte is masked off so that only the RGB value is compared: 69 is under 70, so
        // the word card is red.
        assertEquals(0xFE3B14, card.getCurrentTextColor() & 0xFFFFFF);
    }

    @Test
    public void exampleIsRecordedAndItsScoreHandedToTheLauncher() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.btn_speech_example).performClick();
        SpeechExampleDialog dialog = dialog(launcher, "SpeechExampleDialog");
        View root = dialog.getView();
        assertEquals("I like apples.", text(root, R.id.tv_content));

        waitForEnglishEngine();
        record(root.findViewById(R.id.iv_speech));
        // Waits until the launcher's result text carries the 得分： (score) prefix, which appears
        // once the dialog hands its score back.
        waitFor(() -> text(launcher.getWindow().getDecorView(), R.id.tv_result).startsWith("得分："));
        // The launcher shows exactly the dialog's own score after the prefix.
        assertEquals("得分：" + text(root, R.id.tv_score), text(launcher.getWindow().getDecorView(), R.id.tv_result));
        assertEquals("点击录音", text(root, R.id.tv_press_record));
    }

    /**
     * Uses the same string for both content and ph2alpha, so a phoneme's name and its letter form
     * match.
     */
    private static SpeechPhone phone(String content, float score) {
        SpeechPhone phone = new SpeechPhone();
        phone.setContent(content);
        phone.setPh2alpha(content);
        phone.setScore(score);
        return phone;
    }
}
