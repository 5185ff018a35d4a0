package com.evrovo.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.evrovo.framework.app.BaseApp;
import com.evrovo.framework.database.SQLActionData;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * General helpers of the app: toasts, network state, permissions, HTML text, the screen,
 * progress and the web pages' storage.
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
     * The text of an HTML string, with its tags (such as font colours and line breaks) applied;
     * null gives an empty text.
     */
    public static Spanned fromHtml(String source) {
        return Html.fromHtml(source == null ? "" : source, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Seconds as a clock: "01:05" for 65, "1:01:05" from an hour on.
     */
    public static String secToTime(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.CHINA, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.CHINA, "%02d:%02d", minutes, secs);
    }

    /**
     * True when the activity holds the permission; otherwise asks for it and returns false.
     */
    public static boolean checkPermission(Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        openApplyPermission(activity, permission);
        return false;
    }

    /**
     * The time in milliseconds as a date in the pattern, such as "yyyy-MM-dd HH:mm:ss". Declares
     * ParseException for callers that parse the text back.
     */
    public static String longToString(long time, String format) throws ParseException {
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date(time));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * dp in pixels of this screen, rounded.
     */
    public static int dip2px(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * metrics.density);
    }

    /**
     * progress of total in percent, 0 while total is not known; 1500 of 3000 gives 50.
     */
    public static int getProgress(int total, int progress) {
        return total <= 0 ? 0 : (int) (progress * 100L / total);
    }

    /**
     * Keeps a study record (the JSON of an EventsBean.KvBean) on this device until it is sent.
     */
    public static void saveActionData(String data) {
        new SQLActionData().add(data);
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
     * The app keeps its own values in the preferences file "app_store".
     */
    public static void putValue(Context context, String key, String value) {
        context.getSharedPreferences("app_store", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getValue(Context context, String key, String defValue) {
        return context.getSharedPreferences("app_store", Context.MODE_PRIVATE).getString(key, defValue);
    }

    /**
     * The membership kind that unlocks the subject; each subject ("english", "chinese") is its
     * own kind.
     */
    public static String getVipType(String subject) {
        return subject;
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
     * Calls the page's function with the JSON as its argument: function(json).
     */
    public static void evaluateJavascript(WebView webView, String function, String json) {
        webView.evaluateJavascript(function + "(" + json + ")", null);
    }

    public static void showLongToast(CharSequence msg) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(BaseApp.getInstance(), msg, Toast.LENGTH_LONG).show());
    }

    /**
     * True for a whole or decimal number such as "85" or "85.5".
     */
    public static boolean isAnyNumeric(String text) {
        return text != null && text.matches("\\d+(\\.\\d+)?");
    }

    /**
     * True for a whole or decimal number that may carry a minus sign, such as "-2.5".
     */
    public static boolean isAnyNumeric2(String text) {
        return text != null && text.matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * True when the value has a fraction: 85.5 does, 85.0 does not.
     */
    public static boolean isContainDecimal(double value) {
        return value != Math.floor(value);
    }

    public static void putBooleanValue(Context context, String key, boolean value) {
        context.getSharedPreferences("app_store", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanValue(Context context, String key, boolean defValue) {
        return context.getSharedPreferences("app_store", Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    /**
     * A short toast at the top of the screen.
     */
    public static void showTopToast(Activity activity, String msg) {
        Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, dip2px(activity, 80));
        toast.show();
    }

    /**
     * True when the text holds a pinyin letter with a tone mark, such as "nǐ hǎo".
     */
    public static boolean checkTone(String text) {
        return text != null && text.matches("(?s).*[āáǎàēéěèīíǐìōóǒòūúǔùǖǘǚǜ].*");
    }

    /**
     * True for a whole number such as "85".
     */
    public static boolean isNumber(String text) {
        return text != null && text.matches("\\d+");
    }

    /**
     * The file name without its extension: "a/b.mp3" gives "a/b"; a name without a dot is kept.
     */
    public static String getFileNameNoEx(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot > fileName.lastIndexOf('/') ? fileName.substring(0, dot) : fileName;
    }

    /**
     * value scaled by the ratio to / from, as an int: the height of a width at the ratio
     * 375:211 is scaling(width, 375, 211).
     */
    public static int scaling(int value, int from, int to) {
        return value * to / from;
    }

    /**
     * The value with two decimals at most: 56.666 gives "56.67", 80.0 gives "80".
     */
    public static String formatDouble(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * The date in text of the pattern, such as "2026-12-18" with "yyyy-MM-dd".
     */
    public static Date stringToDate(String text, String format) throws ParseException {
        return new SimpleDateFormat(format, Locale.CHINA).parse(text);
    }

    /**
     * The weekday of the calendar in Chinese, "星期日" to "星期六".
     */
    public static String getWeek(Calendar calendar) {
        return "星期" + "日一二三四五六".charAt(calendar.get(Calendar.DAY_OF_WEEK) - 1);
    }

    /**
     * dp in pixels of the app's screen, rounded.
     */
    public static int dp2px(float dp) {
        return dip2px(BaseApp.getInstance(), dp);
    }

    /**
     * Shows a short toast in the middle of the screen, from any thread.
     */
    public static void showCenterToast(Activity activity, String msg) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        });
    }
}
