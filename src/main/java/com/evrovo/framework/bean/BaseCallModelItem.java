package com.evrovo.framework.bean;

/**
 * The server's answer envelope: a code, a message and the data of type T. Code 200 is success.
 */
public class BaseCallModelItem<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
