/*
 * Wraps a cloud speech-scoring engine behind the Speech interface and turns its callbacks into
 * SpeechListener events on the main thread. The constructor hands engine creation to a one-thread
 * executor, and the engine's ready callback sets isReady, which every start overload checks. A
 * start call first debounces, then builds an "audio" JSON with a coreType plus reference text or
 * keyword lists, starts the engine, and starts a CountDownTimer that reports progress and calls
 * stopEvaluator when it runs out. mResultListener parses the engine's answer according to the
 * coreType stored at start. It also puts back special words that were removed from the reference
 * text and posts a result or an error. The start methods and onResult share three pieces of state:
 * coreType, specialWordPositionMap and evaluationIsEmpty.
 */
package com.evrovo.framework.speech;

import android.Manifest;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.constraint.AudioTypeEnum;
import com.constraint.CoreProvideTypeEnum;
import com.constraint.OffLineSourceEnum;
import com.constraint.ResultBody;
import com.evrovo.framework.app.BaseApp;
import com.evrovo.framework.base.ActivityCollector;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.crash.CrashHandler;
import com.evrovo.framework.crash.Umeng;
import com.evrovo.framework.speech.model.NewSpeechDetails;
import com.evrovo.framework.speech.model.NewSpeechResult;
import com.evrovo.framework.speech.model.NewSpeechResult2;
import com.evrovo.framework.speech.model.SpeechCnListener;
import com.evrovo.framework.speech.model.SpeechCnResult;
import com.evrovo.framework.speech.model.SpeechDetails;
import com.evrovo.framework.speech.model.SpeechFluency;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.utils.BtnClickUtils;
import com.evrovo.framework.utils.LogUtils;
import com.evrovo.framework.utils.TextTools;
import com.evrovo.framework.utils.TimeUtils;
import com.evrovo.framework.utils.Utils;
import com.xs.BaseSingEngine;
import com.xs.SingEngine;
import com.xs.impl.OnRealTimeResultListener;
import com.xs.impl.ResultListener;
import com.xs.impl.UploadLogListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance owns one engine, one timer and one worker thread, and keeps the per-run state that
 * onResult needs in fields set by the start methods. A new start overwrites that state, so only
 * one evaluation per instance should be in flight.
 */
public class SingSoundSpeech implements Speech {

    /**
     * Assigned on the executor thread inside target, so it stays null until creation finishes;
     * delete sets it back to null.
     */
    private SingEngine mEngine;
    /**
     * A scheduled pool with one core thread, so tasks run one after another. Deletion queued in
     * delete therefore runs only after the creation task has finished.
     */
    private ExecutorService executorService;
    /**
     * Prefix that getEvaluatorPath joins directly to the file name with no separator, so a
     * directory value must already end with one.
     */
    private String mEvaluatorPath;
    private SpeechListener mSpeechListener;
    /**
     * Bound to the main looper; listener callbacks from engine threads and timer ticks are posted
     * through it.
     */
    private final Handler mHandler;
    /**
     * Set true by each successful start and by onBegin. Set false by results, record stop, VAD
     * timeouts, errors and cancel. isEvaluator reads it.
     */
    protected Boolean mIsRunning = false;
    /**
     * The timer of the current recording; startTime replaces it and stopTime cancels and clears
     * it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Tick period in milliseconds for startTime. The coreType/text overload sets it to 1000 and
     * nothing sets it back, so later timers of the same instance tick once a second.
     */
    private int timeInterval = 200;
    /**
     * Set only in onReady and never cleared, so once the engine has reported ready, starts are no
     * longer refused as initializing.
     */
    private boolean isReady = false;
    /**
     * Reset by every start, by onBegin, onResult and the audio error callback. stopEvaluator
     * forces an empty result once it exceeds 3.
     */
    private int mClickStopCount;        //用户点击停止的次数

    /**
     * 1 selects PCM (".pcm" files); any other value selects WAV (".wav").
     */
    private int mAudioType;
    private Context mContext;
    private final String appKey = "YOUR_APP_KEY";
    private final String secretKey = "YOUR_SECRET_KEY";
    /**
     * Fallback interjection list, used whenever GloableParams.getToneWordList returns null. Words
     * are lowercased before they are compared with it.
     */
    private final String[] specialWords = new String[]{"wow", "ha", "haha", "oops", "grr", "grrr", "grrrr",
            "sh", "shh", "brr", "rr", "hmm", "mmm", "mmmh", "ah", "ahh", "aaah",
            "aaahh", "aagghh", "uh", "huh", "ouch", "hooray", "ah-choo", "la",
            "dum-de-dum", "oooooh", "zzzz", "meow", "woof", "quack", "cluck",
            "moo", "neigh", "whoops", "squeak", "umm", "aah", "aha", "aww", "ahem",
            "eww", "eh", "er", "ooh", "hum", "uh-huh", "aha", "whew", "noooo", "pino"};
    /**
     * Maps the position of a word among the sent and special words of the reference text to the
     * original word, punctuation included. It is rebuilt by the text-based start methods and read in onResult to put the
     * removed words back with score 100.
     */
    private Map<Integer, String> specialWordPositionMap;
    /**
     * True when every word of the text was special or became empty after punctuation was stripped;
     * onResult then forces all scores to 100 and clears it.
     */
    private boolean evaluationIsEmpty = false;
    /**
     * Time of the last accepted start in pocket mode; another start within 2000 ms of it is
     * refused.
     */
    private long mStartEvaluateTime;
    /**
     * Fixed at construction from GloableParams; it chooses between the 2-second start window and
     * BtnClickUtils debouncing.
     */
    private final boolean isPocketModel;
    /**
     * 测评语音protocol
     * 该参数支持中文和英文两种配置：
     * <p>
     * •“en.*”：判定该音频为英文
     * •“cn.*”：判定该音频为中文
     */
    private String coreType;

