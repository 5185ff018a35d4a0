package com.evrovo.homework;

import com.evrovo.homework.bean.HomeworkSubmitItem;

/**
 * App-wide holder of the homework under way, which its question pages read.
 */
public class HomeworkListenerUtils {

    private static final HomeworkListenerUtils INSTANCE = new HomeworkListenerUtils();

    private HomeworkSubmitItem mSubmitItem;

    private HomeworkListenerUtils() {
    }

    public static HomeworkListenerUtils getInstance() {
        return INSTANCE;
    }

    /**
     * null while no homework is being done.
     */
    public HomeworkSubmitItem getmSubmitItem() {
        return mSubmitItem;
    }

    public void setmSubmitItem(HomeworkSubmitItem submitItem) {
        mSubmitItem = submitItem;
    }
}
