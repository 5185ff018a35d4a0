/*
 * Plain stand-in for the SingSound evaluation SDK, which cannot be had here. It offers only what
 * the app's speech classes use.
 */
package com.constraint;

/**
 * Language resource of the offline core. The stand-in only stores it.
 */
public enum OffLineSourceEnum {
    SOURCE_EN,
    SOURCE_CH
}
