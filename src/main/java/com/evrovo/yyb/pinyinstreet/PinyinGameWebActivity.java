/*
 * Runs a web-based pinyin game in a WebView and connects the page to native features such as
 * speech evaluation, recording upload, audio playback, payment, storage and screen control. The
 * page calls postMessage (asynchronous) or getMessage (synchronous) on the "yybJsInterface" object
 * with a JSON JsBridgeBean. toProcess then reflectively calls the same-named method on
 * WebPagerUtil, which is built with this activity as its listener. Replies go back through
 * receiveMessage, which serialises a JsBridgeBean and runs yybJSBridge.receiveMessage in the page.
 * Asynchronous listeners (speech, audio, payment, upload) reply later using callback ids or a
 * pending bean saved when each request starts. initView must run before initData, because it reads
 * the url and entity extras and builds the helpers that loading and dispatch use; onDestroy
 * releases the WebView, speech engine and audio player, then unregisters the payment listener.
 */
package com.evrovo.yyb.pinyinstreet;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.evrovo.framework.app.BaseApp;
import com.evrovo.framework.base.Common;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.EventsBean;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.bean.SysSetItem;
import com.evrovo.framework.dialog.AlertDialog;
import com.evrovo.framework.dialog.ConfirmDialog;
import com.evrovo.framework.download.DownLoadFileDefine;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.media.videoplayer.VideoUtil;
import com.evrovo.framework.mvp.BaseHttpViewListener;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechCnListener;
import com.evrovo.framework.speech.model.SpeechCnResult;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.framework.utils.FileHelper;
import com.evrovo.framework.utils.LogUtils;
import com.evrovo.framework.utils.TimeUtils;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.utils.keyboard.KeyboardHeightObserver;
import com.evrovo.framework.utils.oss.OssManager;
import com.evrovo.framework.utils.oss.OssUploadItem;
import com.evrovo.framework.utils.oss.UpLoadProgressCancelDialog;
import com.evrovo.yyb.R;
import com.evrovo.yyb.message.AudioRecorderDialog;
import com.evrovo.yyb.pay.bean.BookPayItem;
import com.evrovo.yyb.pay.bean.BookWXPayItem;
import com.evrovo.yyb.pay.model.PayListenerUtils;
import com.evrovo.yyb.pay.model.PayResultListener;
import com.evrovo.yyb.pay.model.PayUtils;
import com.evrovo.yyb.pinyinstreet.bean.PinyinStreetInfo;
import com.evrovo.yyb.pinyinstreet.model.PinyinPersenter;
import com.evrovo.yyb.point.sign.SignActivity;
import com.evrovo.yyb.point.sign.SignStudentActivity;
import com.evrovo.yyb.webpager.WebActivity;
import com.evrovo.yyb.webpager.YYBWebApiHelper;
import com.evrovo.yyb.webpager.bean.JsBridgeBean;
import com.evrovo.yyb.webpager.bean.JsBridgeDataBean;
import com.evrovo.yyb.webpager.model.IWebPagerView;
import com.evrovo.yyb.webpager.model.WebPagerPresenter;
import com.evrovo.yyb.webpager.model.WebPagerUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * 评测游戏web界面
 */

public class PinyinGameWebActivity extends BaseActivity<WebPagerPresenter> implements IWebPagerView, WebPagerUtil.OnWebPagerListener, KeyboardHeightObserver, CancelAdapt {
    /**
     * Created lazily by createWebView and set to null in onDestroy; the null checks in onResume's
     * timer, onPause, onDestroy and onBackPressed depend on that lifecycle.
     */
    WebView mWebView;
    private String mUrl;//web地址
    /**
     * Taken in initView and handed, with the entity's id and name, to
     * PinyinMainActivity.saveUserActionInfo in onDestroy, so it marks when this game session
     * began.
     */
    private long eventStartTime;

    /**
     * Set just before an evaluation starts and cleared by onResult, by a failure during start-up,
     * by the engine-initialising error, or when the user cancels the retry dialog; while it is
     * true, sendEvaluating refuses new requests.
     */
    private boolean isEvaluatoring = false;//是否正在评测

    private MySpeech mySpeech;

    /**
     * Saved by sendEvaluating only when no evaluation is running, and echoed in every
     * sendEvaluating reply built in onResult.
     */
    private String recordCallbackId;//发送评测回调id

    /**
     * Holds only the latest audioPlayer request's id, so a completion event answers the most
     * recent caller and earlier callers never get a reply.
     */
    private String audioPlayerCallbackId;//播放音频监听回调id

    /**
     * Data id of the running evaluation; it is passed to startEvaluator and used with
     * getEvaluatorPath to find the recording for retry and for the result reply.
     */
    private String currentId;

    /**
     * Becomes true after savestreetuserrecord succeeds, so later gameOverMessage calls skip the
     * save and only decide whether to finish.
     */
    private boolean hasUpdateInfo = false;
    /**
     * Parcelable "entity" extra; it may be null, in which case no game record is saved in
     * gameOverMessage and no user action is saved in onDestroy.
     */
    private PinyinStreetInfo.ListEntity entity;


    /**
     * Pending payment reply built by goWXPay or goAliPay with bridge name setPayResult; the
     * payment listener fills in its code, sends it, then nulls it so a second result for the same
     * payment is dropped.
     */
    private JsBridgeBean jsBridgePayBean;


    /**
     * False until the first delayed evaluator start fires; after that, sendEvaluating starts
     * evaluations immediately instead of waiting 800 ms.
     */
    private boolean isOncrear = false;

    /**
     * Target of the reflective dispatch in toProcess; each bridge name must match a method
     * declared on it.
     */
    private WebPagerUtil webPagerUtil;


    /**
     * Set by onReceivedError; while true, onPageFinished leaves the no-network layout showing
     * instead of revealing the WebView.
     */
    private boolean loadError;

    /**
     * Used only by gameOverMessage to post the game completion record.
     */
    private PinyinPersenter pinyinPersenter;

