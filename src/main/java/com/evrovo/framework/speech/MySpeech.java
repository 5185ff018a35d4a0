package com.evrovo.framework.speech;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrovo.framework.speech.iflytek.IflytekEngineMgr;
import com.evrovo.framework.speech.model.NewSpeechDetails;
import com.evrovo.framework.speech.model.SpeechCnDetails;
import com.evrovo.framework.speech.model.SpeechCnListener;
import com.evrovo.framework.speech.model.SpeechCnResult;
import com.evrovo.framework.speech.model.SpeechDetails;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * A screen's handle on speech evaluation. The engines are shared by the whole app behind
 * EvalEngineMgr, so each call first hands the router this screen's subject, module id and native
 * flag, and each start also hands it this screen's folder and listener. The module id is the
 * "moduleId" extra the screen was opened with, if any.
 */
public class MySpeech {

    private final String mSubject;
    private final String mModuleId;
    private final boolean mIsNative;
    private String mEvaluatorPath;
    private SpeechListener mSpeechListener;
    private SpeechCnListener mSpeechCnListener;

    public MySpeech(Context context) {
        this(context, false, false);
    }

    public MySpeech(Context context, boolean isChinese) {
        this(context, isChinese, false);
    }

    /**
     * @param isChinese evaluates Chinese instead of English
     * @param isNative  short English texts of a non-member go to the local engine
     */
    public MySpeech(Context context, boolean isChinese, boolean isNative) {
        mSubject = isChinese ? "chinese" : "english";
        mIsNative = isNative;
        mModuleId = context instanceof Activity ? ((Activity) context).getIntent().getStringExtra("moduleId") : null;
    }

    public void setEvaluatorPath(String path) {
        mEvaluatorPath = path;
        route().setEvaluatorPath(path);
    }

