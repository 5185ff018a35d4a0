package com.evrovo.yyb.webpager.model;

import com.evrovo.framework.mvp.BasePresenter;

/**
 * The presenter type of the web page screens. The pinyin game page loads its page from the
 * server by itself, so it makes no request through it.
 */
public class WebPagerPresenter extends BasePresenter<Object, IWebPagerView> {
}
