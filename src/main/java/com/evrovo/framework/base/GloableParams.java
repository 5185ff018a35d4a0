package com.evrovo.framework.base;

import android.net.Uri;

import com.evrovo.framework.R;
import com.evrovo.framework.app.BaseApp;
import com.evrovo.framework.bean.BaseConstants;
import com.evrovo.framework.bean.BookInfoItem;
import com.evrovo.framework.bean.UserItem;
import com.evrovo.framework.utils.Utils;

import java.util.Arrays;
import java.util.List;

/**
 * App-wide state: the signed-in user, membership, the server constants, the id of the
 * evaluation request under way, and the app's own names.
 */
public class GloableParams {

    private static UserItem sCurrUser;
    /**
     * Membership comes with the user's account from the server; nothing here grants it.
     */
    private static boolean sIsGlodMember;
    private static boolean sIsPtMember;
    private static final BaseConstants sBaseConstants = new BaseConstants();
    private static String sRequestId;
    /**
     * Interjections that evaluation scores as 100; null until the server hands a list, and the
     * speech classes then use their own.
     */
    private static List<String> sToneWordList;
    /**
     * Above 0 on a pocket learning device, whose evaluations are throttled to one per 2 s.
     */
    private static int sPocketModelType;
    /**
     * True on a learning machine; this build runs on phones.
     */
    private static boolean sIsLearningMachine;
    /**
     * The textbook the learner chose; null while none is chosen, as here, where no screen
     * chooses one.
     */
    private static BookInfoItem sBookInfoItem;
    /**
     * True while the learner reads words aloud, which pass at a lower score; no screen here
     * reads words that way.
     */
    private static boolean sIsWordRead;

    public static UserItem getCurrUser() {
        return sCurrUser;
    }

    public static void setCurrUser(UserItem user) {
        sCurrUser = user;
    }

    /**
     * "" while no one is signed in.
     */
    public static String getCurrUserId() {
        return sCurrUser == null || sCurrUser.getId() == null ? "" : sCurrUser.getId();
    }

    /**
     * The signed-in user's token, "" while no one is signed in.
     */
    public static String getToken() {
        return sCurrUser == null || sCurrUser.getToken() == null ? "" : sCurrUser.getToken();
    }

    public static boolean isIsGlodMember() {
        return sIsGlodMember;
    }

    public static boolean isIsPtMember() {
        return sIsPtMember;
    }

    public static boolean isIsWordRead() {
        return sIsWordRead;
    }

    public static BaseConstants getBaseConstants() {
        return sBaseConstants;
    }

    public static String getRequestId() {
        return sRequestId;
    }

    public static void setRequestId(String requestId) {
        sRequestId = requestId;
    }

    public static List<String> getToneWordList() {
        return sToneWordList;
    }

    public static int getPocketModelType() {
        return sPocketModelType;
    }

    /**
     * True in the teacher's app; this build is the learner's app.
     */
    public static boolean isIsTeacherApp() {
        return false;
    }

    public static boolean isLearningMachine() {
        return sIsLearningMachine;
    }

    /**
     * The app's id at the server (string resource app_id).
     */
    public static String getAppId() {
        return BaseApp.getInstance().getString(R.string.app_id);
    }

    public static String getAppName() {
        return BaseApp.getInstance().getString(R.string.app_name);
    }

    public static String getBrandName() {
        return BaseApp.getInstance().getString(R.string.brand_name);
    }

    /**
     * True when the address's host is one of the array resource web_view_white_list, the hosts
     * whose pages a web view may open.
     */
    public static boolean isWebViewWhiteListUrl(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && Arrays.asList(BaseApp.getInstance().getResources().getStringArray(R.array.web_view_white_list)).contains(host);
    }

    public static BookInfoItem getBookInfoItem() {
        return sBookInfoItem;
    }

    /**
     * The learner holds a video dubbing resource; set from the learner's resources on the video
     * dubbing screen.
     */
    private static boolean sIsHasDubbingPermission;
    /**
     * Contest entries of video dubbings the learner has left.
     */
    private static int sDubbingNum;

    public static void setIsHasDubbingPermission(boolean isHasDubbingPermission) {
        sIsHasDubbingPermission = isHasDubbingPermission;
    }

    public static int getDubbingNum() {
        return sDubbingNum;
    }

    public static void setDubbingNum(int dubbingNum) {
        sDubbingNum = dubbingNum;
    }

    /**
     * True while the device has a network connection.
     */
    public static boolean getNetConnect() {
        return Utils.isNetworkAvailable(BaseApp.getInstance());
    }
}
