/*
 * Each setter converts its values through fit, writes them into the view's current layout params
 * and sets those back, so the view is laid out again; the view must already have layout params.
 */
package com.evrovo.framework.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes given in units of a screen 375 wide, scaled to the width of this screen.
 */
public class FitUtils {

    private static final double DESIGN_WIDTH = 375;

    public static void setWidthAndHeight(View view, double width, double height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = fit(view, width);
        params.height = fit(view, height);
        view.setLayoutParams(params);
    }

    public static void setHeight(View view, double height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = fit(view, height);
        view.setLayoutParams(params);
    }

    public static void setMargin(View view, double left, double top, double right, double bottom) {
        // The cast fails unless the view's params support margins.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(fit(view, left), fit(view, top), fit(view, right), fit(view, bottom));
        view.setLayoutParams(params);
    }

    private static int fit(View view, double size) {
        // Truncates toward zero: on a screen 1080 px wide, 100 gives 100 * 1080 / 375 = 288.
        return (int) (size * view.getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH);
    }
}