    /**
     * The handler and context must be set before init, because the creation task reads mContext on
     * the worker thread; the engine is still null when the constructor returns.
     */
    public SingSoundSpeech(Context context) {
        mHandler = new Handler(Looper.getMainLooper());
        mContext = context;
        isPocketModel = GloableParams.getPocketModelType() > 0;
        init();
    }

    /**
     * Engine creation runs off the calling thread; callers learn it finished through onReady and
     * SpeechListener.onUpdate(0).
     */
    private void init() {
        ThreadFactory thread = Executors.defaultThreadFactory();
        executorService = new ScheduledThreadPoolExecutor(1, thread);
        executorService.execute(target);
    }

    /**
     * Any Throwable during configuration or createEngine is only logged. onReady then never
     * arrives, isReady stays false, and every start keeps reporting that the engine is
     * initializing.
     */
    private Runnable target = new Runnable() {
        @Override
        public void run() {
            //此处执行创建引擎
            try {
                mEngine = SingEngine.newInstance(mContext);
                mEngine.setListener(mResultListener);
                // Runs on the engine's thread. It clears the running flag and the stop counter
                // right away, reports the code to the error reporter, and posts onError to the
                // main thread.
                mEngine.setAudioErrorCallback(errorCode -> {
                    mIsRunning = false;
                    LogUtils.e("音频初始化错误：" + errorCode);
                    try {
                        Umeng.getInstance().reportError(BaseApp.getInstance(), "先声教育 - 音频错误：" + errorCode);
                    } catch (Exception e) {
                        LogUtils.e(Log.getStackTraceString(e));
                    }
                    mClickStopCount = 0;
                    if (mSpeechListener != null) {
                        mHandler.post(() -> {
                            if (mSpeechListener != null) {
                                mSpeechListener.onError(errorCode, "音频初始化错误");
                            }
                        });
                    }
                });
                // These values only configure the engine at creation; each start overload replaces
                // the server timeout with its own maxRecordTime.
                mEngine.setServerType(CoreProvideTypeEnum.CLOUD);
                mEngine.setFrontVadTime(5 * 1000);
                mEngine.setBackVadTime(2 * 1000);
                mEngine.setServerTimeout(5);
                mEngine.setLogLevel(4);
                mEngine.setOpenVad(false, null);
                /*
                 * 配置信息设置  注意：该步骤必须在 createEngine 之前调用
                 */
                /*
                 * 下面方法需要在平台上注册app获取secretKey、appKey（测试时可以直接传入appId、secretKey）
                 */

                JSONObject newCfg = mEngine.buildInitJson(appKey, secretKey);
                // The config built from the app key and secret must be set before createEngine
                // below.
                mEngine.setNewCfg(newCfg);

                /*
                 * 该方法主要用于本地sdk初始化
                 */
                mEngine.createEngine();
            } catch (Throwable throwable) {
                LogUtils.e(throwable);
            }
        }
    };

