/*
 * Exercises the unit-sentence screen in three modes: homework and practice opened from the
 * launcher, and a review built from an intent carrying stored scores and recording paths. Homework
 * progress lives in two local tables keyed by homeworkKey: one holds per-sentence results, the
 * other a per-unit finish record. Both are cleared before each test, so readings from one test do
 * not count in another's progress. Rows are reached through row, which lays the list out first.
 * read drives the start and stop taps on a row and waits for its score.
 */
package com.evrovo.book.newspeechassessment;

import static com.evrovo.yyb.ScreenHost.idle;
import static com.evrovo.yyb.ScreenHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.evrovo.book.R;
import com.evrovo.book.bean.ModuleSubUnitItem;
import com.evrovo.book.speechassessment.manmachine.ManMachineDialogueActivity;
import com.evrovo.book.speechhomework.SpecialitySpeechActivity;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.database.SQLQuestionFinishInfo;
import com.evrovo.framework.database.SQLSpeechResultInfo;
import com.evrovo.framework.database.bean.QuestionFinishInfo;
import com.evrovo.framework.database.bean.SpeechResultInfo;
import com.evrovo.framework.speech.XSEngineMgr;
import com.evrovo.homework.bean.HomeworkSubmitItem;
import com.evrovo.yyb.LauncherActivity;
import com.evrovo.yyb.ScreenHost;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;
import stubs.signin.SignIn;

/**
 * A unit's sentences as homework, as practice with its dialogue, and as a review of answers.
 */
@RunWith(RobolectricTestRunner.class)
public class StuHomeworkSpeechTest {

    /**
     * Runs once for the class, so posted lists may hold bodies from other tests.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUp() {
        ScreenHost.setUp();
        SignIn.signIn();
        // Audio recording permission is granted up front, so the record taps do not depend on a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // Stored results and the finish record for this homework are cleared, so progress starts
        // at 0.
        new SQLSpeechResultInfo().delete(homeworkKey());
        new SQLQuestionFinishInfo().delete(homeworkKey());
    }

    /**
     * Homework plays the first sentence's audio once fetched; each read sentence is scored, kept
     * on the device and posted; with all read, the recordings and scores are handed in.
     */
    @Test
    public void homeworkIsReadScoredKeptAndHandedIn() throws Exception {
        // The homework unit has two sentences, so progress starts at "0/2".
        StuHomeworkSpeechActivity activity = fromLauncher(R.id.btn_stu_homework);
        assertEquals("0/2", text(activity, R.id.progress_tv));
        // Playback of the first sentence starts by itself once its audio is fetched; the path ends
        // in book, oral unit and sentence file.
        waitFor(() -> activity.mAudioPlayer.isPlaying());
        assertTrue(activity.mAudioPlayer.getPlayPath().endsWith("book1/ou2/s1.wav"));

        read(activity, 0);
        // Reading one of two sentences moves progress to "1/2".
        assertEquals("1/2", text(activity, R.id.progress_tv));
        // Results are stored under infoId equal to homeworkKey, one row per sentence.
        List<SpeechResultInfo> saved = new SQLSpeechResultInfo().find("infoId =?", new String[]{homeworkKey()});
        assertEquals("s1", saved.get(0).getSentenceId());
        // The row shows the stored score followed by the 分 suffix.
        assertEquals(saved.get(0).getScore() + "分", ((TextView) row(activity, 0).findViewById(R.id.tv_score)).getText().toString());
        // anyMatch is used because the posted list can already hold records from other tests.
        waitFor(() -> BackendServer.posted("/api/textbook/v50/sentence/addsentencerecord").stream().anyMatch(b -> b.contains("\"contentId\":\"s1\"")));

        idle(1200);
        // Tapping the second row selects it before it is read.
        row(activity, 1).performClick();
        idle(20);
        read(activity, 1);
        assertEquals("2/2", text(activity, R.id.progress_tv));
        // With both sentences read, the finish record has finish set to 1 and a results array with
        // two entries.
        QuestionFinishInfo finish = new SQLQuestionFinishInfo().find("hid=?", new String[]{homeworkKey()}).get(0);
        assertEquals(1, finish.getFinish());
        assertEquals(2, JSON.parseArray(finish.getResults()).size());

        Thread.sleep(600);
        activity.findViewById(R.id.speech_btn_confirm).performClick();
        // A successful hand-in finishes the screen, which the test waits for.
        waitFor(activity::isFinishing);
        List<String> posted = BackendServer.posted("/api/homework/v50/submitrecord");
        // The last body posted is the one from this hand-in.
        String handedIn = posted.get(posted.size() - 1);
        // The hand-in names the homework and the record upload type, and carries an upload path
        // for the recordings.
        assertTrue(handedIn, handedIn.contains("\"homeworkId\":\"hw_speech1\"") && handedIn.contains("\"uploadType\":\"UPLOAD_RECORD\""));
        assertTrue(handedIn, handedIn.contains("/oss/upload_record/"));
    }

