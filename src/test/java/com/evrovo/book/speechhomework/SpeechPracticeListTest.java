/*
 * Robolectric tests of the unit-review and ice-break practice lists. They open each list from the
 * launcher, read sentences through readAll, and check scores, row selection, group stars and the
 * launcher's completion text. Rows are always fetched again through
 * findViewHolderForAdapterPosition after scrolling and idling, because holders are recycled. Two
 * tests skip the launcher path: one binds a review adapter directly, and one hosts the ice-break
 * fragment on a section parsed from the stub data file.
 */
package com.evrovo.book.speechhomework;

import static com.evrovo.yyb.ScreenHost.idle;
import static com.evrovo.yyb.ScreenHost.waitFor;
import static com.evrovo.yyb.ScreenHost.waitForEnglishEngine;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovo.book.R;
import com.evrovo.book.newspeech.adapter.UnitReviewListDetailsAdapter;
import com.evrovo.book.newspeech.bean.UnitReviewListBean;
import com.evrovo.book.speechassessment.bean.SpeechItem;
import com.evrovo.book.speechhomework.adapter.SpeechPracticeAdapter;
import com.evrovo.book.speechhomework.bean.IceBreakDetailBean;
import com.evrovo.framework.adapter.RecyclerViewHolder;
import com.evrovo.yyb.LauncherActivity;
import com.evrovo.yyb.ScreenHost;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;
import stubs.signin.SignIn;

