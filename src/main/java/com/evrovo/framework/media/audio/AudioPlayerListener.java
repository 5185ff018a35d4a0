package com.evrovo.framework.media.audio;

/**
 * What an AudioPlayer reports, on the main thread.
 */
public interface AudioPlayerListener {

    /**
     * A change of state: 2 playing, 3 paused, 4 stopped, 5 played to the end.
     */
    void audioPlayerUpdate(int what, Object... args);

    /**
     * The file or url could not be played; what and extra as MediaPlayer gives them.
     */
    void audioPlayerError(int what, int extra, Object... args);

    /**
     * How much of a url has been loaded, in percent.
     */
    void audioPlayerBufferingUpdate(int percent, Object... args);
}
