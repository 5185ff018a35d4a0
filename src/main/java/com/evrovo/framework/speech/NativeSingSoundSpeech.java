/*
 * Wraps a SingEngine running in native mode behind the Speech interface, scoring English words,
 * sentences and paragraphs read against a reference text. The constructor queues engine creation
 * on a single-thread executor, and the engine's onReady callback sets isReady, which
 * startEvaluator checks before it builds a start config from refText. startEvaluator then starts
 * recording along with a CountDownTimer that reports progress and stops the engine when it runs
 * out. Engine callbacks arrive in mResultListener, which adjusts scores for tone words,
 * all-tone-word input and zero accuracy, and posts listener calls to the main thread. coreType,
 * specialWordPositionMap and evaluationIsEmpty are written by startEvaluator and read by the
 * following onResult, and a new start overwrites them.
 */
package com.evrovo.framework.speech;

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
 * 先声教育引擎封装（纯native引擎封装）
 */
public class NativeSingSoundSpeech implements Speech  {

    /**
     * Used twice: to build the engine init JSON in target, and as the key passed to
     * BaseSingEngine.uploadLog in uploadErrorLog.
     */
    private final String appKey = "YOUR_APP_KEY";
    private final String secretKey = "YOUR_SECRET_KEY";

    private final Context mContext;

    /**
     * The progress timer of the current evaluation; startTime replaces it and stopTime cancels it
     * and sets it to null.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set true by onBegin and by a successful startEvaluator. It is cleared by onResult, by error
     * callbacks, by VAD timeouts, by onRecordStop and by cancel. isEvaluator reports it only while
     * mEngine is non-null.
     */
    protected Boolean mIsRunning = false;
    /**
     * Tick period of the progress timer in milliseconds, so onProgress fires about five times per
     * second.
     */
    private final int timeInterval = 200;
    /**
     * Created on the executor thread by target, and set to null again by delete once released.
     */
    private SingEngine mEngine;
    /**
     * 1 selects PCM (".pcm" files); any other value selects WAV.
     */
    private int mAudioType;
    /**
     * Single worker thread. Tasks run in the order they are queued, which delete relies on to
     * release an engine that is still being created.
     */
    private ExecutorService executorService;
    /**
     * 音视频录制路径
     */
    private String mEvaluatorPath;
    /**
     * May be replaced or cleared from another thread, so each posted runnable checks it for null
     * again before calling it.
     */
    private SpeechListener mSpeechListener;

    /**
     * Becomes true only through the engine's onReady callback. If engine creation throws in
     * target, it stays false and startEvaluator keeps refusing to start.
     */
    private boolean isReady = false;
    /**
     * Fixed at construction time. It chooses between a 2000 ms start throttle and the shared
     * double-click guard in startEvaluator.
     */
    private final boolean isPocketModel;
    /**
     * Time of the last start accepted by the throttle. It is only used when isPocketModel is true.
     */
    private long mStartEvaluateTime;

    /**
     * Default tone words, used when GloableParams.getToneWordList() returns null. Entries are
     * lower case because lookups lower-case the word first.
     */
    private final String[] specialWords = {
            "wow",
            "ha",
            "haha",
            "oops",
            "grr","grrr","grrrr",
            "sh","shh",
            "brr",
            "rr",
            "hmm","mmm","mmmh",
            "ah","ahh","aaah","aaahh","aagghh",
            "uh", "huh",
            "ouch","hooray",
            "ah-choo",
            "la","dum-de-dum",
            "oooooh",
            "zzzz","meow","woof","quack","cluck","moo","neigh","whoops","squeak","umm","aah","aha","aww","ahem","eww","eh","er","ooh","hum",
            "uh-huh","aha","whew","noooo",
            "pino"
    };

    /**
     * Engine core type chosen by the last startEvaluator. onResult uses it to pick how the result
     * JSON is parsed.
     */
    private String coreType;
    /**
     * 特殊单词(在答案中的位置)
     */
    private Map<Integer, String> specialWordPositionMap;
    /**
     * 是否全是特殊单词,全是特殊单词则不再参与评分
     */
    private boolean evaluationIsEmpty = false;

