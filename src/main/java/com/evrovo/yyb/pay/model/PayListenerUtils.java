package com.evrovo.yyb.pay.model;

import android.content.Context;

import com.evrovo.framework.bean.HttpErrorItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the outcome of each payment to every screen that waits for one. Screens add themselves
 * when they open and remove themselves when they close.
 */
public class PayListenerUtils {

    private static PayListenerUtils sInstance;

    private final List<PayResultListener> listeners = new ArrayList<>();

    public static synchronized PayListenerUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PayListenerUtils();
        }
        return sInstance;
    }

    public void addListener(PayResultListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PayResultListener listener) {
        listeners.remove(listener);
    }

    public void notifySuccess() {
        for (PayResultListener listener : new ArrayList<>(listeners)) {
            listener.onPaySuccess();
        }
    }

    public void notifyError(HttpErrorItem item) {
        for (PayResultListener listener : new ArrayList<>(listeners)) {
            listener.onPayError(item);
        }
    }

    public void notifyCancel() {
        for (PayResultListener listener : new ArrayList<>(listeners)) {
            listener.onPayCancel();
        }
    }
}
