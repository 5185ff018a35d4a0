/*
 * Sets plain or HTML-styled text on a TextView; HTML goes through Utils.fromHtml, so null shows
 * empty.
 */
package com.evrovo.framework.utils;

import android.widget.TextView;

/**
 * Helpers that fill TextViews.
 */
public class TextViewUtils {

    public static void setText(TextView textView, String text) {
        textView.setText(text);
    }

    public static void setTextFromHtml(TextView textView, String html) {
        textView.setText(Utils.fromHtml(html));
    }
}