    /**
     * Construction returns at once, because the engine is built asynchronously and isReady() stays
     * false until the engine reports ready.
     */
    public NativeSingSoundSpeech(Context context) {
        this.mContext = context;
        this.isPocketModel = GloableParams.getPocketModelType() > 0;
        init();
    }

    /**
     * The executor is created here and kept so that delete can queue its own work behind the
     * engine creation and then shut the executor down.
     */
    private void init() {
        ThreadFactory threadFactory = Executors.defaultThreadFactory();
        executorService = new ScheduledThreadPoolExecutor(1, threadFactory);
        executorService.execute(target);
    }

    /**
     * Bound to the main looper so that every callback posted from engine or timer threads reaches
     * mSpeechListener on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable target = new Runnable() {
        @Override
        public void run() {
            try {
                // Runs on the executor thread, so mEngine is still null for a short time after the
                // constructor returns.
                mEngine = SingEngine.newInstance(mContext);
                mEngine.setListener(mResultListener);
                // Audio errors clear the running flag, go to the error reporter and are forwarded
                // to the listener as onError with the engine's error value.
                mEngine.setAudioErrorCallback( error -> {
                    mIsRunning = false;
                    LogUtils.e("音频初始化错误："+error);
                    try {
                        Umeng.getInstance().reportError(BaseApp.getInstance(), "先声教育 - 音频错误："+error);
                    } catch (Exception e1) {
                        LogUtils.e(Log.getStackTraceString(e1));
                    }
                    if (mSpeechListener != null) {
                        mHandler.post(() -> {
                            if (mSpeechListener != null) {
                                mSpeechListener.onError(error, "音频初始化错误");
                            }
                        });
                    }
                });
                // Configures native offline evaluation from the bundled "resources.zip" archive.
                // The init JSON built from the keys must be set before createEngine.
                mEngine.setServerType(CoreProvideTypeEnum.NATIVE);
                mEngine.setFrontVadTime(5000);
                mEngine.setBackVadTime(2000);
                mEngine.setServerTimeout(5);
                mEngine.setLogLevel(4);
                mEngine.setNativeZip("resources.zip");
                mEngine.setOpenVad(false,null);
                JSONObject initJson = mEngine.buildInitJson(appKey, secretKey);
                mEngine.setNewCfg(initJson);
                mEngine.createEngine();
            } catch (Exception e) {
                // Exceptions are only printed, so a failed creation leaves mEngine unusable or
                // null and isReady false.
                e.printStackTrace();
            }
        }
    };

    /**
     * Engine callbacks may come on non-UI threads. Every call to mSpeechListener in this listener
     * is posted through mHandler.
     */
    private final ResultListener mResultListener = new OnRealTimeResultListener() {
        @Override
        public void onBegin() {
            mIsRunning = true;
            if (mSpeechListener != null) {
                mHandler.post(() -> {
                    if (mSpeechListener != null) {
                        mSpeechListener.onBeginOfSpeech();
                    }
                });
            }
        }

        @Override
        public void onResult(JSONObject json) {
            // A final result ends the evaluation, so the progress timer is stopped before its
            // onFinish can call stopEvaluator again.
            mIsRunning = false;
            stopTime();
            if (mSpeechListener != null) {
                if (json.has("result")) {
                    try {
                        SpeechResult speechResult;
                        // Each coreType branch maps its result JSON onto SpeechResult. Paragraph
                        // results keep per-sentence details in paragraphDetails, and picture
                        // results keep pron. Neither of them fills details.
                        if ("en.pqan.score".equals(coreType)) {
                            SpeechCnResult cnResult = JSON.parseObject(json.getString("result"), SpeechCnResult.class);
                            speechResult = new SpeechResult();
                            speechResult.setOverall(cnResult.getOverall());
                        } else if ("en.pred.score".equals(coreType)) { // 多句/段落评测
                            NewSpeechResult result = JSON.parseObject(json.getString("result"), NewSpeechResult.class);
                            speechResult = new SpeechResult();
                            speechResult.setAccuracy(result.getAccuracy());
                            // 设置流利度
                            SpeechFluency fluency = new SpeechFluency();
                            fluency.setOverall(result.getFluency());
                            speechResult.setFluency(fluency);

                            speechResult.setOverall(result.getOverall());
                            speechResult.setIntegrity(result.getIntegrity());
                            speechResult.setParagraphDetails(result.getDetails());
                        } else if ("en.pict.score".equals(coreType)) { // 看图说话评测
                            NewSpeechResult2 result = JSON.parseObject(json.getString("result"), NewSpeechResult2.class);
                            speechResult = new SpeechResult();
                            speechResult.setAccuracy(result.getAccuracy());
                            // 设置流利度
                            SpeechFluency fluency = new SpeechFluency();
                            fluency.setOverall(result.getFluency());
                            speechResult.setFluency(fluency);

                            speechResult.setOverall(result.getOverall());
                            speechResult.setIntegrity(result.getIntegrity());
                            speechResult.setPron(result.getPron());
                        } else { // 普通单词/句子评测
                            // The plain branch parses straight into SpeechResult and ensures
                            // details is a non-null list, so the special-word insertion below can
                            // index into it.
                            speechResult = JSON.parseObject(json.getString("result"), SpeechResult.class);
                            if (speechResult == null) {
                                speechResult = new SpeechResult();
                            }
                            List<SpeechDetails> speechDetailsList = speechResult.getDetails();
                            if (speechDetailsList == null) {
                                speechDetailsList = new ArrayList<>();
                                speechResult.setDetails(speechDetailsList);
                            }
                            // 单词的完整度和流利度固定为100
                            if("en.word_kid.score".equals(coreType) || "en.word.score".equals(coreType)){
                                speechResult.setIntegrity(100);
                                // 设置流利度
                                SpeechFluency fluency = new SpeechFluency();
                                fluency.setOverall(100);
                                speechResult.setFluency(fluency);
                            }
                            // 处理特殊单词
                            if (specialWordPositionMap != null && !specialWordPositionMap.isEmpty()) {
                                Set<Integer> keySet = specialWordPositionMap.keySet();
                                for (Integer key : keySet) {
                                    String value = specialWordPositionMap.get(key);

                                    SpeechDetails specialSpeechDetails = new SpeechDetails();
                                    specialSpeechDetails.setScore(100);
                                    specialSpeechDetails.setContent(value);
                                    // Skips a position that lies past the end when the engine
                                    // returned fewer details than expected, because List.add would
                                    // throw for an index greater than size.
                                    if (key <= speechDetailsList.size()) {
                                        speechDetailsList.add(key, specialSpeechDetails);
                                    }
                                }
                            } else {
                                // Applies when no words were removed, such as a single-word start:
                                // any detail whose lower-cased content is a tone word gets 100,
                                // and so does the overall score. Example: refText "Wow" scored as
                                // en.word.score ends with overall 100.
                                List<String> toneWordList = GloableParams.getToneWordList();
                                if (toneWordList == null) {
                                    toneWordList = Arrays.asList(specialWords);
                                }
                                if (!TextTools.isEmpty(toneWordList) && !TextTools.isEmpty(speechDetailsList)) {
                                    for (SpeechDetails speechDetail : speechDetailsList) {
                                        if (speechDetail == null || TextUtils.isEmpty(speechDetail.getContent())){
                                            continue;
                                        }

                                        String lowerCase = TextTools.toLowerCase(speechDetail.getContent());
                                        if (toneWordList.contains(lowerCase)) {
                                            speechResult.setOverall(100);
                                            speechDetail.setScore(100);
                                        }
                                    }
                                }
                            }
                        }

                        // Set when every word of refText was a tone word. All overall, integrity,
                        // accuracy, fluency and detail scores are forced to 100. The flag is
                        // cleared here so it affects only this one result.
                        if (evaluationIsEmpty) {
                            evaluationIsEmpty = false;
                            speechResult.setOverall(100);
                            speechResult.setIntegrity(100);
                            speechResult.setAccuracy(100);
                            //流利度
                            SpeechFluency fluency = new SpeechFluency();
                            fluency.setOverall(100);
                            speechResult.setFluency(fluency);

                            List<SpeechDetails> detailsList = speechResult.getDetails();
                            if (!TextTools.isEmpty(detailsList)) {
                                for (SpeechDetails speechDetails : detailsList) {
                                    if (speechDetails == null) {
                                        continue;
                                    }

                                    speechDetails.setScore(100);
                                    speechDetails.setFluency(100);
                                }
                            }

                            List<NewSpeechDetails> paragraphDetails = speechResult.getParagraphDetails();
                            if (!TextTools.isEmpty(paragraphDetails)) {
                                for (NewSpeechDetails newSpeechDetails : paragraphDetails) {
                                    if (newSpeechDetails == null) {
                                        continue;
                                    }

                                    newSpeechDetails.setScore(100);
                                }
                            }
                        }

                        // The audio URL is copied only when the engine included it in the result
                        // JSON.
                        if (json.has("audioUrl")) {
                            String audioUrl = json.optString("audioUrl");
                            speechResult.setAudioUrl(audioUrl);
                        }
                        // accuracy为0时，根据各单词得分自行计算
                        float accuracy = 0;
                        // Fallback when the engine gave accuracy 0: the mean of detail scores,
                        // counting inserted tone words. Example: scores 80, 100 and 60 give 240 /
                        // 3 = 80. Paragraph and picture results have no details, so they keep
                        // their own accuracy.
                        if (speechResult.getAccuracy() == 0 && speechResult.getDetails() != null && !speechResult.getDetails().isEmpty()) {
                            for (int i = 0; i < speechResult.getDetails().size(); i++) {
                                SpeechDetails speechDetails = speechResult.getDetails().get(i);
                                accuracy += speechDetails.getScore();
                            }
                            speechResult.setAccuracy(accuracy / speechResult.getDetails().size());
                        }
                        if (mSpeechListener != null) {
                            SpeechResult finalResult = speechResult;
                            // finalResult is a separate final copy of the variable, because the
                            // lambda can't capture speechResult after the assignments in the
                            // branches above.
                            mHandler.post(() -> {
                                if (mSpeechListener != null) {
                                    // Reports progress 100 of 100 first, so a progress display
                                    // reaches completion before the result arrives.
                                    mSpeechListener.onProgress(100, 100);
                                    mSpeechListener.onResult(finalResult);
                                }
                            });
                        }
                        LogUtils.e(json.toString());
                    } catch (Throwable t){
                        LogUtils.e(t);
                        // Parse failures are reported with the active coreType, and the listener
                        // gets onError with code 0.
                        CrashHandler.handleException(BaseApp.getInstance(), "throwable", t, "NativeSingSoundSpeech.onResult.Throwable::->" + coreType);
                        mHandler.post(() -> {
                            if (mSpeechListener != null) {
                                mSpeechListener.onError(0,"解析评测结果异常，请尝试退出后重试");
                            }
                        });
                    }
                } else if (json.has("errId") && json.has("error")) {
                    try {
                        int errId = json.getInt("errId");
                        String error = json.getString("error");
                        try {
                            Umeng.getInstance().reportError(BaseApp.getInstance(), "先声教育 -" + errId + error + "(" + json + ")");
                        } catch (Throwable t) {
                            LogUtils.e(t);
                        }
                        mHandler.post(() -> {
                            if (mSpeechListener != null) {
                                mSpeechListener.onError(errId,"评测请求失败，请尝试退出后重试");
                            }
                        });
                    } catch (Throwable t) {
                        LogUtils.e(t);
                    }
                } else {
                    try {
                        Umeng.getInstance().reportError(BaseApp.getInstance(), "先声教育 - (" + json + ")");
                    } catch (Throwable t) {
                        LogUtils.e(t);
                    }
                    mHandler.post(() -> {
                        if (mSpeechListener != null) {
                            mSpeechListener.onError(0, "未知异常，请尝试退出后重试");
                        }
                    });
                }
            }
        }

        @Override
        public void onEnd(ResultBody resultBody) {
            // Only a non-zero code is treated as an error. A zero code leaves all state alone, and
            // the outcome arrives through onResult.
            int errCode = resultBody.getCode();
            String errorInfo = resultBody.getMessage();
            if (errCode != 0) {
                mIsRunning = false;
                try {
                    Umeng.getInstance().reportError(BaseApp.getInstance(), "先声教育："+errCode +"-" + errorInfo);
                } catch (Exception e) {
                    LogUtils.e(Log.getStackTraceString(e));
                }
                if (mSpeechListener != null) {
                    mHandler.post(() -> {
                        String errMsg = errorInfo;
                        // Two known engine messages are replaced with user-facing text. "no record
                        // authority" also opens the record-audio permission request on the
                        // activity at the top of ActivityCollector.
                        if (TextUtils.equals(errMsg, "the conection is timeout")) {
                            errMsg = "请连接网络";
                        } else if (TextUtils.equals(errMsg, "no record authority")) {
                            Utils.openApplyPermission(ActivityCollector.INSTANCE.peek(), "android.permission.RECORD_AUDIO");
                            errMsg = "没有录音权限";
                        }
                        if (mSpeechListener != null) {
                            mSpeechListener.onError(errCode, errMsg);
                        }
                    });
                }
                // After each engine error, the engine's log upload is started through
                // uploadErrorLog.
                uploadErrorLog();
            }
        }

        @Override
        public void onUpdateVolume(int volume) {
            if (mSpeechListener != null) {
                mHandler.post(() -> {
                    if (mSpeechListener != null) {
                        mSpeechListener.onVolumeChanged(volume);
                    }
                });
            }
        }

        @Override
        public void onRealTimeEval(JSONObject json) {
        }

        @Override
        public void onRecordingBuffer(byte[] bytes, int size) {
        }

        @Override
        public void onFrontVadTimeOut() {
            // VAD timeouts only clear the running flag. The progress timer keeps running until a
            // result or onRecordStop stops it.
            mIsRunning = false;
        }

        @Override
        public void onBackVadTimeOut() {
            mIsRunning = false;
        }

        @Override
        public void onRecordLengthOut() {
            // When the engine reports that the recording is too long, it is stopped the same way
            // the timer's onFinish does it. The final result still comes through onResult.
            stopEvaluator();
        }

        @Override
        public void onPlayCompeleted() {
        }

        @Override
        public void onReady() {
            // Posting onUpdate(0) lets the caller know that startEvaluator can now be used.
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
            // The progress timer is stopped together with the recording, so onProgress calls end
            // here even before onResult arrives.
            mIsRunning = false;
            stopTime();
            LogUtils.e("threadId: " + Thread.currentThread().getId() + "  onRecordStop");
        }
    };

