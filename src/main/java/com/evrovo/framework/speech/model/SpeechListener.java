package com.evrovo.framework.speech.model;

/**
 * Receives the events of an English evaluation. The speech engines call it on the main thread,
 * except for the "engine is initializing" error, which start methods report on the caller's
 * thread.
 */
public interface SpeechListener {

    /**
     * Recording has begun.
     */
    void onBeginOfSpeech();

    /**
     * Recording has ended; a result or an error follows.
     */
    void onEndOfSpeech();

    /**
     * @param volume current input volume
     */
    void onVolumeChanged(int volume);

    /**
     * Countdown progress, for example remaining and total milliseconds. An engine sends (100, 100)
     * right before onResult.
     */
    void onProgress(int progress, int max);

    /**
     * The parsed evaluation result.
     */
    void onResult(SpeechResult result);

    /**
     * @param errorCode engine error code, 0 when the engine gives none
     * @param message   message to show or match on
     */
    void onError(int errorCode, String message);

    /**
     * Engine state change; 0 means the engine has become ready.
     */
    void onUpdate(int update);
}
