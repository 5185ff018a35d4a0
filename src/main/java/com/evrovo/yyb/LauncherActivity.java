/*
 * A developer launcher that wires every button on one layout to a single onClick, which routes by
 * view id, opening screens directly or after loading their data first. Speech buttons start an
 * evaluation with MySpeech or EvalEngineMgr and the two listener fields write the score into
 * tv_result. Dialogue and sentence buttons store the clicked id in mDialogueEntry and ask
 * SpeechPresenter for the unit's lines; setOduleDetails then reads that id to pick the screen.
 * Some entries place a fragment in fragment_container below the result text instead of starting an
 * activity, and the word course advances through mWords as each word reports its result.
 */
package com.evrovo.yyb;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.evrovo.activities.dubbing.NewDubbingReportDetailsActivity;
import com.evrovo.activities.dubbing.NewVideoDubbingProfessionalActivity;
import com.evrovo.activities.dubbingshow.bean.VideoDubbingItem;
import com.evrovo.activities.dubbing.DubbingActionActivity;
import com.evrovo.activities.dubbing.model.bean.DubbingResourceInfo;
import com.evrovo.activities.dubbing.model.bean.DubbingShowBean;
import com.evrovo.activities.dubbingshow.entryactivity.VideoDubbingActivity;
import com.evrovo.activities.dubbingshow.model.DivisionSourceBean;
import com.evrovo.book.bean.ModuleSubUnitItem;
import com.evrovo.book.bean.QuestionOptionItem;
import com.evrovo.book.bean.ReciteTextBean;
import com.evrovo.book.datalist.model.ModulePresenter;
import com.evrovo.book.datalist.model.bean.TextReciteInfoBean;
import com.evrovo.book.knowledge.AnswerFollowReadActivity;
import com.evrovo.book.knowledge.FollowSpeechActivity;
import com.evrovo.book.newspeech.UnitReviewSpeechListFragment;
import com.evrovo.book.newspeech.adapter.UnitReviewListDetailsAdapter;
import com.evrovo.book.newspeech.bean.UnitReviewListBean;
import com.evrovo.book.newspeechassessment.NewSpeechDialogueActivity;
import com.evrovo.book.newspeechassessment.NewSpeechDialogueFragment;
import com.evrovo.book.newspeechassessment.NewSpeechManMachineDialogue1Activity;
import com.evrovo.book.newspeechassessment.NewSpeechProfessionalActivity;
import com.evrovo.book.newspeechassessment.NewSpeechResultActivity;
import com.evrovo.book.newspeechassessment.StuHomeworkSpeechActivity;
import com.evrovo.book.recitation.ChineseRecitationDialog;
import com.evrovo.book.recitation.NewTextRecitePlayActivity;
import com.evrovo.book.speechassessment.bean.SpeechEvaluationDetailItem;
import com.evrovo.book.speechassessment.bean.SpeechItem;
import com.evrovo.book.speechassessment.manmachine.DialogueActivity;
import com.evrovo.book.speechassessment.manmachine.ManMachineDialogueActivity;
import com.evrovo.book.speechassessment.model.ISpeechView;
import com.evrovo.book.speechassessment.model.SpeechPresenter;
import com.evrovo.book.speechhomework.NewHomeworkSpeechActivity;
import com.evrovo.book.speechhomework.SpecialitySpeechActivity;
import com.evrovo.book.speechhomework.SpeechExampleDialog;
import com.evrovo.book.speechhomework.SpeechIceBreakPlanFragment;
import com.evrovo.book.speechhomework.bean.IceBreakDetailBean;
import com.evrovo.book.bean.QuestionItem;
import com.evrovo.book.questionbank.NewWordCorseSpokenQuestionFragment;
import com.evrovo.book.questionbank.model.IWordCourseView;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.BaseCallModelItem;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.mvp.BaseHttpViewListener;
import com.evrovo.framework.network.HttpCallback;
import com.evrovo.framework.network.HttpNoVerifyUtil;
import com.evrovo.framework.network.HttpViewCallback;
import com.evrovo.framework.speech.EvalEngineMgr;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechCnDetails;
import com.evrovo.framework.speech.model.SpeechCnListener;
import com.evrovo.framework.speech.model.SpeechCnResult;
import com.evrovo.framework.speech.model.SpeechDetails;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.homework.HomeworkQuestionActivity;
import com.evrovo.homework.bean.HomeworkSubmitItem;
import com.evrovo.yyb.chinese.pointread.ChinesePointReadReciteActivity;
import com.evrovo.yyb.clazz.student.minegames.ProfessionalSpokeMineActivity;
import com.evrovo.yyb.clazz.student.minegames.SpokeMineSpeechActivity;
import com.evrovo.yyb.clazz.student.minegames.bean.MineDataBean;
import com.evrovo.yyb.clazz.student.minegames.bean.WordMineDataBean;
import com.evrovo.yyb.clazz.student.minegames.model.MineGamesPresenter;
import com.evrovo.yyb.main.EnglishSegmentGridActivity;
import com.evrovo.yyb.main.adapter.EnglishSegmentGridResourceAdapter;
import com.evrovo.yyb.main.advanced.ECartoonActionActivity;
import com.evrovo.yyb.main.find.view.LookUpWordActivity;
import com.evrovo.yyb.main.sentence.SentenceActivity;
import com.evrovo.yyb.microclass.exercise.OraExerciseFragment;
import com.evrovo.yyb.microclass.exercise.VoiceExerciseFragment;
import com.evrovo.yyb.microclass.exercise.bean.OralunitExerciseItem;
import com.evrovo.yyb.microclass.exercise.bean.VoiceExerciseItem;
import com.evrovo.yyb.main.sentence.model.SentenceItem;
import com.evrovo.yyb.main.sentence.model.SentencePresenter;
import com.evrovo.yyb.pinyinstreet.PinyinGameWebActivity;
import com.evrovo.yyb.pinyinstreet.bean.PinyinStreetInfo;
import com.evrovo.yyb.pinyinstreet.model.PinyinPersenter;
import com.evrovo.yyb.spoken.SpokenNightHundredActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import stubs.signin.SignIn;
/**
 * The app's start: one entry per job. A speech entry starts recording its sample text; "stop"
 * ends the recording and the score shows at the top. The other entries open their screens, with
 * the data they need from the server where the app's own caller loads some; a dialogue entry
 * first loads the lines of its oral unit, as the unit's list screen does.
 */
