package com.evrovo.framework.utils;

import android.widget.TextView;

/**
 * Helpers that fill TextViews.
 */
public class TextViewUtils {

    public static void setText(TextView textView, String text) {
        textView.setText(text);
    }
}
