/*
 * Routes speech-evaluation calls to one of two engines, the Iflytek manager or a Speech object
 * from XSEngineMgr, choosing again on every call from the current module id. onResume stores the
 * subject, module id and native flag that all later calls read, so it must run before listeners
 * are set or evaluation starts, or calls reach the engine of whatever module was set last. Iflytek
 * is chosen only when the module id is listed in the Iflytek config of the system settings. Where
 * no XS Speech exists for the subject and native flag, calls do nothing and return false or "".
 * Question-and-answer, picture-writing and PCM evaluation always run on the XS engine.
 */
package com.evrovo.framework.speech;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.evrovo.framework.app.BaseApp;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.IflytekConfig;
import com.evrovo.framework.bean.SysSetItem;
import com.evrovo.framework.speech.iflytek.IflytekEngineMgr;
import com.evrovo.framework.speech.model.SpeechCnListener;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.utils.BtnClickUtils;
import com.evrovo.framework.utils.LogUtils;
import com.evrovo.framework.utils.TextTools;

import java.util.List;

import org.json.JSONArray;

/**
 * @package - com.evrovo.framework.speech
 * @class - EvalEngineMgr
 */
public class EvalEngineMgr {

    public static final List<String> IFLYTEK_MODULE_ID_LIST = TextTools.arrayToList(new String[]{"52", "521", "2000", "47", "quweipeiyin", "peiyinxiu", "ziPin", "letter"});
    public static final String[] SPECIAL_WORD_ARRAY = new String[]{"wow", "ha", "haha", "oops", "grr", "grrr", "grrrr", "sh", "shh", "brr", "rr", "hmm", "mmm", "mmmh", "ah", "ahh", "aaah", "aaahh", "aagghh", "uh", "huh", "ouch", "hooray", "ah-choo", "la", "dum-de-dum", "oooooh", "zzzz", "meow", "woof", "quack", "cluck", "moo", "neigh", "whoops", "squeak", "umm", "aah", "aha", "aww", "ahem", "eww", "eh", "er", "ooh", "hum", "uh-huh", "aha", "whew", "noooo", "pino"};

    /**
     * The single shared instance, created lazily by getInstance.
     */
    private static EvalEngineMgr sInstance = null;

    /**
     * Subject, module id and native flag come from onResume (setIsNative changes only the flag);
     * they pick the engine and, for XS, which Speech object answers.
     */
    private boolean mIsNative;
    private String mSubject;
    private String mModuleId;
    /**
     * Iflytek module ids parsed from the system settings; kept once non-empty, while a null or
     * empty result is built again on the next check.
     */
    private List<String> mIflytekModuleIdList;

    public static EvalEngineMgr getInstance() {
        if (sInstance == null) {
            synchronized (EvalEngineMgr.class) {
                if (sInstance == null) {
                    sInstance = new EvalEngineMgr();
                }
            }
        }
        return sInstance;
    }

    /**
     * Both engines are initialised because the choice between them is made per call; XS starts
     * first, so a Throwable there skips Iflytek's init, and either failure is only logged.
     */
    public void initEngine(Context context) {
        try {
            XSEngineMgr.getInstance().initEngine(context);
            IflytekEngineMgr.getInstance().init(context);
        } catch (Throwable e) {
            LogUtils.e(e);
        }
    }

    /**
     * Like the other setters, this reaches only the engine chosen now; a later module change does
     * not pass the path to the other engine.
     */
    public void setEvaluatorPath(String path) {
        if (isIflytekEngine())
            IflytekEngineMgr.getInstance().setEvaluatorPath(path);
        else {
            Speech speech = XSEngineMgr.getInstance().getSpeech(mSubject, mIsNative);
            if (speech != null) {
                speech.setEvaluatorPath(path);
            }
        }
    }

    public void setSpeechListener(SpeechListener listener) {
        if (isIflytekEngine()) {
            LogUtils.d("setSpeechListener::->iflytek, " + mSubject + "," + mIsNative + "," + listener);
            IflytekEngineMgr.getInstance().setSpeechListener(listener);
        }
        else {
            Speech speech = XSEngineMgr.getInstance().getSpeech(mSubject, mIsNative);
            LogUtils.d("setSpeechListener::->xs, " + mSubject + "," + mIsNative + "," + speech + ", " + listener);
            if (speech != null) {
                speech.setSpeechListener(listener);
            }
        }
    }

    public void setSpeechListener(SpeechCnListener listener) {
        if (isIflytekEngine())
            IflytekEngineMgr.getInstance().setSpeechListener(listener);
        else {
            Speech speech = XSEngineMgr.getInstance().getSpeech(mSubject, mIsNative);
            if (speech != null) {
                speech.setSpeechListener(listener);
            }
        }
    }

    public void setEvaluatorLanguage(int language) {
        if (isIflytekEngine())
            IflytekEngineMgr.getInstance().setEvaluatorLanguage(language);
        else {
            Speech speech = XSEngineMgr.getInstance().getSpeech(mSubject, mIsNative);
            if (speech != null) {
                speech.setEvaluatorLanguage(language);
            }
        }
    }

