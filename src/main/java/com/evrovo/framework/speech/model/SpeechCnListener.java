package com.evrovo.framework.speech.model;

/**
 * Receives the events of a Chinese evaluation. Same contract as {@link SpeechListener}, but the
 * result is a {@link SpeechCnResult}.
 */
public interface SpeechCnListener {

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
     * Countdown progress, for example remaining and total milliseconds. The engine sends (100,
     * 100) right before onResult.
     */
    void onProgress(int progress, int max);

    /**
     * The parsed evaluation result.
     */
    void onResult(SpeechCnResult result);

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
