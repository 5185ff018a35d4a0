/*
 * Drives the launcher's word course under Robolectric against a local backend that is started once
 * per class, and checks how a spoken score is shown and how each word's result is posted. The
 * setup opens the course with the choreographer paused, so animations advance only when the
 * helpers step the looper. word() looks up the current fragment each time because moving on
 * replaces it. readWord clicks the record button twice, to start and then to stop, and steps
 * frames until the score animation hides. score() skips recording by calling the fragment's
 * private listener through reflection, and lastLearned parses the newest body posted to the learn
 * endpoint.
 */
package com.evrovo.book.questionbank;

import static com.evrovo.yyb.LauncherActivityTest.pause;
import static com.evrovo.yyb.ScreenHost.idle;
import static com.evrovo.yyb.ScreenHost.runFor;
import static com.evrovo.yyb.ScreenHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrovo.framework.speech.XSEngineMgr;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.yyb.LauncherActivity;
import com.evrovo.yyb.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/**
 * The launcher's smart word read-along: each word of the course is heard, read and scored, its
 * score plays as an animation with stars, and the word's result is recorded before the next word.
 * The engine stand-in scores "apple" 65 and "cat" 86.
 */
@RunWith(RobolectricTestRunner.class)
public class WordCourseTest {

    /**
     * BackendServer keeps the bodies posted to these endpoints, so the tests compare list sizes
     * before and after an action rather than absolute counts.
     */
    private static final String LEARN = "/api/textbook/v50/wordcourse/addknowledgelearn";
    private static final String EXPEND = "/api/textbook/v50/wordcourse/wordexpend";

