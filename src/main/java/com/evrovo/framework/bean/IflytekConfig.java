package com.evrovo.framework.bean;

/**
 * The iFlytek part of the system settings.
 */
public class IflytekConfig {

    /**
     * Comma-separated module ids whose evaluations go to the iFlytek engine, e.g. "52,2000".
     */
    private String isIFly;

    public String getIsIFly() {
        return isIFly;
    }

    public void setIsIFly(String isIFly) {
        this.isIFly = isIFly;
    }
}
