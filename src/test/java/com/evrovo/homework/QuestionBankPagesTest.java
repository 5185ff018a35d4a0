/*
 * Drives the question bank pages of the homework hw_bank_1 as a learner would: tapping the record
 * button and letting the scheduler run the recording, or letting the dialogue's timed passes play
 * out, then tapping check and reading the rows' scores and the answer string the question item
 * holds. The @Before opens the homework through the shared helper with an explicit id. Each test
 * then shows a page by its position in the pager: 0 and 2 are spoken questions, and 1 is the
 * dialogue. Pass or fail is checked twice: on the page, through the userAnswerRight field read by
 * reflection, and in the "right" flag of the posted submit.
 */
package com.evrovo.homework;

import static com.evrovo.homework.HomeworkPages.handedInRight;
import static com.evrovo.homework.HomeworkPages.image;
import static com.evrovo.homework.HomeworkPages.item;
import static com.evrovo.homework.HomeworkPages.row;
import static com.evrovo.homework.HomeworkPages.show;
import static com.evrovo.homework.HomeworkPages.text;
import static com.evrovo.homework.HomeworkPages.view;
import static com.evrovo.yyb.LauncherActivityTest.pause;
import static com.evrovo.yyb.ScreenHost.idle;
import static com.evrovo.yyb.ScreenHost.runFor;
import static com.evrovo.yyb.ScreenHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;

