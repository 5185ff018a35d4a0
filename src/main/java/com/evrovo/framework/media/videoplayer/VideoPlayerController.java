package com.evrovo.framework.media.videoplayer;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The controls laid over a MyVideoPlayer's picture. MyVideoPlayer.setController hands the player
 * in and tells the controller each change of the player's state.
 */
public abstract class VideoPlayerController extends FrameLayout {

    protected MyVideoPlayer mVideoPlayer;

    public VideoPlayerController(Context context) {
        super(context);
    }

    void setVideoPlayer(MyVideoPlayer videoPlayer) {
        mVideoPlayer = videoPlayer;
    }

    /**
     * The player's state changed to playState, one of MyVideoPlayer's STATE_ values.
     */
    protected abstract void onPlayStateChanged(int playState);
}