    @Override
    public boolean isReady() {
        return isReady;
    }

    @Override
    public boolean startEvaluator(int type, String filePath, JSONArray methodParams, JSONArray methodJsonParams, int techTime) {
        return false;
    }

    /**
     * 启动评测
     * @param type     评测类别
     * @param filePath 音频录制路径
     * @param refText 评测内容
     * @param techTime 超时时间
     */
    @Override
    public boolean startEvaluator(int type, String filePath, String refText, int techTime) {
        // Pocket-model devices throttle starts to one per 2000 ms window measured from the last
        // accepted start. Rejected calls don't move the window, and the time is recorded before
        // the readiness check.
        if (isPocketModel) {
            if (!TimeUtils.isTimeOut(mStartEvaluateTime, 2000)) {
                return false;
            }

            mStartEvaluateTime = TimeUtils.currentTimeMillis();
        } else {
            // Devices that are not pocket models use the shared fast double-click guard instead.
            if (BtnClickUtils.isFastDoubleClick()) {
                return false;
            }
        }

        // Cleared on every attempt so that a flag left by an earlier all-tone-word start can't
        // force scores for this one.
        evaluationIsEmpty = false;
        // While the engine is not ready, the message goes directly to the listener on the calling
        // thread, or to a toast if no listener is set.
        if (!isReady()) {
            if (mSpeechListener != null) {
                mSpeechListener.onError(0, "评测引擎正在初始化，请稍后...");
            } else {
                Utils.showToast("评测引擎正在初始化，请稍后...");
            }
            return false;
        }
        try {
            if (mEngine != null) {
                // A non-positive techTime becomes 3000 ms. That value is used both as the engine
                // server timeout and as the progress timer length.
                if (techTime <= 0) {
                    techTime = 3000;
                }
                setEvaluatorCategory(type);
                mEngine.setServerTimeout(techTime);
                // The file name gets the base path and an extension chosen by mAudioType, as done
                // in getEvaluatorPath.
                String path = getEvaluatorPath(filePath);
                mEngine.setWavPath(path);
                JSONObject params = new JSONObject();
                // Replaced on every start. A single word leaves the map empty, so onResult uses
                // the per-detail tone-word check instead.
                specialWordPositionMap = new LinkedHashMap<>();
                // 含空格按句子/段落评测，否则按单词评测
                if (refText.contains(" ")){
                    // Time limits above 40000 ms select paragraph scoring. Example: techTime 60000
                    // gives "en.pred.score", and 10000 gives "en.sent.score".
                    String coreType = techTime > 40000 ? "en.pred.score" : "en.sent.score";
                    params.put("coreType", coreType);
                    // Splits on single spaces. Consecutive spaces give empty tokens, which take up
                    // no position, so the positions stay in step with those used in onResult.
                    String[] words = refText.split(" ");
                    int position = 0;
                    List<String> toneWordList = GloableParams.getToneWordList();
                    if (toneWordList == null) {
                        toneWordList = Arrays.asList(specialWords);
                    }
                    StringBuilder refTextBuild = new StringBuilder();
                    for (int i = 0; i < words.length; i++) {
                        String s = words[i];
                        if (!TextUtils.isEmpty(s)) {
                            // Punctuation is stripped before the tone-word lookup and before the
                            // word is added to refText. The map still stores the original token,
                            // such as "Wow,".
                            s = s.replace(",", "")
                                    .replace(".", "")
                                    .replace("!", "")
                                    .replace("?", "")
                                    .replace(";", "")
                                    .replace("...", "");
                        }
                        if (!TextTools.isEmpty(toneWordList) && toneWordList.contains(TextTools.toLowerCase(s))) {
                            specialWordPositionMap.put(position++, words[i]);
                        } else {
                            // Only non-empty words are added, each followed by one space, so the
                            // rebuilt refText ends with a space.
                            if (!TextUtils.isEmpty(s)) {
                                refTextBuild.append(s);
                                refTextBuild.append(" ");
                                position++;
                            }
                        }
                    }

                    // If every word was a tone word, refText stays as it was passed in, the map is
                    // emptied and evaluationIsEmpty makes onResult score everything 100.
                    if (!TextUtils.isEmpty(refTextBuild.toString())) {
                        refText = refTextBuild.toString();
                    } else {
                        evaluationIsEmpty = true;
                        specialWordPositionMap.clear();
                    }
                } else {
                    params.put("coreType", "en.word.score");
                }
                // Saved in the field so that onResult, which runs later on an engine callback, can
                // parse the result in the matching way.
                this.coreType = params.getString("coreType");
                params.put("refText", refText);
                params.put("rank", 100);
                params.put("outputPhones",1);
                params.put("phdet",1);
                params.put("precision",1);
                params.put("request_id", GloableParams.getRequestId());
                // The start config is tied to the current user id and request id from
                // GloableParams, and it must be set before start().
                JSONObject startJson = mEngine.buildStartJson(GloableParams.getCurrUserId(), params);
                mEngine.setStartCfg(startJson);
                if (mEngine != null) {
                    mEngine.start();
                    // The progress timer starts right after the engine starts, with the same
                    // length as the engine timeout.
                    startTime(techTime);
                }
                mIsRunning = true;
                return true;
            }
        } catch (Throwable t) {
            LogUtils.e(t);
        }
        return false;
    }

