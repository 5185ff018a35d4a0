package com.evrovo.yyb.webpager.bean;

/**
 * One message over the bridge between a web page and the app, as JSON both ways: the page posts
 * {"bridgeName", "callbackId", "data"} and the app answers through yybJSBridge.receiveMessage with
 * the same shape, the callbackId handed back so the page can match the answer to its call.
 */
public class JsBridgeBean {

    private String bridgeName;
    private String callbackId;
    private JsBridgeDataBean data;

    public String getBridgeName() {
        return bridgeName;
    }

    public void setBridgeName(String bridgeName) {
        this.bridgeName = bridgeName;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public JsBridgeDataBean getData() {
        return data;
    }

    public void setData(JsBridgeDataBean data) {
        this.data = data;
    }
}
