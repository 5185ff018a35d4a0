package com.evrovo.yyb.pay.bean;

/**
 * An Alipay order the server has made and signed.
 */
public class BookPayItem {

    /**
     * The signed order, as Alipay takes it.
     */
    private String orderInfo;

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }
}
