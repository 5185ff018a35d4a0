package com.evrovo.framework.speech.iflytek;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.network.HttpNoVerifyUtil;
import com.evrovo.framework.network.HttpViewCallback;
import com.evrovo.framework.speech.EvalEngineMgr;
import com.evrovo.framework.speech.model.SpeechCnDetails;
import com.evrovo.framework.speech.model.SpeechCnListener;
import com.evrovo.framework.speech.model.SpeechCnResult;
import com.evrovo.framework.speech.model.SpeechDetails;
import com.evrovo.framework.speech.model.SpeechFluency;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechPhone;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.utils.LogUtils;
import com.evrovo.framework.utils.TextTools;
import com.evrovo.framework.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubs.iflytek.IseEngine;

/**
 * Evaluator on the iFlytek engine, for the modules EvalEngineMgr routes to it. The engine needs a
 * token from the server (queryIflytekToken); it is fetched at init and again when a start finds
 * none or an expired one. English results get their words' phonemes from queryIflytekPhonemeInfo
 * before they are delivered. Listener calls are posted to the main looper, except start errors,
 * which like the other engines reach the listener on the caller's thread.
 */
public class IflytekEngineMgr {

    private static final String MSG_NOT_READY = "评测引擎正在初始化，请稍后...";
    private static final String MSG_EMPTY_TEXT = "评测文本为空，无法评测";
    /**
     * Envelope code of a successful server answer.
     */
    private static final int CODE_OK = 200;
    /**
     * Floor of the recording time in ms, as in the other engines.
     */
    private static final int MIN_RECORD_TIME = 3000;
    private static final int PROGRESS_INTERVAL = 200;

    private static volatile IflytekEngineMgr sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final IseEngine mEngine = new IseEngine(new EngineCallback());
    private String mEvaluatorPath;
    private volatile SpeechListener mSpeechListener;
    private volatile SpeechCnListener mSpeechCnListener;
    /**
     * 0 English, anything else Chinese, as in the other engines.
     */
    private int mLanguage;
    private volatile String mToken;
    /**
     * currentTimeMillis after which mToken is no longer valid.
     */
    private volatile long mTokenExpireAt;
    private volatile boolean mTokenLoading;
    private volatile boolean mIsRunning;
    /**
     * Language of the evaluation under way or last run.
     */
    private volatile boolean mIsChinese;
    private String mWavPath;
    private int mMaxRecordTime;
    private long mStartTime;

    public static IflytekEngineMgr getInstance() {
        if (sInstance == null) {
            synchronized (IflytekEngineMgr.class) {
                if (sInstance == null) {
                    sInstance = new IflytekEngineMgr();
                }
            }
        }
        return sInstance;
    }

    private IflytekEngineMgr() {
    }

    /**
     * Fetches the token; the server is reached through HttpNoVerifyUtil, not the context.
     */
    public void init(Context context) {
        refreshToken();
    }

    public void setEvaluatorPath(String path) {
        mEvaluatorPath = path;
    }

    public void setSpeechListener(SpeechListener listener) {
        mSpeechListener = listener;
    }

    public void setSpeechListener(SpeechCnListener listener) {
        mSpeechCnListener = listener;
    }

    public void setEvaluatorLanguage(int language) {
        mLanguage = language;
    }

    /**
     * @param index         question type; the text alone decides how it is scored
     * @param fileName      name of the recording, see getEvaluatorPath
     * @param text          reference text
     * @param maxRecordTime longest recording in ms
     */
    public boolean startEvaluator(int index, String fileName, String text, int maxRecordTime) {
        return start(null, fileName, text, maxRecordTime);
    }

    /**
     * @param coreType   "cn.*" evaluates Chinese, "en.*" English; anything else (such as a degree)
     *                   leaves it to setEvaluatorLanguage
     * @param gradeScore not used, as in the other engines
     */
    public boolean startEvaluator(String coreType, String fileName, String text, int maxRecordTime, double gradeScore) {
        return start(coreType, fileName, text, maxRecordTime);
    }