public class LauncherActivity extends BaseActivity implements ISpeechView, IWordCourseView {

    /**
     * The oral unit of the dialogue entries and its book, as the backend stand-in holds them.
     */
    private static final String DIALOGUE_UNIT_ID = "ou1";
    /**
     * Used as the book id for every dialogue screen, the sentence-professional screen, the
     * homework on sentence groups and both sentence-list entries, whichever oral unit they load.
     */
    private static final String DIALOGUE_BOOK_ID = "book1";
    /**
     * The oral unit of single sentences that the sentence entries open.
     */
    private static final String SENTENCE_UNIT_ID = "ou2";
    /**
     * The unit of the review and ice-break entries, the review's module and the ice-break section.
     */
    private static final String DIALOGUE_UNIT_UNIT_ID = "u1";
    /**
     * Handed to each UnitReviewSpeechListFragment opened from a review group.
     */
    private static final String REVIEW_MODULE_ID = "m1";
    /**
     * Sent as the "id" of the ice-break request and handed again to SpeechIceBreakPlanFragment.
     */
    private static final String ICE_BREAK_ID = "ib1";
    /**
     * The speech module of the role play, as it is submitted.
     */
    private static final String ROLE_PLAY_MODULE_CONFIG_ID = "20";

    /**
     * Serves twice: initView registers a click listener for each id here, and onClick sends each
     * to the dialogue line load. Adding an id here is enough to load lines for it, but
     * setOduleDetails has no branch for a new id, so it would open ManMachineDialogueActivity
     * through the final else.
     */
    private static final int[] DIALOGUE_ENTRIES = {R.id.btn_dialogue_two_role, R.id.btn_dialogue_role_play, R.id.btn_dialogue_timed,
            R.id.btn_dialogue_result, R.id.btn_dialogue_man_machine, R.id.btn_dialogue_role_timed};

    /**
     * The module routed to the iFlytek engine by the server's settings.
     */
    private static final String IFLYTEK_MODULE_ID = "52";

    /**
     * The texts the recitation entries open: an English dialogue, a Chinese poem to recite
     * passage by passage, and a Chinese text to point-read.
     */
    private static final String RECITE_TEXT_ID = "rt1";
    /**
     * Sent to ModulePresenter.getReciteText; its passages open in ChineseRecitationDialog.
     */
    private static final String CHINESE_RECITE_TEXT_ID = "cr1";
    /**
     * Opened by both point-read entries, which differ only in segment type and the read flag.
     */
    private static final String POINT_READ_TEXT_ID = "pr1";
    /**
     * The homework the sentence-list entry hands in.
     */
    private static final String STU_HOMEWORK_ID = "hw_speech1";

    /**
     * The homework of the spoken question pages, one question of each kind.
     */
    private static final String HOMEWORK_ID = "hw_spoken_1";
    /**
     * The homework on a unit's sentence groups, and its unit.
     */
    private static final String HOMEWORK_SPEECH_ID = "hw_speech_1";
    /**
     * Set as both the id and the oral unit id of the unit built for the sentence-group homework.
     */
    private static final String HOMEWORK_SPEECH_UNIT_ID = "hu1";

    /**
     * The spoken-English unit of the spoken sentences' entry, and its catalog.
     */
    private static final String SPOKEN_UNIT_ID = "sp1";
    /**
     * Passed with its title to SpokenNightHundredActivity, which receives the unit id and catalog
     * id as separate arguments.
     */
    private static final String SPOKEN_CATALOG_ID = "spc1";

    /**
     * The micro-class whose exercises the micro-class entries show here.
     */
    private static final String WEICLASS_ID = "wc1";

    /**
     * The mine clearing of the mine clearing entry, of weak sentences passed at 70 (mine type 2).
     */
    private static final String MINE_ID = "mine1";
    /**
     * Passed as an int to SpokeMineSpeechActivity and, through String.valueOf, as the string "2"
     * to queryminedata.
     */
    private static final int MINE_TYPE = 2;

    /**
     * The cartoon of the cartoon dubbing entry.
     */
    private static final String CARTOON_ID = "cartoon1";

    /**
     * The oral sentence of the dubbing evaluation entry and the dubbing work of the report entry.
     */
    private static final String DUBBING_SENTENCE_ID = "r1";
    /**
     * Posted as the "id" field of the dubbing report request.
     */
    private static final String DUBBING_WORK_ID = "dw1";

    /**
     * The homework of the question bank's pages: a spoken question and a dialogue.
     */
    private static final String QUESTION_BANK_HOMEWORK_ID = "hw_bank_1";

    /**
     * The word course of the word read-along entry, and its words once loaded, one on show at a
     * time.
     */
    private static final String WORD_COURSE_ID = "wc1";
    /**
     * Filled only by openWordCourse, cleared first so a second load replaces the old course
     * instead of appending to it; showWord and questionResult index into it.
     */
    private final List<QuestionItem> mWords = new ArrayList<>();
    /**
     * The position in mWords of the word fragment on show; questionResult adds one to it to find
     * the next word.
     */
    private int mWordIndex;

    /**
     * The homework of the composite spoken questions: imitate, open answers, keyword answers.
     */
    private static final String COMPOSE_HOMEWORK_ID = "hw_compose_1";

    /**
     * The evaluation under way, or null when the iFlytek entry drives EvalEngineMgr itself.
     */
    private MySpeech mSpeech;

    /**
     * The dialogue entry whose lines are loading.
     */
    private int mDialogueEntry;

    /**
     * Loads the recitation entries' texts; made with the first of them.
     */
    private ModulePresenter mModulePresenter;

