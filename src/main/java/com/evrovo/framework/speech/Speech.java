package com.evrovo.framework.speech;

import com.evrovo.framework.speech.model.SpeechCnListener;
import com.evrovo.framework.speech.model.SpeechListener;

import org.json.JSONArray;

/**
 * One evaluation engine as XSEngineMgr and EvalEngineMgr drive it. Each start overload names its
 * own parameters in the implementations; an engine that does not serve one returns false.
 */
public interface Speech {

    boolean startEvaluator(int index, String fileName, String text, int maxRecordTime);

    boolean startEvaluator(int index, String fileName, JSONArray keyWords, JSONArray lm, int maxRecordTime);

    boolean startEvaluator(String coreType, String fileName, String text, int maxRecordTime);

    boolean startEvaluator(String coreType, String fileName, String text, int maxRecordTime, double score);

    boolean startEvaluator(String coreType, String fileName, JSONArray points, JSONArray lm, int maxRecordTime);

    boolean startWithPCM(String path);

    void stopEvaluator();

    boolean isEvaluator();

    boolean isReady();

    void setEvaluatorLanguage(int language);

    void setEvaluatorPath(String path);

    void setEvaluatorCategory(int category);

    String getEvaluatorPath(String fileName);

    void setSpeechListener(SpeechListener listener);

    void setSpeechListener(SpeechCnListener listener);

    void setAudioType(int audioType);

    int getAudioType();

    void cancel();

    void delete();
}
