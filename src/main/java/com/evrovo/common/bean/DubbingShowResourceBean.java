package com.evrovo.common.bean;

/**
 * A video of the dubbing contest as its list shows it: its name.
 */
public class DubbingShowResourceBean {

    private String videoName;

    public String getVideoName() {
        return videoName;
    }
}
