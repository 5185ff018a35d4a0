/*
 * Exercises the spoken-sentence mine clearing screen against the local backend. The tests load a
 * clearing's sentences, record and score one, submit the whole clearing, hand a low score to
 * focused practice, and close the screen with or without a submit. open() stores the activity and
 * its list in fields that row(), rowText() and text() read, so it must run before any of them.
 * Submissions are counted through BackendServer.posted(SUBMIT), always against a count taken just
 * before the action.
 */
package com.evrovo.yyb.clazz.student.minegames;

import static com.evrovo.yyb.ScreenHost.idle;
import static com.evrovo.yyb.ScreenHost.waitFor;
import static com.evrovo.yyb.ScreenHost.waitForEnglishEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovo.book.newspeech.NewSpeechMainActivity;
import com.evrovo.book.speechhomework.SpecialitySpeechActivity;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.yyb.LauncherActivity;
import com.evrovo.yyb.R;
import com.evrovo.yyb.ScreenHost;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;
import stubs.signin.SignIn;

/**
 * The spoken-sentence mine clearing, on clearings of the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SpokeMineSpeechTest {

    /**
     * The path the screen posts a clearing to; posted bodies are read back by the same path.
     */
    private static final String SUBMIT = "/api/clazz/v50/mine/submitminedata";

    private SpokeMineSpeechActivity activity;
    private RecyclerView list;

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUp() {
        ScreenHost.setUp();
        SignIn.signIn();
        // The audio permission is granted before each test so the recording taps can run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void weakSentenceIsRecordedScoredUploadedAndSubmitted() throws Exception {
        // A learner of its own: the other tests still find this clearing undone.
        GloableParams.getCurrUser().setId("10002");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.btn_spoke_mine).performClick();
        open(shadowOf(launcher).getNextStartedActivity());
        // The launcher's clearing has two sentences. Row 1 was scored 85 earlier and is cleared,
        // and row 0 is pending, which gives the count of 1 on the start button.
        assertEquals("开始排雷（待排1个）", text(R.id.tv_start));
        assertEquals("85分", rowText(1, R.id.tv_score));
        assertEquals("已排雷", rowText(1, R.id.tv_state));
        assertEquals("待排雷", rowText(0, R.id.tv_state));

        // Starting switches the button to its finish text. The English engine is awaited before
        // the record tap so that the recording can be evaluated.
        activity.findViewById(R.id.tv_start).performClick();
        assertEquals("完成排雷", text(R.id.tv_start));
        waitForEnglishEngine();
        // Two taps 700 ms apart in real time make a short recording: the first starts it, and the
        // second stops it and starts scoring, which yields 82 and clears the row.
        row(0).findViewById(R.id.iv_record).performClick();
        idle(20);
        Thread.sleep(700);
        row(0).findViewById(R.id.iv_record).performClick();
        waitFor(() -> "82分".equals(rowText(0, R.id.tv_score)));
        assertEquals("已排雷", rowText(0, R.id.tv_state));
        idle(20);
        // Idling lets the toast for a score of 82 appear.
        assertEquals("离最好仅一步之遥，再接再励~", ShadowToast.getTextOfLatestToast());
        // The clearing's animation ends and the next sentence becomes the active one.
        waitFor(() -> row(1).findViewById(R.id.ll_buttons).getVisibility() == View.VISIBLE);
        // Only the active sentence shows its buttons, so row 0 hides them once row 1 takes over.
        assertEquals(View.GONE, row(0).findViewById(R.id.ll_buttons).getVisibility());

        // Every sentence is recorded: the first tap submits, a quick second one is ignored.
        Thread.sleep(600);
        // Counting before the taps means the check after finishing requires exactly one new body,
        // whatever earlier tests posted.
        int before = BackendServer.posted(SUBMIT).size();
        activity.findViewById(R.id.tv_start).performClick();
        idle(100);
        activity.findViewById(R.id.tv_start).performClick();
        waitFor(activity::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, BackendServer.posted(SUBMIT).size());
        String submitted = BackendServer.posted(SUBMIT).get(before);
        // The body must carry progress 100, the resource m1 inside an escaped JSON string, and an
        // uploaded recording path under /oss/upload_record/.
        assertTrue(submitted, submitted.contains("\"progress\":100") && submitted.contains("\\\"resourceId\\\":\\\"m1\\\"")
                && submitted.contains("/oss/upload_record/"));
        // RESULT_OK tells the caller that the clearing was submitted.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Opened again, the submitted result is there: the clearing is done.
        launcher.findViewById(R.id.btn_spoke_mine).performClick();
        // The backend now returns the submitted result for user 10002, so the start button reads
        // all cleared and row 0 shows 82.
        open(shadowOf(launcher).getNextStartedActivity());
        assertEquals("已全部排雷", text(R.id.tv_start));
        assertEquals("82分", rowText(0, R.id.tv_score));
    }

    /**
     * A sentence is cleared at 70 for mine type 2 and at 80 for the others; a low-scored one opens
     * focused practice, whose new score comes back to its row.
     */
    @Test
    public void passMarkFollowsMineTypeAndLowScoreOpensFocusedPractice() throws Exception {
        // Clearing mine1 with mine type 3 uses the pass mark of 80, leaving two sentences pending,
        // row 2 among them.
        open(SpokeMineSpeechActivity.newIntent(RuntimeEnvironment.getApplication(), "mine1", 3, "u1", ""));
        assertEquals("开始排雷（待排2个）", text(R.id.tv_start));
        assertEquals("待排雷", rowText(2, R.id.tv_state));

        // Tapping the low score starts SpecialitySpeechActivity for a result and passes the row's
        // position, 2.
        row(2).findViewById(R.id.tv_score).performClick();
        Intent practice = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SpecialitySpeechActivity.class.getName(), practice.getComponent().getClassName());
        assertEquals(2, practice.getIntExtra("position", -1));
        // The returned extras are score 88, the same position 2, a recording path and a
        // SpeechResult, delivered with result code 1.
        Bundle extras = new Bundle();
        extras.putInt("score", 88);
        extras.putInt("position", 2);
        extras.putString("evaluationPath", "/x/m3.wav");
        extras.putParcelable("speechResult", new SpeechResult());
        shadowOf(activity).receiveResult(practice, 1, new Intent().putExtras(extras));
        idle(20);
        // A score of 88 reaches the pass mark of 80 for type 3, so row 2 turns cleared.
        assertEquals("88分", rowText(2, R.id.tv_score));
        assertEquals("已排雷", rowText(2, R.id.tv_state));
    }

    /**
     * A clearing done before leads on to speech practice and closes without asking; one left
     * unrecorded closes on confirming, without submitting.
     */
    @Test
    public void doneClearingLeadsToSpeechPracticeAndUnrecordedOneClosesUnsubmitted() throws Exception {
        // mine2 was completed before, so the bottom bar is hidden and the top container leads to
        // speech practice for book1 in module 2000.
        open(SpokeMineSpeechActivity.newIntent(RuntimeEnvironment.getApplication(), "mine2", 2, "u1", ""));
        assertEquals("已全部排雷", text(R.id.tv_start));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_bottom_container).getVisibility());
        activity.findViewById(R.id.ll_top_container).performClick();
        Intent practice = shadowOf(activity).getNextStartedActivity();
        assertEquals("book1", practice.getStringExtra("bookId"));
        assertEquals("2000", practice.getStringExtra("moduleId"));
        NewSpeechMainActivity speech = Robolectric.buildActivity(NewSpeechMainActivity.class, practice).setup().get();
        RecyclerView units = speech.findViewById(R.id.recyclerview);
        // The practice screen fills its unit list after loading; two units are expected.
        waitFor(() -> units.getAdapter() != null && units.getAdapter().getItemCount() == 2);
        // A finished clearing closes on back without a dialog.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        int submitted = BackendServer.posted(SUBMIT).size();
        // mine1 opened with type 2 still has unrecorded sentences, so back asks first; confirming
        // closes the screen, and the submit count stays the same.
        open(SpokeMineSpeechActivity.newIntent(RuntimeEnvironment.getApplication(), "mine1", 2, "u1", ""));
        activity.onBackPressed();
        confirm();
        assertTrue(activity.isFinishing());
        assertEquals(submitted, BackendServer.posted(SUBMIT).size());
    }

    /**
     * Builds the screen, keeps it and its list for the row helpers, then waits until the list has
     * sentences.
     */
    private void open(Intent intent) throws InterruptedException {
        activity = Robolectric.buildActivity(SpokeMineSpeechActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
    }

    /**
     * Presses the positive button of the latest dialog, cast to an androidx AlertDialog, then
     * idles so the button's action runs.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(20);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View row(int position) {
        // Delegates to ScreenHost.row with the list from the last open().
        return ScreenHost.row(list, position);
    }

    private String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }
}
