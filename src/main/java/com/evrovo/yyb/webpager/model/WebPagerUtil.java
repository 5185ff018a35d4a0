package com.evrovo.yyb.webpager.model;

import com.evrovo.yyb.webpager.bean.JsBridgeBean;

/**
 * The calls a web page makes over the bridge. The screen finds the method named like the
 * message's bridgeName (with the message and whether the page waits for a returned answer) and
 * invokes it; each hands the message to the screen's listener method of the same name. Answers
 * go back to the page as messages, except where a method returns one for a page that waits.
 */
public class WebPagerUtil {

    /**
     * The screen side of the bridge: one method a call. The comments tell what the page asks
     * for; a screen may leave a call it has no use for empty.
     */
    public interface OnWebPagerListener {

        /**
         * The folder of the page's files, or "" for a page loaded from the server.
         */
        String getCurrentDirPath();

        /**
         * The page asks: the AES key and IV of the page's encrypted content.
         */
        void getAESInfo(JsBridgeBean bean);

        /**
         * The page asks: the page is done: close the screen.
         */
        void back(JsBridgeBean bean);

        /**
         * The page asks: keep data.value under data.key.
         */
        void setStoreCache(JsBridgeBean bean);

        /**
         * The page asks: the value kept under data.key.
         */
        void getStoreCache(JsBridgeBean bean);

        /**
         * The page asks: drop the value kept under data.key.
         */
        void delStoreCache(JsBridgeBean bean);

        /**
         * The page asks: turn the screen: data.type 0 landscape, else portrait.
         */
        void changeScreen(JsBridgeBean bean);

        /**
         * The page asks: the signed-in learner's id.
         */
        void getUserId(JsBridgeBean bean);

        /**
         * The page asks: the app's version, names and the learner's levels.
         */
        void getVersion(JsBridgeBean bean);

        /**
         * The page asks: pay data.payInfo through WeChat.
         */
        void goWXPay(JsBridgeBean bean);

        /**
         * The page asks: pay data.payInfo through Alipay.
         */
        void goAliPay(JsBridgeBean bean);

        /**
         * The page asks: whether the page handles the back key itself.
         */
        void setWebBack(JsBridgeBean bean);

        /**
         * The page asks: copy data.value to the clipboard.
         */
        void nativeCopyText(JsBridgeBean bean);

        /**
         * The page asks: record the learner and upload the recording.
         */
        void sendRecording(JsBridgeBean bean);

        /**
         * The page asks: record and evaluate data.content.
         */
        void sendEvaluating(JsBridgeBean bean);

        /**
         * The page asks: end the running evaluation.
         */
        void stopEvaluating(JsBridgeBean bean);

        /**
         * The page asks: play or pause the audio at data.url.
         */
        void audioPlayer(JsBridgeBean bean);

        /**
         * The page asks: pause the audio.
         */
        void audioStop(JsBridgeBean bean);

        /**
         * The page asks: save a study event.
         */
        void eyybEvent(JsBridgeBean bean);

        /**
         * The page asks: the game is over.
         */
        void gameOverMessage(JsBridgeBean bean);

        /**
         * The page asks: save the picture in data.imgData to the gallery.
         */
        void h5SaveImageToAlbum(JsBridgeBean bean);

        /**
         * The page asks: the learner's level of a subject has changed.
         */
        void gradeVersionRefresh(JsBridgeBean bean);

        /**
         * The page asks: the status bar's height.
         */
        void getStatusBarHeight(JsBridgeBean bean);

        /**
         * The page asks: the signed-in learner.
         */
        void getUserInfoFromApp(JsBridgeBean bean);

        /**
         * The page asks: the folder of the page's files.
         */
        void getCurrentDirPath(JsBridgeBean bean);

        void changeTime(JsBridgeBean bean);

        void changeUnit(JsBridgeBean bean);

        void selectVideo(JsBridgeBean bean);

        void setManagePwd(JsBridgeBean bean);

        void h5DownloadZip(JsBridgeBean bean);

        void openPicShare(JsBridgeBean bean);

        void openShare(JsBridgeBean bean);

        void videoPlay(JsBridgeBean bean);

        void videoStop(JsBridgeBean bean);

        /**
         * The page asks: the signed-in learner's token.
         */
        void getToken(JsBridgeBean bean);

        void getObsPlayUrl(JsBridgeBean bean);

