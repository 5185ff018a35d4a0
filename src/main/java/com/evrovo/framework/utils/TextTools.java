package com.evrovo.framework.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Null-safe helpers for strings, arrays and collections.
 */
public class TextTools {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * A fixed-size list view of the array; null gives an empty list.
     */
    public static List<String> arrayToList(String[] array) {
        return array == null ? new ArrayList<>() : Arrays.asList(array);
    }

    /**
     * A modifiable copy of the array; null gives an empty list.
     */
    public static ArrayList<String> arrayToArrayList(String[] array) {
        return array == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(array));
    }

    /**
     * Splits by the literal separator; an empty text gives an empty array, not one empty part.
     */
    public static String[] splitString(String text, String separator) {
        if (TextUtils.isEmpty(text)) {
            return new String[0];
        }
        return text.split(java.util.regex.Pattern.quote(separator));
    }

    public static String toLowerCase(String text) {
        return text == null ? null : text.toLowerCase(Locale.ROOT);
    }

    /**
     * null becomes "".
     */
    public static String toString(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * The whole number in text, or 0 when text is not one.
     */
    public static int toInteger(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