    /**
     * State fields are changed on the engine's callback thread, while listener calls are posted to
     * the main thread. Each posted lambda checks mSpeechListener again because it may have been
     * set to null before the post runs.
     */
    private final ResultListener mResultListener = new OnRealTimeResultListener() {
        @Override
        public void onRealTimeEval(JSONObject jsonObject) {
            //该回调主要用于实时返回评测数据
        }

        @Override
        public void onBegin() {
            // mClickStopCount is reset inside the posted runnable, so the reset happens on the
            // main thread along with onBeginOfSpeech.
            mIsRunning = true;
            if (mSpeechListener != null) {
                mHandler.post(() -> {
                    mClickStopCount = 0;
                    if (mSpeechListener != null) {
                        mSpeechListener.onBeginOfSpeech();
                    }
                });
            }
        }

        @Override
        public void onResult(JSONObject jsonObject) {
            //评测结果回调
            mIsRunning = false;
            // Stopping the timer first keeps its onFinish from calling stopEvaluator after the
            // result has arrived.
            stopTime();
            mClickStopCount = 0;
            // With no listener set nothing is parsed, and evaluationIsEmpty keeps the value the
            // start method gave it until the next start resets it.
            if (mSpeechListener != null) {
                if (jsonObject.has("result")) {
                    try {
                        SpeechResult parseResult;
                        // The branch follows the coreType stored by the last start.
                        // "en.pqan.score" copies only overall. "en.pred.score" and "en.pict.score"
                        // copy accuracy, fluency, overall and integrity, plus paragraph details or
                        // pron. Any other type is parsed straight into SpeechResult.
                        if ("en.pqan.score".equals(coreType)) {
                            SpeechCnResult speechCnResult = JSON.parseObject(jsonObject.getString("result"), SpeechCnResult.class);
                            parseResult = new SpeechResult();
                            parseResult.setOverall(speechCnResult.getOverall());
                        } else if ("en.pred.score".equals(coreType)) {
                            NewSpeechResult newSpeechResult = JSON.parseObject(jsonObject.getString("result"), NewSpeechResult.class);
                            parseResult = new SpeechResult();
                            parseResult.setAccuracy(newSpeechResult.getAccuracy());
                            SpeechFluency fluency = new SpeechFluency();
                            fluency.setOverall(newSpeechResult.getFluency());
                            parseResult.setFluency(fluency);
                            parseResult.setOverall(newSpeechResult.getOverall());
                            parseResult.setIntegrity(newSpeechResult.getIntegrity());
                            parseResult.setParagraphDetails(newSpeechResult.getDetails());

                        } else if ("en.pict.score".equals(coreType)) {

                            NewSpeechResult2 newSpeechResult = JSON.parseObject(jsonObject.getString("result"), NewSpeechResult2.class);
                            parseResult = new SpeechResult();
                            parseResult.setAccuracy(newSpeechResult.getAccuracy());
                            SpeechFluency fluency = new SpeechFluency();
                            fluency.setOverall(newSpeechResult.getFluency());
                            parseResult.setFluency(fluency);
                            parseResult.setOverall(newSpeechResult.getOverall());
                            parseResult.setIntegrity(newSpeechResult.getIntegrity());
                            parseResult.setPron(newSpeechResult.getPron());

                        } else {
                            // The details list is made non-null here so the special-word insertion
                            // and the tone-word scan below can index and loop over it.
                            parseResult = JSON.parseObject(jsonObject.getString("result"), SpeechResult.class);
                            if (parseResult == null) {
                                parseResult = new SpeechResult();
                            }
                            List<SpeechDetails> details = parseResult.getDetails();
                            if (details == null) {
                                details = new ArrayList<>();
                                parseResult.setDetails(details);
                            }
                            // Single-word scoring gets integrity and fluency fixed at 100.
                            if ("en.word_kid.score".equals(coreType) ||"en.word.score".equals(coreType)) {
                                parseResult.setIntegrity(100);
                                SpeechFluency fluency = new SpeechFluency();
                                fluency.setOverall(100);
                                parseResult.setFluency(fluency);
                            }
                            if (specialWordPositionMap != null && !specialWordPositionMap.isEmpty()) {
                                Set<Integer> positions = specialWordPositionMap.keySet();
                                for (Integer position : positions) {
                                    //加入特殊词
                                    String content = specialWordPositionMap.get(position);
                                    SpeechDetails speechDetails = new SpeechDetails();
                                    speechDetails.setScore(100);
                                    speechDetails.setContent(content);
                                    if (position <= details.size()) {
                                        details.add(position, speechDetails);
                                    }
                                }
                            } else {
                                //普通单词中的特殊单词（集合中包含的词汇）,评测分数为100
                                List<String> toneWordList = GloableParams.getToneWordList();
                                if (toneWordList == null) {
                                    toneWordList = Arrays.asList(specialWords);
                                }
                                if (!TextTools.isEmpty(details) && !TextTools.isEmpty(toneWordList)) {
                                    for (SpeechDetails speech : details) {
                                        if (speech != null && !TextUtils.isEmpty(speech.getContent()) && toneWordList.contains(TextTools.toLowerCase(speech.getContent()))) {
                                            parseResult.setOverall(100);
                                            speech.setScore(100);
                                        }
                                    }
                                }
                            }
                        }
                        //评测文本全部为特殊词语或标点符号
                        if (evaluationIsEmpty) {
                            evaluationIsEmpty = false;
                            try {
                                parseResult.setOverall(100);
                                parseResult.setIntegrity(100);
                                parseResult.setAccuracy(100);
                                SpeechFluency fluency = new SpeechFluency();
                                fluency.setOverall(100);
                                parseResult.setFluency(fluency);
                                List<SpeechDetails> details = parseResult.getDetails();
                                if (!TextTools.isEmpty(details)) {
                                    for (SpeechDetails speechDetails : details) {
                                        if (speechDetails == null) {
                                            continue;
                                        }
                                        //把单词的评测也统一为100
                                        speechDetails.setScore(100);
                                        speechDetails.setFluency(100);
                                    }
                                }

                                List<NewSpeechDetails> paragraphDetails = parseResult.getParagraphDetails();
                                if (!TextTools.isEmpty(paragraphDetails)) {
                                    for (NewSpeechDetails speechDetails : paragraphDetails) {
                                        if (speechDetails == null) {
                                            continue;
                                        }
                                        //把单词的评测也统一为100
                                        speechDetails.setScore(100);
                                    }
                                }
                            } catch (Throwable e) {
                                LogUtils.e(e);
                            }
                        }
                        // JSONObject.getString throws when a key is absent. That jumps to the
                        // outer catch, which passes the error to CrashHandler, and no result is
                        // posted.
                        parseResult.setRequestId(TextTools.toString(jsonObject.getString("request_id")));
                        parseResult.setAudioUrl(TextTools.toString(jsonObject.getString("audioUrl")));
                        // A zero accuracy is replaced by the mean of the detail scores, which
                        // includes reinserted special words at 100. Example: scores 80, 100 and 60
                        // give 240 / 3 = 80.
                        float accuracy = parseResult.getAccuracy();
                        if (accuracy == 0f && parseResult.getDetails() != null && !parseResult.getDetails().isEmpty()) {
                            float allScore = 0;
                            for (int a = 0; a < parseResult.getDetails().size(); a++) {
                                SpeechDetails speechDetails = parseResult.getDetails().get(a);
                                allScore += speechDetails.getScore();
                            }
                            parseResult.setAccuracy(allScore / parseResult.getDetails().size());
                        }
                        if (mSpeechListener != null) {
                            SpeechResult finalParseResult = parseResult;
                            // The captured copy is needed because parseResult is reassigned above
                            // and so cannot be used inside the lambda. The listener sees progress
                            // 100/100 just before the result.
                            mHandler.post(() -> {
                                if (mSpeechListener != null) {
                                    mSpeechListener.onProgress(100, 100);
                                    mSpeechListener.onResult(finalParseResult);
                                }
                            });
                        }
                        LogUtils.e(jsonObject.toString());
                    } catch (Throwable e) {
                        LogUtils.e(e);
                        CrashHandler.handleException(BaseApp.getInstance(), "throwable", e, "SingSoundSpeech.onResult.Throwable::->" + coreType);
                    }
                } else if (jsonObject.has("errId") && jsonObject.has("error")) {
                    //服务器错误
                    try {
                        // Server errors carry errId and error. The full JSON goes to the error
                        // reporter, and the listener gets errId with a fixed retry message.
                        int errId = jsonObject.getInt("errId");
                        String error = jsonObject.getString("error");

                        try {
                            Umeng.getInstance().reportError(BaseApp.getInstance(), "先声教育 -"+ errId + error + "(" + jsonObject + ")");
                        } catch (Exception e) {
                            LogUtils.e(Log.getStackTraceString(e));
                        }
                        if (mSpeechListener != null) {
                            mHandler.post(() -> {
                                if (mSpeechListener != null) {
                                    mSpeechListener.onError(errId, "评测请求失败，请尝试退出后重试");
                                }
                            });
                        }
                    } catch (Throwable e) {
                        LogUtils.e(e);
                    }
                } else {
                    //未知错误
                    try {
                        // Neither result nor error fields are present, so this is reported as code
                        // 0 with a generic message.
                        Umeng.getInstance().reportError(BaseApp.getInstance(), "先声教育 - " + "(" + jsonObject + ")");
                    } catch (Exception e) {
                        LogUtils.e(Log.getStackTraceString(e));
                    }
                    if (mSpeechListener != null) {
                        mHandler.post(() -> {
                            if (mSpeechListener != null) {
                                mSpeechListener.onError(0, "未知异常，请尝试退出后重试");
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onEnd(ResultBody resultBody) {
            //停止评测
            int code = resultBody.getCode();
            String message = resultBody.getMessage();
            if (code != 0) {
                mIsRunning = false;
                try {
                    Umeng.getInstance().reportError(BaseApp.getInstance(), "先声教育：" + code + "-" + message);
                } catch (Exception e) {
                    LogUtils.e(Log.getStackTraceString(e));
                }
                if (mSpeechListener != null) {
                    mHandler.post(() -> {
                        String msg = message;
                        // Exact string matches: the timeout message is swapped for a network hint.
                        // The missing-permission message also asks for RECORD_AUDIO on the
                        // activity at the top of ActivityCollector.
                        if (TextUtils.equals(msg, "the conection is timeout")) {
                            msg = "请连接网络";
                        } else if (TextUtils.equals(msg, "no record authority")) {
                            Utils.openApplyPermission(ActivityCollector.INSTANCE.peek(), Manifest.permission.RECORD_AUDIO);
                            msg = "没有录音权限";
                        }
                        if (mSpeechListener != null) {
                            mSpeechListener.onError(code, msg);
                        }
                    });
                }
                // Runs on the callback thread, not inside the posted runnable, so the log upload
                // starts before the listener hears about the error.
                uploadErrorLog();
            }
        }

        @Override
        public void onUpdateVolume(int i) {
            //音量更新回调
            //更新音量回调，主要用于音量显示
            if (mSpeechListener != null) {
                // The volume is passed through unchanged; each callback posts one main-thread
                // message.
                mHandler.post(() -> {
                    if (mSpeechListener != null) {
                        mSpeechListener.onVolumeChanged(i);
                    }
                });
            }
        }

        @Override
        public void onFrontVadTimeOut() {
            //前VAD超时回调
            mIsRunning = false;
        }

        @Override
        public void onRecordLengthOut() {
            // The engine's length limit is treated like a user stop, so it also adds to
            // mClickStopCount.
            stopEvaluator();
        }

        @Override
        public void onBackVadTimeOut() {
            //后VAD超时回调
            mIsRunning = false;
        }

        @Override
        public void onReady() {
            //SDK 初始化完成回调
            isReady = true;
            if (mSpeechListener != null) {
                mHandler.post(() -> {
                    if (mSpeechListener != null) {
                        mSpeechListener.onUpdate(0);
                    }
                });
            }
        }

        @Override
        public void onRecordStop() {
            //录音停止回调
            mIsRunning = false;
            // The timer stops together with recording, so no more onProgress ticks or forced stop
            // reach the engine after this point.
            stopTime();
            try {
                LogUtils.e("threadId: " + Thread.currentThread().getId() + "  onRecordStop");
            } catch (Throwable e) {
                LogUtils.e(e);
            }
        }

        @Override
        public void onPlayCompeleted() {
            //音频播放完成回调
        }

        @Override
        public void onRecordingBuffer(byte[] bytes, int num) {
            //播放时，录音buffer回调，用于对接第三方语音多媒体处理，包括网络流，播放同时录音等。
        }

    };

    @Override
    public void setSpeechListener(SpeechCnListener speechCnListener) {
    }

    /**
     * 开始评测
     *
     * @param index         句式
     * @param fileName      需要评测的音频名
     * @param text          评测文本
     * @param maxRecordTime 最长录制时间
     */
    @Override
    public boolean startEvaluator(int index, String fileName, String text, int maxRecordTime) {
        // Rejected calls return false without any callback. Pocket mode needs 2000 ms since the
        // last accepted start; otherwise BtnClickUtils decides.
        if (isPocketModel) {
            if (!TimeUtils.isTimeOut(mStartEvaluateTime, 2000L)) {
                return false;
            }
            mStartEvaluateTime = TimeUtils.currentTimeMillis();
        } else {
            if (BtnClickUtils.isFastDoubleClick()) {
                return false;
            }
        }
        // Per-run flags are reset before the ready check, so a refused start still clears
        // leftovers from an earlier run.
        evaluationIsEmpty = false;
        mClickStopCount = 0;
        // This error is delivered on the calling thread, not through mHandler; with no listener a
        // toast is shown instead.
        if (!isReady) {
            if (mSpeechListener != null) {
                mSpeechListener.onError(0, "评测引擎正在初始化，请稍后...");
            } else {
                Utils.showToast("评测引擎正在初始化，请稍后...");
            }
            return false;
        }
        try {
            if (mEngine != null) {

                // Values below 3000 ms become 3000. The same number is both the server timeout and
                // the countdown length.
                if (maxRecordTime < 3000) {
                    maxRecordTime = 3000;
                }
                setEvaluatorCategory(index);
                mEngine.setServerTimeout(maxRecordTime);
                String wavPath = getEvaluatorPath(fileName);
                mEngine.setWavPath(wavPath);

                JSONObject audio = new JSONObject();
                {
                    // A fresh map for every text start, so positions from an earlier text never
                    // leak into this result.
                    specialWordPositionMap = new LinkedHashMap<>();
                    if (text.contains(" ")) {
                        //多个单词
                        audio.put("coreType", maxRecordTime > 40000 ? "en.pred.score" : "en.sent_kid.score");
                        // Splitting on single spaces leaves empty tokens for repeated spaces;
                        // these are dropped below and use no position.
                        String[] words = text.split(" ");
                        List<String> toneWordList = GloableParams.getToneWordList();
                        if (toneWordList == null) {
                            toneWordList = Arrays.asList(specialWords);
                        }
                        StringBuilder builder = new StringBuilder();
                        int position = 0;
                        for (int a = 0; a < words.length; a++) {
                            String word = words[a];
                            //去掉单词中的一些标点符号
                            if (!TextUtils.isEmpty(word)) {
                                // Removes commas, periods, "!", "?", ";" and double quotes, but
                                // keeps apostrophes and hyphens, so words like "ah-choo" can still
                                // match the tone list.
                                word = word.replace(",", "")
                                        .replace(".", "")
                                        .replace("!", "")
                                        .replace("?", "")
                                        .replace(";", "")
                                        .replace("...", "")
                                        .replace("\"", "");
                            }
                            // A special word keeps its original token, punctuation included, and
                            // takes a position without going into refText. A normal word takes a
                            // position and is added with a trailing space. This makes map keys the
                            // word's index in the full sequence.
                            if (toneWordList != null && !TextTools.isEmpty(toneWordList) && toneWordList.contains(TextTools.toLowerCase(word))) {
                                specialWordPositionMap.put(position++, words[a]);
                            } else {
                                //去掉标点符号之后的单词为空时
                                if (!TextUtils.isEmpty(word)) {
                                    position++;
                                    builder.append(word);
                                    builder.append(" ");
                                }
                            }

                        }
                        //全部为特殊词语时
                        if (!TextUtils.isEmpty(builder.toString())) {
                            text = builder.toString();
                        } else {
                            evaluationIsEmpty = true;
                            specialWordPositionMap.clear();
                        }
                    } else {
                        //单个单词
                        audio.put("coreType", "en.word_kid.score");
                    }

                    // Stored so that onResult, which runs later on another thread, picks the
                    // matching parse branch.
                    coreType = audio.getString("coreType");

                    /**
                     * 单词信息以及分数
                     */
                    audio.put("refText", text);
                    audio.put("rank", 100);
                    audio.put("precision", 1);
                    audio.put("outputPhones", 1);
                    audio.put("phdet", 1); //说明：是否需要输出单词详细内容
                    audio.put("precision", 1);

                    // A request id from GloableParams is sent with every start; onResult copies
                    // the server's request_id into the result.
                    audio.put("request_id", GloableParams.getRequestId());  //请求的唯一id

                }
                // The user id and audio block are wrapped into the start config, which has to be
                // set before start.
                JSONObject params = mEngine.buildStartJson(GloableParams.getCurrUserId(), audio);

                mEngine.setStartCfg(params);

                if (mEngine != null) {
                    // The timer starts right after the engine so its countdown matches the
                    // recording; mIsRunning is set before onBegin arrives.
                    mEngine.start();
                    startTime(maxRecordTime);
                }
                mIsRunning = true;
                return true;
            }
            return false;
        } catch (Throwable e) {
            LogUtils.e(e);
        }
        return false;
    }


    /**
     * 开始评测
     *
     * @param index         句式
     * @param fileName      需要评测的音频名
     * @param keyWords      关键字
     * @param lm            评测文本
     * @param maxRecordTime 最长录制时间
     */
    @Override
    public boolean startEvaluator(int index, String fileName, JSONArray keyWords, JSONArray lm, int maxRecordTime) {
        // Same debounce, ready check and 3000 ms minimum as the text overload.
        if (isPocketModel) {
            if (!TimeUtils.isTimeOut(mStartEvaluateTime, 2000L)) {
                return false;
            }
            mStartEvaluateTime = TimeUtils.currentTimeMillis();
        } else {
            if (BtnClickUtils.isFastDoubleClick()) {
                return false;
            }
        }
        evaluationIsEmpty = false;
        mClickStopCount = 0;
        if (!isReady) {
            if (mSpeechListener != null) {
                mSpeechListener.onError(0, "评测引擎正在初始化，请稍后...");
            } else {
                Utils.showToast("评测引擎正在初始化，请稍后...");
            }
            return false;
        }
        try {
            if (mEngine != null) {

                if (maxRecordTime < 3000) {
                    maxRecordTime = 3000;
                }
                setEvaluatorCategory(index);
                mEngine.setServerTimeout(maxRecordTime);
                String wavPath = getEvaluatorPath(fileName);
                mEngine.setWavPath(wavPath);

                JSONObject audio = new JSONObject();
                // Scored against keyword and language-model arrays instead of refText.
                // specialWordPositionMap is not reset here, and onResult keeps only overall for
                // this type.
                audio.put("coreType", "en.pqan.score");

                coreType = audio.getString("coreType");

                audio.put("rank", 100);
                audio.put("precision", 1);
                audio.put("key", keyWords);
                audio.put("lm", lm);
                audio.put("request_id", GloableParams.getRequestId());  //请求的唯一id

                JSONObject params = mEngine.buildStartJson(GloableParams.getCurrUserId(), audio);

                mEngine.setStartCfg(params);

                if (mEngine != null) {
                    mEngine.start();
                    startTime(maxRecordTime);
                }
                mIsRunning = true;
                return true;
            }
            return false;
        } catch (Throwable e) {
            LogUtils.e(e);
        }
        return false;
    }


    /**
     * 开始评测
     *
     * @param coreType      音频的类型
     * @param fileName      需要评测的音频名
     * @param points        评测的点
     * @param lm            评测文本
     * @param maxRecordTime 最长录制时间
     */
    @Override
    public boolean startEvaluator(String coreType, String fileName, JSONArray points, JSONArray lm, int maxRecordTime) {
        if (isPocketModel) {
            if (!TimeUtils.isTimeOut(mStartEvaluateTime, 2000L)) {
                return false;
            }
            mStartEvaluateTime = TimeUtils.currentTimeMillis();
        } else {
            if (BtnClickUtils.isFastDoubleClick()) {
                return false;
            }
        }
        evaluationIsEmpty = false;
        mClickStopCount = 0;
        if (!isReady) {
            if (mSpeechListener != null) {
                mSpeechListener.onError(0, "评测引擎正在初始化，请稍后...");
            } else {
                Utils.showToast("评测引擎正在初始化，请稍后...");
            }
            return false;
        }
        try {
            if (mEngine != null) {

                if (maxRecordTime < 3000) {
                    maxRecordTime = 3000;
                }
                // The caller picks the coreType, for example "en.pict.score", which onResult
                // parses as NewSpeechResult2; points and lm are passed through unchanged.
                setEvaluatorCategory(2);
                mEngine.setServerTimeout(maxRecordTime);
                String wavPath = getEvaluatorPath(fileName);
                mEngine.setWavPath(wavPath);

                JSONObject audio = new JSONObject();
                audio.put("coreType", coreType);

                // this. is needed because the parameter hides the field; without it the field
                // would keep the previous run's type.
                this.coreType = audio.getString("coreType");

                audio.put("rank", 100);
                audio.put("precision", 1);
                audio.put("points", points);
                audio.put("lm", lm);
                audio.put("request_id", GloableParams.getRequestId());  //请求的唯一id

                JSONObject params = mEngine.buildStartJson(GloableParams.getCurrUserId(), audio);

                mEngine.setStartCfg(params);

                if (mEngine != null) {
                    mEngine.start();
                    startTime(maxRecordTime);
                }
                mIsRunning = true;
                return true;
            }
            return false;
        } catch (Throwable e) {
            LogUtils.e(e);
        }
        return false;
    }

    @Override
    public boolean startWithPCM(String fileName) {
        // Skips the debounce, ready check, timer and coreType update, and leaves mIsRunning
        // unchanged; it only clears the all-special flag.
        evaluationIsEmpty = false;
        if (mEngine != null) {
            mEngine.startWithPCM(fileName);
            return true;
        }
        return false;
    }

    /**
     * 开始评测
     *
     * @param degree        评测等级，"0"为少儿评测
     * @param fileName      需要评测的音频名
     * @param text          评测文本
     * @param maxRecordTime 最长录制时间
     * @param gradeScore    评分
     */
    @Override
    public boolean startEvaluator(String degree, String fileName, String text, int maxRecordTime, double gradeScore) {
        // Same debounce, ready check and 3000 ms minimum as the other start overloads.
        if (isPocketModel) {
            if (!TimeUtils.isTimeOut(mStartEvaluateTime, 2000L)) {
                return false;
            }
            mStartEvaluateTime = TimeUtils.currentTimeMillis();
        } else {
            if (BtnClickUtils.isFastDoubleClick()) {
                return false;
            }
        }
        evaluationIsEmpty = false;
        mClickStopCount = 0;
        if (!isReady) {
            if (mSpeechListener != null) {
                mSpeechListener.onError(0, "评测引擎正在初始化，请稍后...");
            } else {
                Utils.showToast("评测引擎正在初始化，请稍后...");
            }
            return false;
        }
        try {
            if (mEngine != null) {

                if (maxRecordTime < 3000) {
                    maxRecordTime = 3000;
                }
                mEngine.setServerTimeout(maxRecordTime);
                String wavPath = getEvaluatorPath(fileName);
                mEngine.setWavPath(wavPath);

                JSONObject audio = new JSONObject();
                // Degree "0" uses the kid types and any other degree the standard ones. With
                // spaces, exactly 40000 ms still gives a sentence type; only longer limits use
                // "en.pred.score".
                if ("0".equals(degree)) {
                    if (text.contains(" ")) {
                        String coreType = maxRecordTime <= 40000 ? "en.sent_kid.score" : "en.pred.score";
                        audio.put("coreType", coreType);
                    } else {
                        audio.put("coreType", "en.word_kid.score");
                    }
                } else {
                    if (text.contains(" ")) {
                        String coreType = maxRecordTime <= 40000 ? "en.sent.score" : "en.pred.score";
                        audio.put("coreType", coreType);
                    } else {
                        audio.put("coreType", "en.word.score");
                    }
                }
                // The coreType was already chosen from the unstripped text above; the special-word
                // stripping below only changes refText and the map.
                specialWordPositionMap = new LinkedHashMap<>();
                if (text.contains(" ")) {
                    String[] words = text.split(" ");
                    List<String> toneWordList = GloableParams.getToneWordList();
                    if (toneWordList == null) {
                        toneWordList = Arrays.asList(specialWords);
                    }
                    StringBuilder builder = new StringBuilder();
                    int position = 0;
                    // Same stripping rules as the int-index overload, so map positions match the
                    // order of the returned details.
                    for (int a = 0; a < words.length; a++) {
                        String word = words[a];
                        //去掉单词中的一些标点符号
                        if (!TextUtils.isEmpty(word)) {
                            word = word.replace(",", "")
                                    .replace(".", "")
                                    .replace("!", "")
                                    .replace("?", "")
                                    .replace(";", "")
                                    .replace("...", "")
                                    .replace("\"", "");
                        }
                        if (toneWordList != null && !TextTools.isEmpty(toneWordList) && toneWordList.contains(TextTools.toLowerCase(word))) {
                            specialWordPositionMap.put(position++, words[a]);
                        } else {
                            //去掉标点符号之后的单词为空时
                            if (!TextUtils.isEmpty(word)) {
                                position++;
                                builder.append(word);
                                builder.append(" ");
                            }
                        }
                    }
                    //全部为特殊词语时
                    if (!TextUtils.isEmpty(builder.toString())) {
                        text = builder.toString();
                    } else {
                        evaluationIsEmpty = true;
                        specialWordPositionMap.clear();
                    }
                }
                // Stored for onResult, where both word types get integrity and fluency set to 100.
                coreType = audio.getString("coreType");

                audio.put("refText", text);
                audio.put("rank", 100);
                audio.put("precision", 1);
                audio.put("outputPhones", 1);
                audio.put("phdet", 1); //说明：是否需要输出单词详细内容
                audio.put("precision", 1);
                audio.put("request_id", GloableParams.getRequestId());  //请求的唯一id


                JSONObject params = mEngine.buildStartJson(GloableParams.getCurrUserId(), audio);

                mEngine.setStartCfg(params);

                if (mEngine != null) {
                    mEngine.start();
                    startTime(maxRecordTime);
                }
                mIsRunning = true;
                return true;
            }
            return false;
        } catch (Throwable e) {
            LogUtils.e(e);
        }
        return false;
    }

    /**
     * 开始评测
     *
     * @param coreType      评测类型
     * @param fileName      需要评测的音频名
     * @param text          评测文本
     * @param maxRecordTime 最长录制时间
     */
    @Override
    public boolean startEvaluator(String coreType, String fileName, String text, int maxRecordTime) {
        if (isPocketModel) {
            if (!TimeUtils.isTimeOut(mStartEvaluateTime, 2000L)) {
                return false;
            }
            mStartEvaluateTime = TimeUtils.currentTimeMillis();
        } else {
            if (BtnClickUtils.isFastDoubleClick()) {
                return false;
            }
        }
        evaluationIsEmpty = false;
        mClickStopCount = 0;
        if (!isReady) {
            if (mSpeechListener != null) {
                mSpeechListener.onError(0, "评测引擎正在初始化，请稍后...");
            } else {
                Utils.showToast("评测引擎正在初始化，请稍后...");
            }
            return false;
        }
        try {
            if (mEngine != null) {

                if (maxRecordTime < 3000) {
                    maxRecordTime = 3000;
                }
                mEngine.setServerTimeout(maxRecordTime);
                String wavPath = getEvaluatorPath(fileName);
                mEngine.setWavPath(wavPath);

                JSONObject audio = new JSONObject();
                // Reset to empty because this overload sends the text unchanged; onResult then
                // only scans details against the tone-word list.
                specialWordPositionMap = new LinkedHashMap<>();
                audio.put("coreType", coreType);

                this.coreType = audio.getString("coreType");

                audio.put("refText", text);
                audio.put("rank", 100);
                audio.put("precision", 1);
                audio.put("request_id", GloableParams.getRequestId());  //请求的唯一id

                JSONObject params = mEngine.buildStartJson(GloableParams.getCurrUserId(), audio);

                mEngine.setStartCfg(params);

                if (mEngine != null) {
                    mEngine.start();
                    // Progress here ticks once a second, and this value remains the interval for
                    // all later timers of this instance.
                    timeInterval = 1 * 1000;
                    startTime(maxRecordTime);
                }
                mIsRunning = true;
                return true;
            }
            return false;
        } catch (Throwable e) {
            LogUtils.e(e);
        }
        return false;
    }

    @Override
    public void stopEvaluator() {
        // Each call stops the engine and adds to the counter. Besides taps, the timer's finish and
        // onRecordLengthOut also count.
        mClickStopCount++;
        if (mEngine != null) {
            mEngine.stop();
        }
        // After more than three calls with no result in between, an empty SpeechResult goes to the
        // listener directly on this thread. Example: the engine never answers, and the fourth stop
        // forces an end.
        if (mClickStopCount > 3) {
            if (mSpeechListener != null) {
                mClickStopCount = 0;
                mSpeechListener.onResult(new SpeechResult());
            }
        }
    }

    @Override
    public boolean isEvaluator() {
        // Reports false once the engine has been deleted, whatever mIsRunning says.
        if (mEngine != null) {
            return mIsRunning;
        }
        return false;
    }

    @Override
    public void setEvaluatorLanguage(int language) {
        if (mEngine != null) {
            // 0 selects English and any other value Chinese. Before the engine exists the call
            // does nothing and is not replayed later.
            mEngine.setOffLineSource(language == 0 ? OffLineSourceEnum.SOURCE_EN : OffLineSourceEnum.SOURCE_CH);        //设置测评支持的语言
        }
    }

    @Override
    public void setEvaluatorPath(String filepath) {
        this.mEvaluatorPath = filepath;
    }

    @Override
    public void setEvaluatorCategory(int category) {
    }

    @Override
    public String getEvaluatorPath(String fileName) {
        // Example: prefix "dir/" and file "take1" give "dir/take1.pcm" for type 1 and
        // "dir/take1.wav" otherwise.
        if (mAudioType == 1) {
            return mEvaluatorPath + fileName + ".pcm";
        }
        return mEvaluatorPath + fileName + ".wav";
    }

    @Override
    public void setSpeechListener(SpeechListener speechListener) {
        this.mSpeechListener = speechListener;
    }

    @Override
    public void setAudioType(int audioType) {
        // The field is always stored and drives file extensions. The engine is updated only if it
        // already exists, so a call made before creation changes only the path.
        this.mAudioType = audioType;
        if (mEngine != null) {
            mEngine.setAudioType(audioType == 1 ? AudioTypeEnum.PCM : AudioTypeEnum.WAV);
        }
    }

    @Override
    public void cancel() {
        // The timer stops first so it cannot call stopEvaluator on an engine that is being
        // cancelled.
        stopTime();
        mIsRunning = false;
        if (mEngine != null) {
            mEngine.cancel();
        }
    }

    @Override
    public void delete() {
        // The timer stops before the engine is cancelled or deleted, so no tick or forced stop
        // reaches the engine during teardown.
        stopTime();
        if (mEngine != null) {
            // A running engine is cancelled first, and deletion waits one second on a single-tick
            // CountDownTimer.
            if (isEvaluator()) {
                mEngine.cancel();
                CountDownTimer countDownTimer = new CountDownTimer(1 * 1000, 1 * 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if (mEngine != null) {
                            try {
                                // Nulling mEngine after delete makes isEvaluator return false and
                                // the start overloads return false.
                                mEngine.delete();
                                mEngine = null;
                                LogUtils.e("Speech-delete");
                            } catch (Throwable e) {
                                LogUtils.e(e);
                            }
                        }
                    }
                };
                countDownTimer.start();
            } else {
                try {
                    mEngine.delete();
                    mEngine = null;
                    LogUtils.e("Speech-delete");
                } catch (Throwable e) {
                    LogUtils.e(e);
                }
            }
        } else if (executorService != null && !executorService.isShutdown()) {
            // The engine may still be in creation; delete it on the same worker once it exists.
            executorService.execute(() -> {
                if (mEngine != null) {
                    try {
                        mEngine.delete();
                        mEngine = null;
                        LogUtils.e("Speech-delete");
                    } catch (Throwable e) {
                        LogUtils.e(e);
                    }
                }
            });
        }
        if (executorService != null) {
            // shutdown still runs tasks already submitted, including the queued deletion above,
            // but refuses new ones.
            executorService.shutdown();
        }
    }

    @Override
    public boolean isReady() {
        // Stays false if engine creation failed.
        return isReady;
    }

    @Override
    public int getAudioType() {
        return mAudioType;
    }

    /**
     * 开启录音倒计时，到时结束评测
     *
     * @param maxRecordTime 录音时间
     */
    private void startTime(int maxRecordTime) {
        //先关闭之前的定时器，再开启新定时器
        stopTime();
        // remaining and total are both in milliseconds. Example: 3000 with a 200 ms interval gives
        // about fifteen onProgress calls counting down from 3000, then onFinish calls
        // stopEvaluator.
        countDownTimer = new CountDownTimer(maxRecordTime, timeInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                //处理需要更新进度条以及百分比等问题
                if (mSpeechListener != null) {
                    mHandler.post(() -> {
                        if (mSpeechListener != null) {
                            // The long remaining time is cast to int; the total is the already
                            // clamped maxRecordTime.
                            mSpeechListener.onProgress((int) millisUntilFinished, maxRecordTime);
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                //统一处理结束评测
                stopEvaluator();
            }
        }.start();
    }

    private void stopTime() {
        // Clearing the field makes repeated calls do nothing, for example from onResult after
        // onRecordStop.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 上传错误日志
     */
    private void uploadErrorLog() {
        try {
            // Sends the engine log tagged with appKey and the current user id. Only success (code
            // 0) is passed to the error reporter, and failures in the callback are not reported.
            BaseSingEngine.uploadLog(mContext, appKey, GloableParams.getCurrUserId(), new UploadLogListener() {
                @Override
                public void uploadLogCallback(int i, String s) {
                    //返回值为 0 时，表示调用成功，其他均为错误码
                    if (i == 0) {
                        try {
                            Umeng.getInstance().reportError(BaseApp.getInstance(), "先声教育 日志上传--" + s);
                        } catch (Exception e) {
                            LogUtils.e(Log.getStackTraceString(e));
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }
}
