package com.evrovo.framework.media.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * Plays one file or url at a time on a MediaPlayer and reports its states to an
 * AudioPlayerListener. setPath loads the audio in the background; play starts it at once when it
 * is loaded, or as soon as it is. While it plays, state 6 reports the position every 200 ms, or
 * as often as setCallBackinterval asks.
 */
public class AudioPlayer {

    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_STOPPED = 4;
    private static final int STATE_COMPLETED = 5;
    private static final int STATE_PROGRESS = 6;

    private long mProgressInterval = 200;
    /**
     * What the caller marked the loaded audio with; empty when nothing is marked.
     */
    private Object[] mTag = new Object[0];

    private final AudioPlayerListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer;
    private String mPlayPath;
    private boolean mPrepared;
    /**
     * play was called before the audio was loaded.
     */
    private boolean mPlayWhenPrepared;
    private boolean mLooping;

    /**
     * Where the range of playByRange ends, in ms; 0 plays to the audio's end.
     */
    private int mRangeEnd;

    /**
     * Where playByRange asked to start before the audio was loaded, in ms; -1 when none.
     */
    private int mPendingStart = -1;

    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            if (isPlaying() && mRangeEnd > 0 && mPlayer.getCurrentPosition() >= mRangeEnd) {
                mPlayer.pause();
                mListener.audioPlayerUpdate(STATE_COMPLETED);
            } else if (isPlaying()) {
                mListener.audioPlayerUpdate(STATE_PROGRESS);
                mHandler.postDelayed(this, mProgressInterval);
            }
        }
    };

    public AudioPlayer(Context context, AudioPlayerListener listener) {
        mListener = listener;
    }

    /**
     * looping plays each loaded audio again from its start when it ends.
     */
    public AudioPlayer(Context context, AudioPlayerListener listener, boolean looping) {
        this(context, listener);
        mLooping = looping;
    }

    /**
     * Loads path at once.
     */
    public AudioPlayer(Context context, String path, AudioPlayerListener listener, boolean looping) {
        this(context, listener, looping);
        setPath(path);
    }

    /**
     * Loads path, marked with tag (see setmTag); play starts it as soon as it is loaded.
     */
    public AudioPlayer(Context context, String path, AudioPlayerListener listener, boolean play, String tag) {
        this(context, path, listener, false);
        setmTag(tag);
        if (play) {
            play();
        }
    }

    /**
     * The path last set, or "" when none is.
     */
    public String getPlayPath() {
        return mPlayPath == null ? "" : mPlayPath;
    }

    /**
     * Loads path, unless it is the path already loaded.
     */
    public void setPath(String path) {
        setPath(path, false);
    }

    /**
     * Loads path; reload loads it again even when it is the path already loaded, for a file that
     * has been written anew (a new recording).
     */
    public void setPath(String path, boolean reload) {
        if (!reload && mPlayer != null && path.equals(mPlayPath)) {
            return;
        }
        releasePlayer();
        mRangeEnd = 0;
        mPlayPath = path;
        MediaPlayer player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            mPrepared = true;
            if (mPendingStart >= 0) {
                mp.seekTo(mPendingStart);
                mPendingStart = -1;
            }
            if (mPlayWhenPrepared) {
                play();
            }
        });
        player.setOnCompletionListener(mp -> {
            mHandler.removeCallbacks(mProgressTask);
            mListener.audioPlayerUpdate(STATE_COMPLETED);
        });
        player.setOnBufferingUpdateListener((mp, percent) -> mListener.audioPlayerBufferingUpdate(percent));
        player.setOnErrorListener((mp, what, extra) -> {
            mPlayWhenPrepared = false;
            mListener.audioPlayerError(what, extra);
            return true;
        });
        mPlayer = player;
        player.setLooping(mLooping);
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            mListener.audioPlayerError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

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
        mListener.audioPlayerUpdate(STATE_PLAYING);
        mHandler.removeCallbacks(mProgressTask);
        mHandler.postDelayed(mProgressTask, mProgressInterval);
    }

    /**
     * Plays from start (ms) until end, where it stops as at the audio's end (state 5).
     */
    public void playByRange(int start, int end) {
        mRangeEnd = end;
        if (mPrepared) {
            mPlayer.seekTo(start);
        } else {
            mPendingStart = start;
        }
        play();
    }

    public void pause() {
        mPlayWhenPrepared = false;
        if (isPlaying()) {
            mPlayer.pause();
            mHandler.removeCallbacks(mProgressTask);
            mListener.audioPlayerUpdate(STATE_PAUSED);
        }
    }

    /**
     * Ends the playing; the next play starts from the beginning.
     */
    public void stop() {
        mPlayWhenPrepared = false;
        mPendingStart = -1;
        if (isPlaying()) {
            mPlayer.pause();
            mPlayer.seekTo(0);
            mListener.audioPlayerUpdate(STATE_STOPPED);
        } else if (mPrepared) {
            mPlayer.seekTo(0);
        }
    }

    /**
     * Moves to progress ms of the audio, once it is loaded.
     */
    public void setProgress(int progress) {
        if (mPrepared) {
            mPlayer.seekTo(progress);
        }
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    /**
     * Length of the audio in ms; 0 until it is loaded.
     */
    public int getTotalLength() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    public long getDuration() {
        return getTotalLength();
    }

    /**
     * Position in ms; 0 until the audio is loaded.
     */
    public long getProgress() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    /**
     * ms between the position reports (state 6) while playing.
     */
    public void setCallBackinterval(int interval) {
        mProgressInterval = interval;
    }

    /**
     * Marks the loaded audio with tag; no arguments clear the mark.
     */
    public void setmTag(Object... tag) {
        mTag = tag;
    }

    public Object[] getmTag() {
        return mTag;
    }

    /**
     * Lets go of the MediaPlayer; a later setPath makes a new one.
     */
    public void release() {
        releasePlayer();
        mPlayPath = null;
    }

    private void releasePlayer() {
        mHandler.removeCallbacks(mProgressTask);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        mPlayWhenPrepared = false;
        mPendingStart = -1;
    }
}
