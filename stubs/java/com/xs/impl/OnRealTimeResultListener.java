/*
 * Plain stand-in for the SingSound evaluation SDK, which cannot be had here. It offers only what
 * the app's speech classes use.
 */
package com.xs.impl;

import org.json.JSONObject;

/**
 * Engine callbacks with intermediate results. The stand-in never sends intermediate results.
 */
public interface OnRealTimeResultListener extends ResultListener {

    void onRealTimeEval(JSONObject result);
}
