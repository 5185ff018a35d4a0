/*
 * Opens the English recite screen from the intent the launcher starts, and drives its translate,
 * recite and record controls against a local backend. openReciteScreen is package-visible for
 * reuse. It waits for the English engine, clicks the entry, and builds the play activity from the
 * started intent. The first test seeds a cached result for another text, records, and checks the
 * submit post, the report intent, the result code and the merged cache. The second denies the
 * microphone, then checks the translation toggle and that reciting starts no countdown.
 */
package com.evrovo.book.recitation;

import static com.evrovo.yyb.LauncherActivityTest.pause;
import static com.evrovo.yyb.ScreenHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovo.book.R;
import com.evrovo.framework.speech.XSEngineMgr;
import com.evrovo.yyb.LauncherActivity;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import stubs.backend.BackendServer;

/**
 * Reciting an English text from the launcher's entry: the countdown, the recording, the upload
 * and submission, the score cached beside the learner's other ones, and the report it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class NewTextReciteTest {

    /**
     * The server is shared by every test in the class.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUp() {
        // Every audio source reports 1000 ms, so playback can finish.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Granted for every test; the second test denies it again for itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * The recite screen of the launcher's entry, opened with the item its presenter loaded.
     */
    static NewTextRecitePlayActivity openReciteScreen() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitFor(() -> XSEngineMgr.getInstance().getSpeech("english", false).isReady());
        launcher.findViewById(com.evrovo.yyb.R.id.btn_recite_text).performClick();
        // The launcher starts the screen instead of showing it, so the test waits for the start
        // request and builds the activity from that intent itself.
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(NewTextRecitePlayActivity.class, intent).setup().get();
    }

    @Test
    public void recitedTextIsSubmittedCachedAndReported() throws Exception {
        // Seeds the cache with an rt2 entry, so the check below can tell the new rt1 entry is
        // added beside it rather than replacing it.
        MMKV.defaultMMKV().encode("user_recite_result_info10001", "{\"rt2\":\"{}\"}");
        NewTextRecitePlayActivity activity = openReciteScreen();
        assertEquals("对话", text(activity, R.id.tv_title));
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // This item has three lines, so the list has three rows.
        assertEquals(3, list.getAdapter().getItemCount());

        activity.findViewById(R.id.tv_recite).performClick();
        // Three seconds of looper time run the countdown. Recording then shows the recite
        // background and hides the text list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_recite_bg).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        pause();
        // Stopping the recording leads to the upload, the submission and the start of the report.
        activity.findViewById(R.id.speech_cb_evaluation).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewTextReciteReportActivity.class.getName(), report.getComponent().getClassName());
        String submitted = BackendServer.posted("/api/textbook/v50/recite/submitreciteresult").get(0);
        assertTrue(submitted, submitted.contains("\"id\":\"rt1\""));
        // The report receives the uploaded recording's URL, which sits under the recite-record
        // upload path.
        assertTrue(report.getStringExtra("mp3Url").startsWith("http://127.0.0.1:18765/oss/upload_recite_record/"));
        // The result code tells the caller that the submission succeeded.
        assertEquals(NewTextRecitePlayActivity.submitSuccess, shadowOf(activity).getResultCode());
        String cached = MMKV.defaultMMKV().decodeString("user_recite_result_info10001");
        assertTrue(cached, cached.contains("\"rt1\":") && cached.contains("\"rt2\":"));
        // The text list is shown again once recording is over.
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    private static String text(NewTextRecitePlayActivity activity, int id) {
        return activity.<TextView>findViewById(id).getText().toString();
    }

    /**
     * The translate icon shows each line's translation and hides it again; without the
     * microphone permission reciting asks for it and starts no countdown.
     */
    @Test
    public void translationsToggleAndRecitingNeedsTheMicrophone() throws Exception {
        // Denied before the screen opens, overriding the grant made in setUp.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        NewTextRecitePlayActivity activity = openReciteScreen();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        activity.findViewById(R.id.iv_translate).performClick();
        // The list is laid out again after each toggle so the rows are rebound with the new
        // translation state.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        TextView translate = list.getChildAt(1).findViewById(R.id.tv_translate);
        assertEquals(View.VISIBLE, translate.getVisibility());
        // The translation belongs to row 1.
        assertEquals("哇！它真可爱。", translate.getText().toString());
        activity.findViewById(R.id.iv_translate).performClick();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.tv_translate).getVisibility());

        activity.findViewById(R.id.tv_recite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No fragment was added and the background stays hidden, so no countdown started.
        assertEquals(0, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_recite_bg).getVisibility());
    }
}