    @Override
    public boolean startEvaluator(String filePath, String methodName, String methodParams, int techTime) {
        return false;
    }

    @Override
    public boolean startEvaluator(String filePath, String methodName, String methodParams, int techTime, double value) {
        return false;
    }

    @Override
    public boolean startEvaluator(String path, String methodName, JSONArray methodParams, JSONArray methodJsonParams, int techTime) {
        return false;
    }

    /**
     * @param path            pcm音频录制路径
     */
    @Override
    public boolean startWithPCM(String path) {
        // Starts an evaluation of an existing PCM file without the throttle, the readiness check
        // or a new config. It reuses the coreType and specialWordPositionMap left by the last
        // startEvaluator.
        evaluationIsEmpty = false;
        if (mEngine != null) {
            mEngine.startWithPCM(path);
            return true;
        }
        return false;
    }

    @Override
    public void stopEvaluator() {
        // Stopping ends recording. The score then arrives asynchronously through
        // mResultListener.onResult.
        if (mEngine != null) {
            mEngine.stop();
        }
    }

    @Override
    public boolean isEvaluator() {
        // Returns false while the engine doesn't exist, even if mIsRunning is still true.
        if (mEngine != null) {
            return  mIsRunning;
        }
        return false;
    }

    @Override
    public void setEvaluatorLanguage(int type) {
        if (mEngine != null) {
            // The type argument is not read here; the engine's offline source is set to English.
            mEngine.setOffLineSource(OffLineSourceEnum.SOURCE_EN);
        }
    }

