/*
 * Plain stand-in for the SingSound evaluation SDK, which cannot be had here. It offers only what
 * the app's speech classes use.
 */
package com.xs.impl;

/**
 * Told when the audio device cannot be used.
 */
public interface AudioErrorCallback {

    void onAudioError(int errorCode);
}
