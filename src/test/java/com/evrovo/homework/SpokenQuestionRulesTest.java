/*
 * Checks rules of the spoken pages that need little or no recording. Before the homework opens,
 * sentences are written to the device database under ALOUD_INFO_ID, and the page must restore
 * them. The timed read-aloud page's clock is run out with idle so its unread rows get marked. The
 * marked homework hw_spoken_marked shows earned points per sentence, their total, and stars by
 * each sentence's share of the points. Stars are compared by the drawable resource id each star
 * view was created from.
 */
package com.evrovo.homework;

import static com.evrovo.homework.HomeworkPages.image;
import static com.evrovo.homework.HomeworkPages.item;
import static com.evrovo.homework.HomeworkPages.row;
import static com.evrovo.homework.HomeworkPages.show;
import static com.evrovo.homework.HomeworkPages.text;
import static com.evrovo.homework.HomeworkPages.view;
import static com.evrovo.yyb.ScreenHost.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;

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
 * The rules the spoken question pages rest on: stars by score, progress kept on the device,
 * points per sentence and their totals, and what a page marks when time runs out.
 */
@RunWith(RobolectricTestRunner.class)
public class SpokenQuestionRulesTest {

    /**
     * There are three star states, full, half and empty, which the tests compare against whole
     * rows.
     */
    private static final int FULL = R.drawable.question_spoke_score_star1;
    private static final int HALF = R.drawable.question_spoke_score_half_star;
    private static final int EMPTY = R.drawable.question_spoke_score_star2;

    /**
     * The row's three star drawables, in order from star 1 to star 3.
     */
    private static int[] stars(View row) {
        return new int[]{image(row, R.id.iv_star_1), image(row, R.id.iv_star_2), image(row, R.id.iv_star_3)};
    }

    /**
     * Each call adds a row rather than replacing one, so keeping the same sentence twice lets a
     * test check which score the page uses.
     */
    private static void keep(String sentenceId, int score) {
        SpeechResultInfo info = new SpeechResultInfo();
        info.setInfoId(HomeworkPages.ALOUD_INFO_ID);
        info.setSentenceId(sentenceId);
        info.setScore(score);
        info.setEvaluationPath("/nowhere/" + sentenceId + ".wav");
        new SQLSpeechResultInfo().add(info);
    }

    @Before
    public void clearKeptSentences() {
        // The database outlives a test, so rows kept by one test would otherwise show up in the
        // next.
        HomeworkPages.clearKeptSentences();
    }

    @Test
    public void readAloudRestoresKeptSentencesTheLatestScoreWinsAndAnsweringGoesOn() throws Exception {
        // opt_aloud_1 is kept at 50 and then at 85, and the page shows the 85 as full, full, half;
        // opt_aloud_2 at 15 earns no star.
        keep("opt_aloud_1", 50);
        keep("opt_aloud_1", 85);
        keep("opt_aloud_2", 15);
        Fragment page = show(HomeworkPages.open(), HomeworkPages.PAGE_ALOUD);
        assertArrayEquals(new int[]{FULL, FULL, HALF}, stars(row(page, 0)));
        assertArrayEquals(new int[]{EMPTY, EMPTY, EMPTY}, stars(row(page, 1)));
        // The record panel opens on the sentence after the first kept one.
        assertEquals(0, ((ViewGroup) row(page, 0).findViewById(R.id.function_box)).getChildCount());
        assertEquals(1, ((ViewGroup) row(page, 1).findViewById(R.id.function_box)).getChildCount());
    }

    @Test
    public void timedReadAloudMarksUnreadSentencesWhenAnsweringTimeRunsOut() throws Exception {
        Fragment page = show(HomeworkPages.open(), HomeworkPages.PAGE_SPOKEN_ALOUD);
        // 3 s wait, 2 s reading, 20 s answering.
        idle(3000);
        idle(2600);
        idle(20600);
        assertEquals("未作答", text(row(page, 0), R.id.tv_isRead));
        assertEquals("未作答", text(row(page, 1), R.id.tv_isRead));
        view(page, R.id.tv_check).performClick();
        QuestionItem item = item(page);
        // Each unread sentence scores 0, and each score is followed by "#@".
        assertEquals("0#@0#@", item.getQaAnswerScores());
        assertFalse(item.isRight());
    }

    @Test
    public void markedTimedReadAloudShowsPointsPerSentenceAndTheirTotal() throws Exception {
        Fragment page = show(HomeworkPages.open("hw_spoken_marked"), 0);
        // The total is the sum of the sentence points: 1.4 + 2 + 0 = 3.4.
        assertEquals("得分  3.4分", text(page.getView(), R.id.tv_read_time));
        assertEquals("1.4分", text(row(page, 0), R.id.tv_score));
        assertEquals("2分", text(row(page, 1), R.id.tv_score));
        assertEquals("0分", text(row(page, 2), R.id.tv_score));
        assertEquals("未作答", text(row(page, 2), R.id.tv_isRead));
    }

    @Test
    public void markedTimedReadAloudWithHiddenScoresShowsStarsByShareOfPoints() throws Exception {
        Fragment page = show(HomeworkPages.open("hw_spoken_marked"), 1);
        // Each sentence is worth 6 / 3 = 2 points: 1.4 is 70%, 2 is 100%.
        assertEquals(View.GONE, row(page, 0).findViewById(R.id.tv_score).getVisibility());
        // At 70%, star 2 is half and star 3 is empty.
        assertEquals(HALF, image(row(page, 0), R.id.iv_star_2));
        assertEquals(R.drawable.newspeech_empty_star1, image(row(page, 0), R.id.iv_star_3));
        assertEquals(R.drawable.newicon_full_star, image(row(page, 1), R.id.iv_star_2));
        assertEquals(R.drawable.newicon_full_star, image(row(page, 1), R.id.iv_star_3));
        // A sentence with no answer shows no stars at all.
        assertEquals(View.GONE, row(page, 2).findViewById(R.id.ll_star).getVisibility());
    }

    @Test
    public void markedImitateTurnsPointsBackIntoPercentagesForStarsAndRate() throws Exception {
        Fragment page = show(HomeworkPages.open("hw_spoken_marked"), 2);
        // Each sentence is worth 4 / 2 = 2 points: 1.8 is 90%, 0.0 is 0%, 45% on average.
        assertArrayEquals(new int[]{FULL, FULL}, new int[]{image(row(page, 0), R.id.iv_star_2), image(row(page, 0), R.id.iv_star_3)});
        assertArrayEquals(new int[]{EMPTY, EMPTY}, new int[]{image(row(page, 1), R.id.iv_star_2), image(row(page, 1), R.id.iv_star_3)});
        QuestionItem item = item(page);
        // The rate averages the two percentages: (90 + 0) / 2 = 45.
        assertEquals(45, item.getTfRate(), 0);
        assertFalse(item.isRight());
    }
}