    @Override
    public void setEvaluatorPath(String path) {
        this.mEvaluatorPath = path;
    }

    /**
     *  获取录制评测路径
     *  @param fileName 录制文件名字
     */
    @Override
    public String getEvaluatorPath(String fileName) {
        // Joins the base path, file name and extension with no separator. Example: "/rec/" + "a1"
        // with type 1 gives "/rec/a1.pcm", and any other type gives "/rec/a1.wav".
        if (mAudioType == 1) {
            return mEvaluatorPath + fileName + ".pcm";
        } else {
            return mEvaluatorPath + fileName + ".wav";
        }
    }

    @Override
    public void setEvaluatorCategory(int category) {
    }

    @Override
    public void setSpeechListener(SpeechCnListener speechCnListener) {
    }

    @Override
    public void setSpeechListener(SpeechListener speechListener) {
        this.mSpeechListener = speechListener;
    }

    @Override
    public void setAudioType(int type) {
        // The field is always updated, so file extensions follow it. The engine's format is
        // changed only if the engine already exists.
        mAudioType = type;
        if (mEngine != null) {
            mEngine.setAudioType(type == 1 ? AudioTypeEnum.PCM : AudioTypeEnum.WAV);
        }
    }

    /**
     * 获取录制音频类型：1为pcm，其他为wav
     */
    @Override
    public int getAudioType() {
        return mAudioType;
    }