    /**
     * The layout must hold every button id registered in initView, plus tv_result,
     * fragment_container and rv_unit_review, which the entries write into.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.launcher_activity;
    }

    @Override
    protected void initView() {
        // Signs in first when no user is current, so later calls to GloableParams.getCurrUserId()
        // on this screen have a user to return.
        if (GloableParams.getCurrUser() == null) {
            SignIn.signIn();
        }
        // Every entry shares this activity as its click listener; onClick tells them apart by view
        // id alone.
        getButton(R.id.btn_speech_english).setOnClickListener(this);
        getButton(R.id.btn_speech_native).setOnClickListener(this);
        getButton(R.id.btn_speech_chinese).setOnClickListener(this);
        getButton(R.id.btn_speech_iflytek).setOnClickListener(this);
        getButton(R.id.btn_speech_empty).setOnClickListener(this);
        getButton(R.id.btn_speech_stop).setOnClickListener(this);
        getButton(R.id.btn_look_up).setOnClickListener(this);
        getButton(R.id.btn_grid_hb).setOnClickListener(this);
        getButton(R.id.btn_grid_mejt).setOnClickListener(this);
        getButton(R.id.btn_grid_qwpy).setOnClickListener(this);
        // Registers the dialogue buttons from the same array onClick scans, so the two cannot
        // drift apart.
        for (int id : DIALOGUE_ENTRIES) {
            getButton(id).setOnClickListener(this);
        }
        getButton(R.id.btn_follow_speech).setOnClickListener(this);
        getButton(R.id.btn_answer_follow_read).setOnClickListener(this);
        getButton(R.id.btn_recite_text).setOnClickListener(this);
        getButton(R.id.btn_chinese_recite).setOnClickListener(this);
        getButton(R.id.btn_point_read_recite).setOnClickListener(this);
        getButton(R.id.btn_point_read_read).setOnClickListener(this);
        getButton(R.id.btn_pinyin_game).setOnClickListener(this);
        getButton(R.id.btn_newspeech_professional).setOnClickListener(this);
        getButton(R.id.btn_homework_questions).setOnClickListener(this);
        getButton(R.id.btn_spoke_mine_professional).setOnClickListener(this);
        getButton(R.id.btn_dubbing_professional).setOnClickListener(this);
        getButton(R.id.btn_dubbing_report).setOnClickListener(this);
        getButton(R.id.btn_stu_homework).setOnClickListener(this);
        getButton(R.id.btn_stu_practice).setOnClickListener(this);
        getButton(R.id.btn_speciality_speech).setOnClickListener(this);
        getButton(R.id.btn_speech_example).setOnClickListener(this);
        getButton(R.id.btn_unit_review).setOnClickListener(this);
        getButton(R.id.btn_ice_break).setOnClickListener(this);
        getButton(R.id.btn_homework_speech).setOnClickListener(this);
        getButton(R.id.btn_dubbing_picture).setOnClickListener(this);
        getButton(R.id.btn_dubbing_cartoon).setOnClickListener(this);
        getButton(R.id.btn_dubbing_video).setOnClickListener(this);
        getButton(R.id.btn_daily_sentence).setOnClickListener(this);
        getButton(R.id.btn_spoken_night_hundred).setOnClickListener(this);
        getButton(R.id.btn_weiclass_oral).setOnClickListener(this);
        getButton(R.id.btn_weiclass_voice).setOnClickListener(this);
        getButton(R.id.btn_spoke_mine).setOnClickListener(this);
        getButton(R.id.btn_question_bank).setOnClickListener(this);
        getButton(R.id.btn_word_course).setOnClickListener(this);
        getButton(R.id.btn_homework_compose).setOnClickListener(this);
    }

    /**
     * Nothing loads on start; each entry fetches its own data when clicked.
     */
    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The checks run in order and each handled id returns, so only the speech buttons and stop
        // reach the evaluation code at the bottom.
        if (id == R.id.btn_look_up) {
            startActivity(LookUpWordActivity.newIntent(this));
            return;
        }
        if (id == R.id.btn_grid_hb || id == R.id.btn_grid_mejt || id == R.id.btn_grid_qwpy) {
            // Maps the clicked grid button to its adapter view type: hb gives VIEW_TYPE_GRID_HB,
            // mejt gives VIEW_TYPE_GRID_MEJT, and the only remaining case, qwpy, gives
            // VIEW_TYPE_GRID_QWPY.
            int viewType = id == R.id.btn_grid_hb ? EnglishSegmentGridResourceAdapter.VIEW_TYPE_GRID_HB
                    : id == R.id.btn_grid_mejt ? EnglishSegmentGridResourceAdapter.VIEW_TYPE_GRID_MEJT
                    : EnglishSegmentGridResourceAdapter.VIEW_TYPE_GRID_QWPY;
            startActivity(EnglishSegmentGridActivity.newIntent(this, viewType));
            return;
        }
        for (int entry : DIALOGUE_ENTRIES) {
            if (id == entry) {
                // Stores the entry before the request because the presenter answers later through
                // setOduleDetails, which reads this field to choose the screen. If two entries are
                // clicked before an answer comes, the last click decides the screen for every
                // answer.
                mDialogueEntry = id;
                // Every dialogue entry loads the same oral unit; only the screen opened from the
                // lines differs.
                new SpeechPresenter(false, this).newModulemOduleDetail(DIALOGUE_UNIT_ID, null, false, null);
                return;
            }
        }
        if (id == R.id.btn_newspeech_professional || id == R.id.btn_speciality_speech || id == R.id.btn_speech_example) {
            mDialogueEntry = id;
            // These three entries load the single-sentence unit instead, and setOduleDetails sends
            // them on using its first line.
            new SpeechPresenter(false, this).newModulemOduleDetail(SENTENCE_UNIT_ID, null, false, null);
            return;
        }
        if (id == R.id.btn_follow_speech || id == R.id.btn_answer_follow_read) {
            // True opens the passage screen, false opens the answer-sentence repeater; both come
            // from one request.
            openReadAloud(id == R.id.btn_follow_speech);
            return;
        }
        if (id == R.id.btn_recite_text || id == R.id.btn_chinese_recite) {
            // Passes the clicked id on because openRecitation branches on it to pick the request
            // and the screen.
            openRecitation(id);
            return;
        }
        if (id == R.id.btn_point_read_recite || id == R.id.btn_point_read_read) {
            // Reciting submits each paragraph by hand and shows its result page; reading aloud
            // (segment type "1") submits each one as soon as it is scored.
            boolean isRead = id == R.id.btn_point_read_read;
            // The same isRead flag goes as the last argument as well as choosing segment type "1"
            // or "2".
            startActivity(ChinesePointReadReciteActivity.newIntent(this, POINT_READ_TEXT_ID, "春晓", isRead ? "1" : "2", isRead));
            return;
        }
        if (id == R.id.btn_pinyin_game) {
            openPinyinGame();
            return;
        }
        if (id == R.id.btn_unit_review || id == R.id.btn_ice_break) {
            openPractice(id);
            return;
        }
        if (id == R.id.btn_homework_speech) {
            // A homework on a unit's sentence groups; the screen loads the groups itself.
            ModuleSubUnitItem unit = new ModuleSubUnitItem();
            // The same id is used for both the unit id and the oral unit id.
            unit.setId(HOMEWORK_SPEECH_UNIT_ID);
            unit.setOralunitId(HOMEWORK_SPEECH_UNIT_ID);
            unit.setName("Unit 1 Greetings");
            unit.setTypeStr("0");
            unit.setChapterNo("1,2");
            // The HomeworkSubmitItem is made here, so its start time is the moment of the click.
            startActivity(NewHomeworkSpeechActivity.newIntent(this, DIALOGUE_BOOK_ID, unit, new HomeworkSubmitItem(HOMEWORK_SPEECH_ID),
                    "课文跟读", true));
            return;
        }
        if (id == R.id.btn_dubbing_professional) {
            // A textbook dubbing's sentence (type "0", open type "1"): the screen loads it by its
            // reference id.
            startActivity(NewVideoDubbingProfessionalActivity.newIntent(this, null, null, 0, "u1", "1", "0", DUBBING_SENTENCE_ID, "Good morning."));
            return;
        }
        if (id == R.id.btn_dubbing_report) {
            openDubbingReport();
            return;
        }
        if (id == R.id.btn_homework_questions) {
            // Opens the same question screen as the question-bank and composite entries; only the
            // homework id differs.
            startActivity(HomeworkQuestionActivity.newIntent(this, HOMEWORK_ID));
            return;
        }
        if (id == R.id.btn_stu_homework || id == R.id.btn_stu_practice) {
            // True opens the sentence unit as homework, false opens the dialogue unit as practice.
            openStuHomeworkSpeech(id == R.id.btn_stu_homework);
            return;
        }
        if (id == R.id.btn_dubbing_picture || id == R.id.btn_dubbing_video) {
            // True loads the video list, false loads the picture dubbing list.
            openDubbing(id == R.id.btn_dubbing_video);
            return;
        }
        if (id == R.id.btn_dubbing_cartoon) {
            // The cartoon screen loads its resource itself; type 2 records and scores each picture.
            startActivity(ECartoonActionActivity.newIntent(this, CARTOON_ID, 2));
            return;
        }
        if (id == R.id.btn_question_bank) {
            startActivity(HomeworkQuestionActivity.newIntent(this, QUESTION_BANK_HOMEWORK_ID));
            return;
        }
        if (id == R.id.btn_word_course) {
            openWordCourse();
            return;
        }
        if (id == R.id.btn_homework_compose) {
            startActivity(HomeworkQuestionActivity.newIntent(this, COMPOSE_HOMEWORK_ID));
            return;
        }
        if (id == R.id.btn_daily_sentence) {
            openDailySentence();
            return;
        }
        if (id == R.id.btn_spoken_night_hundred) {
            startActivity(SpokenNightHundredActivity.newIntent(this, SPOKEN_UNIT_ID, "问路", SPOKEN_CATALOG_ID, "口语流利说 第一单元"));
            return;
        }
        if (id == R.id.btn_spoke_mine) {
            // Opens the mine clearing list for the current user with an empty final argument,
            // unlike the professional entry, which opens a single sentence.
            startActivity(SpokeMineSpeechActivity.newIntent(this, MINE_ID, MINE_TYPE, GloableParams.getCurrUserId(), ""));
            return;
        }
        if (id == R.id.btn_spoke_mine_professional) {
            openMineItem();
            return;
        }
        if (id == R.id.btn_weiclass_oral || id == R.id.btn_weiclass_voice) {
            // True shows the oral dialogue exercise, false shows the read-aloud list.
            openWeiclassExercise(id == R.id.btn_weiclass_oral);
            return;
        }
        // Built before the stop check but used only by the start branches below, as the directory
        // each engine records into.
        String path = getCacheDir().getAbsolutePath() + "/speech/";
        if (id == R.id.btn_speech_stop) {
            // mSpeech is set to null whenever the EvalEngineMgr entry starts, so stop reaches the
            // engine that was started last: the MySpeech instance if one is set, otherwise
            // EvalEngineMgr.
            if (mSpeech != null) {
                mSpeech.stopEvaluator();
            } else {
                EvalEngineMgr.getInstance().stopEvaluator();
            }
            return;
        }
        // A listener error reported at start replaces this text at once.
        getTextView(R.id.tv_result).setText(R.string.launcher_speech_not_started);
        boolean started;
        // Exactly one of three engines starts, and its start call returns whether recording began.
        if (id == R.id.btn_speech_chinese) {
            mSpeech = new MySpeech(this, true);
            mSpeech.setEvaluatorPath(path);
            mSpeech.setSpeechListener(mCnListener);
            // Chinese evaluation goes through a MySpeech made with the Chinese flag and reports to
            // mCnListener, whose result type differs from the English one.
            started = mSpeech.startEvaluator("cn.sent.raw", "launcher_cn", "你好，世界", 10000, 1.0);
        } else if (id == R.id.btn_speech_iflytek) {
            // Clears mSpeech so the stop button goes to EvalEngineMgr rather than to an earlier
            // MySpeech.
            mSpeech = null;
            EvalEngineMgr mgr = EvalEngineMgr.getInstance();
            // Calls onResume with the language and module id before setting the path and listener,
            // then starts with a null argument where the MySpeech calls have none.
            mgr.onResume("english", IFLYTEK_MODULE_ID, false);
            mgr.setEvaluatorPath(path);
            mgr.setSpeechListener(mListener);
            started = mgr.startEvaluator(2, "launcher_iflytek", "Good morning", null, 10000);
        } else {
            // Of the registered buttons, only english, native and empty reach this branch. The
            // third constructor argument is true only for native.
            mSpeech = new MySpeech(this, false, id == R.id.btn_speech_native);
            mSpeech.setEvaluatorPath(path);
            mSpeech.setSpeechListener(mListener);
            // The text depends on the button: native reads "Thank you", empty reads an empty
            // string, and english reads "Good morning, everyone!".
            String text = id == R.id.btn_speech_native ? "Thank you" : id == R.id.btn_speech_empty ? "" : "Good morning, everyone!";
            started = mSpeech.startEvaluator(2, "launcher_en", text, 10000);
        }
        // When start fails, the not-started text set above stays unless a listener error has
        // already replaced it.
        if (started) {
            getTextView(R.id.tv_result).setText(R.string.launcher_speech_recording);
        }
    }

    /**
     * Opens a unit's sentence list, which loads its sentences itself: as homework the sentence
     * unit, kept under a new homework; as practice the dialogue unit, whose dialogue follows.
     */
    private void openStuHomeworkSpeech(boolean homework) {
        // The unit carries one id in all four id fields; homework uses the sentence unit without a
        // talk, practice uses the dialogue unit with one.
        ModuleSubUnitItem unit = new ModuleSubUnitItem();
        String unitId = homework ? SENTENCE_UNIT_ID : DIALOGUE_UNIT_ID;
        unit.setId(unitId);
        unit.setUnitId(unitId);
        unit.setOralunitId(unitId);
        unit.setParentId(unitId);
        unit.setName(homework ? "Unit 2 Sentences" : "Unit 1 Greetings");
        unit.setLanguage("english");
        unit.setHasTalk(!homework);
        // A homework item is passed only for homework, so the practice run has no homework id or
        // start time to keep progress under.
        startActivity(StuHomeworkSpeechActivity.newIntent(this, GloableParams.getCurrUserId(), DIALOGUE_BOOK_ID, unit,
                homework, false, homework ? new HomeworkSubmitItem(STU_HOMEWORK_ID) : null));
    }

    /**
     * Loads the exam read-aloud question and opens its passage for reading along, or, without
     * passage, the repeater of its answer sentences.
     */
    private void openReadAloud(boolean passage) {
        HttpNoVerifyUtil.createApi().queryReadAloudQuestion().enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                // A missing body or a body without a "data" object both end in the failure toast,
                // and nothing opens.
                JSONObject data = response.body() == null ? null : response.body().optJSONObject("data");
                if (data == null) {
                    showToast("加载失败");
                    return;
                }
                if (passage) {
                    startActivity(FollowSpeechActivity.newIntent(LauncherActivity.this, data.optString("title"), 0,
                            data.optString("audioUrl"), data.optString("id"), data.optString("typeName")));
                    return;
                }
                // Gson turns the "questionOptionList" array into the option list through a
                // TypeToken, because a generic list type cannot be passed as a plain class.
                List<QuestionOptionItem> options = new Gson().fromJson(data.optJSONArray("questionOptionList").toString(),
                        new TypeToken<ArrayList<QuestionOptionItem>>() {
                        }.getType());
                // The repeater gets the parsed options, the question's type name and its
                // "speechTime", which optInt turns into 0 when the field is absent.
                startActivity(AnswerFollowReadActivity.newIntent(LauncherActivity.this, options,
                        data.optString("typeName"), data.optInt("speechTime")));
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                showToast("加载失败");
            }
        });
    }

    /**
     * Loads the text of the recitation entry and opens it: the English one on its recite screen,
     * the Chinese one in the recitation dialog from its first passage.
     */
    private void openRecitation(int id) {
        // Made lazily once and then shared with openPractice, so both entries reuse one presenter.
        if (mModulePresenter == null) {
            mModulePresenter = new ModulePresenter(this);
        }
        if (id == R.id.btn_recite_text) {
            mModulePresenter.getTextReciteInfo(RECITE_TEXT_ID, new BaseHttpViewListener<TextReciteInfoBean>() {
                @Override
                public void setSuccess(@Nullable TextReciteInfoBean data, @Nullable List<TextReciteInfoBean> list, int code, Object... args) {
                    // Hands the loaded text to the recite screen as it came, without checking it.
                    startActivity(NewTextRecitePlayActivity.newIntent(LauncherActivity.this, data));
                }

                @Override
                public void setError(HttpErrorItem error, Object... args) {
                    showToast(error.getMsg());
                }
            });
        } else {
            mModulePresenter.getReciteText(CHINESE_RECITE_TEXT_ID, new BaseHttpViewListener<ReciteTextBean>() {
                @Override
                public void setSuccess(@Nullable ReciteTextBean data, @Nullable List<ReciteTextBean> list, int code, Object... args) {
                    // Opens the dialog at passage index 0, with the text's module unit config id.
                    ChineseRecitationDialog.showDialog(LauncherActivity.this, data.getReciteContentList(), 0,
                            data.getModuleUnitConfigId(), true);
                }

                @Override
                public void setError(HttpErrorItem error, Object... args) {
                    showToast(error.getMsg());
                }
            });
        }
    }

    /**
     * Loads the report of a dubbing work and opens it, sentence by sentence.
     */
    private void openDubbingReport() {
        JsonObject params = new JsonObject();
        params.addProperty("id", DUBBING_WORK_ID);
        // The id travels in a JSON request body built by HttpViewCallback.toBody.
        HttpNoVerifyUtil.createApi().queryDubbingReport(HttpViewCallback.toBody(params))
                .enqueue(new Callback<JSONObject>() {
                    @Override
                    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                        JSONObject data = response.body() == null ? null : response.body().optJSONObject("data");
                        if (data == null) {
                            showToast("加载失败");
                            return;
                        }
                        // The report's "list" array is parsed into VideoDubbingItem objects;
                        // "bgAudio" goes to the report screen as a separate argument.
                        List<VideoDubbingItem> list = new Gson().fromJson(data.optJSONArray("list").toString(),
                                new TypeToken<ArrayList<VideoDubbingItem>>() {
                                }.getType());
                        startActivity(NewDubbingReportDetailsActivity.newIntent(LauncherActivity.this, list, data.optString("bgAudio"), "u1", "1"));
                    }

                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t) {
                        showToast("加载失败");
                    }
                });
    }

    /**
     * Loads the pinyin street's games and opens the first one's game page.
     */
    private void openPinyinGame() {
        // The presenter answers through the listener passed here, not through this activity's view
        // methods.
        new PinyinPersenter(this).getStreetList(new BaseHttpViewListener<PinyinStreetInfo.ListEntity>() {
            @Override
            public void setSuccess(PinyinStreetInfo.ListEntity data, List<PinyinStreetInfo.ListEntity> list, int code, Object... args) {
                // The single data argument is ignored; the game comes from the first entry of the
                // list.
                PinyinStreetInfo.ListEntity game = list.get(0);
                startActivity(PinyinGameWebActivity.newIntent(LauncherActivity.this, game.getGameUrl(), game));
            }

            @Override
            public void setError(HttpErrorItem error, Object... args) {
                showToast(error.getMsg());
            }
        });
    }

    /**
     * Loads today's daily sentence and opens it.
     */
    private void openDailySentence() {
        // The loaded sentence opens as it came, with an empty string as the second argument.
        new SentencePresenter(this).getDailySentence(new BaseHttpViewListener<SentenceItem>() {
            @Override
            public void setSuccess(SentenceItem data, List<SentenceItem> list, int code, Object... args) {
                startActivity(SentenceActivity.newIntent(LauncherActivity.this, data, ""));
            }

            @Override
            public void setError(HttpErrorItem error, Object... args) {
                showToast(error.getMsg());
            }
        });
    }

    /**
     * Loads the mine clearing as its list does and opens its first weak sentence, as the list
     * makes it an item, with its earlier result and that result's word scores.
     */
    private void openMineItem() {
        // The presenter answers through this listener. MINE_TYPE is sent as the string "2".
        new MineGamesPresenter(this).queryminedata(MINE_ID, "2", String.valueOf(MINE_TYPE), new BaseHttpViewListener<MineDataBean>() {
            @Override
            public void setSuccess(MineDataBean obj, List<MineDataBean> objList, int type, Object... args) {
                // getWeakData and getWeakProData are JSON strings parsed with fastjson. Only the
                // first weak sentence is used.
                WordMineDataBean weak = JSON.parseArray(obj.getWeakData(), WordMineDataBean.class).get(0);
                // Looks through the earlier results for the one with the same resources id as the
                // chosen sentence. If none matches, the loop ends without opening anything and no
                // message is shown.
                for (WordMineDataBean earlier : JSON.parseArray(obj.getWeakProData(), WordMineDataBean.class)) {
                    if (weak.getResourcesId().equals(earlier.getResourcesId())) {
                        // Copies the weak sentence's text, sound text, audio, wait time, id and
                        // book id into a detail line of type "2", the shape the professional
                        // screen reads.
                        SpeechEvaluationDetailItem line = new SpeechEvaluationDetailItem();
                        line.setText(weak.getResourcesName());
                        line.setSoundText(weak.getSoundText());
                        line.setMp3File(weak.getMp3File());
                        line.setReadTime(weak.getWaitTimes());
                        line.setId(weak.getResourcesId());
                        line.setBookId(weak.getBookId());
                        line.setType("2");
                        // The item carries the earlier score and stored result, so the screen
                        // opens with the sentence's last attempt already scored.
                        startActivity(ProfessionalSpokeMineActivity.newIntent(LauncherActivity.this, 0, new SpeechItem().setItemViewType(0)
                                .setId(0).setItem(line).setBookId(weak.getBookId()).setScore(earlier.getScore())
                                .setSpeechResult(earlier.getResult()), MINE_ID));
                        return;
                    }
                }
            }

            @Override
            public void setError(HttpErrorItem errorInfo, Object... args) {
                showToast(errorInfo.getMsg());
            }
        });
    }

    /**
     * Loads the micro-class's exercises and shows, below the result text, its spoken dialogue
     * (oral) or its read-aloud list.
     */
    private void openWeiclassExercise(boolean oral) {
        JsonObject params = new JsonObject();
        params.addProperty("id", WEICLASS_ID);
        HttpNoVerifyUtil.createApi().queryWeiclassExercise(HttpViewCallback.toBody(params)).enqueue(new HttpCallback<JsonElement>() {
            @Override
            public void onMySuccess(BaseCallModelItem<JsonElement> item) {
                // The same response holds both kinds of exercise: "oralunit" is read as a single
                // object and "voiceList" as a list.
                JsonObject data = item.getData().getAsJsonObject();
                Gson gson = new Gson();
                Fragment fragment = oral ? OraExerciseFragment.newFragment(gson.fromJson(data.get("oralunit"), OralunitExerciseItem.class))
                        : VoiceExerciseFragment.newFragment(gson.fromJson(data.get("voiceList"),
                        new TypeToken<ArrayList<VoiceExerciseItem>>() {
                        }.getType()));
                // Replacing the container drops any fragment an earlier entry put there.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
            }

            @Override
            public void onMyFailure(BaseCallModelItem<JsonElement> item) {
                showToast(item.getMsg());
            }

            @Override
            public void onMyError(String error) {
                showToast(error);
            }
        });
    }

    /**
     * Loads the word course's words and shows the first one's read-along page here, below the
     * result text, as the course's screen would.
     */
    private void openWordCourse() {
        JsonObject params = new JsonObject();
        params.addProperty("courseId", WORD_COURSE_ID);
        HttpNoVerifyUtil.createApi().queryWordCourseQuestionList(HttpViewCallback.toBody(params))
                .enqueue(new HttpCallback<JsonElement>() {
                    @Override
                    public void onMySuccess(BaseCallModelItem<JsonElement> item) {
                        // Clears before adding so a second load shows only the newly loaded words.
                        mWords.clear();
                        mWords.addAll(new Gson().fromJson(item.getData(), new TypeToken<List<QuestionItem>>() {
                        }.getType()));
                        // Starts at word 0, which needs at least one word in the response.
                        showWord(0);
                    }

                    @Override
                    public void onMyFailure(BaseCallModelItem<JsonElement> item) {
                        showToast(item.getMsg());
                    }

                    @Override
                    public void onMyError(String error) {
                        showToast("加载失败：" + error);
                    }
                });
    }

    /**
     * Records the index before swapping the fragment, so questionResult advances from the word now
     * on show. The fragment gets its position and the total count, for example 0 of 3.
     */
    private void showWord(int index) {
        mWordIndex = index;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                NewWordCorseSpokenQuestionFragment.newFragment(index, mWords.get(index), mWords.size())).commit();
    }

    /**
     * The word on show is done: the next word follows, and after the last the course is done.
     */
    @Override
    public void questionResult() {
        // With three words, results at indexes 0 and 1 show words 1 and 2; at index 2 the check 3
        // < 3 fails and the done text appears.
        if (mWordIndex + 1 < mWords.size()) {
            showWord(mWordIndex + 1);
        } else {
            getTextView(R.id.tv_result).setText(R.string.word_course_done);
        }
    }

    /**
     * Serves both the English MySpeech and the EvalEngineMgr entry; only onResult and onError
     * change the screen.
     */
    private final SpeechListener mListener = new SpeechListener() {
        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onVolumeChanged(int volume) {
        }

        @Override
        public void onProgress(int progress, int max) {
        }

        @Override
        public void onResult(SpeechResult result) {
            // The overall score is cast to int, which truncates: an overall of 87.6 shows as 87.
            StringBuilder builder = new StringBuilder("总分 " + (int) result.getOverall() + "\n");
            // Without details, only the overall line is shown.
            if (result.getDetails() != null) {
                for (SpeechDetails details : result.getDetails()) {
                    // One line per detail, its content and score; English scores are appended
                    // unchanged.
                    builder.append(details.getContent()).append(' ').append(details.getScore()).append('\n');
                }
            }
            // trim drops the newline left after the last line.
            getTextView(R.id.tv_result).setText(builder.toString().trim());
        }

        @Override
        public void onError(int errorCode, String message) {
            getTextView(R.id.tv_result).setText("评测失败：" + message);
        }

        @Override
        public void onUpdate(int update) {
        }
    };

    /**
     * Used only by the Chinese entry; it differs from mListener in its result types and in casting
     * each detail score to int.
     */
    private final SpeechCnListener mCnListener = new SpeechCnListener() {
        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onVolumeChanged(int volume) {
        }

        @Override
        public void onProgress(int progress, int max) {
        }

        @Override
        public void onResult(SpeechCnResult result) {
            StringBuilder builder = new StringBuilder("总分 " + (int) result.getOverall() + "\n");
            if (result.getDetails() != null) {
                for (SpeechCnDetails details : result.getDetails()) {
                    // The cast truncates each word score: 72.9 shows as 72.
                    builder.append(details.getContent()).append(' ').append((int) details.getScore()).append('\n');
                }
            }
            getTextView(R.id.tv_result).setText(builder.toString().trim());
        }

        @Override
        public void onError(int errorCode, String message) {
            // Replaces whatever the result text shows, including the recording notice.
            getTextView(R.id.tv_result).setText("评测失败：" + message);
        }

        @Override
        public void onUpdate(int update) {
        }
    };

    /**
     * The loaded lines open the screen of the dialogue entry; the role play runs here, below the
     * result text.
     */
    @Override
    public void setOduleDetails(List<SpeechEvaluationDetailItem> list) {
        // Copied into an ArrayList because the screens below take that type.
        ArrayList<SpeechEvaluationDetailItem> lines = new ArrayList<>(list);
        // One unit, built fresh for each response, serves every branch; the branches set only its
        // oral unit and parent id.
        ModuleSubUnitItem unit = new ModuleSubUnitItem();
        unit.setUnitId("u1");
        unit.setUnitConfigId("uc1");
        unit.setName("Unit 1 Greetings");
        unit.setLanguage("english");
        String userId = GloableParams.getCurrUserId();
        // The two single-sentence entries pass only the first line on and skip the unit; this
        // needs at least one line.
        if (mDialogueEntry == R.id.btn_speciality_speech || mDialogueEntry == R.id.btn_speech_example) {
            openSentencePractice(lines.get(0));
            return;
        }
        if (mDialogueEntry == R.id.btn_newspeech_professional) {
            unit.setOralunitId(SENTENCE_UNIT_ID);
            unit.setParentId(SENTENCE_UNIT_ID);
            // The first sentence with the score the server holds for it, as a sentence list hands
            // a read sentence on; its words are scored once it is read again.
            SpeechEvaluationDetailItem line = lines.get(0);
            SpeechResult result = new SpeechResult();
            result.setOverall(line.getScore());
            result.setDetails(new ArrayList<>());
            SpeechItem item = new SpeechItem().setItemViewType(0).setId(0).setItem(line).setScore(line.getScore()).setSpeechResult(result);
            // Passes the unit's own id and name again as separate arguments, with index 0 and the
            // prepared item.
            startActivity(NewSpeechProfessionalActivity.newIntent(this, DIALOGUE_BOOK_ID, unit, 0, unit.getUnitId(), unit.getName(), item, 0));
            return;
        }
        // The remaining entries are all dialogue entries, which use the dialogue oral unit.
        unit.setOralunitId(DIALOGUE_UNIT_ID);
        unit.setParentId(DIALOGUE_UNIT_ID);
        if (mDialogueEntry == R.id.btn_dialogue_two_role) {
            startActivity(NewSpeechDialogueActivity.newIntent(this, userId, DIALOGUE_BOOK_ID, unit, lines));
        } else if (mDialogueEntry == R.id.btn_dialogue_role_play) {
            // The role play is placed in this activity's container instead of a new screen, with
            // the role-play module config id and two null arguments.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, NewSpeechDialogueFragment.newFragment(
                    userId, DIALOGUE_BOOK_ID, unit, lines, true, ROLE_PLAY_MODULE_CONFIG_ID, null, null)).commit();
        } else if (mDialogueEntry == R.id.btn_dialogue_timed) {
            startActivity(NewSpeechManMachineDialogue1Activity.newIntent(this, userId, DIALOGUE_BOOK_ID, unit, lines, false, null));
        } else if (mDialogueEntry == R.id.btn_dialogue_result) {
            startActivity(NewSpeechResultActivity.newIntent(this, userId, DIALOGUE_BOOK_ID, unit, lines));
        } else if (mDialogueEntry == R.id.btn_dialogue_man_machine) {
            startActivity(DialogueActivity.newIntent(this, userId, DIALOGUE_BOOK_ID, unit, lines));
        } else {
            startActivity(ManMachineDialogueActivity.newIntent(this, userId, DIALOGUE_BOOK_ID, unit, lines, false, null));
        }
    }

    @Override
    public void setError(HttpErrorItem item) {
        getTextView(R.id.tv_result).setText(item.getMsg());
    }

    /**
     * Nothing is done with a record id reported back.
     */
    @Override
    public void uploadRecordSuccess(String recordId) {
    }

    /**
     * Loads the contests' picture dubbings or videos, as their list screens do, and opens the
     * first: a picture dubbing to record and score (type 2), a video to dub outside a contest
     * (no activity id, not homework), which ends in a preview.
     */
    private void openDubbing(boolean video) {
        JsonObject params = new JsonObject();
        // The user id is sent only with the picture dubbing request; the video list call takes no
        // body.
        params.addProperty("userId", GloableParams.getCurrUserId());
        (video ? HttpNoVerifyUtil.createApi().queryVideoDubbingList() : HttpNoVerifyUtil.createApi().queryDubbingShowList(
                HttpViewCallback.toBody(params)))
                .enqueue(new HttpCallback<JsonElement>() {
            @Override
            public void onMySuccess(BaseCallModelItem<JsonElement> item) {
                // Only the first element of the returned array is used.
                JsonElement first = item.getData().getAsJsonArray().get(0);
                Gson gson = new Gson();
                if (video) {
                    // The first element is parsed twice, as a DivisionSourceBean and as a
                    // DubbingResourceInfo, with empty strings and false for the contest and
                    // homework arguments.
                    startActivity(VideoDubbingActivity.newIntent(LauncherActivity.this, gson.fromJson(first, DivisionSourceBean.class),
                            "", "", false, "", false, gson.fromJson(first, DubbingResourceInfo.class), null));
                } else {
                    // The picture dubbing opens with type 2.
                    startActivity(DubbingActionActivity.newIntent(LauncherActivity.this, gson.fromJson(first, DubbingShowBean.class), 2));
                }
            }

            @Override
            public void onMyFailure(BaseCallModelItem<JsonElement> item) {
                showToast(item.getMsg());
            }

            @Override
            public void onMyError(String error) {
                showToast(error);
            }
        });
    }

    /**
     * The unit's first sentence: the sentence correction screen opened as a unit review list opens
     * it (source "2000"), or the example dialog, whose score shows at the top.
     */
    private void openSentencePractice(SpeechEvaluationDetailItem line) {
        if (mDialogueEntry == R.id.btn_speech_example) {
            // The dialog reports its score through the callback, and the score is written to the
            // result text; the returned path is not used.
            SpeechExampleDialog.showDialog(this, line.getId(), line.getText(), line.getMp3File(),
                    (score, path) -> getTextView(R.id.tv_result).setText(getString(R.string.launcher_speech_score, score)));
            return;
        }
        SpeechResult result = new SpeechResult();
        // Only the overall score is set on this result, unlike the professional entry, which also
        // sets an empty detail list.
        result.setOverall(line.getScore());
        // The sentence unit id is passed as the book id.
        SpeechItem item = new SpeechItem().setItem(line).setScore(line.getScore()).setSpeechResult(result).setBookId(SENTENCE_UNIT_ID);
        // Started with request code 1; the source "2000" and index 0 are passed as they stand.
        startActivityForResult(SpecialitySpeechActivity.newIntent(this, 0, item, 5, "", line.getId(), false, "2000", "", ""), 1);
    }

    /**
     * The unit review: its groups as the review list shows them, a group opening its sentences
     * below. The ice-break entry opens its first section. "全部练完" shows at the top once every
     * item is read.
     */
    private void openPractice(int id) {
        if (mModulePresenter == null) {
            mModulePresenter = new ModulePresenter(this);
        }
        if (id == R.id.btn_unit_review) {
            // Fills the unit review's RecyclerView with the groups; a click on a group opens its
            // sentences in fragment_container.
            mModulePresenter.getUnitReviewList(DIALOGUE_UNIT_UNIT_ID, new BaseHttpViewListener<UnitReviewListBean>() {
                @Override
                public void setSuccess(UnitReviewListBean data, List<UnitReviewListBean> list, int code, Object... args) {
                    getMRecyclerView(R.id.rv_unit_review).setAdapter(new UnitReviewListDetailsAdapter(LauncherActivity.this, data.getList(),
                            (position, clickId) -> showPractice(UnitReviewSpeechListFragment.newFragment(REVIEW_MODULE_ID,
                                    data.getList().get(position), "0", DIALOGUE_UNIT_UNIT_ID, LauncherActivity.this::showPracticeStatus))));
                }

                @Override
                public void setError(HttpErrorItem error, Object... args) {
                    showToast(error.getMsg());
                }
            });
            // Returns so the review entry does not also send the ice-break request below.
            return;
        }
        JsonObject params = new JsonObject();
        params.addProperty("id", ICE_BREAK_ID);
        HttpNoVerifyUtil.createApi().queryIceBreakDetail(HttpViewCallback.toBody(params)).enqueue(new HttpCallback<JsonElement>() {
            @Override
            public void onMySuccess(BaseCallModelItem<JsonElement> item) {
                // The whole data element is parsed straight into one IceBreakDetailBean.
                IceBreakDetailBean bean = new Gson().fromJson(item.getData(), IceBreakDetailBean.class);
                showPractice(SpeechIceBreakPlanFragment.newFragment(ICE_BREAK_ID, bean, DIALOGUE_UNIT_UNIT_ID, new SpeechIceBreakPlanFragment.BtnStatusListener() {
                    @Override
                    public void showBtn(int type) {
                        // Forwards the fragment's status to the same handler the unit review uses.
                        showPracticeStatus(type);
                    }

                    @Override
                    public void completeItem(String itemId) {
                    }

                    @Override
                    public void deleteItem(String itemId) {
                    }
                }));
            }

            @Override
            public void onMyFailure(BaseCallModelItem<JsonElement> item) {
                showToast(item.getMsg());
            }

            @Override
            public void onMyError(String error) {
                showToast(error);
            }
        });
    }

    private void showPractice(Fragment fragment) {
        // Shared by both practice entries; each call replaces the fragment there before.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /**
     * @param status 1 once every item of the list is read
     */
    private void showPracticeStatus(int status) {
        // Any status other than 1 clears the result text, so the done message shows only while the
        // list stays complete.
        getTextView(R.id.tv_result).setText(status == 1 ? getString(R.string.launcher_practice_done) : "");
    }
}
