package com.evrovo.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Toast;

import com.evrovo.framework.app.BaseApp;

/**
 * General helpers of the app: toasts, network state, permissions, the screen and progress.
 */
public class Utils {

    /**
     * Shows a short toast on the main thread, from any thread.
     */
    public static void showToast(CharSequence msg) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(BaseApp.getInstance(), msg, Toast.LENGTH_SHORT).show());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Asks for the permission when the activity does not hold it yet.
     */
    public static void openApplyPermission(Activity activity, String permission) {
        if (activity != null && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{permission}, 0);
        }
    }

    public static void showShortToast(CharSequence msg) {
        showToast(msg);
    }

    /**
     * Keeps the activity's screen on while on is true.
     */
    public static void keepScreenLongLight(Activity activity, boolean on) {
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * progress of total in percent, 0 while total is not known; 1500 of 3000 gives 50.
     */
    public static int getProgress(int total, int progress) {
        return total <= 0 ? 0 : (int) (progress * 100L / total);
    }
}
