package com.evrovo.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import com.evrovo.framework.app.BaseApp;

/**
 * General helpers of the app: toasts, network state, permissions and HTML text.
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

    /**
     * The HTML as styled text, such as the coloured words of an evaluation.
     */
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
