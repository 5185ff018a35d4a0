package com.evrovo.framework.stats;

import android.util.Log;

/**
 * Click statistics. The statistics service is not part of this build, so an event is written to
 * the log.
 */
public class StatsMgr {

    /**
     * A click in the subject's module moduleId (named moduleName), on page pageId (pageName), on
     * the control eventId (eventName).
     */
    public static void addClickEvent(String subject, String moduleId, String moduleName, String pageId, String pageName,
                                     String eventId, String eventName) {
        Log.i("StatsMgr", subject + " " + moduleId + " " + moduleName + " " + pageId + " " + pageName + " " + eventId + " " + eventName);
    }

    /**
     * A click from the mine clearing of kind mineType to the speech practice it guides to.
     */
    public static void clickSpokeGuideMineEvent(int mineType) {
        addClickEvent("english", "mine", "口语排雷", "spokeMine" + mineType, "口语排雷", "guide", "去口语训练");
    }
}
