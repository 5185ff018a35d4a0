/*
 * Plain stand-in for the SingSound evaluation SDK, which cannot be had here. It offers only what
 * the app's speech classes use.
 */
package com.constraint;

/**
 * Where evaluation runs: on the server or in the bundled native core. The stand-in treats both
 * alike.
 */
public enum CoreProvideTypeEnum {
    CLOUD,
    NATIVE
}
