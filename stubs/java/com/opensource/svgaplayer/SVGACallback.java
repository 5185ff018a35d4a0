/*
 * Plain stand-in for the SVGA player library (com.opensource.svgaplayer), which is not served
 * here. It offers only what the app calls.
 */
package com.opensource.svgaplayer;

/**
 * Events of an SVGAImageView's animation.
 */
public interface SVGACallback {

    /**
     * Frame frame is shown, percentage (0..1) of the way through one loop.
     */
    void onStep(int frame, double percentage);

    /**
     * The last loop has ended.
     */
    void onFinished();

    void onRepeat();

    void onPause();
}
