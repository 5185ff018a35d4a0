package com.evrovo.book.speechassessment.model;

import com.evrovo.bean.UploadRecordItem;
import com.evrovo.book.datalist.model.ModuleModel;
import com.evrovo.book.speechassessment.bean.SpeechEvaluationDetailItem;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.database.SQLSpokenInfo;
import com.evrovo.framework.database.bean.SpokenInfo;
import com.evrovo.framework.download.DownLoadFileDefine;
import com.evrovo.framework.mvp.BaseHttpModelListener;
import com.evrovo.framework.mvp.BasePresenter;
import com.evrovo.framework.speech.model.SpeechResult;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Presenter of the speech screens: loads an oral unit's lines, keeps the learner's scores on the
 * device, saves shared recordings and names the folders of the unit's audio.
 */
public class SpeechPresenter extends BasePresenter<ModuleModel, ISpeechView> {

    /**
     * @param isHomework the screen runs for a homework; the calls here are the same either way
     */
    public SpeechPresenter(boolean isHomework, ISpeechView view) {
        setVM(new ModuleModel(), view);
    }

    /**
     * Loads the lines of the oral unit parentId; they arrive through setOduleDetails, as an
     * ArrayList.
     */
    public void newModulemOduleDetail(String parentId, String chapterNo, boolean isRecite, String chapterPage) {
        mModel.getOralunitDetails(parentId, chapterNo, isRecite, chapterPage, new ViewListener<SpeechEvaluationDetailItem[]>() {
            @Override
            public void setItem(SpeechEvaluationDetailItem[] lines) {
                mView.setOduleDetails(new ArrayList<>(Arrays.asList(lines)));
            }
        });
    }

    /**
     * Saves the uploaded recordings of a dialogue as one record; its id arrives through
     * uploadRecordSuccess.
     */
    public void uploadRecord(List<UploadRecordItem> items) {
        mModel.addRecord(items, new ViewListener<JsonObject>() {
            @Override
            public void setItem(JsonObject record) {
                mView.uploadRecordSuccess(record.get("recordId").getAsString());
            }
        });
    }

    /**
     * The folder of the learner's recordings of the oral unit.
     */
    public String getEvaluatorPath(String bookId, String oralunitId) {
        return DownLoadFileDefine.getSaveDownLoadPathByName(bookId, DownLoadFileDefine.eDownLoadFileName.eDownLoadYuYinPingCe, oralunitId, "evaluator");
    }

    /**
     * Where the downloaded audio of line id is kept: the unit's folder, the line's id and the
     * extension of its address mp3File.
     */
    public String getDownSavePath(String bookId, String id, String mp3File, String oralunitId) {
        String extension = mp3File == null || mp3File.lastIndexOf('.') < 0 ? "" : mp3File.substring(mp3File.lastIndexOf('.'));
        return DownLoadFileDefine.getSaveDownLoadPathByName(bookId, DownLoadFileDefine.eDownLoadFileName.eDownLoadYuYinPingCe, oralunitId) + id + extension;
    }

    /**
     * Keeps the learner's last score and recording of the line on the device, counting the
     * readings, and returns the saved record.
     */
    public SpokenInfo saveSqlSpoken(String oralunitId, SpeechEvaluationDetailItem item, String speakFilePath, SpeechResult result) {
        return saveSqlSpoken(oralunitId, item.getId(), speakFilePath, result);
    }

    /**
     * The same for the line of id lineId.
     */
    public static SpokenInfo saveSqlSpoken(String oralunitId, String lineId, String speakFilePath, SpeechResult result) {
        SQLSpokenInfo sqlSpokenInfo = new SQLSpokenInfo();
        SpokenInfo info = sqlSpokenInfo.find(lineId, oralunitId);
        if (info == null) {
            return sqlSpokenInfo.add(new SpokenInfo(lineId, oralunitId, (int) result.getOverall(), 1, 0, speakFilePath));
        }
        info.setScore((int) result.getOverall());
        info.setSpeakFilePath(speakFilePath);
        info.setReadCount(info.getReadCount() + 1);
        sqlSpokenInfo.updata(info);
        return info;
    }

    /**
     * Hands a call's error to the view; a call overrides setItem.
     */
    private class ViewListener<T> implements BaseHttpModelListener<T> {

        @Override
        public void setItem(T item) {
        }

        @Override
        public void setListData(List<T> list, int pages) {
        }

        @Override
        public void setMsg(String msg) {
        }

        @Override
        public void onError(HttpErrorItem errorItem) {
            mView.setError(errorItem);
        }
    }
}
