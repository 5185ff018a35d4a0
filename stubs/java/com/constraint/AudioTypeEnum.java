/*
 * Plain stand-in for the SingSound evaluation SDK, which cannot be had here. It offers only what
 * the app's speech classes use.
 */
package com.constraint;

/**
 * Format of the recording file the engine writes.
 */
public enum AudioTypeEnum {
    WAV,
    PCM
}
