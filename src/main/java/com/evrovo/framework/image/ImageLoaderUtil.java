package com.evrovo.framework.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evrovo.framework.R;

/**
 * Loads pictures into image views: addresses with Glide, resources at once.
 */
public class ImageLoaderUtil {

    /**
     * The user's picture from url; the default head shows while it loads or when there is none.
     */
    public static void getUserBitmap(Context context, ImageView view, String url) {
        Glide.with(context).load(url).placeholder(R.drawable.icon_default_head).error(R.drawable.icon_default_head).into(view);
    }

    /**
     * A drawable resource, shown at once, without a placeholder.
     */
    public static void getBitmapNoPlaceHolder(Context context, ImageView view, int resId) {
        view.setImageResource(resId);
    }

    /**
     * A drawable resource as a user's picture.
     */
    public static void getUserBitmap(Context context, ImageView view, int resId) {
        view.setImageResource(resId);
    }

    /**
     * The picture at url.
     */
    public static void getBitmap(Context context, ImageView view, String url) {
        Glide.with(context).load(url).into(view);
    }

    /**
     * A drawable resource, shown at once.
     */
    public static void getBitmap(Context context, ImageView view, int resId) {
        view.setImageResource(resId);
    }
}