    /**
     * Rebuilt for each test in openWordCourse.
     */
    private LauncherActivity launcher;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Every launcher in the class talks to this one local server, so posts from earlier tests
        // stay in its lists.
        BackendServer.start();
    }

    @Before
    public void openWordCourse() throws Exception {
        // Every media source reports 300 ms, so the word's audio finishes inside the 1000 ms
        // runFor below and recording is no longer held back.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // With the choreographer paused, frame callbacks and therefore animations run only when
        // the looper is advanced, and each frame is 20 ms of that time.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(20));
        // Without the granted microphone permission the record button would not start a recording.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The English engine must be ready before the course opens, or the first word could not be
        // scored.
        waitFor(() -> XSEngineMgr.getInstance().getSpeech("english", false).isReady());
        launcher.findViewById(R.id.btn_word_course).performClick();
        // The fragment sits in the container before its view is created, so the wait checks both.
        waitFor(() -> word() != null && word().getView() != null);
        // The word's audio plays at once; recording waits for it to end.
        runFor(1000);
    }

    /**
     * This looks the fragment up on every call instead of caching it, because after "next" the
     * container holds a new fragment for the following word.
     */
    private Fragment word() {
        return launcher.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private View view(int id) {
        return word().getView().findViewById(id);
    }

    /**
     * Returns the resource id that the image's drawable was created from, so star images can be
     * compared with drawable ids.
     */
    private static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /**
     * Records the word on show, stops the recording and lets the upload and the score's
     * animation run.
     */
    private void readWord() throws Exception {
        // The first click starts recording, and the label then shows the prompt to tap again to
        // finish.
        view(R.id.iv_evaluate).performClick();
        assertEquals("点击完成", ((TextView) view(R.id.tv_press_record)).getText().toString());
        pause();
        view(R.id.iv_evaluate).performClick();
        // The score animation view becomes visible only after the upload has been answered.
        waitFor(() -> view(R.id.svga_play).getVisibility() == View.VISIBLE);
        // This runs at most 100 rounds of 10 ms real sleep plus 20 ms of looper time, and stops as
        // soon as the animation view is hidden. The sleep gives work on other threads real time
        // while the looper is stepped.
        for (int i = 0; i < 100 && view(R.id.svga_play).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            idle(20);
        }
    }

    /**
     * Fails with an index error if nothing has been posted to the learn endpoint yet.
     */
    private static JsonObject lastLearned() {
        List<String> posted = BackendServer.posted(LEARN);
        return JsonParser.parseString(posted.get(posted.size() - 1)).getAsJsonObject();
    }

    @Test
    public void eachWordIsScoredWithStarsAndRecordedBeforeTheNextWord() throws Exception {
        readWord();
        // A score of 65 shows a half star 2 and an empty star 3.
        assertEquals(View.VISIBLE, view(R.id.ll_score).getVisibility());
        assertEquals("65", ((TextView) view(R.id.tv_score)).getText().toString());
        assertEquals(R.drawable.question_spoke_score_half_star, image(view(R.id.iv_star_2)));
        assertEquals(R.drawable.newspeech_empty_star1, image(view(R.id.iv_star_3)));
        // Below 80 the learner moves on with "next", which records the word.
        int learned = BackendServer.posted(LEARN).size();
        // The count is taken before the click, so the wait below needs exactly one new post.
        view(R.id.tv_next).performClick();
        waitFor(() -> BackendServer.posted(LEARN).size() == learned + 1);
        JsonObject apple = lastLearned();
        assertEquals("w_apple", apple.get("wordId").getAsString());
        assertEquals(65, apple.get("score").getAsInt());
        assertEquals(1, apple.get("spokeCount").getAsInt());
        // 80 and above records the word and moves on by itself once the animation ends.
        waitFor(() -> word().getArguments().getInt("position") == 1 && word().getView() != null);
        runFor(1000);
        pause();
        readWord();
        // There is no click on "next" here. Because cat's 86 is at least 80, the word is posted
        // without one.
        waitFor(() -> BackendServer.posted(LEARN).size() == learned + 2);
        assertEquals("w_cat", lastLearned().get("wordId").getAsString());
        // 86 gives a half star 3, the same as 89 in the band test.
        assertEquals(R.drawable.question_spoke_score_half_star, image(view(R.id.iv_star_3)));
        // After the last word, the launcher's result view shows the course-complete text.
        assertEquals("单词跟读完成", ((TextView) launcher.findViewById(R.id.tv_result)).getText().toString());
    }

    /**
     * Hands the word on show a result of the given score, as the engine does.
     */
    private void score(float overall) throws Exception {
        // The private speechListener field is read by reflection so that a result can be handed in
        // without a recording; renaming the field breaks this helper.
        Field field = NewWordCorseSpokenQuestionFragment.class.getDeclaredField("speechListener");
        field.setAccessible(true);
        SpeechResult result = new SpeechResult();
        // Only the overall score is set, and the rest of the result keeps its defaults.
        result.setOverall(overall);
        ((SpeechListener) field.get(word())).onResult(result);
    }

    @Test
    public void starsFollowTheScoreBandsAndAScoreBelow20IsRefused() throws Exception {
        // 10 is below 20, so a toast asks for a new recording, replay is disabled and shows its
        // greyed icon, and "next" stays hidden.
        score(10);
        runFor(100);
        assertEquals("此句录音得分较低，请重新录制!", ShadowToast.getTextOfLatestToast());
        assertFalse(view(R.id.iv_replay).isEnabled());
        assertEquals(R.drawable.read_unreplay_icon, image(view(R.id.iv_replay)));
        assertEquals(View.GONE, view(R.id.tv_next).getVisibility());
        // Each row holds a score, the expected star 2 drawable and the expected star 3 drawable,
        // taken at band edges. 59 shows no stars, 60 a half star 2, 79 a full star 2, 89 adds a
        // half star 3, and 90 fills both.
        int[][] bands = {{59, R.drawable.newspeech_empty_star1, R.drawable.newspeech_empty_star1},
                {60, R.drawable.question_spoke_score_half_star, R.drawable.newspeech_empty_star1},
                {79, R.drawable.newicon_full_star, R.drawable.newspeech_empty_star1},
                {89, R.drawable.newicon_full_star, R.drawable.question_spoke_score_half_star},
                {90, R.drawable.newicon_full_star, R.drawable.newicon_full_star}};
        for (int[] band : bands) {
            score(band[0]);
            assertEquals(String.valueOf(band[0]), ((TextView) view(R.id.tv_score)).getText().toString());
            assertEquals(band[1], image(view(R.id.iv_star_2)));
            assertEquals(band[2], image(view(R.id.iv_star_3)));
        }
        // Once a score has been accepted, replay is enabled and "next" shows, unlike after the
        // refused 10.
        assertTrue(view(R.id.iv_replay).isEnabled());
        assertEquals(View.VISIBLE, view(R.id.tv_next).getVisibility());
    }

    @Test
    public void expansionVideoIsOfferedOnlyForAWordThatHasOne() throws Exception {
        View video = view(R.id.iv_spoke_video);
        // The button appears only after apple's expansion data has arrived, so the test waits for
        // it.
        waitFor(() -> video.getVisibility() == View.VISIBLE);
        video.performClick();
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent open = broadcasts.get(broadcasts.size() - 1);
        // The click sends a broadcast rather than starting an activity, and the newest broadcast
        // carries the type and the video URL.
        assertEquals(124, open.getIntExtra("type", 0));
        assertEquals("http://127.0.0.1:18765/video/apple_expend.mp4", open.getStringExtra("filePath"));
        // The next word, "cat", has no video: once its answer is in, the button stays hidden.
        int asked = BackendServer.posted(EXPEND).size();
        // questionResult moves on to the next word, which asks the expansion endpoint again, and
        // the wait sees that request go out.
        launcher.questionResult();
        waitFor(() -> BackendServer.posted(EXPEND).size() == asked + 1);
        // The looper needs some time to apply the response to the button before its visibility is
        // checked.
        runFor(200);
        assertEquals(View.GONE, view(R.id.iv_spoke_video).getVisibility());
    }
}
