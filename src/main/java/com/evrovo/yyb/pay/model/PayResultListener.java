package com.evrovo.yyb.pay.model;

import com.evrovo.framework.bean.HttpErrorItem;

/**
 * The outcome of a payment.
 */
public interface PayResultListener {

    void onPaySuccess();

    /**
     * Not paid; item tells why.
     */
    void onPayError(HttpErrorItem item);

    /**
     * The payer turned the payment down.
     */
    void onPayCancel();
}
