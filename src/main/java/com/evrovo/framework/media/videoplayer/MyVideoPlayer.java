package com.evrovo.framework.media.videoplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Plays one video on Android's MediaPlayer into a TextureView, with a controller laid over the
 * picture. setUp names the video; start loads it on first use and plays it as soon as it is
 * loaded. Each change of state goes to the listener and to the controller.
 */
public class MyVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 7;

    /**
     * What the player reports to the screen that shows it.
     */
    public interface OnVideoPlayerListener {

        /**
         * playState is one of the STATE_ values.
         */
        void onPlayStateChanged(int playState);

        void onBufferingUpdate(IMediaPlayer mp, int percent);

        void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
    }

    /**
     * Android's MediaPlayer under the type the listeners take.
     */
    private static class NativeMediaPlayer extends MediaPlayer implements IMediaPlayer {
    }

    private OnVideoPlayerListener mListener;
    private VideoPlayerController mController;
    private NativeMediaPlayer mMediaPlayer;
    private Surface mSurface;
    private String mUrl;
    private int mState = STATE_IDLE;
    /**
     * Where the next start plays from, in ms; -1 plays on from where the video stands.
     */
    private long mStartPosition = -1;

    public MyVideoPlayer(Context context) {
        this(context, null);
    }

    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideoPlayerListener(OnVideoPlayerListener listener) {
        mListener = listener;
    }

    /**
     * Android's own player (type 222) is the only kind built in, so every type plays on it.
     */
    public void setPlayerType(int playerType) {
    }

    /**
     * Names the video, a file path or url; headers and title are not used by this player.
     */
    public void setUp(String url, Map<String, String> headers, String title) {
        if (mMediaPlayer != null && !TextUtils.equals(url, mUrl)) {
            releasePlayer();
        }
        mUrl = url;
    }

    /**
     * Puts controller over the picture in place of the one before.
     */
    public void setController(VideoPlayerController controller) {
        if (mController != null) {
            removeView(mController);
        }
        mController = controller;
        controller.setVideoPlayer(this);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Plays on from where the video stands, loading it first when it is not loaded.
     */
    public void start() {
        start(-1);
    }

    /**
     * Plays from position (ms), loading the video first when it is not loaded.
     */
    public void start(long position) {
        mStartPosition = position;
        if (mMediaPlayer == null) {
            openMediaPlayer();
        } else if (mState != STATE_PREPARING && mState != STATE_ERROR) {
            play();
        }
    }

    public void pause() {
        if (mState == STATE_PLAYING) {
            mMediaPlayer.pause();
            setState(STATE_PAUSED);
        }
    }

    /**
     * Moves to position (ms) of a loaded video.
     */
    public void seekTo(int position) {
        if (mMediaPlayer != null && mState != STATE_PREPARING && mState != STATE_ERROR) {
            mMediaPlayer.seekTo(position);
        }
    }

    public boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    /**
     * Length and position of a loaded video, in ms; 0 before.
     */
    public int getDuration() {
        return mState >= STATE_PREPARED ? mMediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return mState >= STATE_PREPARED ? mMediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Lets go of the MediaPlayer; a later start loads the video again.
     */
    public void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            setState(STATE_IDLE);
        }
    }

    /**
     * Lets go of the MediaPlayer and of the picture's surface.
     */
    public void release() {
        releasePlayer();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    private void openMediaPlayer() {
        NativeMediaPlayer player = new NativeMediaPlayer();
        player.setOnPreparedListener(mp -> {
            setState(STATE_PREPARED);
            play();
        });
        player.setOnCompletionListener(mp -> setState(STATE_COMPLETED));
        player.setOnErrorListener((mp, what, extra) -> {
            setState(STATE_ERROR);
            return true;
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (mListener != null) {
                mListener.onBufferingUpdate(player, percent);
            }
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (mListener != null) {
                mListener.onVideoSizeChanged(player, width, height);
            }
        });
        if (mSurface != null) {
            player.setSurface(mSurface);
        }
        mMediaPlayer = player;
        try {
            player.setDataSource(mUrl);
            player.prepareAsync();
            setState(STATE_PREPARING);
        } catch (IOException | RuntimeException e) {
            setState(STATE_ERROR);
        }
    }

    private void play() {
        if (mStartPosition >= 0) {
            mMediaPlayer.seekTo((int) mStartPosition);
        }
        mMediaPlayer.start();
        setState(STATE_PLAYING);
    }

    private void setState(int state) {
        mState = state;
        if (mListener != null) {
            mListener.onPlayStateChanged(state);
        }
        if (mController != null) {
            mController.onPlayStateChanged(state);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
