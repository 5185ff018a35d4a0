/*
 * Plain stand-in for the SVGA player library (com.opensource.svgaplayer), which is not served
 * here. It offers only what the app calls.
 */
package com.opensource.svgaplayer;

/**
 * A decoded animation: how many frames it has and how many it shows a second.
 */
public class SVGAVideoEntity {

    final int fps;
    final int frames;

    SVGAVideoEntity(int fps, int frames) {
        this.fps = fps;
        this.frames = frames;
    }
}
