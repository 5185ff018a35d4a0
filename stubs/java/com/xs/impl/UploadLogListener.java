/*
 * Plain stand-in for the SingSound evaluation SDK, which cannot be had here. It offers only what
 * the app's speech classes use.
 */
package com.xs.impl;

/**
 * Told how a log upload ended; code 0 means success.
 */
public interface UploadLogListener {

    void uploadLogCallback(int code, String message);
}
