package com.evrovo.yyb.webpager;

import android.app.Activity;
import android.content.Intent;

import com.evrovo.yyb.webpager.bean.JsBridgeBean;

/**
 * The app's web screens. Here only what the pinyin game page shares with them.
 */
public class WebActivity {

    /**
     * A page has sold the learner something: the screen that opened this one is told, by the
     * result OK with "refresh" true, to load what it shows again.
     */
    public static void onBuySuccess(Activity activity, JsBridgeBean bean) {
        Intent intent = new Intent();
        intent.putExtra("refresh", true);
        activity.setResult(Activity.RESULT_OK, intent);
    }
}
