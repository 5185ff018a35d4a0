/*
 * Opens the sentence-group speech homework from the launcher as a signed-in user and reads
 * sentences with SpeechPracticeListTest.readAll. It checks the list layout, the read count, the
 * hand-in post and what stays on the device. The setup prepares the host, signs in, grants the
 * microphone and deletes the stored result for this homework and user, so each test starts unread.
 * open builds the homework activity from the intent the launcher starts and waits until the list
 * has an adapter.
 */
package com.evrovo.book.speechhomework;

import static com.evrovo.yyb.ScreenHost.idle;
import static com.evrovo.yyb.ScreenHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovo.book.R;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.database.SQLSpeechResultInfo;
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
 * The homework on a unit's sentence groups, opened from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeworkSpeechTest {

    /**
     * Hand-in endpoint, counted before each hand-in.
     */
    private static final String SUBMIT = "/api/homework/v50/submitrecord";

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUpHost() {
        ScreenHost.setUp();
        SignIn.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Results on the device outlive a test: each starts on an unread homework.
        new SQLSpeechResultInfo().delete("hw_speech_1" + "hu1" + GloableParams.getCurrUserId());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static NewHomeworkSpeechActivity open() throws InterruptedException {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.btn_homework_speech).performClick();
        // There is no wait here: the test relies on the click having started the activity before
        // this line reads the start request.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        NewHomeworkSpeechActivity activity = Robolectric.buildActivity(NewHomeworkSpeechActivity.class, intent).setup().get();
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter() != null);
        // Twenty milliseconds of looper time let the list lay out its rows, so view holders can be
        // found by position.
        idle(20);
        return activity;
    }

    @Test
    public void groupsAreReadAndHandedIn() throws Exception {
        NewHomeworkSpeechActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Header, tip and two sentences of the first group, header and sentence of the second.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("1组 问候 (2个)", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_title));
        assertEquals("注意句末语调", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tv_tips));
        // Three sentences across both groups, none of them read yet.
        assertEquals("0/3", text(activity.getWindow().getDecorView(), R.id.tv_count));

        // Adapter positions 2, 3 and 5 are the three sentence rows.
        SpeechPracticeListTest.readAll(list, 2, 3, 5);
        assertEquals("3/3", text(activity.getWindow().getDecorView(), R.id.tv_count));

        int sent = BackendServer.posted(SUBMIT).size();
        Thread.sleep(600);
        activity.findViewById(R.id.speech_btn_confirm).performClick();
        waitFor(() -> BackendServer.posted(SUBMIT).size() > sent);
        String body = BackendServer.posted(SUBMIT).get(sent);
        assertTrue(body, body.contains("\"homeworkId\":\"hw_speech_1\"") && body.contains("\"uploadType\":\"UPLOAD_RECORD\""));
        // A successful hand-in closes the activity.
        waitFor(activity::isFinishing);
    }

    /**
     * Handing in with sentences unread names them by group and sentence, and sends nothing;
     * a sentence read is kept on the device and comes back when the homework is opened again.
     */
    @Test
    public void unreadSentencesAreNamedAndReadOnesKept() throws Exception {
        NewHomeworkSpeechActivity first = open();
        // Only position 3, the first group's second sentence, is read. That leaves one unread
        // sentence in each group, as the dialog lists them.
        SpeechPracticeListTest.readAll(first.findViewById(R.id.recyclerview), 3);
        int sent = BackendServer.posted(SUBMIT).size();
        Thread.sleep(600);
        first.findViewById(R.id.speech_btn_confirm).performClick();
        idle(20);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("请完成所有条目的跟读练习，再进行提交。未练习的条目：第1组 1条；第2组 1条；",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The count is unchanged, so nothing was posted.
        assertEquals(sent, BackendServer.posted(SUBMIT).size());

        NewHomeworkSpeechActivity again = open();
        // The kept result counts when the homework is opened again, and row 3 shows its score
        // followed by the points unit.
        assertEquals("1/3", text(again.getWindow().getDecorView(), R.id.tv_count));
        RecyclerView list = again.findViewById(R.id.recyclerview);
        assertTrue(text(list.findViewHolderForAdapterPosition(3).itemView, R.id.tv_score).endsWith("分"));
    }
}
