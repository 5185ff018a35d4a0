package com.evrovo.yyb.clazz.student.minegames.model;

import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.mvp.BaseHttpViewListener;
import com.evrovo.framework.mvp.BasePresenter;
import com.evrovo.framework.mvp.BaseView;
import com.evrovo.framework.network.HttpNoVerifyUtil;
import com.evrovo.framework.network.HttpViewCallback;
import com.evrovo.framework.network.api.ApiService;
import com.evrovo.yyb.clazz.student.minegames.bean.MineClearanceInfo;
import com.evrovo.yyb.clazz.student.minegames.bean.MineDataBean;
import com.google.gson.JsonObject;

/**
 * Requests of the mine clearing games: a clearing's weak items, those of a learning report's
 * period, and the submission of the results. type is the kind of item, "2" for sentences.
 */
public class MineGamesPresenter extends BasePresenter<ApiService, BaseView> {

    public MineGamesPresenter(BaseView view) {
        setVM(HttpNoVerifyUtil.createApi(), view);
    }

    /**
     * The weak items and earlier results of the clearing mainId.
     */
    public void queryminedata(String mainId, String type, String mineType, BaseHttpViewListener<MineDataBean> listener) {
        JsonObject params = new JsonObject();
        params.addProperty("userId", GloableParams.getCurrUserId());
        params.addProperty("mainId", mainId);
        params.addProperty("type", type);
        params.addProperty("mineType", mineType);
        mModel.queryMineData(HttpViewCallback.toBody(params)).enqueue(new HttpViewCallback<>(MineDataBean.class, listener));
    }

    /**
     * The weak items of the learning report mainId between beginDate and endDate, and their
     * earlier results.
     */
    public void loadLPMineClearanceDetailInfo(String mainId, String beginDate, String endDate, String type, String selectType,
                                              BaseHttpViewListener<MineClearanceInfo> listener) {
        JsonObject params = new JsonObject();
        params.addProperty("userId", GloableParams.getCurrUserId());
        params.addProperty("mainId", mainId);
        params.addProperty("beginDate", beginDate);
        params.addProperty("endDate", endDate);
        params.addProperty("type", type);
        params.addProperty("selectType", selectType);
        mModel.queryLPMineClearanceDetail(HttpViewCallback.toBody(params))
                .enqueue(new HttpViewCallback<>(MineClearanceInfo.class, listener));
    }

    /**
     * Submits the clearing mainId of the student: its progress in percent and the results of its
     * words and sentences (JSON texts of WordMineDataBean lists). The other values belong to the
     * other games and are sent as given.
     */
    public void submitminedata(String mainId, String studentId, int progress, String type, String wordData, String sentenceData,
                               String mineType, int spendTime, double accuracy, String remarks, String phonogramData,
                               String wordProData, String sentenceProData, BaseHttpViewListener<Boolean> listener) {
        JsonObject params = new JsonObject();
        params.addProperty("mainId", mainId);
        params.addProperty("studentId", studentId);
        params.addProperty("progress", progress);
        params.addProperty("type", type);
        params.addProperty("wordData", wordData);
        params.addProperty("sentenceData", sentenceData);
        params.addProperty("mineType", mineType);
        params.addProperty("spendTime", spendTime);
        params.addProperty("accuracy", accuracy);
        params.addProperty("remarks", remarks);
        params.addProperty("phonogramData", phonogramData);
        params.addProperty("wordProData", wordProData);
        params.addProperty("sentenceProData", sentenceProData);
        mModel.submitMineData(HttpViewCallback.toBody(params)).enqueue(new HttpViewCallback<>(Boolean.class, listener));
    }

    /**
     * Saves the results of clearing the weak items of the learning report mainId between
     * beginDate and endDate; the values after the results belong to the other games and are sent
     * as given.
     */
    public void saveLPWeaknessesQuestionInfo(String mainId, String beginDate, String endDate, String type, String wordData,
                                             String sentenceData, int spendTime, String phonogramData, String wordProData,
                                             String sentenceProData, String remarks, double accuracy, String selectType,
                                             BaseHttpViewListener<Boolean> listener) {
        JsonObject params = new JsonObject();
        params.addProperty("userId", GloableParams.getCurrUserId());
        params.addProperty("mainId", mainId);
        params.addProperty("beginDate", beginDate);
        params.addProperty("endDate", endDate);
        params.addProperty("type", type);
        params.addProperty("wordData", wordData);
        params.addProperty("sentenceData", sentenceData);
        params.addProperty("spendTime", spendTime);
        params.addProperty("phonogramData", phonogramData);
        params.addProperty("wordProData", wordProData);
        params.addProperty("sentenceProData", sentenceProData);
        params.addProperty("remarks", remarks);
        params.addProperty("accuracy", accuracy);
        params.addProperty("selectType", selectType);
        mModel.saveLPWeaknessesQuestionInfo(HttpViewCallback.toBody(params))
                .enqueue(new HttpViewCallback<>(Boolean.class, listener));
    }
}