    /**
     * An engine reports once, by onUpdate(0), that it is ready. When it got ready before this
     * listener was handed over, the listener is told so now, on the main thread, as the engine
     * tells it.
     */
    public void setSpeechListener(SpeechListener listener) {
        mSpeechListener = listener;
        EvalEngineMgr mgr = route();
        mgr.setSpeechListener(listener);
        if (listener != null && mgr.isReady()) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onUpdate(0));
        }
    }

    public void setSpeechListener(SpeechCnListener listener) {
        mSpeechCnListener = listener;
        route().setSpeechListener(listener);
    }

    public boolean startEvaluator(int type, String fileName, String text, int maxRecordTime) {
        return prepare().startEvaluator(type, fileName, text, null, maxRecordTime);
    }

    public boolean startEvaluator(int type, String fileName, JSONArray keyWords, JSONArray lm, int maxRecordTime) {
        return prepare().startEvaluator(type, fileName, keyWords, lm, maxRecordTime);
    }

    public boolean startEvaluator(String coreType, String fileName, String text, int maxRecordTime) {
        return prepare().startEvaluator(coreType, fileName, text, null, maxRecordTime);
    }

    public boolean startEvaluator(String coreType, String fileName, String text, int maxRecordTime, double score) {
        return prepare().startEvaluator(coreType, fileName, text, null, maxRecordTime, score);
    }

    public boolean startWithPCM(String path) {
        return prepare().startWithPCM(path);
    }

    public void stopEvaluator() {
        route().stopEvaluator();
    }

    public boolean isEvaluator() {
        return route().isEvaluator();
    }

    public String getEvaluatorPath(String fileName) {
        return route().getEvaluatorPath(fileName);
    }

    /**
     * Ends the running evaluation without a result: the listener is let go and the engines
     * cancel the take; both are told, as EvalEngineMgr stops both. The next start hands the
     * listener over again.
     */
    public void cancel() {
        EvalEngineMgr mgr = route();
        if (mSpeechCnListener != null) {
            mgr.setSpeechListener((SpeechCnListener) null);
        } else {
            mgr.setSpeechListener((SpeechListener) null);
        }
        IflytekEngineMgr.getInstance().cancel();
        Speech speech = XSEngineMgr.getInstance().getSpeech(mSubject, mIsNative);
        if (speech != null) {
            speech.cancel();
        }
    }

    /**
     * The engines stay with the app; a screen that is done only cancels its take and lets go of
     * them.
     */
    public void delete() {
        cancel();
    }

    private EvalEngineMgr route() {
        EvalEngineMgr mgr = EvalEngineMgr.getInstance();
        mgr.onResume(mSubject, mModuleId, mIsNative);
        return mgr;
    }

    private EvalEngineMgr prepare() {
        EvalEngineMgr mgr = route();
        mgr.setEvaluatorPath(mEvaluatorPath);
        if (mSpeechCnListener != null) {
            mgr.setSpeechListener(mSpeechCnListener);
        } else {
            mgr.setSpeechListener(mSpeechListener);
        }
        return mgr;
    }

    /**
     * Marks each evaluated word of the text with the colour of its score, as HTML: under 60 red,
     * under 90 yellow, else green. Words are found in order, ignoring case; a word that is not
     * found is skipped.
     */
    public static String createColorText(Context context, String text, SpeechResult result) {
        if (text == null || result == null || result.getDetails() == null) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text);
        int from = 0;
        for (SpeechDetails details : result.getDetails()) {
            from = colorWord(builder, from, details.getContent(), details.getScore());
        }
        return builder.toString();
    }

    /**
     * The same marking for a sentence read aloud; a result without word scores (a recording
     * stopped before any word was scored) marks the whole text with the colour of its overall
     * score.
     */
    public static String createColorText1(Context context, String text, SpeechResult result) {
        if (text == null || result == null) {
            return text;
        }
        if (result.getDetails() == null || result.getDetails().isEmpty()) {
            StringBuilder builder = new StringBuilder(text);
            colorWord(builder, 0, text, result.getOverall());
            return builder.toString();
        }
        return createColorText(context, text, result);
    }

    /**
     * The same marking for a Chinese result, one detail per character.
     */
    public static String createColorTextNew(SpeechCnResult result, String content) {
        if (content == null || result == null || result.getDetails() == null) {
            return content;
        }
        StringBuilder builder = new StringBuilder(content);
        int from = 0;
        for (SpeechCnDetails details : result.getDetails()) {
            from = colorWord(builder, from, details.getContent(), details.getScore());
        }
        return builder.toString();
    }

    /**
     * The same marking for a paragraph (en.pred.score) result, one detail per sentence.
     */
    public static String createColorText3(List<NewSpeechDetails> paragraphDetails, String text) {
        if (text == null || paragraphDetails == null) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text);
        int from = 0;
        for (NewSpeechDetails details : paragraphDetails) {
            from = colorWord(builder, from, details.getText(), details.getScore());
        }
        return builder.toString();
    }

    /**
     * createColorText3 for a passage's result: each scored paragraph is found in order in the
     * text and coloured by its score.
     */
    public static String createColorText2(SpeechResult result, String text) {
        return result == null ? text : createColorText3(result.getParagraphDetails(), text);
    }

    /**
     * The marking of createColorTextNew, for a Chinese passage's result.
     */
    public static String createColorText2(SpeechCnResult result, String content) {
        return createColorTextNew(result, content);
    }

    /**
     * Wraps the first match of word at or after from in a font tag and returns the index after
     * the tag, or from when the word is not found.
     */
    private static int colorWord(StringBuilder builder, int from, String word, float score) {
        if (word == null || word.isEmpty()) {
            return from;
        }
        int start = builder.toString().toLowerCase(Locale.ROOT).indexOf(word.toLowerCase(Locale.ROOT), from);
        if (start < 0) {
            return from;
        }
        int end = start + word.length();
        String open = "<font color='" + scoreColor(score) + "'>";
        builder.insert(end, "</font>").insert(start, open);
        return end + open.length() + "</font>".length();
    }

    /**
     * The colour of a score: under 60 red, under 90 yellow, else green.
     */
    public static String scoreColor(float score) {
        if (score < 60) {
            return "#FE3B14";
        }
        return score < 90 ? "#FEBF17" : "#37CE8D";
    }
}
