package com.evrovo.framework.media.audio;

/**
 * What an AudioPlayer tells its screen, on the main thread.
 */
public interface AudioPlayerListener {

    /**
     * A change of the player's state: AudioPlayer.STATE_PLAYING (2), STATE_PAUSED (3),
     * STATE_STOPPED (4), STATE_COMPLETED (5) or STATE_PROGRESS (6, the position moved on while
     * playing).
     */
    void audioPlayerUpdate(int state, Object... extra);

    /**
     * The media could not be played; what and extra as MediaPlayer reports them.
     */
    void audioPlayerError(int what, int extra, Object... data);

    /**
     * Percent of a streamed media buffered.
     */
    void audioPlayerBufferingUpdate(int percent, Object... data);
}
