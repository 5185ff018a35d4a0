package com.evrovo.yyb.microclass.exercise;

import static com.evrovo.yyb.ScreenHost.idle;
import static com.evrovo.yyb.ScreenHost.waitFor;
import static com.evrovo.yyb.ScreenHost.waitForEnglishEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovo.yyb.LauncherActivity;
import com.evrovo.yyb.R;
import com.evrovo.yyb.ScreenHost;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.backend.BackendServer;
import stubs.signin.SignIn;

/**
 * The micro-class exercises, shown on the launcher with a micro-class from the backend stand-in:
 * the spoken dialogue and the read-aloud list.
 */
@RunWith(RobolectricTestRunner.class)
public class WeiclassExerciseTest {

    private LauncherActivity launcher;
    private Fragment fragment;
    private RecyclerView list;

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void openLauncher() throws Exception {
        ScreenHost.setUp();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        SignIn.signIn();
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitForEnglishEngine();
    }

    private void open(int entry) throws InterruptedException {
        launcher.findViewById(entry).performClick();
        waitFor(() -> launcher.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        fragment = launcher.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        list = fragment.getView().findViewById(R.id.recyclerview);
    }

    /**
     * The partner's lines play and the learner's are recorded as they come; then the roles
     * change, and the list of results shows every line with its score.
     */
    @Test
    public void dialogueIsReadInBothRolesAndScored() throws Exception {
        open(R.id.btn_weiclass_oral);
        run(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("Hello, Tom!", text(0, R.id.tv_text));
        run(() -> resId(0, R.id.iv_audio) == R.drawable.icon_pause);
        run(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(1, list.getAdapter().getItemViewType(1));
        run(() -> fragment.getView().findViewById(R.id.role_switch).getVisibility() == View.VISIBLE);
        run(() -> list.getAdapter().getItemCount() == 3 && list.getAdapter().getItemViewType(0) == 2);
        assertEquals("Hello, Tom!", text(0, R.id.tv_text).replaceAll("<[^>]*>", ""));
        assertEquals("75分", text(0, R.id.tv_score));
        assertEquals("83分", text(1, R.id.tv_score));
        assertEquals("83分", text(2, R.id.tv_score));
    }

    /**
     * In the results a line's audio plays and pauses on the same button, its recording plays on
     * the other, and its score opens the evaluation's details.
     */
    @Test
    public void resultLinesReplayAndShowDetails() throws Exception {
        open(R.id.btn_weiclass_oral);
        run(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3 && list.getAdapter().getItemViewType(0) == 2);
        row(1).findViewById(R.id.iv_audio).performClick();
        idle(20);
        assertEquals(R.drawable.icon_pause, resId(1, R.id.iv_audio));
        row(1).findViewById(R.id.iv_audio).performClick();
        idle(20);
        assertEquals(R.drawable.icon_play, resId(1, R.id.iv_audio));
        row(1).findViewById(R.id.iv_record).performClick();
        idle(20);
        assertEquals(R.drawable.icon_pause, resId(1, R.id.iv_record));
        row(1).findViewById(R.id.tv_score).performClick();
        idle(20);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * A sentence's audio plays, its end starts the recording, and the score lands on the sentence,
     * whose recording then plays back.
     */
    @Test
    public void readAloudPlaysRecordsAndScores() throws Exception {
        open(R.id.btn_weiclass_voice);
        run(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals("阳光明媚。", text(0, R.id.tv_translate));
        row(1).findViewById(R.id.iv_speech).performClick();
        idle(20);
        assertEquals(R.drawable.icon_pause, resId(1, R.id.iv_speech));
        run(() -> !"".equals(text(0, R.id.tv_score)));
        assertEquals("72分", text(0, R.id.tv_score));
        run(() -> resId(1, R.id.iv_play) == R.drawable.icon_pause);
    }

    /**
     * Another sentence is taken only once the selected one is read; then the control row moves
     * under it and its audio plays.
     */
    @Test
    public void nextSentenceWaitsForTheSelectedOne() throws Exception {
        open(R.id.btn_weiclass_voice);
        run(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        row(2).performClick();
        idle(20);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, list.getAdapter().getItemViewType(1));
        ShadowDialog.getLatestDialog().dismiss();

        row(1).findViewById(R.id.iv_speech).performClick();
        run(() -> !"".equals(text(0, R.id.tv_score)));
        row(2).performClick();
        idle(20);
        assertEquals(0, list.getAdapter().getItemViewType(0));
        assertEquals(0, list.getAdapter().getItemViewType(1));
        assertEquals(1, list.getAdapter().getItemViewType(2));
        assertEquals(R.drawable.icon_pause, resId(2, R.id.iv_speech));
    }

    /**
     * Moves the clock on 100 ms at a time, letting the engine's threads answer, until the
     * condition holds (60 s of the clock at most). Real time runs at a third of the clock, so a
     * 2 s line keeps the engine's next start past the app-wide double-tap guard.
     */
    private void run(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(33);
            idle(100);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private View row(int position) {
        return ScreenHost.row(list, position);
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private int resId(int position, int id) {
        return shadowOf(((ImageView) row(position).findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
