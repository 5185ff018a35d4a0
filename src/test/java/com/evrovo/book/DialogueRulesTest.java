/*
 * Checks three rules of the dialogue screens without going through the launcher. These are which
 * star images the result screen shows for an average score, how SpeechPresenter saves a line's
 * latest score and reading count per unit in SQLSpokenInfo, and what the two buttons of the leave
 * dialog do. Lines are built from JSON with Gson and share one text and one reference audio;
 * screens are started through DialogueTestSupport.start.
 */
package com.evrovo.book;

import static com.evrovo.book.DialogueScreensTest.drawableOf;
import static com.evrovo.book.DialogueTestSupport.start;
import static com.evrovo.yyb.ScreenHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovo.book.bean.ModuleSubUnitItem;
import com.evrovo.book.newspeechassessment.NewSpeechDialogueActivity;
import com.evrovo.book.newspeechassessment.NewSpeechResultActivity;
import com.evrovo.book.speechassessment.bean.SpeechEvaluationDetailItem;
import com.evrovo.book.speechassessment.model.SpeechPresenter;
import com.evrovo.framework.database.SQLSpokenInfo;
import com.evrovo.framework.database.bean.SpokenInfo;
import com.evrovo.framework.speech.model.SpeechResult;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

/**
 * The rules the dialogue screens rest on: stars by average score, the saved scores and leaving a
 * dialogue.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogueRulesTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Test
    public void resultStarsFollowTheTruncatedAverageScore() {
        // Averages under 60, 60 to 69, 70 to 79, 80 to 89 (85 and 94 average 89) and 90 up.
        int[][] scores = {{59}, {60}, {79}, {85, 94}, {90}};
        // Each row holds the expected images of star 2 and star 3: star 2 is half from 60 and full
        // from 70, and star 3 is half from 80 and full from 90.
        int[][] stars = {
                {R.drawable.newspeech_empty_star1, R.drawable.newspeech_empty_star1},
                {R.drawable.newspeech_half_star1, R.drawable.newspeech_empty_star1},
                {R.drawable.newspeech_full_star, R.drawable.newspeech_empty_star1},
                {R.drawable.newspeech_full_star, R.drawable.newspeech_half_star1},
                {R.drawable.newspeech_full_star, R.drawable.newspeech_full_star}};
        for (int i = 0; i < scores.length; i++) {
            ArrayList<SpeechEvaluationDetailItem> lines = new ArrayList<>();
            for (int score : scores[i]) {
                // Ids d0, d1 stay unique within one screen's lines.
                lines.add(line("d" + lines.size(), "A", score));
            }
            NewSpeechResultActivity activity = start(NewSpeechResultActivity.class,
                    NewSpeechResultActivity.newIntent(RuntimeEnvironment.getApplication(), "10001", "book1", unit(), lines));
            // The message names the scores, so a failing band can be told apart.
            assertArrayEquals("scores " + Arrays.toString(scores[i]), stars[i],
                    new int[]{drawableOf(activity, R.id.iv_star_2), drawableOf(activity, R.id.iv_star_3)});
        }
    }

    @Test
    public void savedSpokenLineKeepsLastScoreAndCountsReadingsPerUnit() {
        SpeechPresenter presenter = new SpeechPresenter(false, null);
        SpeechEvaluationDetailItem line = line("s1", "B", 0);
        // 80.6 is stored as 80: the score is truncated, not rounded, and the first save starts the
        // count at 1.
        SpokenInfo first = presenter.saveSqlSpoken("unitA", line, "/rec/first.wav", result(80.6f));
        assertEquals(80, first.getScore());
        assertEquals(1, first.getReadCount());
        SpokenInfo second = presenter.saveSqlSpoken("unitA", line, "/rec/second.wav", result(65.2f));
        // A second save for the same line and unit updates that row: same id, 65 from 65.2, count
        // 2, and the new file path.
        assertEquals(first.getId(), second.getId());
        SpokenInfo saved = new SQLSpokenInfo().find("s1", "unitA");
        assertEquals(65, saved.getScore());
        assertEquals(2, saved.getReadCount());
        assertEquals("/rec/second.wav", saved.getSpeakFilePath());
        // Rows are keyed by line id and unit, so unitB has none yet and its first save counts 1.
        assertNull(new SQLSpokenInfo().find("s1", "unitB"));
        assertEquals(1, presenter.saveSqlSpoken("unitB", line, "/rec/b.wav", result(90)).getReadCount());
    }

    @Test
    public void leavingUnfinishedDialogueExitsWithCodeTwoOrRestartsWithSameLines() throws Exception {
        ArrayList<SpeechEvaluationDetailItem> lines = new ArrayList<>(Arrays.asList(line("e1", "A", 0), line("e2", "B", 0)));
        Intent intent = NewSpeechDialogueActivity.newIntent(RuntimeEnvironment.getApplication(), "10001", "book1", unit(), lines);

        NewSpeechDialogueActivity leaving = start(NewSpeechDialogueActivity.class, intent);
        // Back is pressed only once the list has an adapter, so the dialogue is already running.
        waitFor(() -> ((RecyclerView) leaving.findViewById(R.id.recyclerview)).getAdapter() != null);
        leaving.onBackPressed();
        // The exit button finishes the screen with result code 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertEquals(2, shadowOf(leaving).getResultCode());
        assertTrue(leaving.isFinishing());

        NewSpeechDialogueActivity restarting = start(NewSpeechDialogueActivity.class, intent);
        waitFor(() -> ((RecyclerView) restarting.findViewById(R.id.recyclerview)).getAdapter() != null);
        restarting.onBackPressed();
        // The again button starts a new dialogue screen with the same two lines in its list extra
        // and finishes this one.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_again).performClick();
        Intent again = shadowOf(restarting).getNextStartedActivity();
        assertEquals(NewSpeechDialogueActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(2, again.getParcelableArrayListExtra("list").size());
        assertTrue(restarting.isFinishing());
    }

    /**
     * Every line shares text, read time 3000 ms, type 2 and a reference audio on the backend; only
     * id, reader and score vary.
     */
    private static SpeechEvaluationDetailItem line(String id, String reader, int score) {
        return new Gson().fromJson("{\"id\": \"" + id + "\", \"readPeople\": \"" + reader + "\", \"type\": \"2\", \"readTime\": 3000,"
                + " \"text\": \"Good morning.\", \"mp3File\": \"http://127.0.0.1:18765/audio/dialogue_a.wav\", \"score\": " + score + "}",
                SpeechEvaluationDetailItem.class);
    }

    /**
     * A result carrying only the overall score, which is all the presenter's save reads here.
     */
    private static SpeechResult result(float overall) {
        SpeechResult result = new SpeechResult();
        result.setOverall(overall);
        return result;
    }

    /**
     * Unit ou1, under whose id the dialogue screens save line scores.
     */
    private static ModuleSubUnitItem unit() {
        ModuleSubUnitItem unit = new ModuleSubUnitItem();
        unit.setOralunitId("ou1");
        unit.setName("Unit 1 Greetings");
        return unit;
    }
}
