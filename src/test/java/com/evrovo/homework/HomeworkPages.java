package com.evrovo.homework;

import static com.evrovo.yyb.ScreenHost.idle;
import static com.evrovo.yyb.ScreenHost.waitFor;
import static com.evrovo.yyb.ScreenHost.waitForEnglishEngine;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evrovo.book.bean.QuestionItem;
import com.evrovo.framework.database.SQLSpeechResultInfo;
import com.evrovo.yyb.LauncherActivity;
import com.evrovo.yyb.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.backend.BackendServer;

/**
 * The homework of spoken question pages as the launcher opens it, and the steps the tests take on
 * its pages. Every audio plays for 300 ms under Robolectric.
 */
final class HomeworkPages {

    static final int PAGE_ALOUD = 0;
    static final int PAGE_SPOKEN_ALOUD = 1;
    static final int PAGE_IMITATE = 2;
    static final int PAGE_SHORT_ESSAY = 3;
    static final int PAGE_SITUATIONAL = 4;
    static final int PAGE_DIALOGUE = 5;

    private HomeworkPages() {
    }

    /**
     * The piece of homework under which the read-aloud page keeps its sentences on the device:
     * homework, question and learner ids.
     */
    static final String ALOUD_INFO_ID = "hw_spoken_1" + "q_aloud_1" + "10001";

    /**
     * Drops the read-aloud page's kept sentences. The app's database outlives a test (its helper
     * is made once per run), as it outlives the app on a device, so each test starts from none.
     */
    static void clearKeptSentences() {
        new SQLSpeechResultInfo().delete(ALOUD_INFO_ID);
    }

    /**
     * Opens the homework from its launcher entry, with the microphone allowed and the engines
     * ready, and waits for its questions.
     */
    static HomeworkQuestionActivity open() throws Exception {
        return open(null);
    }

    /**
     * Opens the homework homeworkId as the launcher's entry opens its homework, or that homework
     * itself when homeworkId is null.
     */
    static HomeworkQuestionActivity open(String homeworkId) throws Exception {
        return open(R.id.btn_homework_questions, homeworkId);
    }

    /**
     * Opens the homework that the launcher's entry entryId opens, or homeworkId when given.
     */
    static HomeworkQuestionActivity open(int entryId, String homeworkId) throws Exception {
        BackendServer.start();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // The pages' pulse animations never end: frames come only as the clock moves, one per
        // 100 ms, instead of each frame moving the clock on to the next.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitForEnglishEngine();
        launcher.findViewById(entryId).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        if (homeworkId != null) {
            intent = HomeworkQuestionActivity.newIntent(launcher, homeworkId);
        }
        HomeworkQuestionActivity activity = Robolectric.buildActivity(HomeworkQuestionActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter() != null);
        idle(100);
        return activity;
    }

    /**
     * Shows the page at position and returns it once it has built its question.
     */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T show(HomeworkQuestionActivity activity, int position) throws Exception {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(position, false);
        idle(100);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments() != null && fragment.getArguments().getInt("position") == position) {
                return (T) fragment;
            }
        }
        throw new AssertionError("no page " + position);
    }

    /**
     * The question item the page was given, which it writes its answer into.
     */
    static QuestionItem item(Fragment page) {
        return page.getArguments().getParcelable("question");
    }

    /**
     * Hands the homework in with "提交作业" and returns what it posted.
     */
    static JsonObject handIn(HomeworkQuestionActivity activity) throws Exception {
        String route = "/api/homework/v50/submit";
        int before = BackendServer.posted(route).size();
        activity.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> BackendServer.posted(route).size() > before);
        return JsonParser.parseString(BackendServer.posted(route).get(before)).getAsJsonObject();
    }

    /**
     * Hands the homework in and returns the "right" it posted for the question at position.
     */
    static boolean handedInRight(HomeworkQuestionActivity activity, int position) throws Exception {
        return handIn(activity).getAsJsonArray("answers").get(position).getAsJsonObject().get("right").getAsBoolean();
    }

    static <T extends View> T view(Fragment page, int id) {
        return page.getView().findViewById(id);
    }

    /**
     * The row of the option at index in the page's option box.
     */
    static View row(Fragment page, int index) {
        return ((ViewGroup) view(page, R.id.option_flexbox)).getChildAt(index);
    }

    /**
     * The drawable resource an image view of view shows.
     */
    static int image(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