/**
 * The unit review and the ice-break practice lists, opened from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechPracticeListTest {

    /**
     * Starts the stub backend once for the class, before any test's setup.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUpHost() {
        ScreenHost.setUp();
        SignIn.signIn();
        // Grants the microphone permission up front, so the recording taps in these tests run with
        // the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Waits for both the list view and its adapter. The view is absent until the list fragment is
     * attached, and the adapter is set only after its data arrives.
     */
    private static RecyclerView list(LauncherActivity launcher) throws InterruptedException {
        waitFor(() -> launcher.findViewById(R.id.recyclerview) != null
                && ((RecyclerView) launcher.findViewById(R.id.recyclerview)).getAdapter() != null);
        // Lets the first layout pass bind the visible rows, so callers can fetch view holders.
        idle(20);
        return launcher.findViewById(R.id.recyclerview);
    }

    /**
     * Reads every sentence of the list in turn, selecting each one first and waiting for its
     * score.
     */
    static void readAll(RecyclerView list, int... rows) throws InterruptedException {
        for (int row : rows) {
            // Scrolling first binds the row. findViewHolderForAdapterPosition returns null for a
            // row that is not laid out.
            list.scrollToPosition(row);
            idle(20);
            // Selecting the row first puts its record button in play. The holder is fetched again
            // on each step because a held one may be rebound to another row.
            list.findViewHolderForAdapterPosition(row).itemView.performClick();
            idle(20);
            // Real-time gaps of 600 ms keep the select, start and stop taps apart.
            Thread.sleep(600);
            list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.iv_speech).performClick();
            idle(20);
            Thread.sleep(600);
            list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.iv_speech).performClick();
            // A scored row ends its score text with 分, which marks the reading as done.
            waitFor(() -> text(list.findViewHolderForAdapterPosition(row).itemView, R.id.tv_score).endsWith("分"));
        }
    }

    @Test
    public void reviewGroupOpensItsSentencesWhichAreAllRead() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.btn_unit_review).performClick();
        RecyclerView groups = launcher.findViewById(R.id.rv_unit_review);
        waitFor(() -> groups.getAdapter() != null);
        idle(20);
        // The first group has no score yet, so it shows the next arrow and hides its stars.
        View letters = groups.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("字母复习", text(letters, R.id.tv_name));
        assertEquals(View.VISIBLE, letters.findViewById(R.id.iv_next).getVisibility());
        assertEquals(View.GONE, letters.findViewById(R.id.ll_star).getVisibility());
        // The second group's subtitle names the word that needs work.
        assertEquals("apples 发音还需加强", text(groups.findViewHolderForAdapterPosition(1).itemView, R.id.tv_sub_content));

        letters.findViewById(R.id.cl_top_container).performClick();
        RecyclerView sentences = list(launcher);
        // The group's tip and description, then its two letters, the first selected.
        assertEquals(4, sentences.getAdapter().getItemCount());
        assertEquals("字母的名字就是它的读音", text(sentences.findViewHolderForAdapterPosition(0).itemView, R.id.tv_tips));
        // The first letter row is at adapter position 2, after the two header rows, and is
        // numbered 1 of 2.
        assertEquals("1/2", text(sentences.findViewHolderForAdapterPosition(2).itemView, R.id.tv_pos));
        // View type 1 marks the selected row, which starts on the first letter.
        assertEquals(1, sentences.getAdapter().getItemViewType(2));

        waitForEnglishEngine();
        readAll(sentences, 2, 3);
        // After reading, the selection rests on the last row read.
        assertEquals(1, sentences.getAdapter().getItemViewType(3));
        // 全部练完 (all practised) appears on the launcher once every row has been read.
        assertEquals("全部练完", text(launcher.getWindow().getDecorView(), R.id.tv_result));
    }

    /**
     * A review sentence read under 80 opens its correction from its score, and the correction's
     * score handed back (result code 1) replaces the row's.
     */
    @Test
    public void reviewCorrectionHandsItsScoreBack() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.btn_unit_review).performClick();
        RecyclerView groups = launcher.findViewById(R.id.rv_unit_review);
        waitFor(() -> groups.getAdapter() != null);
        idle(20);
        groups.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cl_top_container).performClick();
        RecyclerView sentences = list(launcher);
        waitForEnglishEngine();
        readAll(sentences, 0);
        View row = sentences.findViewHolderForAdapterPosition(0).itemView;
        // Strips the 分 suffix to get the number. For example, 72分 gives 72.
        int score = Integer.parseInt(text(row, R.id.tv_score).replace("分", ""));
        row.findViewById(R.id.tv_score).performClick();
        Intent correction = shadowOf(launcher).getNextStartedActivity();
        // A correction screen is started only when the score is under 80. For example, 79 starts
        // one and 80 does not.
        assertEquals(score < 80, correction != null);

        SpeechItem item = ((SpeechPracticeAdapter) sentences.getAdapter()).getItem(0);
        // Builds the result a correction would send back, reusing the row's own recording path and
        // speech result so that only the score changes.
        Intent back = new Intent().putExtra("score", 95).putExtra("position", 0)
                .putExtra("evaluationPath", item.getEvaluationPath()).putExtra("speechResult", item.getSpeechResult());
        // Delivers the result straight to the list fragment with request code 1 and result code 1,
        // standing in for the correction screen.
        launcher.getSupportFragmentManager().findFragmentById(R.id.fragment_container).onActivityResult(1, 1, back);
        idle(20);
        assertEquals("95分", text(sentences.findViewHolderForAdapterPosition(0).itemView, R.id.tv_score));
    }

    /**
     * Stars once a group has a score: under 60 none beyond the first, then a half second star,
     * a full second, a half third, and from 90 all three.
     */
    @Test
    public void reviewGroupStarsFollowItsScore() {
        // 85.5 checks that a decimal score string is read and placed between the 75 and 90 cases.
        String[] scores = {"59", "60", "75", "85.5", "90"};
        // Each pair is the expected (second star, third star) for the score in the same position.
        // star2 is empty, star1 is full and half_star is half, so 60 gives a half second star and
        // 85.5 a half third.
        int[][] stars = {{R.drawable.question_spoke_score_star2, R.drawable.question_spoke_score_star2},
                {R.drawable.question_spoke_score_half_star, R.drawable.question_spoke_score_star2},
                {R.drawable.question_spoke_score_star1, R.drawable.question_spoke_score_star2},
                {R.drawable.question_spoke_score_star1, R.drawable.question_spoke_score_half_star},
                {R.drawable.question_spoke_score_star1, R.drawable.question_spoke_score_star1}};
        List<UnitReviewListBean.ListBean> beans = new ArrayList<>();
        for (String score : scores) {
            // Each group's JSON is built with the score as a string, the form the bean takes.
            beans.add(new Gson().fromJson("{\"name\":\"g\",\"score\":\"" + score + "\"}", UnitReviewListBean.ListBean.class));
        }
        LauncherActivity host = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // No-op click listener: only the binding is checked.
        UnitReviewListDetailsAdapter adapter = new UnitReviewListDetailsAdapter(host, beans, (position, clickId) -> {
        });
        for (int i = 0; i < scores.length; i++) {
            // A fresh holder for each score, so nothing from a previous binding carries over.
            RecyclerViewHolder holder = adapter.onCreateViewHolder(host.findViewById(R.id.rv_unit_review), 0);
            adapter.bindData(holder, i, beans.get(i));
            // A scored group hides the next arrow.
            assertEquals(View.GONE, holder.getView(R.id.iv_next).getVisibility());
            // The score string serves as the failure message, so a failed case names its score.
            assertEquals(scores[i], stars[i][0], drawable(holder.getImageView(R.id.iv_star_2)));
            assertEquals(scores[i], stars[i][1], drawable(holder.getImageView(R.id.iv_star_3)));
        }
    }

    @Test
    public void iceBreakWordsAreAllRead() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.btn_ice_break).performClick();
        RecyclerView words = list(launcher);
        // Two header rows followed by two words: the section title at row 0, and the first word's
        // translation, 苹果 (apple), at row 2.
        assertEquals(4, words.getAdapter().getItemCount());
        assertEquals("单词词组", text(words.findViewHolderForAdapterPosition(0).itemView, R.id.tv_title));
        assertEquals("苹果", text(words.findViewHolderForAdapterPosition(2).itemView, R.id.tv_translate));

        waitForEnglishEngine();
        readAll(words, 2, 3);
        assertEquals("全部练完", text(launcher.getWindow().getDecorView(), R.id.tv_result));
    }

    /**
     * A sentence pattern lists each group's tip before its sentences, numbered within the group,
     * and selects the first sentence; a letter section reads the one letter.
     */
    @Test
    public void iceBreakRowsFollowTheSectionKind() throws Exception {
        // Type 1 appears once in each string, on the row the fragment selects.
        assertEquals("-9 -6 -4 1 0 -4 0", rowTypes(section("ib2")));
        assertEquals("-9 -4 -5 -4 1", rowTypes(section("ib3")));
    }

    /**
     * The stub data file is read relative to the working directory. A section id absent under
     * iceBreak gives Gson a null element, which yields a null bean.
     */
    private static IceBreakDetailBean section(String id) throws Exception {
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/speech_homework.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        return new Gson().fromJson(json.getAsJsonObject("iceBreak").get(id), IceBreakDetailBean.class);
    }

    private static String rowTypes(IceBreakDetailBean bean) throws InterruptedException {
        LauncherActivity host = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so list can start polling for its adapter
        // straight away.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                SpeechIceBreakPlanFragment.newFragment(bean.getId(), bean, "u1", null)).commitNow();
        RecyclerView rows = list(host);
        SpeechPracticeAdapter adapter = (SpeechPracticeAdapter) rows.getAdapter();
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            SpeechItem item = adapter.getItem(i);
            // Joins the item view types with single spaces and no leading space. For example,
            // types -9, -4 and 1 give "-9 -4 1".
            types.append(i == 0 ? "" : " ").append(item.getItemViewType());
        }
        return types.toString();
    }

    /**
     * Returns the resource id the drawable was created from, so it can be compared with R.drawable
     * ids.
     */
    private static int drawable(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
