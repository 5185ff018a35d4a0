/*
 * Drives the answer read-aloud screen under Robolectric against the local backend, which is
 * started once for the class. The screen is reached either through the launcher entry or directly
 * with three built answers via open. Rows are read through row and text, which need the
 * RecyclerView to have bound a view holder for that position. Buttons inside a row are tapped the
 * way a user would. Recording needs the English engine ready, so record waits for it first; a
 * second tap on the same iv_speech button stops the take and lets the score arrive in the row.
 */
package com.evrovo.yyb;

import static com.evrovo.yyb.ScreenHost.colours;
import static com.evrovo.yyb.ScreenHost.idle;
import static com.evrovo.yyb.ScreenHost.waitFor;
import static com.evrovo.yyb.ScreenHost.waitForEnglishEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovo.book.bean.QuestionOptionItem;
import com.evrovo.book.knowledge.AnswerFollowReadActivity;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/**
 * The answer repeater of the exam read-aloud question, from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerFollowReadTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUpHost() {
        ScreenHost.setUp();
    }

    @Test
    public void launcherAnswersAreListedRecordedScoredAndReplayed() throws Exception {
        // The launcher starts the repeater by intent; waitFor holds until that intent was issued,
        // and getNextStartedActivity then consumes it to build the screen.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.btn_answer_follow_read).performClick();
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        AnswerFollowReadActivity activity = Robolectric.buildActivity(AnswerFollowReadActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        idle(20);
        // The row shows the answer time the launcher passed, as seconds followed by "s".
        assertEquals(3, list(activity).getAdapter().getItemCount());
        assertEquals("I like reading books in the library.", text(activity, 0, R.id.tv_content));
        assertEquals("15s", text(activity, 0, R.id.tv_time));

        record(activity, 0);
        // Sleeps past the 600 ms double-click window (see LauncherActivityTest.pause), so the next
        // tap on iv_speech is taken as a stop and not dropped.
        Thread.sleep(600);
        row(activity, 0).findViewById(R.id.iv_speech).performClick();
        // The score text ends in 分 only once the result has been drawn into the row.
        waitFor(() -> text(activity, 0, R.id.tv_score).endsWith("分"));
        List<String> words = new ArrayList<>();
        // colours yields one "word #RRGGBB" entry per coloured span, and only the two upper score
        // colours may appear here. The words must come out in order, and the closing full stop
        // belongs to no span.
        for (String colour : colours(row(activity, 0).findViewById(R.id.tv_content))) {
            assertTrue(colour, colour.endsWith("#FEBF17") || colour.endsWith("#37CE8D"));
            words.add(colour.substring(0, colour.indexOf(" #")));
        }
        assertEquals(Arrays.asList("I", "like", "reading", "books", "in", "the", "library"), words);

        ImageView record = row(activity, 0).findViewById(R.id.iv_record);
        // Waits again so that the replay tap does not fall inside the double-click window of the
        // stop tap.
        Thread.sleep(600);
        record.performClick();
        idle(20);
        // While the recording replays, the button shows a running frame animation. After a second
        // of idle the replay has ended and the icon is back to replay_yellow_icon.
        assertTrue(((AnimationDrawable) record.getDrawable()).isRunning());
        idle(1000);
        assertEquals(R.drawable.replay_yellow_icon, shadowOf(record.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tappedRowIsSelectedUnlessARecordingRuns() throws Exception {
        AnswerFollowReadActivity activity = open(10);
        row(activity, 1).performClick();
        idle(20);
        // Only the selected row carries an iv_speech button, so findViewById on any other row
        // returns null.
        assertNotNull(row(activity, 1).findViewById(R.id.iv_speech));
        assertNull(row(activity, 0).findViewById(R.id.iv_speech));

        record(activity, 1);
        // While row 1 is recording, a tap on another row is refused with a toast and the selection
        // stays on row 1.
        row(activity, 2).performClick();
        idle(20);
        assertEquals("正在评测...", ShadowToast.getTextOfLatestToast());
        assertNull(row(activity, 2).findViewById(R.id.iv_speech));
        Thread.sleep(600);
        // Stopping row 1 still yields a score, so the refused tap did not end the take.
        row(activity, 1).findViewById(R.id.iv_speech).performClick();
        waitFor(() -> text(activity, 1, R.id.tv_score).endsWith("分"));
    }

    @Test
    public void noTimeGivesTenSecondsAndSentencePlaysInTurnsButReplayWaitsForRecording() {
        // A speech time of 0 falls back to ten seconds on the row.
        AnswerFollowReadActivity activity = open(0);
        assertEquals("10s", text(activity, 0, R.id.tv_time));
        // One step starts the player, the next draws the row again.
        row(activity, 0).findViewById(R.id.iv_play).performClick();
        idle(20);
        idle(20);
        assertEquals(R.drawable.icon_yellow_pause, playIcon(activity));
        row(activity, 0).findViewById(R.id.iv_play).performClick();
        idle(20);
        idle(20);
        // A second tap stops playback and restores the not-play icon.
        assertEquals(R.drawable.tch_spoken_not_play, playIcon(activity));

        // Replaying before any evaluation only shows a toast.
        row(activity, 0).findViewById(R.id.iv_record).performClick();
        idle(20);
        assertEquals("请先评测~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sentenceWithoutWordScoresTakesOverallColour() {
        // The result has an overall score of 30 and no sentence or word details, so
        // createColorText1 wraps the whole text in one font tag. It uses the colour that
        // FollowSpeechTest expects for sentences under 60.
        SpeechResult result = new SpeechResult();
        result.setOverall(30);
        assertEquals("<font color='#FE3B14'>Hello there.</font>",
                MySpeech.createColorText1(RuntimeEnvironment.getApplication(), "Hello there.", result));
    }

    /**
     * Taps the row's record button once the engine is ready, and lets the recording begin.
     */
    private static void record(AnswerFollowReadActivity activity, int position) throws Exception {
        // The tap is only meant to start a recording once the engine is ready, so this waits for
        // it first.
        waitForEnglishEngine();
        row(activity, position).findViewById(R.id.iv_speech).performClick();
        idle(20);
    }

    /**
     * The repeater for the three answers of read_aloud.json, with this many seconds per answer.
     */
    private static AnswerFollowReadActivity open(int speechTime) {
        // Every answer shares one audio file served by the local backend; Gson fills only content
        // and contentAudio of each item.
        String audio = "http://127.0.0.1:18765/audio/read_aloud_answer_1.wav";
        List<QuestionOptionItem> options = new Gson().fromJson("[{content: 'I like reading books in the library.', contentAudio: '" + audio
                + "'}, {content: 'My favourite sport is swimming.', contentAudio: '" + audio
                + "'}, {content: 'We should help each other.', contentAudio: '" + audio + "'}]",
                new TypeToken<ArrayList<QuestionOptionItem>>() {
                }.getType());
        AnswerFollowReadActivity activity = Robolectric.buildActivity(AnswerFollowReadActivity.class,
                AnswerFollowReadActivity.newIntent(RuntimeEnvironment.getApplication(), options, "短文朗读", speechTime)).setup().get();
        idle(20);
        return activity;
    }

    private static RecyclerView list(AnswerFollowReadActivity activity) {
        return activity.findViewById(R.id.recyclerview);
    }

    private static View row(AnswerFollowReadActivity activity, int position) {
        // findViewHolderForAdapterPosition returns null for a position the list has not bound, so
        // reading such a row throws a NullPointerException here.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(AnswerFollowReadActivity activity, int position, int id) {
        return ((TextView) row(activity, position).findViewById(id)).getText().toString();
    }

    private static int playIcon(AnswerFollowReadActivity activity) {
        // getCreatedFromResId is Robolectric's record of the resource a drawable came from, which
        // lets icons be compared by id.
        return shadowOf(((ImageView) row(activity, 0).findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId();
    }
}