        void getVolumnSize(JsBridgeBean bean);

        void setDiscReadData(JsBridgeBean bean);

        void goToPage(JsBridgeBean bean);

        void h5OpenModule(JsBridgeBean bean);

        void openRecommendPage(JsBridgeBean bean);

        void openPage(JsBridgeBean bean);

        void h5OpenScode(JsBridgeBean bean);

        /**
         * The page asks: show the loading dialog.
         */
        void showLoading(JsBridgeBean bean);

        /**
         * The page asks: hide the loading dialog.
         */
        void hideLoading(JsBridgeBean bean);

        void getHomeWorkGoalsListJSON(JsBridgeBean bean);

        void umengEvent(JsBridgeBean bean);

        void poetrySubmit(JsBridgeBean bean);

        /**
         * The page asks: the page has sold the learner something.
         */
        void buySuccess(JsBridgeBean bean);

        /**
         * The page asks: open the check-in screen.
         */
        void goSign(JsBridgeBean bean);

        void callPhone(JsBridgeBean bean);

        void getBookInfo(JsBridgeBean bean);

        void readCacheFile(JsBridgeBean bean);

        void openCommentsView(JsBridgeBean bean);
    }

    private final OnWebPagerListener listener;

    public WebPagerUtil(OnWebPagerListener listener) {
        this.listener = listener;
    }

    /**
     * A page that waits gets the folder as the answer; otherwise it comes as a message.
     */
    private String getCurrentDirPath(JsBridgeBean bean, boolean isReturn) {
        if (isReturn) {
            return listener.getCurrentDirPath();
        }
        listener.getCurrentDirPath(bean);
        return null;
    }

    private String getAESInfo(JsBridgeBean bean, boolean isReturn) {
        listener.getAESInfo(bean);
        return null;
    }

    private String back(JsBridgeBean bean, boolean isReturn) {
        listener.back(bean);
        return null;
    }

    private String setStoreCache(JsBridgeBean bean, boolean isReturn) {
        listener.setStoreCache(bean);
        return null;
    }

    private String getStoreCache(JsBridgeBean bean, boolean isReturn) {
        listener.getStoreCache(bean);
        return null;
    }

    private String delStoreCache(JsBridgeBean bean, boolean isReturn) {
        listener.delStoreCache(bean);
        return null;
    }

    private String changeScreen(JsBridgeBean bean, boolean isReturn) {
        listener.changeScreen(bean);
        return null;
    }

    private String getUserId(JsBridgeBean bean, boolean isReturn) {
        listener.getUserId(bean);
        return null;
    }

    private String getVersion(JsBridgeBean bean, boolean isReturn) {
        listener.getVersion(bean);
        return null;
    }

    private String goWXPay(JsBridgeBean bean, boolean isReturn) {
        listener.goWXPay(bean);
        return null;
    }

    private String goAliPay(JsBridgeBean bean, boolean isReturn) {
        listener.goAliPay(bean);
        return null;
    }

    private String setWebBack(JsBridgeBean bean, boolean isReturn) {
        listener.setWebBack(bean);
        return null;
    }

    private String nativeCopyText(JsBridgeBean bean, boolean isReturn) {
        listener.nativeCopyText(bean);
        return null;
    }

    private String sendRecording(JsBridgeBean bean, boolean isReturn) {
        listener.sendRecording(bean);
        return null;
    }

    private String sendEvaluating(JsBridgeBean bean, boolean isReturn) {
        listener.sendEvaluating(bean);
        return null;
    }

    private String stopEvaluating(JsBridgeBean bean, boolean isReturn) {
        listener.stopEvaluating(bean);
        return null;
    }

    private String audioPlayer(JsBridgeBean bean, boolean isReturn) {
        listener.audioPlayer(bean);
        return null;
    }

    private String audioStop(JsBridgeBean bean, boolean isReturn) {
        listener.audioStop(bean);
        return null;
    }

    private String eyybEvent(JsBridgeBean bean, boolean isReturn) {
        listener.eyybEvent(bean);
        return null;
    }

    private String gameOverMessage(JsBridgeBean bean, boolean isReturn) {
        listener.gameOverMessage(bean);
        return null;
    }

    private String h5SaveImageToAlbum(JsBridgeBean bean, boolean isReturn) {
        listener.h5SaveImageToAlbum(bean);
        return null;
    }

