package com.evrovo.framework.bean;

import java.util.List;

/**
 * System settings that the server hands the app.
 */
public class SysSetItem {

    private IflytekConfig xfConfig;
    /**
     * The address of the app's QR code picture.
     */
    private String sparedPic;
    private List<String> serverPhoneList;
    /**
     * The WeChat Work QR code.
     */
    private String wxCode;
    /**
     * The subjects of the home page, each with the learner's level code in it.
     */
    private List<AppMenuBean> appMenuList;

    public IflytekConfig getXfConfig() {
        return xfConfig;
    }

    public void setXfConfig(IflytekConfig xfConfig) {
        this.xfConfig = xfConfig;
    }

    public String getSparedPic() {
        return sparedPic;
    }

    public void setSparedPic(String sparedPic) {
        this.sparedPic = sparedPic;
    }

    public List<String> getServerPhoneList() {
        return serverPhoneList;
    }

    public void setServerPhoneList(List<String> serverPhoneList) {
        this.serverPhoneList = serverPhoneList;
    }

    public String getWxCode() {
        return wxCode;
    }

    public void setWxCode(String wxCode) {
        this.wxCode = wxCode;
    }

    public List<AppMenuBean> getAppMenuList() {
        return appMenuList;
    }

    public void setAppMenuList(List<AppMenuBean> appMenuList) {
        this.appMenuList = appMenuList;
    }

    /**
     * One subject of the home page.
     */
    public static class AppMenuBean {

        /**
         * Names the subject, such as "home_english".
         */
        private String id;
        private String userLevelCode;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUserLevelCode() {
            return userLevelCode;
        }

        public void setUserLevelCode(String userLevelCode) {
            this.userLevelCode = userLevelCode;
        }
    }
}
