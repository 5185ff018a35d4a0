package com.evrovo.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.webkit.WebView;
import android.widget.Toast;

import com.evrovo.framework.app.BaseApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * General helpers of the app: toasts, network state, permissions, HTML text, the web pages' storage
 * and the study events kept on the device.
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
     * True when the activity holds the permission; otherwise asks for it and returns false.
     */
    public static boolean checkPermission(Activity activity, String permission) {
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        openApplyPermission(activity, permission);
        return false;
    }

    /**
     * True for an http or https address.
     */
    public static boolean isNetWorkUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    /**
     * The app's version code, 0 when the package is not found.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Web pages keep their values in the preferences file "web_store".
     */
    public static void webPutValue(Context context, String key, String value) {
        webStore(context).edit().putString(key, value).apply();
    }

    public static String webGetValue(Context context, String key, String defValue) {
        return webStore(context).getString(key, defValue);
    }

    public static void webRemoveValue(Context context, String key) {
        webStore(context).edit().remove(key).apply();
    }

    private static SharedPreferences webStore(Context context) {
        return context.getSharedPreferences("web_store", Context.MODE_PRIVATE);
    }

    /**
     * Adds a study event (JSON) to those kept for the server: the JSON array under "actions" in
     * the preferences file "action_data". A malformed event is dropped.
     */
    public static synchronized void saveActionData(String json) {
        SharedPreferences preferences = BaseApp.getInstance().getSharedPreferences("action_data", Context.MODE_PRIVATE);
        try {
            JSONArray actions = new JSONArray(preferences.getString("actions", "[]"));
            actions.put(new JSONObject(json));
            preferences.edit().putString("actions", actions.toString()).apply();
        } catch (JSONException e) {
            LogUtils.e(e);
        }
    }

    /**
     * Calls the page's function with the JSON as its argument: function(json).
     */
    public static void evaluateJavascript(WebView webView, String function, String json) {
        webView.evaluateJavascript(function + "(" + json + ")", null);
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
