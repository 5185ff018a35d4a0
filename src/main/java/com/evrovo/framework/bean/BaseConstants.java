package com.evrovo.framework.bean;

/**
 * Constants the app loads from the server at start.
 */
public class BaseConstants {

    private SysSetItem sysSet;

    public SysSetItem getSysSet() {
        return sysSet;
    }

    public void setSysSet(SysSetItem sysSet) {
        this.sysSet = sysSet;
    }
}