    private String gradeVersionRefresh(JsBridgeBean bean, boolean isReturn) {
        listener.gradeVersionRefresh(bean);
        return null;
    }

    private String getStatusBarHeight(JsBridgeBean bean, boolean isReturn) {
        listener.getStatusBarHeight(bean);
        return null;
    }

    private String getUserInfoFromApp(JsBridgeBean bean, boolean isReturn) {
        listener.getUserInfoFromApp(bean);
        return null;
    }

    private String changeTime(JsBridgeBean bean, boolean isReturn) {
        listener.changeTime(bean);
        return null;
    }

    private String changeUnit(JsBridgeBean bean, boolean isReturn) {
        listener.changeUnit(bean);
        return null;
    }

    private String selectVideo(JsBridgeBean bean, boolean isReturn) {
        listener.selectVideo(bean);
        return null;
    }

    private String setManagePwd(JsBridgeBean bean, boolean isReturn) {
        listener.setManagePwd(bean);
        return null;
    }

    private String h5DownloadZip(JsBridgeBean bean, boolean isReturn) {
        listener.h5DownloadZip(bean);
        return null;
    }

    private String openPicShare(JsBridgeBean bean, boolean isReturn) {
        listener.openPicShare(bean);
        return null;
    }

    private String openShare(JsBridgeBean bean, boolean isReturn) {
        listener.openShare(bean);
        return null;
    }

    private String videoPlay(JsBridgeBean bean, boolean isReturn) {
        listener.videoPlay(bean);
        return null;
    }

    private String videoStop(JsBridgeBean bean, boolean isReturn) {
        listener.videoStop(bean);
        return null;
    }

    private String getToken(JsBridgeBean bean, boolean isReturn) {
        listener.getToken(bean);
        return null;
    }

    private String getObsPlayUrl(JsBridgeBean bean, boolean isReturn) {
        listener.getObsPlayUrl(bean);
        return null;
    }

    private String getVolumnSize(JsBridgeBean bean, boolean isReturn) {
        listener.getVolumnSize(bean);
        return null;
    }

    private String setDiscReadData(JsBridgeBean bean, boolean isReturn) {
        listener.setDiscReadData(bean);
        return null;
    }

    private String goToPage(JsBridgeBean bean, boolean isReturn) {
        listener.goToPage(bean);
        return null;
    }

    private String h5OpenModule(JsBridgeBean bean, boolean isReturn) {
        listener.h5OpenModule(bean);
        return null;
    }

    private String openRecommendPage(JsBridgeBean bean, boolean isReturn) {
        listener.openRecommendPage(bean);
        return null;
    }

    private String openPage(JsBridgeBean bean, boolean isReturn) {
        listener.openPage(bean);
        return null;
    }

    private String h5OpenScode(JsBridgeBean bean, boolean isReturn) {
        listener.h5OpenScode(bean);
        return null;
    }

    private String showLoading(JsBridgeBean bean, boolean isReturn) {
        listener.showLoading(bean);
        return null;
    }

    private String hideLoading(JsBridgeBean bean, boolean isReturn) {
        listener.hideLoading(bean);
        return null;
    }

    private String getHomeWorkGoalsListJSON(JsBridgeBean bean, boolean isReturn) {
        listener.getHomeWorkGoalsListJSON(bean);
        return null;
    }

    private String umengEvent(JsBridgeBean bean, boolean isReturn) {
        listener.umengEvent(bean);
        return null;
    }

    private String poetrySubmit(JsBridgeBean bean, boolean isReturn) {
        listener.poetrySubmit(bean);
        return null;
    }

    private String buySuccess(JsBridgeBean bean, boolean isReturn) {
        listener.buySuccess(bean);
        return null;
    }

    private String goSign(JsBridgeBean bean, boolean isReturn) {
        listener.goSign(bean);
        return null;
    }

    private String callPhone(JsBridgeBean bean, boolean isReturn) {
        listener.callPhone(bean);
        return null;
    }

    private String getBookInfo(JsBridgeBean bean, boolean isReturn) {
        listener.getBookInfo(bean);
        return null;
    }

    private String readCacheFile(JsBridgeBean bean, boolean isReturn) {
        listener.readCacheFile(bean);
        return null;
    }

    private String openCommentsView(JsBridgeBean bean, boolean isReturn) {
        listener.openCommentsView(bean);
        return null;
    }
}