import com.evrovo.book.bean.QuestionItem;
import com.evrovo.book.questionbank.BaseQuestionFragment;
import com.evrovo.book.questionbank.DialogueQuestionFragment;
import com.evrovo.book.questionbank.SpokenQuestionFragment;
import com.evrovo.yyb.LauncherActivity;
import com.evrovo.yyb.R;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The question bank's pages in the launcher's question bank homework: the spoken question that
 * scores each sentence, and the two-role dialogue it hands its dialogue question to.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionBankPagesTest {

    private static final String HOMEWORK_ID = "hw_bank_1";

    /**
     * This is a regex, not a literal address: the port and the upload folder vary, so they match
     * \d+ and [\w-]+, and only the file name, the option id plus ".wav", is fixed.
     */
    private static String upload(String id) {
        return "http://127\\.0\\.0\\.1:\\d+/oss/upload_record/[\\w-]+/" + id + "\\.wav";
    }

    /**
     * Whether the page marked its checked answer right.
     */
    private static boolean markedRight(Fragment page) throws Exception {
        // The lookup goes through BaseQuestionFragment.class, not page.getClass(), because
        // getDeclaredField finds only fields declared in that exact class and does not search
        // superclasses.
        Field field = BaseQuestionFragment.class.getDeclaredField("userAnswerRight");
        field.setAccessible(true);
        return field.getBoolean(page);
    }

    private HomeworkQuestionActivity activity;

    @Before
    public void openHomework() throws Exception {
        // Because an id is given, open builds the activity from newIntent for hw_bank_1 instead of
        // the intent the homework entry started.
        activity = HomeworkPages.open(HOMEWORK_ID);
    }

    @Test
    public void launcherEntryOpensTheQuestionBankHomework() {
        // This second launcher is built only to click the entry; its started intent is read and
        // checked, never launched.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.btn_question_bank).performClick();
        assertEquals(HOMEWORK_ID, shadowOf(launcher).getNextStartedActivity().getStringExtra("homeworkId"));
    }

    @Test
    public void spokenQuestionScoresEachSentenceThenCheckUploadsThemWithTheirScores() throws Exception {
        Fragment page = show(activity, 0);
        assertTrue(page instanceof SpokenQuestionFragment);
        assertEquals("What's your name?", text(row(page, 0), R.id.speech_content));
        // Role A speaks as the boy, role B as the girl.
        assertEquals(R.drawable.icon_boy, image(row(page, 0), R.id.speech_headimage));
        assertEquals(R.drawable.icon_girl, image(row(page, 1), R.id.speech_headimage));
        // The record panel lives in the selected row's function_box: row 0 holds it on opening,
        // and after row 1 is tapped row 0 holds none, so the panel moves rather than being copied.
        assertEquals(1, ((ViewGroup) row(page, 0).findViewById(R.id.function_box)).getChildCount());
        view(page, R.id.speech_btn_evaluation).performClick();
        // 3500 ms of scheduler time covers the recording and its evaluation before the score box
        // is expected.
        runFor(3500);
        waitFor(() -> row(page, 0).findViewById(R.id.score_box).getVisibility() == View.VISIBLE);
        // Before check, a row shows its score with one decimal, as in "90.0分"; after check it
        // shows a whole number.
        assertTrue(text(row(page, 0), R.id.score_tv).matches("\\d+\\.\\d分"));
        // Check stays hidden while the second sentence has no score.
        assertEquals(View.GONE, view(page, R.id.tv_check).getVisibility());
        // The panel moves to the second sentence, which is recorded in turn.
        pause();
        row(page, 1).performClick();
        assertEquals(0, ((ViewGroup) row(page, 0).findViewById(R.id.function_box)).getChildCount());
        view(page, R.id.speech_btn_evaluation).performClick();
        runFor(3500);
        View check = view(page, R.id.tv_check);
        waitFor(() -> check.getVisibility() == View.VISIBLE);
        check.performClick();
        QuestionItem item = item(page);
        waitFor(() -> item.getUserAnswer() != null);
        // The answer joins "score!!!upload url" for each sentence with ";", in row order.
        assertTrue(item.getUserAnswer(), item.getUserAnswer().matches("\\d+!!!" + upload("qbs_1") + ";\\d+!!!" + upload("qbs_2")));
        assertTrue(text(row(page, 1), R.id.score_tv).matches("\\d+分"));
        assertEquals(View.VISIBLE, view(page, R.id.layout_analysis).getVisibility());
    }

    @Test
    public void dialogueRunsBothRolesThenCheckScoresEveryBubbleAndPassesOnTheAverage() throws Exception {
        Fragment page = show(activity, 1);
        assertTrue(page instanceof DialogueQuestionFragment);
        // Pass one: partner, 3 s learner, partner; role switch; pass two: 3 s learner, partner,
        // 3 s learner.
        runFor(14000);
        View check = view(page, R.id.tv_check);
        waitFor(() -> check.getVisibility() == View.VISIBLE);
        // Check and redo appear together once both passes have ended.
        assertEquals(View.VISIBLE, view(page, R.id.tv_again).getVisibility());
        check.performClick();
        QuestionItem item = item(page);
        waitFor(() -> item.getUserAnswer() != null);
        // The dialogue has three lines, and each one's recording is uploaded under its own line
        // id.
        assertTrue(item.getUserAnswer(), item.getUserAnswer().matches(upload("qbd_1") + ";" + upload("qbd_2") + ";" + upload("qbd_3")));
        for (int i = 0; i < 3; i++) {
            TextView score = row(page, i).findViewById(R.id.score_tv);
            assertTrue(score.getText().toString().matches("\\d+"));
            assertEquals(R.drawable.circle_green_shape, shadowOf(score.getBackground()).getCreatedFromResId());
        }
        // Every line scores 60 or more, so the average passes, and is handed in so.
        assertTrue(markedRight(page));
        assertTrue(handedInRight(activity, 1));
    }

    @Test
    public void dialogueRedoClearsTheScoresAndStartsThePassesAgain() throws Exception {
        Fragment page = show(activity, 1);
        runFor(14000);
        View again = view(page, R.id.tv_again);
        waitFor(() -> again.getVisibility() == View.VISIBLE);
        again.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ViewGroup bubbles = view(page, R.id.option_flexbox);
        // The redo keeps all three bubbles; it only resets the walk and the scores.
        assertEquals(3, bubbles.getChildCount());
        assertEquals(View.GONE, again.getVisibility());
        assertEquals(View.GONE, view(page, R.id.tv_check).getVisibility());
        assertEquals(View.VISIBLE, view(page, R.id.layout_bottom).getVisibility());
        // The walk is back on the first line, the partner's, and no line has a score.
        assertTrue(((CheckBox) row(page, 0).findViewById(R.id.bg_cb)).isChecked());
        assertFalse(((CheckBox) row(page, 1).findViewById(R.id.bg_cb)).isChecked());
        assertEquals(View.GONE, row(page, 1).findViewById(R.id.score_tv).getVisibility());
    }

    @Test
    public void spokenQuestionKeepsTheRowWhileRecordingAndPassesAtAnAverageOf80() throws Exception {
        Fragment page = show(activity, 0);
        view(page, R.id.speech_btn_evaluation).performClick();
        pause();
        row(page, 1).performClick();
        idle(0);
        // Tapping another row while a recording runs only raises this toast, and the panel stays
        // on row 0.
        assertEquals("正在答题，请稍后...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ViewGroup) row(page, 0).findViewById(R.id.function_box)).getChildCount());
        runFor(3500);
        pause();
        row(page, 1).performClick();
        view(page, R.id.speech_btn_evaluation).performClick();
        runFor(3500);
        View check = view(page, R.id.tv_check);
        waitFor(() -> check.getVisibility() == View.VISIBLE);
        check.performClick();
        waitFor(() -> item(page).getUserAnswer() != null);
        float first = Float.parseFloat(text(row(page, 0), R.id.score_tv).replace("分", ""));
        float second = Float.parseFloat(text(row(page, 1), R.id.score_tv).replace("分", ""));
        // A spoken question passes when the row scores average 80 or more; for example, 90 and 77
        // average 83.5, so it passes.
        assertEquals((first + second) / 2 >= 80, markedRight(page));
        // 90 and 77 pass.
        assertTrue(handedInRight(activity, 0));
    }

    @Test
    public void spokenQuestionBelowAnAverageOf80IsHandedInWrong() throws Exception {
        Fragment page = show(activity, 2);
        view(page, R.id.speech_btn_evaluation).performClick();
        runFor(3500);
        View check = view(page, R.id.tv_check);
        waitFor(() -> check.getVisibility() == View.VISIBLE);
        check.performClick();
        waitFor(() -> item(page).getUserAnswer() != null);
        // A single sentence scoring 72 averages 72, which is below 80, so the answer is handed in
        // wrong.
        assertEquals("72分", text(row(page, 0), R.id.score_tv));
        assertFalse(handedInRight(activity, 2));
    }
}