    @Override
    protected void onResume() {

        // The page hears onResume before the WebView itself resumes, so page script can react
        // before timers and media in the WebView restart.
        JsBridgeBean jsBridgeBean = new JsBridgeBean();
        jsBridgeBean.setBridgeName("onResume");
        receiveMessage(jsBridgeBean);

        // CountDownTimer(500, 500) acts as a one-shot 500 ms delay; the isFinishing check stops a
        // WebView being resumed when the activity is already closing.
        new CountDownTimer(500, 500) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                if (mWebView != null && !isFinishing()) {
                    mWebView.onResume();
                }
            }
        }.start();

        super.onResume();
    }

    @Override
    protected void onPause() {


        // Unlike onResume, the page is told first and the WebView is paused at once, with no
        // delay.
        JsBridgeBean jsBridgeBean = new JsBridgeBean();
        jsBridgeBean.setBridgeName("onPause");
        receiveMessage(jsBridgeBean);

        if (mWebView != null) {
            mWebView.onPause();
        }


        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        if (mWebView != null) {
            // The WebView is detached from its container before destroy() so the layout no longer
            // holds a destroyed view; nulling it makes later lifecycle and back-key checks skip
            // it.
            mWebViewBox.removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }


        if (mySpeech != null) {
            mySpeech.delete();
            mySpeech = null;
        }


        // The player is paused before release, and the field is nulled so playAudio's delayed play
        // callbacks see null and do nothing.
        if (audioPlayer != null) {
            audioPlayer.pause();
            audioPlayer.release();
            audioPlayer = null;
        }


        // Records the session that began at eventStartTime; skipped when the activity was opened
        // without an entity.
        if (entity != null) {
            PinyinMainActivity.saveUserActionInfo(eventStartTime, entity.getId(), entity.getName());
        }

        // Pairs with addListener in initView so the shared PayListenerUtils instance stops calling
        // back into this activity after it is destroyed.
        PayListenerUtils.getInstance(this).removeListener(listener);

        super.onDestroy();
    }


    /**
     * 得到Intent
     */
    public static Intent newIntent(Context context, String url, PinyinStreetInfo.ListEntity entity) {
        // The "url" and "entity" keys must match the getStringExtra and getParcelableExtra calls
        // in initView, or the activity starts with nothing to load.
        Intent intent = new Intent(context, PinyinGameWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putParcelable("entity", entity);
        intent.putExtras(bundle);
        return intent;
    }


    @Override
    protected boolean isImmersion() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }


    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void initView() {


        // Session start time for the user-action record saved in onDestroy.
        eventStartTime = Calendar.getInstance().getTimeInMillis();
        setStatusFontColorDark(true);

        mUrl = getIntent().getStringExtra("url");
        entity = getIntent().getParcelableExtra("entity");
        // Speech engine created up front; sendEvaluating recreates it if it is null.
        mySpeech = new MySpeech(this, true);
        $(R.id.toolbar).setVisibility(View.GONE);

        $(R.id.status_bar).setVisibility(View.GONE);


        mProgressBar = $(R.id.progress_complete);
        mWebViewBox = getLinearLayout(R.id.web_view_main);
        // The reload button sits in the error layout that onReceivedError shows; it reloads
        // whatever page the WebView last tried.
        getTextView(R.id.tv_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });
        // WebPagerUtil receives this activity as its listener, which is how reflective dispatch in
        // toProcess routes back to the IWebPagerView methods below.
        webPagerUtil = new WebPagerUtil(this);
        pinyinPersenter = new PinyinPersenter(this);


        VideoUtil.hideActionBar(this);

        // Must stay registered while a payment is in flight, because goWXPay and goAliPay get
        // their results only through this listener.
        PayListenerUtils.getInstance(this).addListener(listener);

    }


    /**
     * Three back-key paths: if the page asked to handle back (setWebBack), the key is forwarded as
     * goWebBack and nothing native happens; otherwise the WebView history is used, except that
     * reaching the starting URL closes the activity. For example, starting at mUrl and opening
     * page B, back on B returns to mUrl, and back there closes the activity even if older history
     * exists.
     */
    @Override
    public void onBackPressed() {
        // 获取WebView历史记录
        if (mWebView == null) {
            super.onBackPressed();
        } else {
            // shouldBack is a boxed Boolean, so this test unboxes it; setWebBack writes it from
            // the page's data.
            if (shouldBack) { //是否由web监听物理键返回
                JsBridgeBean jsBridgeBean = new JsBridgeBean();
                jsBridgeBean.setBridgeName("goWebBack");
                receiveMessage(jsBridgeBean);
            } else {
                // 判断是否有上一个历史记录
                if (mWebView.canGoBack()) {
                    if (mWebView.getUrl().equals(mUrl)) {
                        super.onBackPressed();
                    } else {
                        mWebView.goBack();
                    }
                } else {
                    super.onBackPressed();
                }
            }
        }
    }


    @Override
    protected void initData() {
        // Nothing loads if the intent carried no url; unzipErrpor also calls this as its fallback.
        if (!TextUtils.isEmpty(mUrl)) {
            loadWebUrl(mUrl);
        }
    }

    /**
     * Container that receives the dynamically created WebView; the layout has no WebView of its
     * own.
     */
    LinearLayout mWebViewBox;
    private ProgressBar mProgressBar;

    private void createWebView() {

        // The container is made visible on every call, but the WebView is built only once; later
        // calls return right after this.
        $(R.id.web_view_main).setVisibility(View.VISIBLE);

        if (mWebView != null) return;
        //启动加载动画
        showLoading();

        // Built in code with the activity context and added to the container at full size, so its
        // lifetime is tied to onDestroy's removal.
        mWebView = new WebView(this);
        mWebView.setFitsSystemWindows(true);
        mWebViewBox.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));


        try {
            mWebView.getSettings().setTextZoom(100);//系统字体的大小改变时不让页面跟着改变

            //支持js
            mWebView.getSettings().setJavaScriptEnabled(true);
            // Makes this activity's @JavascriptInterface methods (getSelectUnitExamIds,
            // getSelectUnitExamJSON, postMessage, getMessage) callable from page script under that
            // name.
            mWebView.addJavascriptInterface(this, "yybJsInterface");//添加js监听 这样html就能调用客户端
            //去掉webview长按功能
            mWebView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press, so the WebView's default
                    // text-selection and context handling never runs.
                    return true;
                }
            });
            mWebView.getSettings().setAllowFileAccess(true);
            mWebView.getSettings().setBlockNetworkImage(false);
            // Universal access from file URLs is set again to true at the end of this try block;
            // the later call is the one that takes effect.
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            // Every load goes to the network rather than the HTTP cache, so updated game pages
            // show without clearing data.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            mWebView.getSettings().setDatabaseEnabled(true);
            // DOM storage and database support are needed for pages that keep state in web
            // storage.
            mWebView.getSettings().setDomStorageEnabled(true);

            mWebView.setLayerType(View.LAYER_TYPE_NONE, null);


            // Compatibility mode lets some insecure subresources load on secure pages instead of
            // blocking all of them.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            // Lets the game start audio and video from script without the user first tapping the
            // page.
            mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);

            mWebView.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    // The page's alert text is shown in a native dialog, and the JsResult is
                    // cancelled at once so the page's alert() returns without waiting for the
                    // dialog; returning true tells the WebView the alert was handled.
                    AlertDialog.showDialog(PinyinGameWebActivity.this, "", message);
                    result.cancel();
                    return true;
                }


                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    mProgressBar.setProgress(newProgress);
                    // Only full progress hides the progress box and the loading animation started
                    // in createWebView; a load that never reaches 100 leaves them showing.
                    if (newProgress == 100) {
                        $(R.id.progress_box).setVisibility(View.GONE);
                        hideLoading();
                    }
                }
            });
            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    LogUtils.e("======onPageStarted:" + url);
                    super.onPageStarted(view, url, favicon);
                }


                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    //微信支付
                    if (url.startsWith("weixin://wap/pay?")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        finish();
                        return true;
                    }


                    Map<String, String> extraHeaders = new HashMap<String, String>();

                    //微信订单跳转传referer参数
                    if (url.contains("wx.tenpay.com")) {
                        String referer = GloableParams.getBaseConstants().getReferer();
                        extraHeaders.put("Referer", referer);

                    } else if (!isFirstLoad) {
                        //第一次加载
                        String referer = GloableParams.getBaseConstants().getReferer();
                        extraHeaders.put("Referer", referer);
                        isFirstLoad = true;

                    } else {
                        //其余情况都采用referer
                        String referer = GloableParams.getBaseConstants().getReferer();
                        extraHeaders.put("Referer", referer);
                    }
                    doSchemeJump(url, extraHeaders);
                    return true;
                }

                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                    // The default WebViewClient implementation cancels the request, so pages with
                    // certificate errors do not load.
                    super.onReceivedSslError(view, handler, error);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // A failed load hides the WebView and shows the no-network layout with its
                    // reload button; loadError stops onPageFinished from undoing this.
                    view.setVisibility(View.GONE);
                    getRelativeLayout(R.id.rl_no_network).setVisibility(View.VISIBLE);
                    loadError = true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // onPageFinished also fires for failed loads, so this flag keeps the error
                    // layout visible in that case.
                    if (!loadError) {
                        getRelativeLayout(R.id.rl_no_network).setVisibility(View.GONE);
                        mWebView.setVisibility(View.VISIBLE);
                    }
                }
            });

            //支持同源加载
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);//跨域相关设置

        } catch (Exception e) {
            hideLoading();
        }
    }


    @Override
    public void loadHtmlUrl() {
        // isLoadWebUrl is set by loadWebUrl only after this call returns, so the first load gets
        // through and every later loadWebUrl call just updates mUrl without loading.
        if (isLoadWebUrl) return;

        // Resets the download tip and progress bar to a 0 to 100 page-load scale before the
        // WebView reports progress.
        getTextView(R.id.download_tip_tv).setText("正在加载，请稍后...");
        $(R.id.download_progress_box).setVisibility(View.GONE);
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);
        createWebView();
        Map<String, String> extraHeaders = new HashMap<String, String>();
        // The first load sends the same Referer header that shouldOverrideUrlLoading adds to later
        // navigations.
        extraHeaders.put("Referer", GloableParams.getBaseConstants().getReferer());
        mWebView.loadUrl(mUrl, extraHeaders);
    }


    @Override
    public void unzipErrpor(Exception e) {
        // Falls back to loading mUrl only if no page has been loaded yet.
        if (isLoadWebUrl) return;
        initData();
    }


    private boolean isLoadWebUrl = false;

    @Override
    public void loadWebUrl(String url) {
        LogUtils.e("=====loadWebUrl:" + url);
        if (!Utils.isNetWorkUrl(url) && !url.startsWith("file://")) {
            url = "file:///" + url;
        }

        if (url.contains("?")) {
            // This is a substring test, so any existing parameter whose name ends in "userId" also
            // stops the append.
            if (!url.contains("userId=")) {
                url += ("&userId=" + GloableParams.getCurrUserId());
            }
        } else {
            url += ("?userId=" + GloableParams.getCurrUserId());
        }
        mUrl = url;
        loadHtmlUrl();
        // Set after loadHtmlUrl so that this very call is not blocked by its own guard.
        isLoadWebUrl = true;
    }


    @Override
    public void getAESInfo(JsBridgeBean jsBridgeBean) {
        // The incoming bean is reused, so its callback id goes back with the reply under the name
        // setAESInfo.
        jsBridgeBean.setBridgeName("setAESInfo");

        JsBridgeDataBean dataBean = new JsBridgeDataBean();

        dataBean.setKey(GloableParams.getBaseConstants().getAesDecodeKey());
        dataBean.setIv(GloableParams.getBaseConstants().getAesIvParameter());


        jsBridgeBean.setData(dataBean);
        receiveMessage(jsBridgeBean);
    }

    @Override
    public void back(JsBridgeBean jsBridgeBean) {
        finish();
    }


    @Override
    public void setStoreCache(JsBridgeBean jsBridgeBean) {
        // Saves a key/value pair for the page and replies setResult with type 0 and code 1; with
        // no data there is no reply, and an exception is only logged, again with no reply.
        try {

            if (jsBridgeBean.getData() == null) return;


            Utils.webPutValue(this, jsBridgeBean.getData().getKey(), jsBridgeBean.getData().getValue());

            // Types 0, 1 and 2 in these setResult replies tell the page whether the result comes
            // from a set, get or delete.
            jsBridgeBean.setBridgeName("setResult");
            JsBridgeDataBean resultBean = new JsBridgeDataBean();

            resultBean.setType(0);
            resultBean.setCode(1);
            resultBean.setKey(jsBridgeBean.getData().getKey());

            jsBridgeBean.setData(resultBean);

            receiveMessage(jsBridgeBean);

        } catch (Exception e) {
            LogUtils.e(Log.getStackTraceString(e));
        }
    }


    @Override
    public void getStoreCache(JsBridgeBean jsBridgeBean) {

        if (jsBridgeBean.getData() == null) return;

        // A missing key comes back as an empty string, so the page cannot tell an absent key from
        // an empty value.
        String result = Utils.webGetValue(this, jsBridgeBean.getData().getKey(), "");

        jsBridgeBean.setBridgeName("setResult");
        JsBridgeDataBean resultBean = new JsBridgeDataBean();

        resultBean.setType(1);
        resultBean.setCode(1);
        resultBean.setKey(jsBridgeBean.getData().getKey());
        resultBean.setResult(result);

        jsBridgeBean.setData(resultBean);

        receiveMessage(jsBridgeBean);

    }


    @Override
    public void delStoreCache(JsBridgeBean jsBridgeBean) {
        // Removes the key and replies setResult with type 2; like the other storage calls it needs
        // data to be present.
        if (jsBridgeBean.getData() == null) return;
        Utils.webRemoveValue(this, jsBridgeBean.getData().getKey());
        jsBridgeBean.setBridgeName("setResult");
        JsBridgeDataBean resultBean = new JsBridgeDataBean();

        resultBean.setType(2);
        resultBean.setCode(1);
        resultBean.setKey(jsBridgeBean.getData().getKey());

        jsBridgeBean.setData(resultBean);

        receiveMessage(jsBridgeBean);
    }


    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void changeScreen(JsBridgeBean jsBridgeBean) {
        if (jsBridgeBean.getData() == null) return;

        // Type 0 gives landscape; any other value, including missing ones read as the default,
        // gives portrait.
        if (jsBridgeBean.getData().getType() == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    @Override
    public void getUserId(JsBridgeBean jsBridgeBean) {
        receiveMessage(YYBWebApiHelper.getUserId(jsBridgeBean));
    }


    @Override
    public void getVersion(JsBridgeBean jsBridgeBean) {
        jsBridgeBean.setBridgeName("setVersion");
        JsBridgeDataBean dataBean = new JsBridgeDataBean();
        // The version code is sent as a string in result; the remaining fields are app identity
        // and device details for the page.
        dataBean.setResult("" + Utils.getVersionCode(this));

        dataBean.setAppId(GloableParams.getAppId());
        dataBean.setAppName(GloableParams.getAppName());
        dataBean.setBrandName(GloableParams.getBrandName());
        // Each optional setting is read in its own try, so a missing system setting skips only
        // that field rather than the whole reply.
        try {
            dataBean.setIconLinkUrl(GloableParams.getBaseConstants().getQQShareImageUrl());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            dataBean.setEwmLinkUrl(GloableParams.getBaseConstants().getSysSet().getSparedPic());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            if (!GloableParams.getBaseConstants().getSysSet().getServerPhoneList().isEmpty()) {
                // Only the first phone number in the server list is sent.
                dataBean.setPhoneNum(GloableParams.getBaseConstants().getSysSet().getServerPhoneList().get(0));
            }
        } catch (Throwable e) {
        }
        try {
            dataBean.setQwQRCode(GloableParams.getBaseConstants().getSysSet().getWxCode());
        } catch (Throwable e) {
        }


        dataBean.setDeviceModel(GloableParams.getPocketModelType());
        dataBean.setIsLearningMachine(GloableParams.isLearningMachine() ? "1" : "0");

        if (GloableParams.getBaseConstants().getSysSet() != null) {
            List<SysSetItem.AppMenuBean> appMenuList = GloableParams.getBaseConstants().getSysSet().getAppMenuList();
            if (appMenuList != null && appMenuList.size() > 0) {
                // Menus whose id contains "english" or "chinese" fill those fields, and every
                // other menu goes to math; a later menu in the same group overwrites an earlier
                // one. For example, menus english, chinese and art leave math holding art's level
                // code.
                for (int i = 0; i < appMenuList.size(); i++) {
                    if (appMenuList.get(i).getId().contains("english")) {
                        dataBean.setEnglish(appMenuList.get(i).getUserLevelCode());
                    } else if (appMenuList.get(i).getId().contains("chinese")) {
                        dataBean.setChinese(appMenuList.get(i).getUserLevelCode());
                    } else {
                        dataBean.setMath(appMenuList.get(i).getUserLevelCode());
                    }
                }
            }
        }

        jsBridgeBean.setData(dataBean);
        receiveMessage(jsBridgeBean);
    }


    @Override
    public void goWXPay(JsBridgeBean jsBridgePayBean) {
        if (jsBridgePayBean.getData() == null) return;
        String payInfo = jsBridgePayBean.getData().getPayInfo();
        // payInfo is a JSON string that fastjson maps onto BookWXPayItem before it is handed to
        // PayUtils.
        BookWXPayItem item = JSON.parseObject(payInfo, BookWXPayItem.class);

        // The pending reply is prepared before the payment starts, with type 1 for this method and
        // 2 for goAliPay, so the listener only has to set the code; starting a second payment
        // replaces any reply still pending.
        this.jsBridgePayBean = jsBridgePayBean;
        JsBridgeDataBean dataBean = new JsBridgeDataBean();
        dataBean.setType(1);
        this.jsBridgePayBean.setBridgeName("setPayResult");
        this.jsBridgePayBean.setData(dataBean);

        PayUtils.getInstance(PinyinGameWebActivity.this).toWXPay(item);

    }


    @Override
    public void goAliPay(JsBridgeBean jsBridgePayBean) {
        if (jsBridgePayBean.getData() == null) return;
        String payInfo = jsBridgePayBean.getData().getPayInfo();
        // Same flow as goWXPay, but the JSON is parsed as BookPayItem and the reply type is 2.
        BookPayItem orderItem = JSON.parseObject(payInfo, BookPayItem.class);

        this.jsBridgePayBean = jsBridgePayBean;
        JsBridgeDataBean dataBean = new JsBridgeDataBean();
        dataBean.setType(2);
        this.jsBridgePayBean.setBridgeName("setPayResult");
        this.jsBridgePayBean.setData(dataBean);

        PayUtils.getInstance(PinyinGameWebActivity.this).toAliPay(orderItem);
    }


    /**
     * 支付回调
     */
    private PayResultListener listener = new PayResultListener() {
        // Result codes sent to the page: 1 success, 0 error (with the error message in result), 2
        // cancelled; each handler does nothing if no payment reply is pending.
        @Override
        public void onPaySuccess() {
            if (jsBridgePayBean != null) {
                jsBridgePayBean.getData().setCode(1);
                receiveMessage(jsBridgePayBean);
                jsBridgePayBean = null;
            }
        }

        @Override
        public void onPayError(HttpErrorItem item) {
            if (jsBridgePayBean != null) {
                jsBridgePayBean.getData().setCode(0);
                jsBridgePayBean.getData().setResult(item.getMsg());
                receiveMessage(jsBridgePayBean);
                jsBridgePayBean = null;
            }
        }

        @Override
        public void onPayCancel() {
            if (jsBridgePayBean != null) {
                jsBridgePayBean.getData().setCode(2);
                receiveMessage(jsBridgePayBean);
                jsBridgePayBean = null;
            }
        }
    };

    /**
     * Written by setWebBack and read by onBackPressed; while true the page, not the WebView
     * history, handles the back key.
     */
    private Boolean shouldBack = false;

    @Override
    public void setWebBack(JsBridgeBean bean) {
        if (bean != null) {
            // A non-null bean is assumed to carry data.
            shouldBack = bean.getData().isShouldWebBack();
        }
    }

    @Override
    public void nativeCopyText(JsBridgeBean jsBridgeBean) {
        // Replies with result "1" when the clipboard service exists and the clip was set, or "0"
        // otherwise, using a new bean that carries the caller's callback id.
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("simple text", jsBridgeBean.getData().getValue());
        int result = 0;
        if (cmb != null) {
            cmb.setPrimaryClip(mClipData);
            result = 1;
        }

        JsBridgeBean callbackBean = new JsBridgeBean();
        callbackBean.setBridgeName("nativeCopyText");
        callbackBean.setCallbackId(jsBridgeBean.getCallbackId());
        JsBridgeDataBean dataBean = new JsBridgeDataBean();

        dataBean.setResult("" + result);

        callbackBean.setData(dataBean);

        receiveMessage(callbackBean);

    }


    /**
     * The most recent upload dialog, kept so the cancel confirmation can close it.
     */
    private UpLoadProgressCancelDialog upLoadProgressCancelDialog;

    /**
     * app录音
     */
    @Override
    public void sendRecording(JsBridgeBean item) {

        // Needs the microphone permission; without it the method returns and the page gets no
        // reply.
        if (!Utils.checkPermission(this, Manifest.permission.RECORD_AUDIO)) {
            return;
        }

        // The page's time string is parsed as an int and passed to the recorder dialog with the
        // data id; the lambda receives the saved recording path once recording ends.
        AudioRecorderDialog.showDialog(this, Integer.parseInt(item.getData().getTime()), item.getData().getId(), null, path -> {
            // Nothing is uploaded or replied if the recording file does not exist.
            if (FileHelper.fileIsExists(path)) {
                final ArrayList<String> paths = new ArrayList<>();
                paths.add(path);

                upLoadProgressCancelDialog = UpLoadProgressCancelDialog.showDialog(PinyinGameWebActivity.this, paths, OssUploadItem.UPLOAD_RECORD, new UpLoadProgressCancelDialog.OnUploadComplete() {
                            @Override
                            public void onComplete(boolean isAllSuccess, LinkedHashMap<String, String> mApiKeyMap, List<String> fileSuccess) {
                                //上传完成的回调
                                final Set<Map.Entry<String, String>> entries = mApiKeyMap.entrySet();
                                String file = "";
                                if (fileSuccess == null || fileSuccess.isEmpty()) {
                                    for (Map.Entry<String, String> entry : entries) {
                                        file = entry.getValue();
                                    }

                                    JsBridgeBean callbackBean = new JsBridgeBean();
                                    callbackBean.setBridgeName("sendRecording");
                                    callbackBean.setCallbackId(item.getCallbackId());
                                    JsBridgeDataBean dataBean = new JsBridgeDataBean();

                                    dataBean.setFile(file);


                                    callbackBean.setData(dataBean);

                                    receiveMessage(callbackBean);
                                }
                            }

                            @Override
                            public void onCancel() {
                                // Right button: cancel all OSS upload tasks and close the progress
                                // dialog, so the page gets no reply. Left button: dismiss the
                                // question and keep uploading.
                                ConfirmDialog.showDialog(PinyinGameWebActivity.this, "", "取消上传将不会保存本次录音成绩", new ConfirmDialog.OnConfirmListener() {
                                    @Override
                                    public boolean doRightBtn() {
                                        OssManager.getInstance().cancleTasks();
                                        upLoadProgressCancelDialog.closeDialog();
                                        return true;
                                    }

                                    @Override
                                    public boolean doLeftBtn() {
                                        return true;
                                    }
                                });
                            }
                        }
                );
            }
        });
    }


    @Override
    public void sendEvaluating(final JsBridgeBean bean) {
        JsBridgeDataBean dataBean = bean.getData();
        // Recording path derived from the eCnRecitation download name and the data id; the engine
        // writes the audio there and getEvaluatorPath reads it back later.
        String path = DownLoadFileDefine.getSaveDownLoadPathByName("", DownLoadFileDefine.eDownLoadFileName.eCnRecitation, dataBean.getId());
        if (mySpeech == null) {
            mySpeech = new MySpeech(this, true);
        }
        // Only one evaluation runs at a time; a request during a run just shows a toast, and its
        // callback id is not stored.
        if (!isEvaluatoring) {
            recordCallbackId = bean.getCallbackId();
            currentId = dataBean.getId();

            try {
                isEvaluatoring = true;
                mySpeech.setEvaluatorPath(path);
                mySpeech.setSpeechListener(speechListener);
                // The first evaluation in this activity starts after an 800 ms timer (ticks every
                // 500 ms are ignored); isOncrear then stays true, so later ones start at once.
                if (!isOncrear) {
                    new CountDownTimer(800, 500) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            isOncrear = true;
                            // The engine may have been released in onDestroy while the timer was
                            // pending.
                            if (mySpeech == null) return;
                            mySpeech.startEvaluator(dataBean.getCoreType(), currentId, dataBean.getContent(), Integer.parseInt(dataBean.getTime()), 1.0);
                        }
                    }.start();
                } else {
                    mySpeech.startEvaluator(dataBean.getCoreType(), currentId, dataBean.getContent(), Integer.parseInt(dataBean.getTime()), 1.0);
                }
            } catch (Exception e) {
                // This catch only covers the calls made here; startEvaluator inside the timer runs
                // later, outside this try.
                isEvaluatoring = false;
                LogUtils.e(Log.getStackTraceString(e));
            }
        } else {
            showToast("正在进行评测...");
        }
    }


    /**
     * Chooses between uploading the recording before replying (true) and replying at once with the
     * local file path (false).
     */
    private boolean isUpload = false;



    /**
     * Receives the engine's callbacks for the evaluation started by sendEvaluating; onResult
     * replies to the page, onError offers a retry, and onProgress can stop a run.
     */
    private SpeechCnListener speechListener = new SpeechCnListener() {
        @Override
        public void onUpdate(int state) {

        }

        @Override
        public void onError(int code, String msg) {
            // The engine-initialising message gets a plain alert and frees the flag so the page
            // can retry; any other error opens a cancel or retry dialog.
            if ("评测引擎正在初始化，请稍后...".equals(msg)) {
                AlertDialog.showDialog(PinyinGameWebActivity.this, "", msg);
                isEvaluatoring = false;
            } else {
                ConfirmDialog.showDialog(PinyinGameWebActivity.this, "评测失败", msg, "取消", "重试", new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public boolean doLeftBtn() {
                        isEvaluatoring = false;
                        return true;
                    }

                    @Override
                    public boolean doRightBtn() {
                        // Retry re-runs evaluation on the PCM already recorded for currentId, with
                        // isEvaluatoring still true, so no new request is accepted until that run
                        // ends.
                        mySpeech.startWithPCM(mySpeech.getEvaluatorPath(currentId));
                        return true;
                    }
                });
            }
        }

        @Override
        public void onVolumeChanged(int volume) {
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onProgress(int state, int msg) {
            //应用在后台时停止评测
            if (BaseApp.getBaseApp().isBackground()) {
                if (mySpeech != null && isEvaluatoring) {
                    mySpeech.stopEvaluator();
                }
            }
            //检查网络异常
            if (!Utils.isNetworkAvailable(PinyinGameWebActivity.this)) {
                if (mySpeech != null && isEvaluatoring) {
                    mySpeech.stopEvaluator();
                }
                showToast("请检查网络连接后重试");
            }
        }

        @Override
        public void onResult(final SpeechCnResult result) {
            // The flag is cleared before replying so the page can start the next evaluation from
            // its callback.
            isEvaluatoring = false;
            if (isUpload) {
                ArrayList<String> paths = new ArrayList<>();
                paths.add(mySpeech.getEvaluatorPath(currentId));
                // Uploads the evaluation recording under the recite-question record type, and
                // replies with the overall score and the uploaded file value; as in sendRecording,
                // the reply is sent only when fileSuccess is null or empty.
                upLoadProgressCancelDialog = UpLoadProgressCancelDialog.showDialog(PinyinGameWebActivity.this, paths, OssUploadItem.UPLOAD_RECITE_QUESTION_RECORD, new UpLoadProgressCancelDialog.OnUploadComplete() {
                            @Override
                            public void onComplete(boolean isAllSuccess, LinkedHashMap<String, String> mApiKeyMap, List<String> fileSuccess) {
                                //上传完成的回调
                                final Set<Map.Entry<String, String>> entries = mApiKeyMap.entrySet();
                                String file = "";
                                if (fileSuccess == null || fileSuccess.isEmpty()) {
                                    for (Map.Entry<String, String> entry : entries) {
                                        file = entry.getValue();
                                    }

                                    JsBridgeBean callbackBean = new JsBridgeBean();
                                    callbackBean.setBridgeName("sendEvaluating");
                                    callbackBean.setCallbackId(recordCallbackId);
                                    JsBridgeDataBean dataBean = new JsBridgeDataBean();

                                    dataBean.setCode(1);
                                    dataBean.setScore("" + result.getOverall());
                                    dataBean.setFile(file);
                                    callbackBean.setData(dataBean);

                                    receiveMessage(callbackBean);
                                }
                            }

                            @Override
                            public void onCancel() {
                                ConfirmDialog.showDialog(PinyinGameWebActivity.this, "", "取消上传将不会保存本次录音成绩", new ConfirmDialog.OnConfirmListener() {
                                    @Override
                                    public boolean doRightBtn() {
                                        OssManager.getInstance().cancleTasks();
                                        upLoadProgressCancelDialog.closeDialog();
                                        return true;
                                    }

                                    @Override
                                    public boolean doLeftBtn() {
                                        return true;
                                    }
                                });
                            }
                        }

                );

            } else {
                // The reply carries code 1, the overall score as a string, and the local recording
                // path in file.
                JsBridgeBean jsBridgeBean = new JsBridgeBean();
                jsBridgeBean.setBridgeName("sendEvaluating");
                jsBridgeBean.setCallbackId(recordCallbackId);
                JsBridgeDataBean dataBean = new JsBridgeDataBean();

                dataBean.setCode(1);
                dataBean.setScore("" + result.getOverall());
                dataBean.setFile(mySpeech.getEvaluatorPath(currentId));

                jsBridgeBean.setData(dataBean);

                receiveMessage(jsBridgeBean);
            }
        }
    };


    @Override
    public void stopEvaluating(JsBridgeBean bean) {
        // Stops only a running evaluation; without one the call does nothing.
        if (mySpeech != null && isEvaluatoring) {
            mySpeech.stopEvaluator();
        }
    }


    /**
     * Created on first use by playAudio and released in onDestroy; one player serves all audio
     * requests.
     */
    private AudioPlayer audioPlayer;


    /**
     * Only state 5 produces a reply, audioPlayer with code 1 and the latest callback id; errors
     * and buffering updates send nothing to the page.
     */
    private AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerUpdate(int state, Object... args) {
            if (state == 5) {
                JsBridgeBean jsBridgeBean = new JsBridgeBean();
                jsBridgeBean.setBridgeName("audioPlayer");
                jsBridgeBean.setCallbackId(audioPlayerCallbackId);
                JsBridgeDataBean dataBean = new JsBridgeDataBean();
                dataBean.setCode(1);
                jsBridgeBean.setData(dataBean);
                receiveMessage(jsBridgeBean);
            }
        }

        @Override
        public void audioPlayerError(int state, int msg, Object... args) {

        }

        @Override
        public void audioPlayerBufferingUpdate(int percent, Object... args) {

        }
    };


    @Override
    public void audioPlayer(JsBridgeBean item) {
        // The callback id is stored before playback so the state 5 event can reply to this
        // request.
        audioPlayerCallbackId = item.getCallbackId();
        playAudio(item.getData().getUrl(), item.getData().getType());
    }


    @Override
    public void audioStop(JsBridgeBean jsBridgeBean) {
        // Only pauses and keeps the path, so a later audioPlayer call with the same url takes
        // playAudio's resume branch instead of reloading.
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
            }
        }
    }


    @Override
    public void eyybEvent(JsBridgeBean jsBridgeBean) {
        if (jsBridgeBean.getData() == null) return;

        try {
            // kv is a JSON string parsed into KvBean, then enTime and en are added and the whole
            // bean is saved as JSON; a parse failure is printed and the event dropped.
            EventsBean.KvBean bean = JSON.parseObject(jsBridgeBean.getData().getKv(), EventsBean.KvBean.class);
            bean.setEnTime(jsBridgeBean.getData().getEnTime());
            bean.setEn(jsBridgeBean.getData().getEn());
            Utils.saveActionData(JSON.toJSONString(bean));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void gameOverMessage(final JsBridgeBean jsBridgeBean) {

        // The record is saved only for entities with gameFlag "0" that have not been saved yet. On
        // success the result is RESULT_OK with refresh=true, and the activity finishes only if the
        // page set isfinish. On error it finishes regardless. For example, gameFlag "1" with
        // isfinish false does nothing.
        if (entity != null && "0".equals(entity.getGameFlag()) && !hasUpdateInfo) {
            pinyinPersenter.savestreetuserrecord("2", entity.getId(), new BaseHttpViewListener<Boolean>() {
                @Override
                public void setSuccess(@Nullable Boolean aBoolean, @Nullable List<Boolean> list, int totalCount, Object... values) {
                    hasUpdateInfo = true;
                    Intent intent = new Intent();
                    intent.putExtra("refresh", true);
                    setResult(RESULT_OK, intent);
                    // Without isfinish the activity stays open, but the refresh result is already
                    // set for whenever it closes.
                    if (jsBridgeBean.getData().isIsfinish()) {
                        finish();
                    }
                }

                @Override
                public void setError(HttpErrorItem item, Object... values) {
                    finish();
                }
            });
        } else if (jsBridgeBean.getData().isIsfinish()) {
            finish();
        }
    }


    /**
     * 选择题目返回接口
     */
    @JavascriptInterface
    public void getSelectUnitExamIds(String ids) {
        // Called on the WebView's JavaScript thread; the ids string is returned under "chapterNo"
        // with result code 1 rather than RESULT_OK, and the activity closes.
        Intent intent = new Intent();
        intent.putExtra("chapterNo", ids);
        setResult(1, intent);
        finish();
    }

    /**
     * 返回最终选择的JSON数据
     */
    @JavascriptInterface
    public void getSelectUnitExamJSON(String items) {

        // Same result key and code as getSelectUnitExamIds, but carries the page's JSON string.
        Intent intent = new Intent();
        intent.putExtra("chapterNo", items);
        setResult(1, intent);
        finish();

    }



    @Override
    public void h5SaveImageToAlbum(JsBridgeBean jsBridgeBean) {
        // Without storage permission the method asks for it and returns without saving, so the
        // page must ask again after the user grants it.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Utils.openApplyPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }
        String imgData = jsBridgeBean.getData() != null ? jsBridgeBean.getData().getImgData() : null;
        // The image data string goes to FileHelper, saved as "h5_" plus the current milliseconds
        // plus ".png", and the toast reports success or failure; the page gets no bridge reply.
        showToast(FileHelper.saveImageToGallery(getApplicationContext(), imgData, "h5_" + TimeUtils.currentTimeMillis() + ".png") ?
                "图片保存相册成功" : "图片保存相册失败"
        );
    }

    @Override
    public void gradeVersionRefresh(JsBridgeBean encodeBean) {
        // Handed to the helper with no reply to the page.
        YYBWebApiHelper.gradeVersionRefresh(encodeBean);
    }

    @Override
    public void getStatusBarHeight(JsBridgeBean encodeBean) {
        // The helper fills the bean in place, which is then sent back with its original callback
        // id.
        YYBWebApiHelper.getStatusBarHeight(encodeBean);
        receiveMessage(encodeBean);
    }

    @Override
    public void getUserInfoFromApp(JsBridgeBean encodeBean) {
        receiveMessage(YYBWebApiHelper.getUserInfoFromApp(encodeBean));
    }

    //播放音频
    private void playAudio(final String url, final int type) {
        // The player is created even when the network check below fails.
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer(this, audioPlayerListener);
        }

        if (!Utils.isNetworkAvailable(this)) {
            showToast("请连接网络");
            return;
        }


        // Cases: no path yet, so set it and play after 200 ms; same url while playing, so pause;
        // same url while paused, so type 1 restarts from 0 and any other type resumes; different
        // url, so pause, switch path and play after 200 ms. For example, tapping the same clip
        // twice pauses it, and a third tap with type 1 plays it from the start.
        if (TextUtils.isEmpty(audioPlayer.getPlayPath())) {
            audioPlayer.setPath(url);
            new CountDownTimer(200, 200) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    // onDestroy may release the player during the 200 ms delay.
                    if (audioPlayer != null) {
                        audioPlayer.play();
                    }
                }
            }.start();
        } else {
            if (audioPlayer.getPlayPath().equals(url)) {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                } else {
                    if (type == 1) {
                        audioPlayer.setProgress(0);
                        audioPlayer.play();
                    } else {
                        audioPlayer.play();
                    }
                }
            } else {
                audioPlayer.pause();
                audioPlayer.setPath(url);
                new CountDownTimer(200, 200) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        if (audioPlayer != null) {
                            audioPlayer.play();
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * 返回当前目录地址
     */
    @Override
    public String getCurrentDirPath() {
        // Always returns an empty string, so getCurrentDirPath(JsBridgeBean) always replies with
        // an empty result.
        return "";
    }

    /**
     * 拿到地址
     *
     * @param jsBridgeBean
     */
    @Override
    public void getCurrentDirPath(JsBridgeBean jsBridgeBean) {
        // The bean is reused, keeping the caller's callback id, and renamed setCurrentDirPath.
        jsBridgeBean.setBridgeName("setCurrentDirPath");
        JsBridgeDataBean dataBean = new JsBridgeDataBean();

        String path = getCurrentDirPath();
        dataBean.setResult(TextUtils.isEmpty(path) ? "" : path);

        jsBridgeBean.setData(dataBean);
        receiveMessage(jsBridgeBean);
    }

    @Override
    public void changeTime(JsBridgeBean bean) {
    }

    @Override
    public void changeUnit(JsBridgeBean bean) {
    }

    @Override
    public void selectVideo(JsBridgeBean bean) {
    }

    @Override
    public void setManagePwd(JsBridgeBean bean) {
    }

    @Override
    public void h5DownloadZip(JsBridgeBean bean) {
    }

    @Override
    public void openPicShare(JsBridgeBean bean) {
    }

    @Override
    public void openShare(JsBridgeBean bean) {
    }

    @Override
    public void videoPlay(JsBridgeBean bean) {
    }

    @Override
    public void videoStop(JsBridgeBean bean) {
    }

    /**
     * 提供token
     *
     * @param bean JsBridgeBean
     */
    @Override
    public void getToken(JsBridgeBean bean) {
        // Replies setToken with the current login token, keeping the caller's callback id.
        bean.setBridgeName("setToken");
        JsBridgeDataBean dataBean = new JsBridgeDataBean();
        dataBean.setResult(GloableParams.getToken());
        bean.setData(dataBean);
        receiveMessage(bean);
    }

    @Override
    public void getObsPlayUrl(JsBridgeBean bean) {
    }

    @Override
    public void getVolumnSize(JsBridgeBean bean) {
    }

    @Override
    public void setDiscReadData(JsBridgeBean bean) {
    }

    @Override
    public void goToPage(JsBridgeBean bean) {
    }


    @Override
    public void h5OpenModule(JsBridgeBean bean) {
    }


    @Override
    public void openRecommendPage(JsBridgeBean bean) {
    }

    @Override
    public void openPage(JsBridgeBean bean) {
    }

    @Override
    public void h5OpenScode(JsBridgeBean bean) {
    }

    @Override
    public void showLoading(JsBridgeBean bean) {
        showLoading();
    }

    @Override
    public void hideLoading(JsBridgeBean bean) {
        hideLoading();
    }

    @Override
    public void getHomeWorkGoalsListJSON(JsBridgeBean parserguide) {
    }

    @Override
    public void umengEvent(JsBridgeBean jsBridgeBean) {

    }

    @Override
    public void poetrySubmit(JsBridgeBean bean) {
    }

    @Override
    public void buySuccess(JsBridgeBean bean) {
        // Handled by WebActivity's shared static handler, with this activity as context.
        WebActivity.onBuySuccess(this, bean);
    }

    @Override
    public void goSign(JsBridgeBean bean) {
        // Teachers and VIP users open SignActivity; everyone else opens SignStudentActivity.
        if (Common.isTeacherOrVip()) {
            startActivity(SignActivity.newIntent(this));
        } else {
            startActivity(SignStudentActivity.newIntent(this));
        }
    }

    @Override
    public void callPhone(JsBridgeBean bean) {

    }

    @Override
    public void getBookInfo(JsBridgeBean bean) {

    }

    @Override
    public void readCacheFile(JsBridgeBean bean) {

    }

    @Override
    public void openCommentsView(JsBridgeBean bean) {

    }

    /**
     * html调用方法
     *
     * @param value
     */
    @JavascriptInterface
    public void postMessage(final String value) {
        // Page script calls this on the JavaScript thread, so dispatch moves to the UI thread; the
        // toProcess return value is discarded, and beans that fail to parse or have no bridge name
        // are dropped with only a log.
        LogUtils.e(value);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JsBridgeBean bean = JSON.parseObject(value, JsBridgeBean.class);
                    if (!TextUtils.isEmpty(bean.getBridgeName())) {
                        toProcess(bean, false);
                    }
                } catch (Exception e) {
                    LogUtils.e(Log.getStackTraceString(e));
                }
            }
        });
    }

    @JavascriptInterface
    public String getMessage(final String value) {
        LogUtils.e(value);
        JsBridgeBean bean = JSON.parseObject(value, JsBridgeBean.class);
        if (!TextUtils.isEmpty(bean.getBridgeName())) {
            String reult = toProcess(bean, true);
            if (!TextUtils.isEmpty(reult)) {
                return reult;
            }
        }
        return "";
    }

    // 通过反射调用WebPagerUtil中与bridgeName同名的方法
    private String toProcess(JsBridgeBean bean, boolean isReturn) {
        try {
            // getDeclaredMethod finds only methods declared on WebPagerUtil itself with the
            // parameters (JsBridgeBean, boolean); for example, bridgeName "getToken" calls
            // webPagerUtil.getToken(bean, isReturn). An unknown name throws NoSuchMethodException,
            // which is logged, and "" is returned.
            Method method = webPagerUtil.getClass().getDeclaredMethod(bean.getBridgeName(), JsBridgeBean.class, boolean.class);
            if (method != null) {
                method.setAccessible(true);
                Object value = method.invoke(webPagerUtil, bean, isReturn);
                if (value != null) {
                    return value.toString();
                }
            }
        } catch (NoSuchMethodException e) {
            LogUtils.e(Log.getStackTraceString(e));
        } catch (IllegalAccessException e) {
            LogUtils.e(Log.getStackTraceString(e));
        } catch (InvocationTargetException e) {
            // Exceptions thrown inside the handler arrive wrapped in InvocationTargetException and
            // are only logged.
            LogUtils.e(Log.getStackTraceString(e));
        }
        return "";
    }

    private void receiveMessage(JsBridgeBean message) {

        try {
            LogUtils.e("=======receiveMessage:" + message.getBridgeName());
            // The whole bean, including its bridge name, callback id and data, is serialised with
            // fastjson and passed as the argument of the page's yybJSBridge.receiveMessage; any
            // Throwable is logged rather than crashing the bridge.
            Utils.evaluateJavascript(mWebView, "yybJSBridge.receiveMessage", JSON.toJSONString(message));
        } catch (Throwable e) {
            //捕获到可能从h5传过来的异常
            LogUtils.e(e);
        }
    }

    public void doSchemeJump(final String url, Map<String, String> extraHeaders) {

        try {
            // An empty url is ignored; the parse step can throw for unusual URIs, which the catch
            // absorbs.
            if (!TextUtils.isEmpty(url)) {
                String urlString = url;

                Uri uri = Uri.parse(urlString);

                String scheme = uri.getScheme();
                loadUrl(url, uri, extraHeaders);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadUrl(String url, Uri uri, Map<String, String> extraHeaders) {
        // A URL with no "scheme" query parameter, or with one that does not start with "alipays",
        // is loaded in the WebView only if it passes the whitelist. Since shouldOverrideUrlLoading
        // has already returned true, a URL that is not whitelisted is simply not opened.
        Bundle extras = parseExtras(uri);
        if (extras == null || !extras.containsKey("scheme")) {
            if (GloableParams.isWebViewWhiteListUrl(url)) {
                mWebView.loadUrl(url, extraHeaders);
            }

        } else {
            String scheme = extras.getString("scheme");
            if (scheme != null && scheme.startsWith("alipays")) {
                //支付宝支付
                String urlString = URLDecoder.decode(scheme);
                try {
                    open(urlString);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the decoded intent cannot be parsed or launched, the original URL goes to
                    // an external viewer and this activity closes.
                    openBrowser(url);
                    finish();
                }
            } else {
                if (GloableParams.isWebViewWhiteListUrl(url)) {
                    mWebView.loadUrl(url, extraHeaders);
                }
            }
        }
    }


    public static Bundle parseExtras(Uri uri) {
        Bundle bundle = null;
        // The bundle is created only when the first parameter appears, so a URL with no query
        // returns null, which loadUrl treats like a missing scheme. For a repeated key,
        // getQueryParameter gives the first value. getQueryParameterNames throws for opaque URIs,
        // and doSchemeJump's catch absorbs that.
        for (String key : uri.getQueryParameterNames()) {
            String string = uri.getQueryParameter(key);
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString(key, string);
        }
        return bundle;
    }

    private void openBrowser(final String url) {
        try {

            // A failure to launch, such as no app handling the URL, is printed and ignored.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void open(final String action) throws URISyntaxException {
        // The string is parsed as an intent: URI; adding BROWSABLE and clearing the component
        // means only activities that accept browsable intents can receive it. URISyntaxException
        // goes to loadUrl's catch, which then opens the browser.
        Intent intent = Intent.parseUri(action, Intent.URI_INTENT_SCHEME);
        intent.addCategory("android.intent.category.BROWSABLE");
        intent.setComponent(null);
        startActivity(intent);
    }

    String dialogTipsPart = "";
    /**
     * False until the first navigation that is not a tenpay one passes through
     * shouldOverrideUrlLoading.
     */
    boolean isFirstLoad = false;

    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {

        JsBridgeBean jsBridgeBean = new JsBridgeBean();
        // A height of zero or less sends keyboardWillHide with no data.
        if (height <= 0) {
            jsBridgeBean.setBridgeName("keyboardWillHide");
        } else {
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE); //得到Window管理器
            DisplayMetrics dm = new DisplayMetrics(); //得到一个DisplayMetrics对象
            wm.getDefaultDisplay().getMetrics(dm); //从默认的Display中，获取屏幕的宽高信息到DisplayMetrics对象中
            JsBridgeDataBean dataBean = new JsBridgeDataBean();
            // Pixels are turned into dp using the screen density, with truncation; for example,
            // 840 px at density 3.0 gives 280, and 845 px gives 281.
            dataBean.setHeight((int) (height / dm.density)); //把键盘高度转换为dp
            jsBridgeBean.setData(dataBean);
            jsBridgeBean.setBridgeName("keyboardWillShow");
        }

        receiveMessage(jsBridgeBean);
    }


}