    /**
     * 开始评审
     * 讯飞引擎优先使用withoutTranslationText, 其他引擎优先使用refText
     */
    public boolean startEvaluator(int wavType, String evalType, String refText, String withoutTranslationText, int timeout) {
        // The fast-double-click check guards only the Iflytek branch; when it fires, nothing
        // starts and false is returned.
        if (isIflytekEngine()) {
            if (BtnClickUtils.isFastDoubleClick()) return false;

            // Iflytek takes withoutTranslationText when it is non-empty, else refText; XS below
            // does the reverse. E.g. refText "apple" with an empty withoutTranslationText gives
            // "apple" to either engine.
            String tempText = refText;
            if (!TextUtils.isEmpty(withoutTranslationText))
                tempText = withoutTranslationText;
            return IflytekEngineMgr.getInstance().startEvaluator(wavType, evalType, tempText, timeout);
        }
        else {
            Speech speech = XSEngineMgr.getInstance().getSpeech(mSubject, mIsNative);
            if (speech != null) {
                LogUtils.isDebuggable();
                String tempText = TextUtils.isEmpty(refText) ? withoutTranslationText : refText;
                return speech.startEvaluator(wavType, evalType, tempText, timeout);
            }
            return false;
        }
    }

    /**
     * 开始评审(问答题)
     * 讯飞引擎不支持该题型, 仍交由其他引擎评测
     */
    public boolean startEvaluator(int wavType, String evalType, JSONArray preText, JSONArray postText, int timeout) {
        // The log only notes the mismatch; evaluation still runs on the XS Speech for the current
        // subject.
        if (isIflytekEngine()) {
            LogUtils.e("\u79d1\u5927\u8baf\u98de\u6682\u4e0d\u652f\u6301\u82f1\u6587\u95ee\u7b54\u9898\u9898\u578b");
        }
        Speech speech = XSEngineMgr.getInstance().getSpeech(mSubject, mIsNative);
        if (speech != null) {
            LogUtils.isDebuggable();
            return speech.startEvaluator(wavType, evalType, preText, postText, timeout);
        }
        return false;
    }

    /**
     * 开始评审(看图作文)
     * 讯飞引擎不支持该题型, 仍交由其他引擎评测
     */
    public boolean startEvaluator(String id, String refText, JSONArray postText, JSONArray defaultText, int allocTimeout) {
        if (isIflytekEngine()) {
            LogUtils.e("\u79d1\u5927\u8baf\u98de\u6682\u4e0d\u652f\u6301\u82f1\u6587\u770b\u56fe\u4f5c\u6587\u9898\u578b");
        }
        Speech speech = XSEngineMgr.getInstance().getSpeech(mSubject, mIsNative);
        if (speech != null) {
            LogUtils.isDebuggable();
            return speech.startEvaluator(id, refText, postText, defaultText, allocTimeout);
        }
        return false;
    }

    /**
     * Returns true only when the chosen engine starts. On XS with refText1 null and refText2
     * "cat", "cat" is evaluated.
     */
    public boolean startEvaluator(String vStrUserID, String strAppcode, String refText1, String refText2, int nHistoryID, double vAudioLength) {
        boolean vIsSuc = false;

        // Here refText2 wins when non-empty, the opposite of the XS branch.
        if (isIflytekEngine()) {
            if (BtnClickUtils.isFastDoubleClick()) return false;
            String tempText = refText1;
            if (!TextUtils.isEmpty(refText2))
                tempText = refText2;
            LogUtils.d("startEvaluator::->iflytek, " + refText2 + ", " + refText1 + ", " + nHistoryID);
            return IflytekEngineMgr.getInstance().startEvaluator(vStrUserID, strAppcode, tempText, nHistoryID, vAudioLength);
        }
        else {
            Speech speech = XSEngineMgr.getInstance().getSpeech(mSubject, mIsNative);
            LogUtils.d("startEvaluator::->xs, " + speech + ", " + vStrUserID+ ", " + nHistoryID + ", " + refText1);
            if (speech != null) {
                LogUtils.isDebuggable();

                String tempText = TextUtils.isEmpty(refText1) ? refText2 : refText1;
                vIsSuc = speech.startEvaluator(vStrUserID, strAppcode, tempText, nHistoryID, vAudioLength);
            }
            return vIsSuc;
        }
    }

    /**
     * Same text choice and double-click guard as the overload above, without the audio length.
     */
    public boolean startEvaluator(String vStrUserID, String strAppcode, String refText1, String refText2, int nHistoryID) {
        if (isIflytekEngine()) {
            if (BtnClickUtils.isFastDoubleClick()) return false;
            String tempText = refText1;
            if (!TextUtils.isEmpty(refText2))
                tempText = refText2;
            return IflytekEngineMgr.getInstance().startEvaluator(vStrUserID, strAppcode, tempText, nHistoryID);
        }
        else {
            Speech speech = XSEngineMgr.getInstance().getSpeech(mSubject, mIsNative);
            if (speech != null) {
                LogUtils.isDebuggable();

                String tempText = TextUtils.isEmpty(refText1) ? refText2 : refText1;
                return speech.startEvaluator(vStrUserID, strAppcode, tempText, nHistoryID);
            }
        }
        return false;
    }