    /**
     * @param coreType "cn.*" evaluates Chinese, "en.*" English; anything else leaves it to
     *                 setEvaluatorLanguage
     */
    public boolean startEvaluator(String coreType, String fileName, String text, int maxRecordTime) {
        return start(coreType, fileName, text, maxRecordTime);
    }

    /**
     * Ends the recording; the result follows. Does nothing when no evaluation runs, since
     * EvalEngineMgr stops this engine whichever engine is in use.
     */
    public void stopEvaluator() {
        if (!mIsRunning) {
            return;
        }
        mHandler.removeCallbacks(mProgressTask);
        mEngine.stop();
    }

    /**
     * Drops the recording under way without a result; does nothing when no evaluation runs.
     */
    public void cancel() {
        if (!mIsRunning) {
            return;
        }
        mIsRunning = false;
        mHandler.removeCallbacks(mProgressTask);
        mEngine.cancel();
    }

    public boolean isEvaluator() {
        return mIsRunning;
    }

    /**
     * Plain concatenation, so the evaluator path must end with a separator.
     */
    public String getEvaluatorPath(String fileName) {
        return mEvaluatorPath + fileName + ".wav";
    }

    /**
     * True while a token is held and has not expired.
     */
    public boolean isReady() {
        return mToken != null && System.currentTimeMillis() < mTokenExpireAt;
    }

