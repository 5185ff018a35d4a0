/*
 * Starts a payment through Cashier on the chosen channel and turns Cashier's result code into a
 * call on PayListenerUtils. PAID becomes notifySuccess, CANCELLED becomes notifyCancel, and every
 * other code becomes notifyError with Cashier's message.
 */
package com.evrovo.yyb.pay.model;

import android.content.Context;

import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.yyb.pay.bean.BookPayItem;
import com.evrovo.yyb.pay.bean.BookWXPayItem;

import stubs.billing.Cashier;

/**
 * Pays the server's orders through WeChat Pay or Alipay; the outcome goes to the screens through
 * PayListenerUtils.
 */
public class PayUtils {

    private static PayUtils sInstance;

    private final Context context;

    private PayUtils(Context context) {
        this.context = context;
    }

    public static synchronized PayUtils getInstance(Context context) {
        if (sInstance == null) {
            // The static instance keeps the application context rather than the caller's own, so a
            // screen passed in is not held after it closes. Only the first caller's context is
            // used.
            sInstance = new PayUtils(context.getApplicationContext());
        }
        return sInstance;
    }

    public void toWXPay(BookWXPayItem item) {
        Cashier.pay("wxpay", item.getPrepayid(), this::onPayResult);
    }

    public void toAliPay(BookPayItem item) {
        Cashier.pay("alipay", item.getOrderInfo(), this::onPayResult);
    }

    private void onPayResult(int code, String msg) {
        PayListenerUtils listeners = PayListenerUtils.getInstance(context);
        if (code == Cashier.PAID) {
            listeners.notifySuccess();
        } else if (code == Cashier.CANCELLED) {
            listeners.notifyCancel();
        } else {
            // Any code that is neither PAID nor CANCELLED, such as a failure, lands here, and
            // Cashier's msg becomes the error the screens receive.
            listeners.notifyError(new HttpErrorItem(msg));
        }
    }
}
