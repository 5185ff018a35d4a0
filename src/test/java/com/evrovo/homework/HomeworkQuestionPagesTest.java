package com.evrovo.homework;

import static com.evrovo.homework.HomeworkPages.item;
import static com.evrovo.homework.HomeworkPages.row;
import static com.evrovo.homework.HomeworkPages.show;
import static com.evrovo.homework.HomeworkPages.view;
import static com.evrovo.yyb.LauncherActivityTest.pause;
import static com.evrovo.yyb.ScreenHost.idle;
import static com.evrovo.yyb.ScreenHost.runFor;
import static com.evrovo.yyb.ScreenHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evrovo.book.bean.QuestionItem;
import com.evrovo.book.knowledge.bean.SubmitPracticeInfoBean;
import com.evrovo.yyb.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The six spoken question pages of the launcher's homework, each answered as a learner would,
 * and the answer each hands on to its question item.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeworkQuestionPagesTest {

    /**
     * One uploaded recording as the file server names it, for the option or question id.
     */
    private static String upload(String id) {
        return "http://127\\.0\\.0\\.1:\\d+/oss/upload_record/[\\w-]+/" + id + "\\.wav";
    }

    private HomeworkQuestionActivity activity;

    @Before
    public void openHomework() throws Exception {
        HomeworkPages.clearKeptSentences();
        activity = HomeworkPages.open();
    }

    /**
     * Taps the open row's record button, and again to stop it, and lets the score come back.
     */
    static void recordRow(Fragment page) throws Exception {
        View recordBtn = view(page, R.id.record_btn);
        pause();
        recordBtn.performClick();
        pause();
        recordBtn.performClick();
        idle(100);
    }

    @Test
    public void readAloudAnswersEachSentencesScoreAndRecordingAndIsHandedIn() throws Exception {
        Fragment page = show(activity, HomeworkPages.PAGE_ALOUD);
        recordRow(page);
        row(page, 1).performClick();
        recordRow(page);
        QuestionItem item = item(page);
        waitFor(() -> item.getUserAnswer() != null);
        assertTrue(item.getUserAnswer(), item.getUserAnswer().matches("\\d+!!!" + upload("opt_aloud_1") + ";\\d+!!!" + upload("opt_aloud_2")));
        // The homework hands every question's answer in, this one first.
        JsonObject posted = HomeworkPages.handIn(activity);
        assertEquals(6, posted.getAsJsonArray("answers").size());
        assertEquals(item.getUserAnswer(), posted.getAsJsonArray("answers").get(0).getAsJsonObject().get("userAnswer").getAsString());
    }

    @Test
    public void timedReadAloudOpensAfterReadingAndAnswersPointsPerSentence() throws Exception {
        Fragment page = show(activity, HomeworkPages.PAGE_SPOKEN_ALOUD);
        runFor(5700);
        QuestionItem item = item(page);
        recordRow(page);
        waitFor(() -> item.getUserAnswer() != null);
        recordRow(page);
        waitFor(() -> item.getUserAnswer().contains(";"));
        assertTrue(item.getUserAnswer(), item.getUserAnswer().matches("[12]\\.\\d!!!" + upload("opt_sa_1") + ";[12]\\.\\d!!!" + upload("opt_sa_2")));
        assertEquals(View.VISIBLE, view(page, R.id.tv_check).getVisibility());
    }

    @Test
    public void imitateUploadsOnceEverySentenceIsRecorded() throws Exception {
        Fragment page = show(activity, HomeworkPages.PAGE_IMITATE);
        runFor(5700);
        recordRow(page);
        row(page, 1).performClick();
        recordRow(page);
        QuestionItem item = item(page);
        waitFor(() -> item.getUserAnswer() != null);
        assertTrue(item.getUserAnswer(), item.getUserAnswer().matches("[12]\\.\\d!!!" + upload("opt_im_1") + ";[12]\\.\\d!!!" + upload("opt_im_2")));
        assertTrue(item.getQaAnswerScores(), item.getQaAnswerScores().matches("[12]\\.\\d#@[12]\\.\\d#@"));
    }

    @Test
    public void shortEssayRunsInstructionPreparationAndRecordingThenOpensNextPage() throws Exception {
        Fragment page = show(activity, HomeworkPages.PAGE_SHORT_ESSAY);
        // Instruction (0.3 s), preparation (3 s), recording prompt (0.3 s), then 3 s of recording.
        runFor(7000);
        view(page, R.id.iv_speech).performClick();
        QuestionItem item = item(page);
        waitFor(() -> item.getPracticeInfoBean() != null);
        assertTrue(item.getUserAnswer(), item.getUserAnswer().matches("\\d+\\.\\d+!!!" + upload("q_essay_1")));
        // The report: 5 points in all, the points earned as a rate, and stars by that rate.
        JsonObject info = new Gson().toJsonTree(item.getPracticeInfoBean()).getAsJsonObject();
        assertEquals(5, info.get("overall").getAsInt());
        assertEquals(100, info.get("completeRate").getAsInt());
        int rate = info.get("tfRate").getAsInt();
        assertEquals((int) (info.get("score").getAsFloat() * 100 / 5), rate);
        assertEquals(rate < 60 ? 1 : rate < 70 ? 1.5 : rate < 80 ? 2 : rate < 90 ? 2.5 : 3, info.get("starsNum").getAsDouble(), 0);
        assertEquals(HomeworkPages.PAGE_SITUATIONAL, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void situationalResponsePlaysEachSubQuestionTwiceAndScoresBoth() throws Exception {
        Fragment page = show(activity, HomeworkPages.PAGE_SITUATIONAL);
        QuestionItem item = item(page);
        // Caption, tip, 2 s preparation, sub-question, 1 s wait, sub-question, prompt, 5 s answer.
        runFor(10500);
        waitFor(() -> item.getPracticeInfoBean() != null);
        assertEquals("2.Ask where the classmate comes from.", ((TextView) view(page, R.id.tv_question_info)).getText().toString());
        runFor(8000);
        waitFor(() -> item.getPracticeInfoBean().getDetailList().size() == 2);
        SubmitPracticeInfoBean info = item.getPracticeInfoBean();
        assertEquals(2, info.getDetailList().size());
        assertTrue(item.getUserAnswer(), item.getUserAnswer().matches("\\d+\\.\\d!!!" + upload("q_situational_1") + ";\\d+\\.\\d!!!" + upload("q_situational_1")));
    }

    @Test
    public void dialogueRunsBothRolesThenCheckUploadsEveryLine() throws Exception {
        Fragment page = show(activity, HomeworkPages.PAGE_DIALOGUE);
        // Pass one: partner line, 3 s learner line, partner line, 3 s learner line; role switch
        // 2 s; pass two the same with the roles swapped.
        runFor(17000);
        View check = view(page, R.id.tv_check);
        waitFor(() -> check.getVisibility() == View.VISIBLE);
        check.performClick();
        QuestionItem item = item(page);
        waitFor(() -> item.getUserAnswer() != null);
        assertTrue(item.getUserAnswer(), item.getUserAnswer().matches(upload("dl_1") + ";" + upload("dl_2") + ";" + upload("dl_3") + ";" + upload("dl_4")));
        // Every line scores 60 or more (green), so the answer passes and the explanation video,
        // offered to a failed answer, stays hidden.
        for (int i = 0; i < 4; i++) {
            TextView score = row(page, i).findViewById(R.id.score_tv);
            assertTrue(score.getText().toString().matches("\\d+"));
            assertEquals(R.drawable.circle_green_shape, shadowOf(score.getBackground()).getCreatedFromResId());
        }
        assertEquals(View.GONE, view(page, R.id.ll_video_explain_container).getVisibility());
        assertTrue(HomeworkPages.handedInRight(activity, HomeworkPages.PAGE_DIALOGUE));
    }
}
