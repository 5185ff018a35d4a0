/*
 * Stand-in for ijkplayer's IMediaPlayer (tv.danmaku.ijk.media.player), which Maven Central does not
 * serve. The app's video player plays on Android's MediaPlayer and hands its listeners that player
 * under this type; the callers call no member of it.
 */
package tv.danmaku.ijk.media.player;

/**
 * A media player as the video player's listeners receive it.
 */
public interface IMediaPlayer {
}
