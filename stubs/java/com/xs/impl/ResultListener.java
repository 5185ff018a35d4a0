/*
 * Plain stand-in for the SingSound evaluation SDK, which cannot be had here. It offers only what
 * the app's speech classes use.
 */
package com.xs.impl;

import com.constraint.ResultBody;

import org.json.JSONObject;

/**
 * Engine callbacks. The stand-in calls them on the thread that called the engine.
 */
public interface ResultListener {

    /**
     * The engine is created and can start evaluations.
     */
    void onReady();

    /**
     * Recording has started.
     */
    void onBegin();

    /**
     * Evaluation output: {"result": {...}, "request_id", "audioUrl"} or {"errId", "error"}.
     */
    void onResult(JSONObject result);

    /**
     * The evaluation is over; a non-zero code carries an error.
     */
    void onEnd(ResultBody resultBody);

    void onUpdateVolume(int volume);

    void onFrontVadTimeOut();

    void onBackVadTimeOut();

    void onRecordLengthOut();

    /**
     * Recording has stopped and the file is written.
     */
    void onRecordStop();

    void onPlayCompeleted();

    void onRecordingBuffer(byte[] buffer, int size);
}
