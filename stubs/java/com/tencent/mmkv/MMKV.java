/*
 * Stand-in for Tencent's MMKV key-value store, whose native library cannot be loaded on the JVM.
 * It keeps the values in the app's SharedPreferences, so they are really stored and survive a new
 * MMKV instance.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovo.framework.app.BaseApp;

/**
 * Key-value store with only the members the app calls: the default instance, and strings by key.
 */
public class MMKV {

    /**
     * Name of the SharedPreferences file that holds the default instance.
     */
    private static final String DEFAULT_ID = "mmkv.default";

    private final SharedPreferences mPreferences;

    private MMKV(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    /**
     * The default store, or null before the app is there to give it a place.
     */
    public static MMKV defaultMMKV() {
        Context context = BaseApp.getInstance();
        if (context == null) {
            return null;
        }
        return new MMKV(context.getSharedPreferences(DEFAULT_ID, Context.MODE_PRIVATE));
    }

    /**
     * Stores value under key; true once it is written.
     */
    public boolean encode(String key, String value) {
        return mPreferences.edit().putString(key, value).commit();
    }

    /**
     * The string stored under key, or null when there is none.
     */
    public String decodeString(String key) {
        return mPreferences.getString(key, null);
    }
}
