/*
 * Stand-in for the TimeUtils of the multi-image-selector library, which Maven Central does not
 * serve: the one date format the app calls.
 */
package me.nereo.multi_image_selector.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * The day of the time in milliseconds, as yyyy-MM-dd.
     */
    public static String formatPhotoDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }
}
