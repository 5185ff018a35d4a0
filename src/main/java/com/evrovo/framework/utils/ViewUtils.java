package com.evrovo.framework.utils;

import android.view.View;

/**
 * Helpers on plain views.
 */
public class ViewUtils {

    /**
     * Sets the view's visibility; a view not (yet) found is left alone.
     */
    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
