/*
 * Stand-in for AndroidAutoSize's CancelAdapt (me.jessyan.autosize), which Maven Central does not
 * serve. The library adapts each screen's density to a design size, and leaves alone the screens
 * that implement this marker; this app has no such adaptation, so the marker changes nothing.
 */
package me.jessyan.autosize.internal;

/**
 * Marks a screen that keeps the system's own density.
 */
public interface CancelAdapt {
}