    /**
     * PCM input always goes to XS; for Iflytek modules the call is only logged first.
     */
    public boolean startWithPCM(String path) {
        if (isIflytekEngine())
            LogUtils.e("\u79d1\u5927\u8baf\u98de\u6682\u4e0d\u652f\u6301\u8be5\u7c7b\u578b");
        Speech speech = XSEngineMgr.getInstance().getSpeech(mSubject, mIsNative);
        if (speech != null) {
            return speech.startWithPCM(path);
        }
        return false;
    }

    /**
     * Unlike delete, this stops both engines whichever is chosen, so a recording started before
     * the module changed still ends; a fast repeat call is ignored entirely.
     */
    public void stopEvaluator() {
        if (BtnClickUtils.isFastDoubleClick()) return;

        IflytekEngineMgr.getInstance().stopEvaluator();

        Speech speech = XSEngineMgr.getInstance().getSpeech(mSubject, mIsNative);
        LogUtils.d("stopEvaluator::->" + speech);
        if (speech != null) {
            speech.stopEvaluator();
        }
    }

    /**
     * False when no XS Speech exists for the current subject and native flag.
     */
    public boolean isEvaluator() {
        if (isIflytekEngine())
            return IflytekEngineMgr.getInstance().isEvaluator();
        else {
            Speech speech = XSEngineMgr.getInstance().getSpeech(mSubject, mIsNative);
            return speech != null && speech.isEvaluator();
        }
    }

    /**
     * Returns "" rather than null when no XS Speech exists.
     */
    public String getEvaluatorPath(String vstr_userID) {
        if (isIflytekEngine())
            return IflytekEngineMgr.getInstance().getEvaluatorPath(vstr_userID);
        else {
            Speech speech = XSEngineMgr.getInstance().getSpeech(mSubject, mIsNative);
            return speech != null ? speech.getEvaluatorPath(vstr_userID) : "";
        }
    }

    public boolean isReady() {
        if (isIflytekEngine())
            return IflytekEngineMgr.getInstance().isReady();
        else {
            Speech speech = XSEngineMgr.getInstance().getSpeech(mSubject, mIsNative);
            return speech != null && speech.isReady();
        }
    }

    /**
     * Stops only the engine chosen now and has no double-click check, unlike stopEvaluator.
     */
    public void delete() {
        if (isIflytekEngine()) {
            IflytekEngineMgr.getInstance().stopEvaluator();
        }
        else {
            Speech speech = XSEngineMgr.getInstance().getSpeech(mSubject, mIsNative);
            if (speech != null) speech.stopEvaluator();
        }
    }

    /**
     * 判断该模块是否需要使用讯飞引擎
     * @return true- 应使用讯飞评测引擎
     */
    private boolean isIflytekEngine() {
        // With no module id set, every call goes to the XS engine.
        if (TextUtils.isEmpty(mModuleId)) {
            LogUtils.e("\u6a21\u5757Id\u4e3a\u7a7a, \u4e0d\u4f7f\u7528\u8baf\u98de\u8bc4\u6d4b\u5f15\u64ce");
            return false;
        }
        // Ids come from GloableParams' system settings split on commas: "52,47" gives ["52",
        // "47"], so module "47" uses Iflytek while "4" does not, since contains matches whole
        // entries only.
        if (TextTools.isEmpty(mIflytekModuleIdList)) {
            SysSetItem sysSetItem = GloableParams.getBaseConstants().getSysSet();
            IflytekConfig iflytekConfig = sysSetItem != null ? sysSetItem.getXfConfig() : null;
            mIflytekModuleIdList = iflytekConfig != null ? TextTools.arrayToArrayList(TextTools.splitString(iflytekConfig.getIsIFly(), ",")) : null;
        }
        return !TextTools.isEmpty(mIflytekModuleIdList) && mIflytekModuleIdList.contains(mModuleId);
    }

    /**
     * Private so getInstance is the only source of the instance.
     */
    private EvalEngineMgr() {
    }


    private Application getApplication() {
        return BaseApp.getBaseApp();
    }

    /**
     * Sets the state that every routing call reads; call it before setting listeners or starting
     * evaluation so that all of them reach the same engine.
     */
    public void onResume(String subject, String moduleId, boolean isNative) {
        mSubject = subject;
        mModuleId = moduleId;
        mIsNative = isNative;
    }

    /**
     * Changes only which XS Speech is picked; whether Iflytek is used depends on the module id
     * alone.
     */
    public void setIsNative(boolean isNative) {
        mIsNative = isNative;
    }
}
