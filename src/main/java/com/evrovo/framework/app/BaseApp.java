package com.evrovo.framework.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.SysSetItem;
import com.evrovo.framework.network.HttpNoVerifyUtil;
import com.evrovo.framework.speech.EvalEngineMgr;
import com.evrovo.framework.utils.LogUtils;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's Application: kept as the app-wide context. At start it sets up the speech engines and
 * asks the server for the system settings.
 */
public class BaseApp extends Application {

    private static BaseApp sInstance;

    /**
     * Screens started and not yet stopped; 0 while the app is in the background.
     */
    private int mStartedCount;

    public static BaseApp getInstance() {
        return sInstance;
    }

    public static BaseApp getBaseApp() {
        return sInstance;
    }

    /**
     * True while none of the app's screens is on view.
     */
    public boolean isBackground() {
        return mStartedCount == 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        registerActivityLifecycleCallbacks(mStartCounter);
        EvalEngineMgr.getInstance().initEngine(this);
        loadSysSet();
    }

    /**
     * The settings land in GloableParams' base constants; EvalEngineMgr reads them again on each
     * routed call until they are there.
     */
    private void loadSysSet() {
        HttpNoVerifyUtil.createApi().querySysSet().enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                JSONObject data = response.body() == null ? null : response.body().optJSONObject("data");
                if (data != null) {
                    GloableParams.getBaseConstants().setSysSet(JSON.parseObject(data.toString(), SysSetItem.class));
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                LogUtils.e(t);
            }
        });
    }

    /**
     * Keeps mStartedCount for isBackground.
     */
    private final ActivityLifecycleCallbacks mStartCounter = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            mStartedCount++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mStartedCount--;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
