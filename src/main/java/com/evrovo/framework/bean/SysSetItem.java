package com.evrovo.framework.bean;

/**
 * System settings that the server hands the app.
 */
public class SysSetItem {

    private IflytekConfig xfConfig;

    public IflytekConfig getXfConfig() {
        return xfConfig;
    }

    public void setXfConfig(IflytekConfig xfConfig) {
        this.xfConfig = xfConfig;
    }
}
