/*
 * Drives the spoken-sentence practice under Robolectric against a backend server started once for
 * the class. Each test signs in, clicks the launcher's entry, and builds the practice activity
 * from the intent that click started. A take is recorded by clicking a row's record button twice
 * with a real sleep between. The test then waits for the row's score and for the bodies posted to
 * the backend's save routes. Some tests set their own learner id first, because the backend keeps
 * posted results, and a reopened unit shows them.
 */
package com.evrovo.yyb.spoken;

import static com.evrovo.yyb.ScreenHost.idle;
import static com.evrovo.yyb.ScreenHost.waitFor;
import static com.evrovo.yyb.ScreenHost.waitForEnglishEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovo.framework.base.GloableParams;
import com.evrovo.yyb.LauncherActivity;
import com.evrovo.yyb.R;
import com.evrovo.yyb.ScreenHost;

import java.util.List;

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
 * The spoken sentences' practice, opened from the launcher on a unit of the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SpokenNightHundredTest {

    private SpokenNightHundredActivity activity;
    private RecyclerView list;

    /**
     * Runs once per class, so the lists returned by BackendServer.posted grow across tests; tests
     * compare sizes taken before they act.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUp() {
        ScreenHost.setUp();
        SignIn.signIn();
    }

    /**
     * Builds a new launcher on each call, so a second call shows the unit as the backend now
     * returns it, not as the last screen held it.
     */
    private void open() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.btn_spoken_night_hundred).performClick();
        activity = Robolectric.buildActivity(SpokenNightHundredActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        list = activity.findViewById(R.id.recyclerview);
        // Two rows means the unit's sentences have arrived; recording taps are only made once the
        // English engine is also ready.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        waitForEnglishEngine();
    }

    @Test
    public void sentenceIsPlayedRecordedScoredAndSaved() throws Exception {
        // A learner of its own: the other tests still find the sentence unread.
        GloableParams.getCurrUser().setId("10002");
        open();
        idle(20);
        assertEquals("1/2", counter());
        idle(20);
        assertEquals("图书馆在哪里？", text(0, R.id.tv_translate));
        // Opening the unit plays the first row's original audio by itself; the pause icon shows it
        // is playing.
        assertEquals(R.drawable.icon_pause, resId(0, R.id.iv_original));

        row(0).findViewById(R.id.iv_record).performClick();
        idle(20);
        // Keeps the take over one second; the 550 ms take in the next test gets no score.
        Thread.sleep(1100);
        row(0).findViewById(R.id.iv_record).performClick();
        // The score depends only on the sentence's reference text, so this row always gets 78.
        waitFor(() -> "78分".equals(text(0, R.id.tv_score)));
        waitFor(() -> !BackendServer.posted("/api/english/v50/spoken/addevaluatingsentenceuser").isEmpty());
        String saved = BackendServer.posted("/api/english/v50/spoken/addevaluatingsentenceuser").get(0);
        // The saved body must carry the score and a recording key under the local file server's
        // night_hundred path, with the "@@" mark before the URL.
        assertTrue(saved, saved.contains("\"machineScore\":78") && saved.contains("@@http://127.0.0.1:18765/oss/night_hundred/"));
        waitFor(() -> BackendServer.posted("/api/textbook/v50/sentence/addsentencerecord").stream()
                .anyMatch(b -> b.contains("口语流利说") && b.contains("\"contentId\":\"sp1_1\"")));

        // Opened again, the unit hands the saved result back.
        open();
        assertEquals("78分", text(0, R.id.tv_score));
    }

    /**
     * A recording under a second is not scored; a row without a result has nothing to replay;
     * tapping another row expands it, moves the counter and plays its sentence, and its saved
     * recording (a file-server key) is replayed from the file server.
     */
    @Test
    public void shortRecordingIsDroppedAndRowsSwitch() throws Exception {
        open();
        row(0).findViewById(R.id.iv_play).performClick();
        idle(20);
        assertEquals("请先进行评测~", ShadowToast.getTextOfLatestToast());

        int saved = BackendServer.posted("/api/english/v50/spoken/addevaluatingsentenceuser").size();
        row(0).findViewById(R.id.iv_record).performClick();
        idle(20);
        Thread.sleep(550);
        row(0).findViewById(R.id.iv_record).performClick();
        // Idles, sleeps and idles again so that any late score would have landed before the empty
        // score is checked.
        idle(300);
        Thread.sleep(300);
        idle(20);
        assertEquals("", text(0, R.id.tv_score));
        assertEquals(saved, BackendServer.posted("/api/english/v50/spoken/addevaluatingsentenceuser").size());

        row(1).performClick();
        idle(20);
        assertEquals("2/2", counter());
        // Row 1 already shows a result the backend holds for this learner, without any recording
        // in this test.
        assertEquals("82分", text(1, R.id.tv_score));
        assertEquals(R.drawable.icon_pause, resId(1, R.id.iv_original));
        // Expanding row 1 collapses row 0, whose layout then has no score view.
        assertEquals(null, row(0).findViewById(R.id.tv_score));
        row(1).findViewById(R.id.iv_play).performClick();
        idle(20);
        assertEquals(R.drawable.icon_pause, resId(1, R.id.iv_play));
    }

    /**
     * Another row's record tap made while a stopped take is still being scored starts nothing,
     * and the score goes to the row that was recorded.
     */
    @Test
    public void pendingScoreStaysWithTheRecordedRow() throws Exception {
        GloableParams.getCurrUser().setId("10003");
        open();
        String route = "/api/textbook/v50/sentence/addsentencerecord";
        int saved = BackendServer.posted(route).size();
        row(0).findViewById(R.id.iv_record).performClick();
        idle(20);
        Thread.sleep(1100);
        // The stop and the next two clicks run with no idle between them, so row 0's score is
        // still pending when row 1's record button is clicked.
        row(0).findViewById(R.id.iv_record).performClick();
        row(1).performClick();
        row(1).findViewById(R.id.iv_record).performClick();
        waitFor(() -> BackendServer.posted(route).size() > saved);
        idle(20);
        List<String> posted = BackendServer.posted(route);
        // The newest record has row 0's content id, so the pending score was saved for the row
        // that was recorded.
        String record = posted.get(posted.size() - 1);
        assertTrue(record, record.contains("\"contentId\":\"sp1_1\""));
    }

    private String counter() {
        // The counter is the title of a toolbar menu item; the toolbar is taken as the first child
        // of the list's parent.
        Toolbar toolbar = (Toolbar) ((ViewGroup) list.getParent()).getChildAt(0);
        return toolbar.getMenu().findItem(R.id.menu_item_add).getTitle().toString();
    }

    private View row(int position) {
        return ScreenHost.row(list, position);
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private int resId(int position, int id) {
        // Reads which drawable resource the image view was given, so play and pause icons can be
        // told apart.
        return shadowOf(((ImageView) row(position).findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
