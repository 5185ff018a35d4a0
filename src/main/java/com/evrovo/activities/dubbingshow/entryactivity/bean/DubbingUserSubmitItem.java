package com.evrovo.activities.dubbingshow.entryactivity.bean;

/**
 * The server's answer to a video dubbing entered in a contest: the entry's id.
 */
public class DubbingUserSubmitItem {

    private String id;

    public String getId() {
        return id;
    }
}
