/*
 * Lazily created singleton that owns one English, one native English and one Chinese speech
 * engine. It builds them in initEngine, hands one out per request in getSpeech, and cancels and
 * drops all of them in onDestroy.
 */
package com.evrovo.framework.speech;

import android.content.Context;

import com.evrovo.framework.app.BaseApp;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.utils.LogUtils;

public class XSEngineMgr {

    private SingSoundSpeech mXSEnSpeech;
    private SingSoundCnSpeech mXSCnSpeech;
    private NativeSingSoundSpeech mXSNativeEnSpeech;


    private static XSEngineMgr sInstance;

    public static XSEngineMgr getInstance() {
        if (sInstance == null) {
            synchronized (XSEngineMgr.class) {
                if (sInstance == null) {
                    sInstance = new XSEngineMgr();
                }
            }
        }
        return sInstance;
    }

    private XSEngineMgr() {
    }

    /**
     * Creates only the engines still missing, so repeated calls keep existing instances; a throw
     * from one constructor stops the later ones from being built.
     */
    public void initEngine(Context context) {
        try {
            if (null == mXSEnSpeech) {
                mXSEnSpeech = new SingSoundSpeech(context);
            }
            if (null == mXSNativeEnSpeech) {
                mXSNativeEnSpeech = new NativeSingSoundSpeech(context);
            }
            if (null == mXSCnSpeech) {
                mXSCnSpeech = new SingSoundCnSpeech(context);
            }
        } catch (Throwable e) {
            LogUtils.e(e);
        }
    }

    /**
     * Non-english types get the Chinese engine, and short English tasks get the native engine
     * unless the user has either membership. If the chosen engine is null, initEngine runs but
     * this call still returns null; a later call gets the new instance.
     */
    public Speech getSpeech(String languageType, boolean isShort) {
        Speech engine;
        if ("english".equals(languageType)) {

            if (isShort && !GloableParams.isIsGlodMember() && !GloableParams.isIsPtMember()) {
                engine = mXSNativeEnSpeech;
            } else {
                engine = mXSEnSpeech;
            }
        } else {
            engine = mXSCnSpeech;
        }
        if (engine == null) {
            LogUtils.e("评测引擎初始化中，请稍后重试~");
            initEngine(BaseApp.getInstance());
        }
        return engine;
    }

    public void onDestroy() {
        // With the instance cleared, the next getInstance builds a fresh manager that has no
        // engines until initEngine runs again; the engines here are only cancelled, not deleted.
        sInstance = null;
        if (mXSEnSpeech != null) {
            mXSEnSpeech.cancel();
            mXSEnSpeech = null;
        }
        if (mXSNativeEnSpeech != null) {
            mXSNativeEnSpeech.cancel();
            mXSNativeEnSpeech = null;
        }
        if (mXSCnSpeech != null) {
            mXSCnSpeech.cancel();
            mXSCnSpeech = null;
        }
    }

}
