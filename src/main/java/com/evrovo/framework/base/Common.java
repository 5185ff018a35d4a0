package com.evrovo.framework.base;

import com.evrovo.framework.R;
import com.evrovo.framework.app.BaseApp;
import com.evrovo.framework.bean.UserItem;
import com.evrovo.framework.utils.FileHelper;
import com.evrovo.framework.utils.Utils;

/**
 * Addresses of the server's files, and who the signed-in user is.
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
     * True for a teacher or a member.
     */
    public static boolean isTeacherOrVip() {
        UserItem user = GloableParams.getCurrUser();
        return (user != null && "teacher".equals(user.getUserType()))
                || GloableParams.isIsGlodMember() || GloableParams.isIsPtMember();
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

    /**
     * The full URL of a resource's download address; the same as a file server's address.
     */
    public static String getRealUrl(String path) {
        return getOssUrl(path);
    }

    /**
     * Deletes the downloaded folder path of the resource resourceId when the update time saved
     * with its last download (addUpdateTime) is not updateTime, so that it is downloaded again.
     * bookId and module name where the resource is used; the saved time is the resource's own.
     */
    public static void checkUpdateTime(String path, String resourceId, String updateTime, String bookId, String module) {
        String saved = Utils.getValue(BaseApp.getInstance(), "updateTime_" + resourceId, null);
        if (saved != null && !saved.equals(updateTime)) {
            FileHelper.deleteFolder(path);
        }
    }

    /**
     * Saves the update time of the resource resourceId just downloaded for module.
     */
    public static void addUpdateTime(String resourceId, String updateTime, String module) {
        Utils.putValue(BaseApp.getInstance(), "updateTime_" + resourceId, updateTime);
    }
}
