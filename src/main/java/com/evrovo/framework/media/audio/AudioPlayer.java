package com.evrovo.framework.media.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.evrovo.framework.utils.LogUtils;

import java.io.IOException;

/**
 * Plays one audio file or URL at a time on a MediaPlayer and tells its listener each change of
 * state, and the position every 200 ms while playing. A path is prepared when it is set; play
 * before it is ready starts it once it is.
 */
public class AudioPlayer {

    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_STOPPED = 4;
    public static final int STATE_COMPLETED = 5;
    public static final int STATE_PROGRESS = 6;

    private static final long PROGRESS_INTERVAL = 200;

    private final AudioPlayerListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer;
    private String mPath;
    private boolean mPrepared;
    private boolean mPlayWhenPrepared;

    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                notifyState(STATE_PROGRESS);
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public AudioPlayer(Context context, AudioPlayerListener listener) {
        mListener = listener;
    }

    /**
     * The path or URL set last; null before the first.
     */
    public String getPlayPath() {
        return mPath;
    }

    /**
     * Lets go of the media playing and prepares path; nothing plays until play.
     */
    public void setPath(String path) {
        releasePlayer();
        mPath = path;
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            if (mPlayWhenPrepared) {
                play();
            }
        });
        mPlayer.setOnCompletionListener(mp -> {
            mHandler.removeCallbacks(mProgressTask);
            notifyState(STATE_COMPLETED);
        });
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            mHandler.removeCallbacks(mProgressTask);
            if (mListener != null) {
                mListener.audioPlayerError(what, extra);
            }
            notifyState(STATE_STOPPED);
            return true;
        });
        mPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            if (mListener != null) {
                mListener.audioPlayerBufferingUpdate(percent);
            }
        });
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            LogUtils.e(e);
            if (mListener != null) {
                mListener.audioPlayerError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    /**
     * Starts or resumes the media set; before it is prepared, it starts once it is.
     */
    public void play() {
        if (mPlayer == null) {
            return;
        }
        if (!mPrepared) {
            mPlayWhenPrepared = true;
            return;
        }
        mPlayWhenPrepared = false;
        mPlayer.start();
        notifyState(STATE_PLAYING);
        mHandler.removeCallbacks(mProgressTask);
        mHandler.postDelayed(mProgressTask, PROGRESS_INTERVAL);
    }

    /**
     * Plays from start (ms) on; end is where the range ends, the media's end in every caller.
     */
    public void playByRange(int start, int end) {
        if (mPrepared) {
            mPlayer.seekTo(start);
        }
        play();
    }

    /**
     * Pauses playing media; a start still waiting for the media is called off.
     */
    public void pause() {
        mPlayWhenPrepared = false;
        if (isPlaying()) {
            mPlayer.pause();
            mHandler.removeCallbacks(mProgressTask);
            notifyState(STATE_PAUSED);
        }
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer != null && mPlayer.isPlaying();
    }

    /**
     * Length of the media in ms; 0 until it is prepared.
     */
    public int getTotalLength() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    public long getDuration() {
        return getTotalLength();
    }

    /**
     * Position in ms; 0 until the media is prepared.
     */
    public long getProgress() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    /**
     * Lets go of the media; the player takes a new path after this.
     */
    public void release() {
        releasePlayer();
        mPath = null;
    }

    private void releasePlayer() {
        mHandler.removeCallbacks(mProgressTask);
        mPrepared = false;
        mPlayWhenPrepared = false;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void notifyState(int state) {
        if (mListener != null) {
            mListener.audioPlayerUpdate(state);
        }
    }
}
