/*
 * Robolectric tests of the rules behind the composite spoken question pages, run against the rules
 * homework or against the default homework with scores stored beforehand. Before each test, scores
 * kept on the device under both info ids are deleted, so stored rows from earlier tests cannot
 * change stars or the hand-in offer. Stars are compared as the three drawable resource ids of a
 * row, read through stars.
 */
package com.evrovo.homework;

import static com.evrovo.homework.ComposeQuestionPagesTest.KEPT_INFO_ID;
import static com.evrovo.homework.ComposeQuestionPagesTest.isOpen;
import static com.evrovo.homework.HomeworkPages.image;
import static com.evrovo.homework.HomeworkPages.item;
import static com.evrovo.homework.HomeworkPages.row;
import static com.evrovo.homework.HomeworkPages.show;
import static com.evrovo.homework.HomeworkPages.text;
import static com.evrovo.homework.HomeworkPages.view;
import static com.evrovo.homework.HomeworkQuestionPagesTest.recordRow;
import static com.evrovo.yyb.ScreenHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.evrovo.book.bean.QuestionItem;
import com.evrovo.framework.database.SQLSpeechResultInfo;
import com.evrovo.framework.database.bean.SpeechResultInfo;
import com.evrovo.yyb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the composite spoken question pages rest on: a marked question's points, total and
 * unanswered rows, stars by share of a row's points, scores kept on the device, and full points
 * only when every row scores 90 or more.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeQuestionRulesTest {

    /**
     * The full, half and empty star drawables the hidden-score and keyword rows show.
     */
    private static final int FULL = R.drawable.newicon_full_star;
    private static final int HALF = R.drawable.question_spoke_score_half_star;
    private static final int EMPTY = R.drawable.newspeech_empty_star1;

    /**
     * The three star resource ids of a row, in on-screen order.
     */
    private static int[] stars(View row) {
        return new int[]{image(row, R.id.iv_star_1), image(row, R.id.iv_star_2), image(row, R.id.iv_star_3)};
    }

    /**
     * Stores a score for a sentence of the kept info id. The recording path names no real file;
     * only the score is read back.
     */
    private static void keep(String sentenceId, int score) {
        SpeechResultInfo info = new SpeechResultInfo();
        info.setInfoId(KEPT_INFO_ID);
        info.setSentenceId(sentenceId);
        info.setScore(score);
        info.setEvaluationPath("/nowhere/" + sentenceId + ".wav");
        new SQLSpeechResultInfo().add(info);
    }

    @Before
    public void clearKeptScores() {
        new SQLSpeechResultInfo().delete(KEPT_INFO_ID);
        // The rules homework's info id, made the same way: homework id, question id and 10001.
        new SQLSpeechResultInfo().delete("hw_compose_rules" + "q_nq_full" + "10001");
    }

    @Test
    public void markedImitateShowsTheTotalEachRowsPointsAndUnansweredRowsAtZero() throws Exception {
        Fragment page = show(HomeworkPages.open(R.id.btn_homework_compose, "hw_compose_rules"), 0);
        // The marked question's total is shown in its header.
        assertEquals("得分  1.8分", text(page.getView(), R.id.tv_read_time));
        View answered = row(page, 0);
        assertEquals("1.8分", text(answered, R.id.tv_score));
        assertEquals(View.VISIBLE, answered.findViewById(R.id.iv_replay).getVisibility());
        View unanswered = row(page, 1);
        // An unanswered row shows 0 points and the not-answered label, with no replay button.
        assertEquals("0分", text(unanswered, R.id.tv_score));
        assertEquals(View.VISIBLE, unanswered.findViewById(R.id.tv_isAnswer).getVisibility());
        assertEquals(View.GONE, unanswered.findViewById(R.id.iv_replay).getVisibility());
        // A marked question takes no new recording.
        assertFalse(isOpen(page, 0) || isOpen(page, 1));
    }

    @Test
    public void hiddenScoresShowStarsByTheShareOfTheRowsPoints() throws Exception {
        Fragment page = show(HomeworkPages.open(R.id.btn_homework_compose, "hw_compose_rules"), 1);
        // 1.8 of 2 points is 90%: two and a half stars; 1.6 is 80%: two.
        assertArrayEquals(new int[]{FULL, FULL, HALF}, stars(row(page, 0)));
        assertArrayEquals(new int[]{FULL, FULL, EMPTY}, stars(row(page, 1)));
        // The score text is hidden with INVISIBLE, so it still keeps its space, while the header
        // time row is removed entirely.
        assertEquals(View.INVISIBLE, row(page, 0).findViewById(R.id.tv_score).getVisibility());
        assertEquals(View.GONE, view(page, R.id.tv_read_time).getVisibility());
    }

    @Test
    public void keywordAnswerRestoresKeptScoresAsStarsAndOffersToHandIn() throws Exception {
        // Two scores for nq_a, stored in order, so the later 85 is the one restored.
        keep("nq_a", 40);
        keep("nq_a", 85);
        keep("nq_b", 50);
        Fragment page = show(HomeworkPages.open(R.id.btn_homework_compose, null), 2);
        // The latest score of a row wins: 85 is two and a half stars, 50 one.
        int full = R.drawable.question_spoke_score_star1;
        int empty = R.drawable.question_spoke_score_star2;
        assertArrayEquals(new int[]{FULL, full, HALF}, stars(row(page, 0)));
        assertArrayEquals(new int[]{FULL, empty, empty}, stars(row(page, 1)));
        // The second row stays open for another recording, even though its score was restored.
        assertTrue(isOpen(page, 1));
        // Both rows already have stored scores, so handing in is offered at once.
        assertEquals(View.VISIBLE, view(page, R.id.tv_check).getVisibility());
    }

    @Test
    public void keywordAnswerEarnsFullPointsOnlyWhenEveryRowScores90() throws Exception {
        Fragment page = show(HomeworkPages.open(R.id.btn_homework_compose, "hw_compose_rules"), 2);
        // The stand-in scores the rows 94 and 95; 90 or more counts as 100.
        recordRow(page);
        row(page, 1).performClick();
        recordRow(page);
        // A score of 95 gives three full stars.
        assertArrayEquals(new int[]{FULL, FULL, FULL}, stars(row(page, 1)));
        view(page, R.id.tv_check).performClick();
        QuestionItem item = item(page);
        waitFor(() -> item.getUserAnswer() != null);
        // Each row is handed in as 100, since 94 and 95 are both 90 or more.
        assertTrue(item.getUserAnswer(), item.getUserAnswer().matches("100!!!\\S+/nqf_a\\.wav;100!!!\\S+/nqf_b\\.wav"));
        // With every row counted as 100, the question earns all 6 of its points.
        assertEquals(6, item.getQsScore(), 0);
    }
}
