package com.evrovo.framework.base;

import com.evrovo.framework.bean.BaseConstants;
import com.evrovo.framework.bean.BookInfoItem;
import com.evrovo.framework.bean.UserItem;

import java.util.List;

/**
 * App-wide state: the signed-in user, membership, the server constants and the id of the
 * evaluation request under way.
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
     * The textbook the learner chose; null while none is chosen, as here, where no screen
     * chooses one.
     */
    private static BookInfoItem sBookInfoItem;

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

    public static boolean isIsGlodMember() {
        return sIsGlodMember;
    }

    public static boolean isIsPtMember() {
        return sIsPtMember;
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

    public static BookInfoItem getBookInfoItem() {
        return sBookInfoItem;
    }
}
