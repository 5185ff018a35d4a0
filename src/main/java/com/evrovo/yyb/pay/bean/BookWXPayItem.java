package com.evrovo.yyb.pay.bean;

/**
 * A WeChat Pay order the server has prepared.
 */
public class BookWXPayItem {

    /**
     * WeChat's id of the prepared order.
     */
    private String prepayid;

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }
}
