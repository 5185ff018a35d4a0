package com.evrovo.yyb.webpager.model;

import com.evrovo.framework.mvp.BaseView;

/**
 * A screen that shows a web page, from the server or from files unpacked on the device.
 */
public interface IWebPagerView extends BaseView {

    /**
     * Loads the page's address into the web view.
     */
    void loadHtmlUrl();

    /**
     * The page's files could not be unpacked.
     */
    void unzipErrpor(Exception e);

    /**
     * Loads the page at url, the learner's id added to its query.
     */
    void loadWebUrl(String url);
}
