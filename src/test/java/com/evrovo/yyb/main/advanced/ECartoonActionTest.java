package com.evrovo.yyb.main.advanced;

import static com.evrovo.yyb.ScreenHost.idle;
import static com.evrovo.yyb.ScreenHost.waitFor;
import static com.evrovo.yyb.ScreenHost.waitForEnglishEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.evrovo.yyb.LauncherActivity;
import com.evrovo.yyb.R;
import com.evrovo.yyb.ScreenHost;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;
import stubs.signin.SignIn;

/**
 * Cartoon dubbing of one resource, opened from the launcher with type 2 (record and score).
 */
@RunWith(RobolectricTestRunner.class)
public class ECartoonActionTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUpHost() {
        ScreenHost.setUp();
        SignIn.signIn();
    }

    private static ECartoonActionActivity openFromLauncher() throws InterruptedException {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.btn_dubbing_cartoon).performClick();
        ECartoonActionActivity activity = Robolectric.buildActivity(ECartoonActionActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        waitFor(() -> activity.fragments != null);
        return activity;
    }

    /**
     * The unpacked audio is renamed to ".m" and plays; a recorded page is scored, uploaded and
     * handed in. Opened again, the screen shows the handed-in recording and asks before replacing.
     */
    @Test
    public void cartoonIsDubbedHandedInAndReopenedWithItsRecording() throws Exception {
        ECartoonActionActivity activity = openFromLauncher();
        assertTrue(((ImageView) activity.fragments.get(0).getView().findViewById(R.id.dubbing_picture)).getDrawable() != null);
        activity.findViewById(R.id.audio_cpv).performClick();
        assertEquals(activity.saveDownLoadPath + "c1.m", activity.mAudioPlayer.getPlayPath());
        idle(20);
        assertTrue(activity.mAudioPlayer.isPlaying());

        waitForEnglishEngine();
        activity.findViewById(R.id.recorder_cpv).performClick();
        idle(100);
        assertTrue(activity.recorderCb.isChecked());
        activity.findViewById(R.id.recorder_cpv).performClick();
        waitFor(() -> activity.findViewById(R.id.play_box).getVisibility() == View.VISIBLE);
        assertTrue(activity.mPictureList.get(0).getScore() > 0);

        activity.mViewPager.setCurrentItem(1);
        idle(20);
        activity.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> shadowOf(activity).getResultCode() == ECartoonActionActivity.SUBMIT_SUCCESS);
        String posted = BackendServer.posted("/api/cartoon/v50/submit").get(0);
        assertTrue(posted, posted.contains("\\\"pictureId\\\":\\\"c1\\\"") && !posted.contains("c2"));

        ECartoonActionActivity again = openFromLauncher();
        assertTrue(again.mIsSecondSubmit);
        assertEquals(View.VISIBLE, again.findViewById(R.id.play_box).getVisibility());
        assertTrue(again.mPictureList.get(0).getUserRecordPath().startsWith("http://127.0.0.1:18765/oss/"));
        again.mViewPager.setCurrentItem(1);
        idle(20);
        // This visit's folder of recordings starts empty, so nothing is handed in again.
        again.findViewById(R.id.submit_btn).performClick();
        idle(20);
        assertEquals("请先配音！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, BackendServer.posted("/api/cartoon/v50/submit").size());
    }
}
