package com.evrovo.framework.bean;

/**
 * A failed request as the views are told of it.
 */
public class HttpErrorItem {

    private final String msg;

    public HttpErrorItem(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
