/*
 * Drives the dubbing screen as a learner would, against a backend stub started once for the class,
 * with a fresh host and a signed-in learner before each test. Both tests reach the screen through
 * the launcher helper. The first records, scores, uploads and submits the first of two pictures,
 * checks the posted body, then checks that a reopened screen holds the entry. The second reopens
 * the screen by intent with type 0 and the item the launcher gave, and checks reference playback
 * page after page.
 */
package com.evrovo.activities.dubbing;

import static com.evrovo.yyb.ScreenHost.idle;
import static com.evrovo.yyb.ScreenHost.waitFor;
import static com.evrovo.yyb.ScreenHost.waitForEnglishEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evrovo.activities.R;
import com.evrovo.activities.dubbing.model.bean.DubbingShowBean;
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

import stubs.backend.BackendServer;
import stubs.signin.SignIn;

/**
 * Picture dubbing of a contest, opened from the launcher: the resource is downloaded and unpacked,
 * each page fetches its picture, a recorded picture is scored and uploaded, and the set is entered.
 */
@RunWith(RobolectricTestRunner.class)
public class DubbingActionTest {

    /**
     * One stub server serves every test of the class.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUpHost() {
        ScreenHost.setUp();
        SignIn.signIn();
    }

    /**
     * Robolectric only records the activity the launcher starts, so this waits for that intent,
     * builds the dubbing screen from it, and returns once the screen has set fragments, that is
     * once its pages exist.
     */
    static DubbingActionActivity openFromLauncher() throws InterruptedException {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(com.evrovo.yyb.R.id.btn_dubbing_picture).performClick();
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent off the queue that peekNextStartedActivity only
        // looked at.
        DubbingActionActivity activity = Robolectric.buildActivity(DubbingActionActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        waitFor(() -> activity.fragments != null);
        return activity;
    }

    @Test
    public void pictureIsRecordedScoredUploadedAndEntered() throws Exception {
        DubbingActionActivity activity = openFromLauncher();
        // The stub contest has two pictures, and the first page's text comes from the resource.
        assertEquals(2, activity.mPictureList.size());
        View page = activity.fragments.get(0).getView();
        assertEquals("This is an apple.", ((TextView) page.findViewById(R.id.dubbing_text)).getText().toString());
        // The picture is fetched after the page shows, hence the wait.
        waitFor(() -> ((ImageView) page.findViewById(R.id.dubbing_picture)).getDrawable() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.submit_btn).getVisibility());

        waitForEnglishEngine();
        activity.findViewById(R.id.recorder_cpv).performClick();
        assertTrue(activity.mySpeech.isEvaluator());
        // A tap while recording stops the take and starts a new one at once.
        Thread.sleep(600);
        idle(20);
        activity.findViewById(R.id.recorder_cpv).performClick();
        assertTrue(activity.mySpeech.isEvaluator());
        // The second take is left to run out without a tap; the score and the upload are checked
        // once the play box shows.
        idle(3100);
        waitFor(() -> activity.findViewById(R.id.play_box).getVisibility() == View.VISIBLE);
        int score = activity.mPictureList.get(0).getScore();
        assertTrue(score > 0);
        // The kept path is the uploaded address, not the local recording.
        assertTrue(activity.mPictureList.get(0).getMp3FileOriginal().contains("/oss/upload_mp3/"));
        assertTrue(activity.findViewById(R.id.submit_btn).isEnabled());

        // Page 1 is the last, so submit shows there, while the play box stays hidden because that
        // picture has no recording.
        activity.mViewPager.setCurrentItem(1);
        idle(20);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.submit_btn).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.play_box).getVisibility());
        activity.findViewById(R.id.submit_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The form is the first child of the dialog's custom view, and the form's first child is
        // the name field.
        ViewGroup form = (ViewGroup) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("小明");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The screen finishes with result code 10 after the entry is posted.
        waitFor(() -> shadowOf(activity).getResultCode() == 10);
        String posted = BackendServer.posted("/api/dubbing/v50/submitstatistics").get(0);
        // The unrecorded picture counts as 0: the average is the score over two, rounded up.
        assertTrue(posted, posted.contains("\"machineScore\":" + (int) Math.ceil(score / 2.0)));
        // totalScore joins each picture's score in page order: a score of 83 gives 83,0 here, and
        // a machineScore of 42, the ceiling of 41.5.
        assertTrue(posted, posted.contains("\"totalScore\":\"" + score + ",0\""));
        // The picture list travels as a JSON string inside the body, so its quotes arrive escaped.
        assertTrue(posted, posted.contains("\\\"pictureId\\\":\\\"p1\\\""));

        // Opened again, the entry's recording is back on its page and a submit would replace it.
        DubbingActionActivity again = openFromLauncher();
        assertTrue(again.mIsSecondSubmit);
        // The name typed into the form comes back with the entry.
        assertEquals("小明", again.mItem.getDubbingUserBean().getName());
        assertEquals(View.VISIBLE, again.findViewById(R.id.play_box).getVisibility());
    }

    /**
     * Type 0 plays each picture's reference audio and, with continuous reading, moves on when it
     * ends; a resource already unpacked is not downloaded again.
     */
    @Test
    public void referenceAudioPlaysPageAfterPageFromTheUnpackedResource() throws Exception {
        // This first opening unpacks the resource and yields the item; the screen is then opened
        // again with type 0.
        DubbingShowBean bean = openFromLauncher().mItem;
        DubbingActionActivity activity = Robolectric.buildActivity(DubbingActionActivity.class,
                DubbingActionActivity.newIntent(RuntimeEnvironment.getApplication(), bean, 0)).setup().get();
        // The unpacked folder is there, so no download dialog opens.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> activity.fragments != null);
        // Type 0 shows no recorder.
        assertEquals(View.GONE, activity.findViewById(R.id.recorder_box).getVisibility());
        // The first page plays its reference audio, p1 under the pic1/record folder.
        assertTrue(activity.mAudioPlayer.getPlayPath().endsWith("/pic1/record/p1"));
        idle(20);
        // Continuous reading is switched on.
        assertTrue(activity.audioCb.isChecked());
        // When p1 ends, the pager moves to page 1, which plays p2.
        waitFor(() -> activity.currentPosition == 1);
        assertTrue(activity.mAudioPlayer.getPlayPath().endsWith("/pic1/record/p2"));
    }
}
