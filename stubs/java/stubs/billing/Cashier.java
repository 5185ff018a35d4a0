/*
 * Stand-in for the payment services the app pays through (the WeChat Pay and Alipay SDKs), which
 * cannot be had here. It takes an order of either channel and answers, as those SDKs do, on the
 * main thread after the call returns: always unpaid. Nothing in the app makes it answer otherwise.
 */
package stubs.billing;

import android.os.Handler;
import android.os.Looper;

public final class Cashier {

    /**
     * Result codes, as WeChat Pay gives them: paid, not paid, cancelled by the payer.
     */
    public static final int PAID = 0;
    public static final int UNPAID = -1;
    public static final int CANCELLED = -2;

    /**
     * The answer to one payment.
     */
    public interface PayCallback {
        void onPayResult(int code, String msg);
    }

    /**
     * What answers the payments.
     */
    public interface Service {
        void pay(String channel, String order, PayCallback callback);
    }

    private static final Service UNPAID_SERVICE = (channel, order, callback) -> callback.onPayResult(UNPAID, "未支付");

    private static Service sService = UNPAID_SERVICE;

    private Cashier() {
    }

    /**
     * Puts another service in the place of the unpaid one; null puts it back.
     */
    public static void setService(Service service) {
        sService = service == null ? UNPAID_SERVICE : service;
    }

    /**
     * @param channel "wxpay" or "alipay"
     * @param order   the order as the channel takes it
     */
    public static void pay(String channel, String order, PayCallback callback) {
        Service service = sService;
        new Handler(Looper.getMainLooper()).post(() -> service.pay(channel, order, callback));
    }
}