    @Override
    public void cancel() {
        // Cancels the timer and the running flag before the engine, so no further progress or
        // timer-driven stop follows.
        stopTime();
        mIsRunning = false;
        if (mEngine != null) {
            mEngine.cancel();
        }
    }

    @Override
    public void delete() {
        stopTime();
        if (mEngine != null) {
            // A running engine is cancelled first and released one second later through a one-shot
            // CountDownTimer. An idle engine is released at once.
            if(isEvaluator()){
                mEngine.cancel();
                // 取消后延迟1秒再释放引擎
                CountDownTimer countDownTimer = new CountDownTimer(1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {

                        if (mEngine != null) {
                            mEngine.delete();
                            mEngine = null;
                            LogUtils.e("Speech-delete");
                        }
                    }
                };
                countDownTimer.start();
            }
            else {
                mEngine.delete();
                mEngine = null;
                LogUtils.e("Speech-delete");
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
        // shutdown still runs tasks that are already queued, such as the delayed delete above, but
        // rejects any new ones.
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    /**
     * Any earlier timer is cancelled first, so only one timer can report progress or stop the
     * engine at a time.
     */
    private void startTime(int recordTime) {
        stopTime();
        // Example: recordTime 3000 with a 200 ms interval gives about 15 onProgress calls with the
        // remaining milliseconds, and then onFinish.
        countDownTimer = new CountDownTimer(recordTime, timeInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mSpeechListener != null) {
                    mHandler.post(() -> {
                        if (mSpeechListener != null) {
                            mSpeechListener.onProgress((int) millisUntilFinished, recordTime);
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                // When the time limit runs out, the engine is stopped, which leads to the final
                // onResult.
                stopEvaluator();
            }
        }.start();
    }

    private void stopTime() {
        // Setting the field to null lets startTime and later calls tell that no timer is active.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void uploadErrorLog() {
        try {
            // Uploads the engine log for the current user. Only a successful upload (errCode 0) is
            // reported, together with the returned message. Exceptions thrown while starting the
            // upload are ignored.
            BaseSingEngine.uploadLog(mContext, appKey, GloableParams.getCurrUserId(), (errCode, message) -> {
                if (errCode == 0) {
                    try {
                        Umeng.getInstance().reportError(BaseApp.getInstance(), "先声教育 日志上传--" + message);
                    } catch (Exception e1) {
                        LogUtils.e(Log.getStackTraceString(e1));
                    }
                }
            });
        } catch (Exception e) {
        }
    }

}
