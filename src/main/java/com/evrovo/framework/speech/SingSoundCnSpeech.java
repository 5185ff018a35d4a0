/*
 * Wraps the Chinese speech evaluation engine (SingEngine) behind the Speech interface. The
 * constructor starts a background task that builds and configures the engine, and the engine's
 * onReady callback sets isReady so that startEvaluator may begin. startEvaluator writes the start
 * config and plays a cue sound, then 500 ms later starts recording and a CountDownTimer that
 * reports progress and stops the session when it runs out. Callbacks in mResultListener update
 * mIsRunning and the timer, and forward results, volume and errors to the SpeechCnListener through
 * mHandler on the main thread. cancel, stopEvaluator and delete end or tear down a session, and
 * delete also shuts down the setup executor.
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
import com.evrovo.framework.crash.Umeng;
import com.evrovo.framework.media.audio.SoundPoolUtils;
import com.evrovo.framework.speech.model.SpeechCnDetails;
import com.evrovo.framework.speech.model.SpeechCnListener;
import com.evrovo.framework.speech.model.SpeechCnResult;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.utils.LogUtils;
import com.evrovo.framework.utils.Utils;
import com.xs.BaseSingEngine;
import com.xs.SingEngine;
import com.xs.impl.AudioErrorCallback;
import com.xs.impl.OnRealTimeResultListener;
import com.xs.impl.ResultListener;
import com.xs.impl.UploadLogListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingSoundCnSpeech implements Speech {

    private final String appKey = "YOUR_APP_KEY";
    private final String secretKey = "YOUR_SECRET_KEY";
    private SingEngine mEngine;
    /**
     * True from startEvaluator until cancel or an engine callback (result, record stop, VAD
     * timeout, error) clears it; the delayed start checks it, so clearing it within the 500 ms
     * delay means recording never starts.
     */
    protected Boolean mIsRunning = false;
    private SpeechCnListener mSpeechListener;

    /**
     * 1 selects PCM audio and .pcm file names; any other value, including the default 0, selects
     * WAV.
     */
    private int mAudioType;

    private CountDownTimer countDownTimer;

    /**
     * Tick period in milliseconds for the progress countdown started by startTime.
     */
    private int timeInterval = 200;

    private ExecutorService executorService;

    /**
     * Set only by the engine's onReady callback and never reset; startEvaluator refuses to run
     * until it is true.
     */
    private boolean isReady = false;

    /**
     * Prefix joined directly to file names in getEvaluatorPath, so it must end with its own path
     * separator.
     */
    private String mEvaluatorPath;

    private Context mContext;

    public SingSoundCnSpeech(Context context) {
        this.mContext = context;

        init();
    }

    private void init() {
        ThreadFactory namedThreadFactory = Executors.defaultThreadFactory();
        // One worker thread runs engine setup off the caller's thread; delete later reuses it to
        // queue a teardown behind setup when no engine exists yet.
        executorService = new ScheduledThreadPoolExecutor(1, namedThreadFactory);
        executorService.execute(target);
    }

    /**
     * Bound to the main looper, so every listener call posted through it runs on the main thread,
     * whatever thread the engine callback came from.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Setup order: the listeners are attached before createEngine so that onReady from creation
     * reaches mResultListener, then server, VAD, timeout, log and audio settings and the init
     * config are applied. Any exception is only printed, which can leave mEngine set but isReady
     * never true.
     */
    private Runnable target = new Runnable() {
        @Override
        public void run() {
            try {
                mEngine = SingEngine.newInstance(mContext);
                mEngine.setListener(mResultListener);
                mEngine.setAudioErrorCallback(new AudioErrorCallback() {
                    @Override
                    public void onAudioError(int errId) {//音频初始化异常callback, 注意线程
                        mIsRunning = false;
                        LogUtils.e("音频初始化错误：" + errId);
                        try {
                            Umeng.getInstance().reportError(BaseApp.getInstance(), "先声教育 - 音频错误：" + errId);
                        } catch (Exception e) {
                            LogUtils.e(Log.getStackTraceString(e));
                        }
                        if (null != mSpeechListener) {
                            mHandler.post(() -> {
                                if (null != mSpeechListener)
                                    mSpeechListener.onError(errId, "音频初始化错误");
                            });
                        }
                    }
                });
                mEngine.setServerType(CoreProvideTypeEnum.CLOUD);
                mEngine.setFrontVadTime(5000);
                mEngine.setBackVadTime(2000);
                mEngine.setConnectTimeout(3000);
                mEngine.setLogLevel(4);
                mEngine.setOpenVad(false, null);
                // Reads mAudioType as it stands when this task runs; later changes go through
                // setAudioType.
                mEngine.setAudioType(mAudioType == 1 ? AudioTypeEnum.PCM : AudioTypeEnum.WAV);

                JSONObject cfgInitJson = mEngine.buildInitJson(appKey, secretKey);
                mEngine.setNewCfg(cfgInitJson);

                mEngine.createEngine();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public boolean startWithPCM(String pcmPath) {
        if (mEngine != null) {
            mEngine.startWithPCM(pcmPath);
        }
        if (mSpeechListener != null) {
            mHandler.post(() -> {
                if (null != mSpeechListener)
                    mSpeechListener.onEndOfSpeech();
            });
        }
        return true;
    }

    /**
     * Default server timeout and countdown length in milliseconds, used when startEvaluator gets a
     * timeout of zero or less.
     */
    private final int time = 3000;

    @Override
    public boolean startEvaluator(String coreType, String fileName, String refText, int timeout, double mOfflineScoreCutoff) {

        // Before onReady, the listener's onError runs directly on the calling thread, not through
        // mHandler; a toast is shown only when no listener is set.
        if (!isReady) {
            if (null != mSpeechListener) {
                mSpeechListener.onError(0, "评测引擎正在初始化，请稍后...");
            } else {
                Utils.showToast("评测引擎正在初始化，请稍后...");
            }
            return false;
        }

        try {

            if (!Utils.isNetworkAvailable(BaseApp.getInstance())) {
                Utils.showToast("请连接网络");
                return false;
            }
            if (mEngine != null) {

                // For example, a timeout of 0 gives 3000 ms and a timeout of 8000 stays 8000; the
                // same value drives both the server timeout and the countdown.
                int tmpTime = (timeout <= 0 ? time : timeout);
                mEngine.setServerTimeout(tmpTime);
                String fullPath = getEvaluatorPath(fileName);

                mEngine.setWavPath(fullPath);
                // Start parameters are the core type and reference text plus fixed rank,
                // precision, symbol and typeThres values, wrapped with the current user id by
                // buildStartJson.
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("coreType", coreType);
                jsonObj.put("refText", refText);
                jsonObj.put("rank", 100);
                jsonObj.put("precision", 1);
                jsonObj.put("symbol", 1);
                jsonObj.put("typeThres", 2);
                JSONObject cfgJson = mEngine.buildStartJson(GloableParams.getCurrUserId(), jsonObj);

                mEngine.setStartCfg(cfgJson);

                SoundPoolUtils.playMessageSendAudio();

                // new Handler() binds to the calling thread's looper, so this method needs a
                // thread with a looper; without one the constructor throws, and the catch below
                // makes the method return false.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mEngine != null && mIsRunning) {
                            mEngine.start();
                            startTime(tmpTime);
                        }
                    }
                }, 500);
                // Set synchronously, before the 500 ms delay ends, so the delayed task sees true
                // unless cancel or a callback clears it in between.
                mIsRunning = true;
                return true;
            }
        } catch (Throwable e) {
            LogUtils.e(e);
        }
        return false;
    }

    @Override
    public boolean startEvaluator(String coreType, String fileName, JSONArray mWords, JSONArray mStems, int timeout) {
        return false;
    }

    @Override
    public boolean startEvaluator(String coreType, String fileName, String language, int timeout) {
        return false;
    }

    @Override
    public boolean startEvaluator(int category, String coreType, String fileName, int timeout) {
        return false;
    }

    @Override
    public boolean startEvaluator(int category, String coreType, JSONArray word, JSONArray stem, int timeout) {
        return false;
    }


    /**
     * Stops recording and posts onEndOfSpeech, even when no engine exists; the countdown is not
     * stopped here, because onRecordStop and onResult stop it.
     */
    @Override
    public void stopEvaluator() {
        if (mEngine != null) {
            mEngine.stop();
        }
        if (mSpeechListener != null) {
            mHandler.post(() -> {
                if (null != mSpeechListener)
                    mSpeechListener.onEndOfSpeech();
            });
        }
    }

    /**
     * Returns false whenever the engine is missing, whatever mIsRunning holds.
     */
    @Override
    public boolean isEvaluator() {
        if (mEngine != null) {
            return mIsRunning;
        }
        return false;
    }


    @Override
    public void setEvaluatorCategory(int category) {

    }

    @Override
    public void setEvaluatorLanguage(int language) {
        if (mEngine != null) {
            mEngine.setOffLineSource(OffLineSourceEnum.SOURCE_EN);
        }
    }

    /**
     * For example, the prefix "/sdcard/rec/" and the name "q1" give "/sdcard/rec/q1.wav" with the
     * default type, or "/sdcard/rec/q1.pcm" when the type is 1.
     */
    @Override
    public String getEvaluatorPath(String fileName) {
        String fullPath;
        if (mAudioType == 1) {
            fullPath = mEvaluatorPath + fileName + ".pcm";
        } else {
            fullPath = mEvaluatorPath + fileName + ".wav";
        }
        return fullPath;
    }

    @Override
    public void setEvaluatorPath(String mEvaluatorPath) {
        this.mEvaluatorPath = mEvaluatorPath;
    }

    @Override
    public void setAudioType(int type) {
        this.mAudioType = type;
        // If the engine does not exist yet, only the field changes. The init task applies it
        // before creating the engine.
        if (mEngine != null) {
            mEngine.setAudioType(type == 1 ? AudioTypeEnum.PCM : AudioTypeEnum.WAV);
        }
    }

    @Override
    public int getAudioType() {
        return mAudioType;
    }

    @Override
    public void setSpeechListener(SpeechCnListener listener) {
        this.mSpeechListener = listener;
    }

    @Override
    public void setSpeechListener(SpeechListener listener) {
        //中文评测，接口规范
    }

    /**
     * Unlike stopEvaluator, this stops the countdown and clears mIsRunning at once, and it posts
     * nothing to the listener.
     */
    @Override
    public void cancel() {
        stopTime();
        mIsRunning = false;
        if (mEngine != null) {
            mEngine.cancel();
        }

    }

    /**
     * Three cases: during a session, the engine is cancelled and then deleted one second later by
     * a CountDownTimer, which needs a looper on the calling thread; when idle, it is deleted at
     * once; when setup has not produced an engine, deletion is queued on the executor to run after
     * setup. shutdown lets tasks already queued finish but accepts no new ones.
     */
    @Override
    public void delete() {
        stopTime();
        if (mEngine != null) {
            if (isEvaluator()) {
                mEngine.cancel();
                new CountDownTimer(1000, 1000) {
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
                }.start();
            } else {
                mEngine.delete();
                mEngine = null;
                LogUtils.e("Speech-delete");
            }
        } else if (executorService != null && !executorService.isShutdown()) {
            executorService.execute(() -> {
                if (mEngine != null) {
                    mEngine.delete();
                    mEngine = null;
                    LogUtils.e("Speech-delete");
                }
            });
        }
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    /**
     * Replaces any running countdown. With a time of 3000 and the 200 ms interval, onTick posts
     * the remaining milliseconds (about 3000, 2800 and so on) against the total of 3000, and
     * onFinish ends the recording through stopEvaluator.
     */
    private void startTime(int time) {
        stopTime();
        countDownTimer = new CountDownTimer(time, timeInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (null != mSpeechListener) {
                    mHandler.post(() -> {
                        if (null != mSpeechListener)
                            mSpeechListener.onProgress((int) millisUntilFinished, time);
                    });
                }
            }

            @Override
            public void onFinish() {
                stopEvaluator();
            }
        }.start();
    }

    private void stopTime() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Engine state changes update mIsRunning or the timer directly. Each listener call is reposted
     * through mHandler with a second null check, because the listener may be replaced or cleared
     * before the posted task runs.
     */
    private final ResultListener mResultListener = new OnRealTimeResultListener() {
        @Override
        public void onBegin() {
            mIsRunning = true;
            if (null != mSpeechListener) {
                mHandler.post(() -> {
                    if (null != mSpeechListener)
                        mSpeechListener.onBeginOfSpeech();
                });
            }
        }

        @Override
        public void onResult(JSONObject result) {
            mIsRunning = false;
            stopTime();
            if (null != mSpeechListener) {
                // Three outcomes: a "result" payload is parsed into SpeechCnResult; an errId plus
                // error pair is reported to the crash reporter and forwarded; anything else is
                // reported and sent as error 0. When no listener is set, nothing is parsed or
                // sent.
                if (result.has("result")) {
                    try {
                        SpeechCnResult speechResult = JSON.parseObject(result.getString("result"), SpeechCnResult.class);
                        speechResult.setAudioUrl(result.getString("audioUrl"));
                        //如果服务器端没有返回总得分 本地进行计算
                        if (speechResult.getAccuracy() == 0) {
                            if (speechResult.getDetails() != null && speechResult.getDetails().size() > 0) {
                                float totalScore = 0;
                                for (int i = 0; i < speechResult.getDetails().size(); i++) {
                                    SpeechCnDetails details = speechResult.getDetails().get(i);
                                    totalScore += details.getScore();
                                }
                                speechResult.setAccuracy(totalScore / speechResult.getDetails().size());
                            }
                        }
                        mHandler.post(() -> {
                            if (null != mSpeechListener) {
                                mSpeechListener.onProgress(100, 100);
                                mSpeechListener.onResult(speechResult);
                            }
                        });
                        LogUtils.e(result.toString());
                    } catch (JSONException e) {
                        LogUtils.e(Log.getStackTraceString(e));
                    }
                } else if (result.has("errId") && result.has("error")) {
                    try {
                        int errId = result.getInt("errId");
                        final String error = result.getString("error");
                        try {
                            Umeng.getInstance().reportError(BaseApp.getInstance(), "先声教育 -" + errId + error + "(" + result.toString() + ")");
                        } catch (Exception e) {
                            LogUtils.e(Log.getStackTraceString(e));
                        }
                        mHandler.post(() -> {
                            if (null != mSpeechListener)
                                mSpeechListener.onError(errId, error);
                        });
                    } catch (JSONException e) {
                        LogUtils.e(Log.getStackTraceString(e));
                    }
                } else {
                    try {
                        Umeng.getInstance().reportError(BaseApp.getInstance(), "先声教育 - (" + result.toString() + ")");
                    } catch (Exception e) {
                        LogUtils.e(Log.getStackTraceString(e));
                    }
                    mHandler.post(() -> {
                        if (null != mSpeechListener)
                            mSpeechListener.onError(0, "未知异常~");
                    });
                }
            }
        }

        @Override
        public void onRealTimeEval(JSONObject arg0) {
        }

        @Override
        public void onUpdateVolume(int volume) {
            if (null != mSpeechListener) {
                mHandler.post(() -> {
                    if (null != mSpeechListener) {
                        mSpeechListener.onVolumeChanged(volume);

                    }
                });
            }
        }

        // VAD timeouts only clear the running flag; the countdown keeps running until onRecordStop
        // or onResult stops it.
        @Override
        public void onBackVadTimeOut() {
            mIsRunning = false;
        }

        // Code 0 is treated as normal completion and ignored; any other code clears mIsRunning, is
        // reported, is forwarded with two known English messages mapped to Chinese text, and
        // triggers a log upload.
        @Override
        public void onEnd(ResultBody resultBody) {
            int errId = resultBody.getCode();
            String error = resultBody.getMessage();
            if (errId != 0) {
                mIsRunning = false;
                try {
                    Umeng.getInstance().reportError(BaseApp.getInstance(), "先声教育：" + errId + "-" + error);
                } catch (Exception e) {
                    LogUtils.e(Log.getStackTraceString(e));
                }
                if (null != mSpeechListener) {
                    mHandler.post(() -> {
                        String tmp = error;
                        if (error.contains("the conection is timeout")) { //连接超时
                            tmp = "连接超时";
                        } else if (TextUtils.equals(error, "no record authority")) {
                            // This runs inside the posted task, so the permission request opens
                            // from the top activity on the main thread.
                            Utils.openApplyPermission(ActivityCollector.INSTANCE.peek(), "android.permission.RECORD_AUDIO");
                            tmp = "没有录音权限";
                        }
                        if (null != mSpeechListener)
                            mSpeechListener.onError(errId, tmp);
                    });
                }
                //发生异常 上传日志
                uploadErrorLog();
            }
        }

        // Stopping the countdown as soon as recording ends keeps its onFinish from calling
        // stopEvaluator again.
        @Override
        public void onRecordStop() {
            mIsRunning = false;
            stopTime();
            LogUtils.e("threadId: " + Thread.currentThread().getId() + "  onRecordStop");
        }

        @Override
        public void onRecordingBuffer(byte[] arg0, int arg1) {
            //SDK 返回的录音二进制数据
        }

        @Override
        public void onPlayCompeleted() {
        }

        // The only place isReady becomes true; the listener also hears about it through
        // onUpdate(0).
        @Override
        public void onReady() {
            isReady = true;
            if (null != mSpeechListener) {
                mHandler.post(() -> {
                    if (null != mSpeechListener)
                        mSpeechListener.onUpdate(0);
                });
            }
        }

        @Override
        public void onFrontVadTimeOut() {
            mIsRunning = false;
        }

        // Ends the recording through the same path as the countdown, which also posts
        // onEndOfSpeech.
        @Override
        public void onRecordLengthOut() { //录音时长超过上限，回调给app, 即将停止
            stopEvaluator();
        }
    };

    @Override
    public boolean isReady() {
        return isReady;
    }

    /**
     * Uploads engine logs for the current user; the callback reports only a success (errorId 0) to
     * the crash reporter, and any exception from the call is swallowed.
     */
    private void uploadErrorLog() {
        try {
            BaseSingEngine.uploadLog(mContext, appKey, GloableParams.getCurrUserId(), new UploadLogListener() {
                @Override
                public void uploadLogCallback(int errorId, String error) {
                    if (errorId == 0) {
                        try {
                            Umeng.getInstance().reportError(BaseApp.getInstance(), "先声教育 日志上传--" + error);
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
