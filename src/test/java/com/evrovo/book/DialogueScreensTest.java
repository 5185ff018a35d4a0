/*
 * Runs each dialogue screen the launcher offers to its end against the stub backend: two-role,
 * role-play, timed, man-machine and role-timed dialogues, plus the result screen. Before each
 * test, audio lengths are given and a fresh launcher is built. Five of the six tests take the
 * intent the launcher starts and start it themselves; role play instead runs in a fragment inside
 * the launcher. Checks cover role swaps, share links, the points broadcast, request bodies posted
 * to the backend, saved scores and the lines handed to each result screen.
 */
package com.evrovo.book;

import static com.evrovo.book.DialogueTestSupport.openFromLauncher;
import static com.evrovo.book.DialogueTestSupport.start;
import static com.evrovo.yyb.ScreenHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovo.book.newspeech.NewSpeechRolePlayPracticeDetailsActivity;
import com.evrovo.book.newspeechassessment.NewSpeechDialogueActivity;
import com.evrovo.book.newspeechassessment.NewSpeechManMachineDialogue1Activity;
import com.evrovo.book.newspeechassessment.NewSpeechDialogueAdapter;
import com.evrovo.book.newspeechassessment.NewSpeechResultActivity;
import com.evrovo.book.speechassessment.bean.SpeechEvaluationDetailItem;
import com.evrovo.book.speechassessment.manmachine.DialogueActivity;
import com.evrovo.book.speechassessment.manmachine.ManMachineDialogueActivity;
import com.evrovo.book.speechassessment.manmachine.ManMachineDialogueResultActivity;
import com.evrovo.framework.dialog.ShareDialog;
import com.evrovo.framework.utils.BroadcastUtils;
import com.evrovo.framework.database.SQLSpokenInfo;
import com.evrovo.yyb.LauncherActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