    /**
     * Practice of a unit with a dialogue ends in a row that opens the timed dialogue.
     */
    @Test
    public void practiceOpensTheUnitsDialogue() throws Exception {
        StuHomeworkSpeechActivity activity = fromLauncher(R.id.btn_stu_practice);
        // Practice of this unit lists five rows, and the last one is the dialogue row.
        assertEquals(5, activity.mAdapter.getItemCount());
        assertEquals("0/5", text(activity, R.id.progress_tv));
        Thread.sleep(600);
        // The talk button on the dialogue row opens the first dialogue screen.
        row(activity, 4).findViewById(R.id.btn_talk).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewSpeechManMachineDialogue1Activity.class.getName(), next.getComponent().getClassName());
        Thread.sleep(600);
        // In practice, confirm opens the timed dialogue instead of handing anything in.
        activity.findViewById(R.id.speech_btn_confirm).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManMachineDialogueActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * A review shows the stored scores (blank and unreadable ones as none), a pinyin row under
     * its sentence, and offers no recording.
     */
    @Test
    public void reviewShowsStoredAnswersWithPinyinRow() throws Exception {
        ModuleSubUnitItem unit = unit("ou1");
        // The review carries three stored scores, "85", a blank and "8.5", one recording per
        // score, and a pinyin entry for sentence d2.
        StuHomeworkSpeechActivity activity = Robolectric.buildActivity(StuHomeworkSpeechActivity.class,
                StuHomeworkSpeechActivity.newIntent(RuntimeEnvironment.getApplication(), "10001", "book1", unit,
                        new ArrayList<>(Arrays.asList("85", "", "8.5")), new ArrayList<>(Arrays.asList("a.wav", "b.wav", "c.wav")),
                        "[{\"id\":\"d2\",\"pinyin\":\"wǒ hěn hǎo\"}]", false, true)).setup().get();
        waitFor(() -> activity.mAdapter != null);
        // Only "85" counts as a score; the blank and "8.5" are treated as none, giving "1/5".
        assertEquals("1/5", text(activity, R.id.progress_tv));
        assertEquals("85分", ((TextView) row(activity, 0).findViewById(R.id.tv_score)).getText().toString());
        assertEquals("", ((TextView) row(activity, 1).findViewById(R.id.tv_score)).getText().toString());
        assertEquals("wǒ hěn hǎo", ((TextView) row(activity, 2).findViewById(R.id.tv_content)).getText().toString());
        // A review hides the record button on rows and the submit button.
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.iv_speech).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.speech_btn_confirm).getVisibility());

        // The switch hides the selected row's translation; help opens its advice screens.
        activity.findViewById(R.id.translate_iv).performClick();
        // The translate switch hides the translation on the selected row, which is row 0 here.
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.tv_translate).getVisibility());
        activity.findViewById(R.id.help_iv).performClick();
        idle(20);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        // The help dialog's third list entry opens the low-scores advice screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewSpeech_LowScoresActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Submitting with sentences unread lists them instead, numbered from 1.
     */
    @Test
    public void submitListsUnreadSentences() throws Exception {
        StuHomeworkSpeechActivity activity = fromLauncher(R.id.btn_stu_homework);
        // Counts the hand-ins before confirming, to show that confirming adds none.
        int handedIn = BackendServer.posted("/api/homework/v50/submitrecord").size();
        Thread.sleep(600);
        activity.findViewById(R.id.speech_btn_confirm).performClick();
        idle(20);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The message asks for all items to be recorded first and lists unread sentences 1 and 2,
        // numbered from 1.
        assertEquals("请完成所有条目的录音，再点击整体提交。还未完成的条目有第：1，2条；请继续点击录音！", message.getText().toString());
        assertEquals(handedIn, BackendServer.posted("/api/homework/v50/submitrecord").size());
    }

    /**
     * Homework opened again shows the sentences kept on the device as read.
     */
    @Test
    public void reopenedHomeworkRestoresKeptResults() throws Exception {
        // A kept result for s2 with score 77 is seeded before the screen opens.
        SpeechResultInfo info = new SpeechResultInfo();
        info.setInfoId(homeworkKey());
        info.setSentenceId("s2");
        info.setScore(77);
        info.setEvaluationPath("/tmp/s2.wav");
        info.setResult("{\"overall\":77}");
        info.setResultContent("She goes to school by bus.");
        new SQLSpeechResultInfo().add(info);
        StuHomeworkSpeechActivity activity = fromLauncher(R.id.btn_stu_homework);
        // The kept result lands on the second row, not the first, so results are matched to
        // sentences by id; one of two counts as read.
        assertEquals("1/2", text(activity, R.id.progress_tv));
        assertEquals("77分", ((TextView) row(activity, 1).findViewById(R.id.tv_score)).getText().toString());
        assertEquals("", ((TextView) row(activity, 0).findViewById(R.id.tv_score)).getText().toString());

        // A kept score of 80 or less offers the sentence's correction.
        Thread.sleep(600);
        row(activity, 1).performClick();
        idle(20);
        // With 77, which is 80 or less, tapping the score opens the correction screen.
        row(activity, 1).findViewById(R.id.tv_score).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpecialitySpeechActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * A sentence whose audio the server does not have says so on its row.
     */
    @Test
    public void missingAudioIsReportedOnItsRow() throws Exception {
        // Unit ou3 is one whose sentence audio the stub server lacks.
        StuHomeworkSpeechActivity activity = Robolectric.buildActivity(StuHomeworkSpeechActivity.class,
                StuHomeworkSpeechActivity.newIntent(RuntimeEnvironment.getApplication(), "10001", "book1", unit("ou3"),
                        true, false, new HomeworkSubmitItem("hw_missing"))).setup().get();
        // The failure text is set on the item in the background, so the test waits for both the
        // adapter and the message.
        waitFor(() -> activity.mAdapter != null && "音频获取失败".equals(activity.mAdapter.getItem(0).getMsg()));
        assertEquals("音频获取失败", ((TextView) row(activity, 0).findViewById(R.id.tv_msg)).getText().toString());
        idle(20);
        // The same failure text is also shown as a toast.
        assertTrue(ShadowToast.showedToast("音频获取失败"));
    }

    /**
     * A hand-in whose recordings cannot be uploaded fails and leaves the homework open.
     */
    @Test
    public void failedUploadLeavesHomeworkOpen() throws Exception {
        // Both sentences are kept as read with scores, but their recordings point to paths that do
        // not exist, so the upload step has no files to send.
        for (String sentence : new String[]{"s1", "s2"}) {
            SpeechResultInfo info = new SpeechResultInfo();
            info.setInfoId(homeworkKey());
            info.setSentenceId(sentence);
            info.setScore(80);
            info.setEvaluationPath("/nonexistent/" + sentence + ".wav");
            new SQLSpeechResultInfo().add(info);
        }
        StuHomeworkSpeechActivity activity = fromLauncher(R.id.btn_stu_homework);
        Thread.sleep(600);
        activity.findViewById(R.id.speech_btn_confirm).performClick();
        waitFor(() -> "提交失败：录音上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed upload the screen stays open.
        assertFalse(activity.isFinishing());
    }

    /**
     * A unit's finish record is kept once per homework key: adding it again replaces it.
     */
    @Test
    public void finishRecordIsReplacedNotAdded() {
        SQLQuestionFinishInfo table = new SQLQuestionFinishInfo();
        // Two adds use the same key with different use times.
        for (int useTime : new int[]{120, 210}) {
            QuestionFinishInfo info = new QuestionFinishInfo();
            info.setHid(homeworkKey());
            info.setUseTime(useTime);
            table.add(info);
        }
        List<QuestionFinishInfo> rows = table.find("hid=?", new String[]{homeworkKey()});
        // Only one row is left, holding the later time 210, so the second add replaced the first.
        assertEquals(1, rows.size());
        assertEquals(210, rows.get(0).getUseTime());
    }

    private static String homeworkKey() {
        // The key is the homework id, then the oral unit id, then the current user id, for example
        // "hw_speech1ou2" followed by the user id. The tests rely on the screen storing its
        // records under the same key.
        return "hw_speech1" + "ou2" + GloableParams.getCurrUserId();
    }

    private static ModuleSubUnitItem unit(String id) {
        // Id, oral unit id and parent id are all set to the same value.
        ModuleSubUnitItem unit = new ModuleSubUnitItem();
        unit.setId(id);
        unit.setOralunitId(id);
        unit.setParentId(id);
        return unit;
    }

    private static StuHomeworkSpeechActivity fromLauncher(int entry) throws InterruptedException {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(entry).performClick();
        StuHomeworkSpeechActivity activity = Robolectric.buildActivity(StuHomeworkSpeechActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        // The list data arrives in the background, so the caller gets the screen only once its
        // adapter exists.
        waitFor(() -> activity.mAdapter != null);
        return activity;
    }

    /**
     * Records the sentence of the selected row and waits for its score.
     */
    private static void read(StuHomeworkSpeechActivity activity, int position) throws InterruptedException {
        // Recording needs a ready English engine, so read waits for one before the first tap.
        waitFor(() -> XSEngineMgr.getInstance().getSpeech("english", true) != null
                && XSEngineMgr.getInstance().getSpeech("english", true).isReady());
        Thread.sleep(600);
        // The first tap starts recording, the pause gives it some length, and the second tap stops
        // it.
        row(activity, position).findViewById(R.id.iv_speech).performClick();
        idle(20);
        Thread.sleep(600);
        row(activity, position).findViewById(R.id.iv_speech).performClick();
        // A score above zero on the row's item is taken as the sign that scoring has finished.
        waitFor(() -> activity.mAdapter.getItem(position).getScore() > 0);
    }

    /**
     * The row's view, laid out.
     */
    private static View row(StuHomeworkSpeechActivity activity, int position) {
        RecyclerView list = activity.mRecyclerView;
        // Without a measure and layout pass the list creates no view holders, and
        // findViewHolderForAdapterPosition would have none to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int id) {
        // Casts the view, so the id must belong to a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
