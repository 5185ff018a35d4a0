package com.evrovo.homework;

import com.evrovo.framework.bean.HttpErrorItem;

/**
 * The outcome of HomeworkListenerUtils.homeworkSubmit, told to every registered listener.
 */
public interface HomeworkListener {

    /**
     * @param recordId the id the server gave the handed-in homework
     */
    void doSubmitSuccess(String recordId);

    void doSubmitFail(HttpErrorItem error);
}
