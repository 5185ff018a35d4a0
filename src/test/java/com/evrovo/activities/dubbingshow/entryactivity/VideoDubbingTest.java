/*
 * Drives the video dubbing screen, opened from the launcher and also as a contest entry, with
 * Robolectric and a stub backend started once per class. Every media source reports 4000 ms. The
 * record helper waits for the English engine, taps a panel's record button, idles past the take,
 * and waits until no evaluation is running. Rows are measured again at 1080 by 1920 before each
 * lookup, because the panel moves under whichever sentence is being dubbed. Before submitting,
 * mediaForMixing registers the encoder and extractor tracks that mixing needs; submit then either
 * opens the preview or uploads and enters the contest.
 */
package com.evrovo.activities.dubbingshow.entryactivity;

import static com.evrovo.yyb.ScreenHost.idle;
import static com.evrovo.yyb.ScreenHost.waitFor;
import static com.evrovo.yyb.ScreenHost.waitForEnglishEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaFormat;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evrovo.activities.R;
import com.evrovo.activities.dubbingshow.DubbingShowSubmitSuccessActivity;
import com.evrovo.activities.dubbingshow.model.DivisionSourceBean;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.yyb.LauncherActivity;
import com.evrovo.yyb.ScreenHost;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import stubs.backend.BackendServer;
import stubs.signin.SignIn;

