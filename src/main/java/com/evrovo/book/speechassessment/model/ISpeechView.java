package com.evrovo.book.speechassessment.model;

import com.evrovo.book.speechassessment.bean.SpeechEvaluationDetailItem;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.mvp.BaseView;

import java.util.List;

/**
 * A speech screen as SpeechPresenter sees it.
 */
public interface ISpeechView extends BaseView {

    /**
     * The lines of the oral unit asked for.
     */
    void setOduleDetails(List<SpeechEvaluationDetailItem> list);

    void setError(HttpErrorItem item);

    /**
     * The uploaded recordings were saved as the record recordId.
     */
    void uploadRecordSuccess(String recordId);
}
