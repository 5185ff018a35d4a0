package com.evrovo.homework;

import static com.evrovo.homework.HomeworkPages.item;
import static com.evrovo.homework.HomeworkPages.row;
import static com.evrovo.homework.HomeworkPages.show;
import static com.evrovo.homework.HomeworkPages.text;
import static com.evrovo.homework.HomeworkPages.view;
import static com.evrovo.homework.HomeworkQuestionPagesTest.recordRow;
import static com.evrovo.yyb.ScreenHost.runFor;
import static com.evrovo.yyb.ScreenHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evrovo.book.bean.QuestionItem;
import com.evrovo.framework.database.SQLSpeechResultInfo;
import com.evrovo.yyb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The composite spoken question pages of the launcher's second homework, each answered as a
 * learner would, and the answer each hands on to its question item. The engine stand-in scores
 * a row from its keywords and reference answers: 89 and 79 for the imitate rows, 82 for both
 * open answers, 66 and 82 for the keyword answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeQuestionPagesTest {

    static final String KEPT_INFO_ID = "hw_compose_1" + "q_new_compose_qa_1" + "10001";

    /**
     * One uploaded recording as the file server names it, for the row id.
     */
    static String upload(String id) {
        return "http://127\\.0\\.0\\.1:\\d+/oss/upload_record/[\\w-]+/" + id + "\\.wav";
    }

    /**
     * Whether the row holds the record panel.
     */
    static boolean isOpen(Fragment page, int index) {
        return ((ViewGroup) row(page, index).findViewById(R.id.function_box)).getChildCount() > 0;
    }

    private HomeworkQuestionActivity activity;

    @Before
    public void openHomework() throws Exception {
        new SQLSpeechResultInfo().delete(KEPT_INFO_ID);
        activity = HomeworkPages.open(R.id.btn_homework_compose, null);
    }

    @Test
    public void imitateScoresEachRowAndAnswersItsPointsOnceEveryRowIsRecorded() throws Exception {
        Fragment page = show(activity, 0);
        // 3 s, then the 2 s reading countdown opens the first row.
        runFor(5700);
        recordRow(page);
        QuestionItem item = item(page);
        runFor(500);
        assertNull(item.getUserAnswer());
        assertEquals("已作答", text(row(page, 0), R.id.tv_answer_status));
        row(page, 1).performClick();
        recordRow(page);
        waitFor(() -> item.getUserAnswer() != null);
        // Each row is worth 2 of the 4 points: 89 earns 90% of them, 79 earns 80%.
        assertTrue(item.getUserAnswer(), item.getUserAnswer().matches("1\\.8!!!" + upload("ci_a") + ";1\\.6!!!" + upload("ci_b")));
        assertEquals("1.8#@1.6#@", item.getQaAnswerScores());
        assertEquals(3.4, item.getQsScore(), 0.001);
        assertTrue(item.isRight());
        assertTrue(text(row(page, 1), R.id.speech_content).endsWith("(2分) 已作答"));
    }

    @Test
    public void openAnswerUploadsEachRowAndMovesOnThenCheckSumsThePoints() throws Exception {
        Fragment page = show(activity, 1);
        runFor(5700);
        recordRow(page);
        QuestionItem item = item(page);
        waitFor(() -> item.getUserAnswer() != null);
        assertTrue(item.getUserAnswer(), item.getUserAnswer().matches("2\\.7!!!" + upload("cq_a")));
        assertTrue(isOpen(page, 1));
        recordRow(page);
        waitFor(() -> item.getUserAnswer().contains(";"));
        assertEquals("2.Who is your best friend? (3分) 已作答", text(row(page, 1), R.id.speech_content));
        View check = view(page, R.id.tv_check);
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();
        assertEquals(5.4, item.getQsScore(), 0.001);
        assertEquals("2.7#@2.7#@", item.getQaAnswerScores());
        String analysis = text(page.getView(), R.id.tv_analysis_content);
        assertTrue(analysis, analysis.contains("1. 参考答案：I read books on weekends.\n关键词：read / books"));
    }

    @Test
    public void keywordAnswerShowsStarsKeepsScoresAndHandsInOnceEveryRowIsAnswered() throws Exception {
        Fragment page = show(activity, 2);
        assertTrue(isOpen(page, 0));
        recordRow(page);
        // 66: one full star, one half.
        assertEquals(View.VISIBLE, row(page, 0).findViewById(R.id.ll_star).getVisibility());
        assertEquals(R.drawable.question_spoke_score_half_star, HomeworkPages.image(row(page, 0), R.id.iv_star_2));
        View check = view(page, R.id.tv_check);
        assertEquals(View.GONE, check.getVisibility());
        row(page, 1).performClick();
        recordRow(page);
        assertEquals(2, new SQLSpeechResultInfo().find("infoId =?", new String[]{KEPT_INFO_ID}).size());
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();
        QuestionItem item = item(page);
        waitFor(() -> item.getUserAnswer() != null);
        assertTrue(item.getUserAnswer(), item.getUserAnswer().matches("66!!!" + upload("nq_a") + ";82!!!" + upload("nq_b")));
        // The mean, 74, of the 10 points.
        assertEquals(74, item.getTfRate(), 0);
        assertEquals(7.4, item.getQsScore(), 0.001);
        assertTrue(item.isRight());
    }
}