/**
 * Video dubbing outside a contest, opened from the launcher: sentence by sentence, each recorded
 * and scored, then mixed over the background track into a preview.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDubbingTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUpHost() {
        ScreenHost.setUp();
        // MediaInfo(4000, 0): every source lasts 4000 ms and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        SignIn.signIn();
    }

    /**
     * Opens the screen the launcher starts, waits for its adapter, and lays the list out at a
     * fixed 1080 by 1920 so that view holders exist.
     */
    private static VideoDubbingActivity openFromLauncher() throws InterruptedException {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(com.evrovo.yyb.R.id.btn_dubbing_video).performClick();
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        VideoDubbingActivity activity = Robolectric.buildActivity(VideoDubbingActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        waitFor(() -> activity.mAdapter != null);
        activity.mRecyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        activity.mRecyclerView.layout(0, 0, 1080, 1920);
        return activity;
    }

    /**
     * The list is laid out again before each lookup, since rows shift as panels move and scores
     * arrive; id 0 returns the whole row instead of a child view.
     */
    private static View row(VideoDubbingActivity activity, int position, int id) {
        activity.mRecyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        activity.mRecyclerView.layout(0, 0, 1080, 1920);
        View itemView = activity.mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? itemView : itemView.findViewById(id);
    }

    private static void record(VideoDubbingActivity activity, int panel) throws InterruptedException {
        waitForEnglishEngine();
        row(activity, panel, R.id.tv_record).performClick();
        // After 100 ms the button must show its recording label; 3100 ms more lets the take run
        // out, and mNowEvaluationPosition going back to -1 marks that no evaluation is in
        // progress.
        idle(100);
        assertEquals("录音中", ((TextView) row(activity, panel, R.id.tv_record)).getText().toString());
        idle(3100);
        waitFor(() -> activity.mNowEvaluationPosition == -1);
    }

    /**
     * The host's media classes get an AAC encoder that passes samples through, and the extractor
     * gets the video's picture track and the encoded audio's track.
     */
    private static void mediaForMixing(VideoDubbingActivity activity) {
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        // Paths lie under eDubbingShow/video1 in this activity's files dir, with the learner's
        // audio at 10001/myaudio.m4a.
        String dir = activity.getFilesDir() + "/eDubbingShow/video1/";
        // A 320 by 180 H.264 track and a 16 kHz mono AAC track, each 64 zero bytes.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(dir + "video.mp4"), MediaFormat.createVideoFormat("video/avc", 320, 180), new byte[64]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(dir + "10001/myaudio.m4a"),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 16000, 1), new byte[64]);
    }

    @Test
    public void sentencesAreDubbedInTurnMixedAndPreviewed() throws Exception {
        VideoDubbingActivity activity = openFromLauncher();
        // Opened outside a contest, the submit button carries the preview label.
        assertEquals("Morning", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("预览配音", ((TextView) activity.findViewById(R.id.submit_btn)).getText().toString());
        // Two sentences and the panel under the first, whose range plays with the video.
        assertEquals(3, activity.mAdapter.getItemCount());
        assertEquals("Good morning.", ((TextView) row(activity, 0, R.id.tv_sentence)).getText().toString());
        // At 250 ms the first sentence's range plays audio and video together; 1300 ms later its
        // audio has stopped, so the range ends before 1550 ms.
        idle(250);
        assertTrue(activity.mAudioPlayer.isPlaying());
        assertTrue(activity.myVideoPlayer.isPlaying());
        idle(1300);
        assertFalse(activity.mAudioPlayer.isPlaying());

        // The second sentence opens only after the first is scored.
        row(activity, 2, 0).performClick();
        // Tapping row 2 (the second sentence, below the panel at 1) before the first is scored
        // leaves position 0 and shows a dialog.
        assertEquals(0, activity.mEvaluationPosition);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        record(activity, 1);
        assertTrue(activity.mAdapter.getItem(0).getScore() > 0);
        // One sentence is scored but submit stays off until both are.
        assertFalse(activity.findViewById(R.id.submit_btn).isEnabled());
        // Now the second sentence opens, and its panel sits at position 2.
        row(activity, 2, 0).performClick();
        assertEquals(1, activity.mEvaluationPosition);
        record(activity, 2);
        assertTrue(activity.findViewById(R.id.submit_btn).isEnabled());

        // Registered right before submit, once both takes exist, against this activity's files
        // dir.
        mediaForMixing(activity);
        activity.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(DubbingShowSubmitSuccessActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(new File(preview.getStringExtra("videoPath")).isFile());
        // The preview gets the sentences' scores and their average.
        DivisionSourceBean bean = preview.getParcelableExtra("divisionSourceBean");
        // For example, 80 and 71 give "80,71" and 75.5; the average is not rounded.
        int first = activity.mAdapter.getItem(0).getScore();
        int second = activity.mAdapter.getItem(1).getScore();
        assertEquals(first + "," + second, bean.getTotalScoreString());
        assertEquals((first + second) / 2.0, bean.getTotal(), 0.001);
    }

    /**
     * A contest entry keeps no scores on its sentences and cannot record a sentence twice; after
     * asking, since the learner has an entry, the mix is uploaded and entered.
     */
    @Test
    public void contestEntryIsUploadedAndEntered() throws Exception {
        // Rebuilds the screen through newIntent as entry act1, reusing the source and resource
        // beans the launcher passed.
        Intent launched = openFromLauncher().getIntent();
        VideoDubbingActivity activity = Robolectric.buildActivity(VideoDubbingActivity.class, VideoDubbingActivity.newIntent(
                RuntimeEnvironment.getApplication(), launched.getParcelableExtra("divisionSourceBean"), "act1", "12", true, "c1",
                false, launched.getParcelableExtra("dubbingResourceInfo"), null)).setup().get();
        waitFor(() -> activity.mAdapter != null);
        // As an entry, submit carries its submit label instead of the preview one.
        assertEquals("提交配音", ((TextView) activity.findViewById(R.id.submit_btn)).getText().toString());
        record(activity, 1);
        row(activity, 2, 0).performClick();
        record(activity, 2);
        // Both sentences were scored, yet the entry's item score stays 0.
        assertEquals(0, activity.mAdapter.getItem(1).getScore());
        row(activity, 2, R.id.tv_record).performClick();
        assertEquals("该语句已配音！", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        mediaForMixing(activity);
        // The dubbing count goes from 3 to 2 once the entry is submitted.
        GloableParams.setDubbingNum(3);
        // Submit asks first; the dialog's positive button confirms and starts the upload.
        activity.findViewById(R.id.submit_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("isSubmit", false));
        assertEquals(2, GloableParams.getDubbingNum());
        String posted = BackendServer.posted("/api/dubbing/v50/nationwide/submit").get(0);
        // Scores stay 0, so totalScore is "0,0"; the posted video path carries the backend's
        // /oss/nationwide_dubbing_show/ path.
        assertTrue(posted, posted.contains("\"activityId\":\"act1\"") && posted.contains("\"totalScore\":\"0,0\""));
        assertTrue(posted, posted.contains("/oss/nationwide_dubbing_show/"));
    }
}