/**
 * The dialogue screens from the launcher: each runs its lines to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogueScreensTest {

    /**
     * Rebuilt before each test; role play checks the fragment and intents of this launcher
     * directly.
     */
    private LauncherActivity launcher;

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void openLauncher() {
        DialogueTestSupport.giveAudioLength();
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    @Test
    public void twoRoleDialogueSwapsRolesSharesThenHandsScoredLinesToResult() throws Exception {
        NewSpeechDialogueActivity activity = start(NewSpeechDialogueActivity.class,
                openFromLauncher(launcher, R.id.btn_dialogue_two_role));
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null);
        NewSpeechDialogueAdapter adapter = (NewSpeechDialogueAdapter) list.getAdapter();
        // Four lines; view types 0 and 1 trade places after the first round, which is waited for
        // for up to 30 s.
        assertEquals(4, adapter.getItemCount());
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));
        waitFor(() -> adapter.getItemViewType(0) == 1, 30000);
        assertEquals(0, adapter.getItemViewType(1));
        // The swap is announced by a dialog whose only content is a text view.
        assertEquals("交换角色", dialogText(ShadowDialog.getLatestDialog()));
        // Sharing shows a message with the reader and a link carrying a numbered recordId.
        activity.findViewById(R.id.iv_share).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(ShareDialog.TAG) != null);
        ShareDialog share = (ShareDialog) activity.getSupportFragmentManager().findFragmentByTag(ShareDialog.TAG);
        assertTrue(((TextView) share.getDialog().findViewById(android.R.id.message)).getText().toString()
                .matches("挑战人：学生\\nhttps://res.dialogue-share.example/oralunitRecordNew.html\\?recordId=record-\\d+"));
        // The whole dialogue then runs on to the result screen within 40 s.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 40000);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewSpeechResultActivity.class.getName(), result.getComponent().getClassName());
        List<SpeechEvaluationDetailItem> lines = result.getParcelableArrayListExtra("list");
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The last broadcast awards points for the finished challenge on unit ou1.
        Intent point = broadcasts.get(broadcasts.size() - 1);
        assertEquals(BroadcastUtils.ACTION_ADD_POINT, point.getAction());
        assertEquals("finish_speech_evaluation_challenge", point.getStringExtra("task"));
        assertEquals("ou1", point.getStringExtra("id"));
        SQLSpokenInfo saved = new SQLSpokenInfo();
        // Each line handed on carries the score saved for it under ou1.
        for (SpeechEvaluationDetailItem line : lines) {
            assertEquals(saved.find(line.getId(), "ou1").getScore(), line.getScore());
        }
    }

    @Test
    public void rolePlayUploadsRecordingsSubmitsAverageAndOpensPracticeDetails() throws Exception {
        // Role play opens in the launcher's fragment container, and the details screen is started
        // from the launcher itself.
        launcher.findViewById(R.id.btn_dialogue_role_play).performClick();
        waitFor(() -> launcher.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null, 40000);
        Intent details = shadowOf(launcher).getNextStartedActivity();
        assertEquals(NewSpeechRolePlayPracticeDetailsActivity.class.getName(), details.getComponent().getClassName());
        List<String> submits = BackendServer.posted("/api/textbook/v50/talk/talkresult");
        // The last submit; its answers field is a JSON array carried as a string, so it is parsed
        // a second time.
        JsonObject submitted = JsonParser.parseString(submits.get(submits.size() - 1)).getAsJsonObject();
        JsonArray answers = JsonParser.parseString(submitted.get("answers").getAsString()).getAsJsonArray();
        assertEquals(4, answers.size());
        int sum = 0;
        for (JsonElement answer : answers) {
            // Each recording is uploaded to the backend's upload_record path before the submit.
            assertTrue(answer.getAsJsonObject().get("userMp3").getAsString().startsWith("http://127.0.0.1:18765/oss/upload_record/"));
            sum += answer.getAsJsonObject().get("score").getAsInt();
        }
        // The submitted score is the integer average: a sum of 283 gives 70 and isPass 1, while
        // 279 gives 69 and 0.
        assertEquals(sum / 4, submitted.get("score").getAsInt());
        assertEquals(sum / 4 >= 70 ? 1 : 0, details.getIntExtra("isPass", -1));
        // The launcher finishes once the details screen opens.
        assertTrue(launcher.isFinishing());
        NewSpeechRolePlayPracticeDetailsActivity detailsScreen = start(NewSpeechRolePlayPracticeDetailsActivity.class, details);
        assertEquals("恭喜完成角色扮演练习", text(detailsScreen, R.id.tv_msg));
    }

    @Test
    public void timedDialogueCountsDownRunsRoleBThenAAndHandsScoresToResult() throws Exception {
        NewSpeechManMachineDialogue1Activity activity = start(NewSpeechManMachineDialogue1Activity.class,
                openFromLauncher(launcher, R.id.btn_dialogue_timed));
        // The countdown reaches 1, then the role switch shows before the second round.
        waitFor(() -> "1".equals(text(activity, R.id.countdown_text)));
        waitFor(() -> activity.findViewById(R.id.role_switch).getVisibility() == View.VISIBLE, 30000);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 40000);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewSpeechResultActivity.class.getName(), result.getComponent().getClassName());
        assertScoredLines(result.getParcelableArrayListExtra("list"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resultShowsScoredLinesStarsSharesAverageAndOpensDialogueAgain() throws Exception {
        NewSpeechResultActivity activity = start(NewSpeechResultActivity.class, openFromLauncher(launcher, R.id.btn_dialogue_result));
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        assertEquals(4, list.getAdapter().getItemCount());
        TextView firstText = list.getChildAt(0).findViewById(R.id.tv_text);
        assertEquals("A：Hello, Tom! How are you?", firstText.getText().toString());
        // 58 is under 60, 72 and 85 lie from 60 to 89, and 90 is at or above 90; each band has its
        // own colour.
        String[] scores = {"85分", "72分", "90分", "58分"};
        int[] colours = {Color.parseColor("#FEBF17"), Color.parseColor("#FEBF17"), Color.parseColor("#37CE8D"), Color.parseColor("#FE3B14")};
        for (int i = 0; i < 4; i++) {
            TextView score = list.getChildAt(i).findViewById(R.id.tv_score);
            assertEquals(scores[i], score.getText().toString());
            assertEquals(colours[i], score.getCurrentTextColor());
        }
        // (85 + 72 + 90 + 58) / 4 = 76: the second star full, the third empty.
        assertEquals(R.drawable.newspeech_full_star, drawableOf(activity, R.id.iv_star_2));
        assertEquals(R.drawable.newspeech_empty_star1, drawableOf(activity, R.id.iv_star_3));
        activity.findViewById(R.id.iv_share).performClick();
        // The last broadcast asks to open screen type 118, passing the average 76 as scoreNum.
        Intent share = shadowOf(activity.getApplication()).getBroadcastIntents().get(shadowOf(activity.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals(BroadcastUtils.ACTION_OPEN_ACTIVITY, share.getAction());
        assertEquals(118, share.getIntExtra("type", 0));
        assertEquals(76, share.getIntExtra("scoreNum", 0));
        // Trying again reopens the dialogue with the same four lines and finishes the result
        // screen.
        activity.findViewById(R.id.tv_result_agin).performClick();
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewSpeechDialogueActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(4, again.getParcelableArrayListExtra("list").size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void manMachineDialogueShowsResultThenSharesUploadedRecordingsOnce() throws Exception {
        DialogueActivity activity = start(DialogueActivity.class, openFromLauncher(launcher, R.id.btn_dialogue_man_machine));
        waitFor(() -> activity.findViewById(R.id.bottom_box).getVisibility() == View.VISIBLE, 40000);
        NewSpeechDialogueAdapter adapter = (NewSpeechDialogueAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter();
        // Passing needs every type-1 line at 70 or more, and the result dialog's message follows
        // the same rule.
        boolean passed = true;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == 1 && adapter.getItem(i).getScore() < 70) {
                passed = false;
            }
        }
        Dialog resultDialog = ShadowDialog.getLatestDialog();
        assertEquals(passed ? "挑战成功！每句都在70分以上。" : "挑战失败，有句子低于70分，再练练吧。",
                ((TextView) resultDialog.findViewById(android.R.id.message)).getText().toString());
        resultDialog.dismiss();

        // Posts made before sharing; the first share must add exactly one, a four-element array.
        int records = BackendServer.posted("/api/textbook/v50/oralunit/addrecord").size();
        activity.findViewById(R.id.share_btn).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(ShareDialog.TAG) != null);
        List<String> posted = BackendServer.posted("/api/textbook/v50/oralunit/addrecord");
        assertEquals(records + 1, posted.size());
        assertEquals(4, JsonParser.parseString(posted.get(records)).getAsJsonArray().size());
        ShareDialog share = (ShareDialog) activity.getSupportFragmentManager().findFragmentByTag(ShareDialog.TAG);
        // The record id follows the post count after this upload: record-(records + 1).
        String link = "https://res.app.example/oralunitRecordNew.html?recordId=record-" + (records + 1);
        assertTrue(((TextView) share.getDialog().findViewById(android.R.id.message)).getText().toString().endsWith(link));
        // Dismissed and waited until gone, so the second share has to show a new dialog.
        share.dismiss();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(ShareDialog.TAG) == null, 1000);

        activity.findViewById(R.id.share_btn).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(ShareDialog.TAG) != null, 1000);
        // Sharing again reuses the uploaded record, and no new post is made.
        assertEquals(records + 1, BackendServer.posted("/api/textbook/v50/oralunit/addrecord").size());
    }

    @Test
    public void rolePlayRunsBothRolesAndShowsScoredLinesOnItsResult() throws Exception {
        ManMachineDialogueActivity activity = start(ManMachineDialogueActivity.class, openFromLauncher(launcher, R.id.btn_dialogue_role_timed));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 40000);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManMachineDialogueResultActivity.class.getName(), result.getComponent().getClassName());
        List<SpeechEvaluationDetailItem> lines = result.getParcelableArrayListExtra("list");
        assertScoredLines(lines);
        ManMachineDialogueResultActivity resultScreen = start(ManMachineDialogueResultActivity.class, result);
        RecyclerView list = resultScreen.findViewById(R.id.recyclerview);
        // Each row shows its line's score with the score unit appended.
        for (int i = 0; i < lines.size(); i++) {
            assertEquals(lines.get(i).getScore() + "分", ((TextView) list.getChildAt(i).findViewById(R.id.tv_score)).getText().toString());
        }
    }

    /**
     * Every line was evaluated once, in one of the two rounds, and carries its score.
     */
    private static void assertScoredLines(List<SpeechEvaluationDetailItem> lines) {
        assertEquals(4, lines.size());
        for (SpeechEvaluationDetailItem line : lines) {
            // A line's score equals its overall result truncated to int.
            assertEquals((int) line.getSpeechResult().getOverall(), line.getScore());
        }
    }

    /**
     * Package-visible helpers; drawableOf is also used by DialogueRulesTest.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int drawableOf(android.app.Activity activity, int id) {
        // Images are compared by the resource id that Robolectric records for the drawable.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The text of a dialog whose content is one text view.
     */
    private static String dialogText(Dialog dialog) {
        return ((TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }
}
