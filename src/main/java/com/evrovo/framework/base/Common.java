package com.evrovo.framework.base;

import com.evrovo.framework.R;
import com.evrovo.framework.app.BaseApp;

/**
 * Addresses of the server's files.
 */
public class Common {

    /**
     * The full URL of an image path the server hands out, such as "images/cover_1.png": the
     * path on the server's base URL (string server_base_url).
     */
    public static String getImgUrl(String path) {
        return BaseApp.getInstance().getString(R.string.server_base_url) + path;
    }

    /**
     * The full URL of a file the file server keeps: a path such as "audio/a.wav" on the server's
     * base URL; an address the file server handed out ("http...") is already one.
     */
    public static String getOssUrl(String path) {
        if (path != null && path.startsWith("http")) {
            return path;
        }
        return BaseApp.getInstance().getString(R.string.server_base_url) + path;
    }
}