    /**
     * A second start while one runs is refused silently. An empty text, or no valid token (which
     * is then fetched again), is reported to the listener and refused.
     */
    private boolean start(String coreType, String fileName, String text, int maxRecordTime) {
        if (mIsRunning) {
            return false;
        }
        boolean chinese = isChinese(coreType);
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            reportStartError(chinese, MSG_EMPTY_TEXT);
            return false;
        }
        if (!isReady()) {
            refreshToken();
            reportStartError(chinese, MSG_NOT_READY);
            return false;
        }
        mIsChinese = chinese;
        mWavPath = getEvaluatorPath(fileName);
        mIsRunning = true;
        if (!mEngine.start(mToken, chinese ? IseEngine.LANGUAGE_CN : IseEngine.LANGUAGE_EN, text, mWavPath)) {
            mIsRunning = false;
            return false;
        }
        mMaxRecordTime = Math.max(maxRecordTime, MIN_RECORD_TIME);
        mStartTime = SystemClock.uptimeMillis();
        mHandler.post(mProgressTask);
        return true;
    }

    /**
     * A "cn." or "en." core type decides; otherwise the language set with setEvaluatorLanguage.
     */
    private boolean isChinese(String coreType) {
        if (coreType != null && coreType.startsWith("cn.")) {
            return true;
        }
        if (coreType != null && coreType.startsWith("en.")) {
            return false;
        }
        return mLanguage != 0;
    }

    private void reportStartError(boolean chinese, String message) {
        if (chinese && mSpeechCnListener != null) {
            mSpeechCnListener.onError(0, message);
        } else if (!chinese && mSpeechListener != null) {
            mSpeechListener.onError(0, message);
        } else {
            Utils.showToast(message);
        }
    }

    /**
     * Reports the remaining and total ms every 200 ms and stops the evaluation when time is up.
     */
    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            int remaining = (int) (mMaxRecordTime - (SystemClock.uptimeMillis() - mStartTime));
            if (remaining <= 0) {
                stopEvaluator();
                return;
            }
            if (mIsChinese && mSpeechCnListener != null) {
                mSpeechCnListener.onProgress(remaining, mMaxRecordTime);
            } else if (!mIsChinese && mSpeechListener != null) {
                mSpeechListener.onProgress(remaining, mMaxRecordTime);
            }
            mHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    /**
     * At most one request at a time. On success the listeners hear onUpdate(0), as when the other
     * engines become ready.
     */
    private void refreshToken() {
        if (mTokenLoading) {
            return;
        }
        mTokenLoading = true;
        try {
            HttpNoVerifyUtil.createApi().queryIflytekToken().enqueue(new Callback<JSONObject>() {
                @Override
                public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                    mTokenLoading = false;
                    Object data = readData(response);
                    if (!(data instanceof JSONObject) || TextUtils.isEmpty(((JSONObject) data).optString("token"))) {
                        LogUtils.e("iflytek token: no token in " + response.body());
                        return;
                    }
                    long expiresIn = ((JSONObject) data).optLong("expiresIn");
                    mTokenExpireAt = expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000 : Long.MAX_VALUE;
                    mToken = ((JSONObject) data).optString("token");
                    if (mSpeechListener != null) {
                        mSpeechListener.onUpdate(0);
                    }
                    if (mSpeechCnListener != null) {
                        mSpeechCnListener.onUpdate(0);
                    }
                }

                @Override
                public void onFailure(Call<JSONObject> call, Throwable t) {
                    mTokenLoading = false;
                    LogUtils.e(t);
                }
            });
        } catch (Throwable e) {
            mTokenLoading = false;
            LogUtils.e(e);
        }
    }

    /**
     * The "data" of a {"code", "msg", "data"} answer with code 200, else null.
     */
    private static Object readData(Response<JSONObject> response) {
        JSONObject body = response.body();
        if (!response.isSuccessful() || body == null || body.optInt("code") != CODE_OK) {
            return null;
        }
        return body.opt("data");
    }

    /**
     * Engine calls arrive on the thread that started or stopped it.
     */
    private class EngineCallback implements IseEngine.Callback {

        @Override
        public void onBegin() {
            boolean chinese = mIsChinese;
            mHandler.post(() -> {
                if (chinese && mSpeechCnListener != null) {
                    mSpeechCnListener.onBeginOfSpeech();
                } else if (!chinese && mSpeechListener != null) {
                    mSpeechListener.onBeginOfSpeech();
                }
            });
        }

        @Override
        public void onResult(IseEngine.Result result) {
            endRecording();
            if (mIsChinese) {
                deliver(toCnResult(result));
            } else {
                lookUpPhonemes(toResult(result));
            }
        }

        @Override
        public void onError(int code, String message) {
            mIsRunning = false;
            mHandler.removeCallbacks(mProgressTask);
            boolean chinese = mIsChinese;
            mHandler.post(() -> {
                if (chinese && mSpeechCnListener != null) {
                    mSpeechCnListener.onError(code, message);
                } else if (!chinese && mSpeechListener != null) {
                    mSpeechListener.onError(code, message);
                }
            });
        }
    }

    /**
     * The listener hears onEndOfSpeech before the result.
     */
    private void endRecording() {
        mIsRunning = false;
        mHandler.removeCallbacks(mProgressTask);
        boolean chinese = mIsChinese;
        mHandler.post(() -> {
            if (chinese && mSpeechCnListener != null) {
                mSpeechCnListener.onEndOfSpeech();
            } else if (!chinese && mSpeechListener != null) {
                mSpeechListener.onEndOfSpeech();
            }
        });
    }

    /**
     * Interjections (the server's tone words, else EvalEngineMgr.SPECIAL_WORD_ARRAY) score 100, as
     * in the other engines; when one does, overall and accuracy become the mean of the words.
     */
    private SpeechResult toResult(IseEngine.Result engineResult) {
        List<String> toneWords = GloableParams.getToneWordList();
        if (toneWords == null) {
            toneWords = Arrays.asList(EvalEngineMgr.SPECIAL_WORD_ARRAY);
        }
        List<SpeechDetails> details = new ArrayList<>();
        boolean hasToneWord = false;
        float scoreSum = 0;
        for (IseEngine.Word word : engineResult.getWords()) {
            SpeechDetails detail = new SpeechDetails();
            detail.setContent(word.getContent());
            detail.setScore(Math.round(word.getScore()));
            detail.setFluency(word.getFluency());
            if (toneWords.contains(TextTools.toLowerCase(word.getContent()))) {
                detail.setScore(100);
                hasToneWord = true;
            }
            scoreSum += detail.getScore();
            details.add(detail);
        }
        SpeechResult result = new SpeechResult();
        float overall = hasToneWord ? scoreSum / details.size() : engineResult.getTotalScore();
        result.setOverall(overall);
        result.setAccuracy(overall);
        result.setIntegrity(engineResult.getIntegrity());
        SpeechFluency fluency = new SpeechFluency();
        fluency.setOverall(engineResult.getFluency());
        result.setFluency(fluency);
        result.setDetails(details);
        result.setRequestId(GloableParams.getRequestId());
        result.setAudioUrl(mWavPath);
        return result;
    }

    private SpeechCnResult toCnResult(IseEngine.Result engineResult) {
        List<SpeechCnDetails> details = new ArrayList<>();
        for (IseEngine.Word word : engineResult.getWords()) {
            SpeechCnDetails detail = new SpeechCnDetails();
            detail.setContent(word.getContent());
            detail.setScore(word.getScore());
            details.add(detail);
        }
        SpeechCnResult result = new SpeechCnResult();
        result.setOverall(engineResult.getTotalScore());
        result.setAccuracy(engineResult.getTotalScore());
        result.setDetails(details);
        result.setAudioUrl(mWavPath);
        return result;
    }

    /**
     * Asks for the phonemes of all words in one request and delivers the result either way; a
     * failed lookup leaves the phonemes out.
     */
    private void lookUpPhonemes(SpeechResult result) {
        List<SpeechDetails> details = result.getDetails();
        if (details.isEmpty()) {
            deliver(result);
            return;
        }
        try {
            JsonArray words = new JsonArray();
            for (SpeechDetails detail : details) {
                words.add(detail.getContent());
            }
            JsonObject params = new JsonObject();
            params.add("words", words);
            HttpNoVerifyUtil.createApi().queryIflytekPhonemeInfo(HttpViewCallback.toBody(params)).enqueue(new Callback<JSONObject>() {
                @Override
                public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                    Object data = readData(response);
                    if (data instanceof JSONArray) {
                        fillPhonemes(details, (JSONArray) data);
                    }
                    deliver(result);
                }

                @Override
                public void onFailure(Call<JSONObject> call, Throwable t) {
                    LogUtils.e(t);
                    deliver(result);
                }
            });
        } catch (Throwable e) {
            LogUtils.e(e);
            deliver(result);
        }
    }

    /**
     * Each entry is {"word", "phoneme", "ph2alpha"} with phonemes separated by spaces. A phoneme
     * takes the score of its word, since the engine scores whole words.
     */
    private static void fillPhonemes(List<SpeechDetails> details, JSONArray data) {
        Map<String, JSONObject> byWord = new HashMap<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject entry = data.optJSONObject(i);
            if (entry != null) {
                byWord.put(TextTools.toLowerCase(entry.optString("word")), entry);
            }
        }
        for (SpeechDetails detail : details) {
            JSONObject entry = byWord.get(TextTools.toLowerCase(detail.getContent()));
            if (entry == null || TextUtils.isEmpty(entry.optString("phoneme").trim())) {
                continue;
            }
            String[] phonemes = entry.optString("phoneme").trim().split("\\s+");
            String[] alphas = entry.optString("ph2alpha").trim().split("\\s+");
            List<SpeechPhone> phones = new ArrayList<>();
            for (int i = 0; i < phonemes.length; i++) {
                SpeechPhone phone = new SpeechPhone();
                phone.setContent(phonemes[i]);
                phone.setPh2alpha(i < alphas.length ? alphas[i] : phonemes[i]);
                phone.setScore(detail.getScore());
                phones.add(phone);
            }
            detail.setPhone(phones);
        }
    }

    private void deliver(SpeechResult result) {
        mHandler.post(() -> {
            if (mSpeechListener != null) {
                mSpeechListener.onProgress(100, 100);
                mSpeechListener.onResult(result);
            }
        });
    }

    private void deliver(SpeechCnResult result) {
        mHandler.post(() -> {
            if (mSpeechCnListener != null) {
                mSpeechCnListener.onProgress(100, 100);
                mSpeechCnListener.onResult(result);
            }
        });
    }
}
