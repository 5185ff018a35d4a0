/*
 * Tests the passage read-aloud screen and its result screen under Robolectric. A reading screen is
 * either reached from the launcher or built with FollowSpeechActivity.newIntent from a text, a
 * report type, a reference audio URL, an id and a type label. record taps iv_speech once the
 * English engine is ready; when asked, it taps again to stop and returns the intent of the screen
 * the score starts. Result screens are built directly by result from a SpeechResult whose
 * sentences and scores come in pairs, so colouring and titles are checked without recording. Every
 * test shares the class-wide backend and calls ScreenHost.setUp before it runs.
 */
package com.evrovo.yyb;

import static com.evrovo.yyb.ScreenHost.colours;
import static com.evrovo.yyb.ScreenHost.idle;
import static com.evrovo.yyb.ScreenHost.waitFor;
import static com.evrovo.yyb.ScreenHost.waitForEnglishEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovo.book.knowledge.FollowSpeechActivity;
import com.evrovo.book.knowledge.FollowSpeechResultActivity;
import com.evrovo.framework.speech.model.NewSpeechDetails;
import com.evrovo.framework.speech.model.SpeechFluency;
import com.evrovo.framework.speech.model.SpeechResult;

import java.io.File;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/**
 * The read-aloud screen, from the launcher to the scored result, and the result screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowSpeechTest {

    /**
     * Three sentences, which the launcher test expects back as three paragraph details.
     */
    private static final String PASSAGE = "Tom has a little cat. The cat likes to sleep in the sun! Every morning Tom gives it some milk.";
    private static final String PASSAGE_AUDIO = "http://127.0.0.1:18765/audio/read_aloud_passage.wav";

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUpHost() {
        ScreenHost.setUp();
    }

    @Test
    public void launcherPassageIsRecordedAndScoredIntoResultScreen() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.btn_follow_speech).performClick();
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        FollowSpeechActivity activity = Robolectric.buildActivity(FollowSpeechActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        assertEquals(PASSAGE, text(activity, R.id.tv_content));
        assertEquals("短文朗读", text(activity, R.id.tv_type));

        Intent result = record(activity, true);
        assertEquals(FollowSpeechResultActivity.class.getName(), result.getComponent().getClassName());
        // The result screen receives the passage, the reference audio and the path of the user's
        // recording as extras.
        assertEquals(PASSAGE, result.getStringExtra("content"));
        assertEquals(PASSAGE_AUDIO, result.getStringExtra("sysMp3"));
        String userMp3 = result.getStringExtra("userMp3");
        // The user's recording must exist on disk as a file named ra1.wav.
        assertTrue(userMp3, userMp3.endsWith("/ra1.wav") && new File(userMp3).isFile());
        SpeechResult speech = result.getParcelableExtra("result");
        assertEquals(3, speech.getParagraphDetails().size());
        // The recording is really scored, so only a lower bound on the overall score is checked.
        assertTrue(speech.getOverall() >= 60);
    }

    @Test
    public void resultShowsScoresAndColoursSentencesByScore() {
        // Sentence scores of 59.9, 60 and 90 sit on either side of the colour bounds: below 60
        // gives #FE3B14, 60 up to under 90 gives #FEBF17, and 90 or more gives #37CE8D.
        FollowSpeechResultActivity activity = result(0, 86.7f, "Tom has a little cat", 59.9f,
                "The cat likes to sleep in the sun", 60f, "Every morning Tom gives it some milk", 90f);
        // The overall score of 86.7 is shown as 86, so it is cut down rather than rounded.
        assertEquals("综合得分  86分", text(activity, R.id.tv_score));
        assertEquals("短文跟读纠音", text(activity, R.id.tv_title));
        // Shows the accuracy of 80 that result sets.
        assertEquals("80分", text(activity, R.id.tv_accarcuy));
        assertEquals(PASSAGE, text(activity, R.id.tv_content));
        assertEquals(Arrays.asList("Tom has a little cat #FE3B14", "The cat likes to sleep in the sun #FEBF17",
                "Every morning Tom gives it some milk #37CE8D"), colours(activity.findViewById(R.id.tv_content)));
    }

    @Test
    public void answerResultTitleAndSentenceNotInTextLeftPlain() {
        // Report type 1 gives the answer title. "Hello there" does not occur in PASSAGE, so it
        // gets no span, and 89.9 is still under 90, which keeps its sentence at #FEBF17.
        FollowSpeechResultActivity activity = result(1, 70f, "Hello there", 95f,
                "The cat likes to sleep in the sun", 89.9f);
        assertEquals("答案跟读纠音", text(activity, R.id.tv_title));
        assertEquals(Arrays.asList("The cat likes to sleep in the sun #FEBF17"), colours(activity.findViewById(R.id.tv_content)));
    }

    @Test
    public void resultPlaysReferenceInTurnsAndReplaysRecordingWithFrames() {
        FollowSpeechResultActivity activity = result(0, 80f, "Tom has a little cat", 80f);
        ImageView sys = activity.findViewById(R.id.iv_play_sysvoice);
        ImageView mine = activity.findViewById(R.id.iv_my_record);
        sys.performClick();
        // The 250 ms idle lets the player start and the icon change; the second tap switches it
        // back at once.
        idle(250);
        assertEquals(R.drawable.icon_yellow_pause, resId(sys));
        sys.performClick();
        assertEquals(R.drawable.tch_spoken_not_play, resId(sys));

        mine.performClick();
        idle(250);
        // The replay of the user's recording animates frames. After 1000 ms of idle the animation
        // has stopped, and 500 ms later the icon is question_spoke_reply again.
        assertTrue(((AnimationDrawable) mine.getDrawable()).isRunning());
        idle(1000);
        assertFalse(((AnimationDrawable) mine.getDrawable()).isRunning());
        idle(500);
        assertEquals(R.drawable.question_spoke_reply, resId(mine));
    }

    @Test
    public void backClosesResultAndEveryReadingScreenWhileStudyAgainClosesOnlyResult() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Two reading screens are opened before the result screen, to see which screens each way
        // out of the result closes.
        Activity first = reading("", "a1");
        Activity second = reading("", "a2");
        FollowSpeechResultActivity again = result(0, 80f);
        // "Study again" finishes only the result screen.
        again.findViewById(R.id.tv_again_study).performClick();
        assertTrue(again.isFinishing());
        assertFalse(first.isFinishing() || second.isFinishing());

        FollowSpeechResultActivity back = result(0, 80f);
        // Back finishes the result screen and every open reading screen, but not the launcher.
        back.onBackPressed();
        assertTrue(back.isFinishing() && first.isFinishing() && second.isFinishing());
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void readingWithoutAudioHidesReferenceAndRefusesReplayBeforeRecording() {
        FollowSpeechActivity activity = reading("", "r1");
        // With an empty audio URL the reference audio row is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.lin_sysvoice).getVisibility());
        activity.findViewById(R.id.iv_my_record).performClick();
        idle(20);
        assertEquals("请先录音！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordingStopsAndIsScoredWhenAppGoesToBackground() throws Exception {
        ActivityController<FollowSpeechActivity> controller = Robolectric.buildActivity(FollowSpeechActivity.class,
                FollowSpeechActivity.newIntent(RuntimeEnvironment.getApplication(), "Good morning everyone.", 1, "", "bg1", "")).setup();
        record(controller.get(), false);
        // Pausing and stopping the screen mid-take ends the recording and still scores it. After
        // the sleep and idle, the result screen has been started with report type 1 from the
        // intent.
        controller.pause().stop();
        Thread.sleep(600);
        idle(1000);
        Intent result = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(1, result.getIntExtra("reportType", 0));
    }

    @Test
    public void leavingWithBackWhileRecordingEndsTheTakeWithoutResult() throws Exception {
        ActivityController<FollowSpeechActivity> controller = Robolectric.buildActivity(FollowSpeechActivity.class,
                FollowSpeechActivity.newIntent(RuntimeEnvironment.getApplication(), "Good morning everyone.", 1, "", "back1", "")).setup();
        record(controller.get(), false);
        // Back during a take ends it, and no result screen is started even after the engine has
        // had time to answer.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        Thread.sleep(600);
        idle(1000);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void withoutNetworkReferenceIsRefusedAndRecordingStops() throws Exception {
        FollowSpeechActivity activity = reading(PASSAGE_AUDIO, "n1");
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the screen see no network.
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.findViewById(R.id.iv_play_sysvoice).performClick();
        idle(250);
        assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
        // The play icon stays at not-play because playback never started.
        assertEquals(R.drawable.tch_spoken_not_play, resId(activity.findViewById(R.id.iv_play_sysvoice)));

        record(activity, false);
        Thread.sleep(600);
        idle(1000);
        // Without a network, scoring shows a toast, yet the result screen is still started.
        assertEquals("请检查网络连接后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(FollowSpeechResultActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Taps record once the engine is ready; with stop, taps it again and returns the screen
     * started by the result.
     */
    private static Intent record(FollowSpeechActivity activity, boolean stop) throws Exception {
        waitForEnglishEngine();
        activity.findViewById(R.id.iv_speech).performClick();
        idle(20);
        // Without stop the take keeps running, so the caller can pause, leave or test the offline
        // path.
        if (!stop) {
            return null;
        }
        // Sleeps past the double-click window so the stop tap is taken.
        Thread.sleep(600);
        activity.findViewById(R.id.iv_speech).performClick();
        // peekNextStartedActivity waits without consuming; getNextStartedActivity then consumes
        // the intent, so later calls see only newer ones.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static FollowSpeechActivity reading(String audioUrl, String id) {
        return Robolectric.buildActivity(FollowSpeechActivity.class, FollowSpeechActivity.newIntent(
                RuntimeEnvironment.getApplication(), PASSAGE, 0, audioUrl, id, "短文朗读")).setup().get();
    }

    /**
     * The result screen for a result of this overall score (accuracy 80, integrity 100, fluency
     * 90) whose sentences and scores follow in pairs.
     */
    private static FollowSpeechResultActivity result(int reportType, float overall, Object... sentences) {
        SpeechResult result = new SpeechResult();
        result.setOverall(overall);
        result.setAccuracy(80);
        result.setIntegrity(100);
        SpeechFluency fluency = new SpeechFluency();
        fluency.setOverall(90);
        result.setFluency(fluency);
        List<NewSpeechDetails> details = new ArrayList<>();
        // Even indexes must hold a String and odd ones a Float. An int or double literal fails the
        // cast, and an odd-length argument list throws on the missing score. With no pairs the
        // details list is empty.
        for (int i = 0; i < sentences.length; i += 2) {
            NewSpeechDetails sentence = new NewSpeechDetails();
            sentence.setText((String) sentences[i]);
            sentence.setScore((Float) sentences[i + 1]);
            details.add(sentence);
        }
        result.setParagraphDetails(details);
        // The user recording path is a fixed string; none of the result tests read a file there.
        Intent intent = FollowSpeechResultActivity.newIntent(RuntimeEnvironment.getApplication(), result, PASSAGE,
                reportType, PASSAGE_AUDIO, "/sdcard/user.wav");
        return Robolectric.buildActivity(FollowSpeechResultActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int resId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
