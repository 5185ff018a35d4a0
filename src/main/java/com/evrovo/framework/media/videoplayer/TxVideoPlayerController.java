/*
 * The player's state drives everything here: each change relabels the play button, shows or hides
 * replay, and restarts the progress task, which polls the player while it plays. Clicks and
 * seek-bar releases call into the player through mVideoPlayer, so setController must have run
 * before any control is touched.
 */
package com.evrovo.framework.media.videoplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Controls at the foot of the picture: a play/pause button and a seek bar that follows the
 * video, and a replay button over the picture once the video has ended. Each part can be turned
 * off.
 */
public class TxVideoPlayerController extends VideoPlayerController {

    /**
     * Milliseconds between seek-bar refreshes, so about five a second.
     */
    private static final int PROGRESS_INTERVAL = 200;

    private final TextView mPlay;
    private final SeekBar mSeekBar;
    private final TextView mReplay;
    private boolean mReplayShow = true;

    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            // Max is set on each run because getDuration gives 0 until the video is prepared; both
            // values are in ms.
            mSeekBar.setMax(mVideoPlayer.getDuration());
            mSeekBar.setProgress(mVideoPlayer.getCurrentPosition());
            // Reschedules only while playing, so the loop ends by itself once the player stops
            // playing.
            if (mVideoPlayer.isPlaying()) {
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public TxVideoPlayerController(Context context) {
        super(context);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        mPlay = newButton(context, "播放");
        mPlay.setOnClickListener(v -> {
            if (mVideoPlayer.isPlaying()) {
                mVideoPlayer.pause();
            } else {
                mVideoPlayer.start();
            }
        });
        bar.addView(mPlay);
        mSeekBar = new SeekBar(context);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks once when the finger lifts, not at each step of a drag; progress is in ms,
                // since max is the duration.
                mVideoPlayer.seekTo(seekBar.getProgress());
            }
        });
        // Width 0 with weight 1 gives the seek bar all of the row the play button leaves.
        bar.addView(mSeekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mReplay = newButton(context, "重播");
        mReplay.setVisibility(GONE);
        // start(0) seeks to the beginning before playing.
        mReplay.setOnClickListener(v -> mVideoPlayer.start(0));
        addView(mReplay, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private static TextView newButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setPadding(24, 12, 24, 12);
        return button;
    }

    public void setShowPlay(boolean showPlay) {
        mPlay.setVisibility(showPlay ? VISIBLE : GONE);
    }

    public void setSeekEnable(boolean seekEnable) {
        mSeekBar.setEnabled(seekEnable);
    }

    public void setReplayShow(boolean replayShow) {
        mReplayShow = replayShow;
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        mPlay.setText(playState == MyVideoPlayer.STATE_PLAYING ? "暂停" : "播放");
        mReplay.setVisibility(mReplayShow && playState == MyVideoPlayer.STATE_COMPLETED ? VISIBLE : GONE);
        // Removing first keeps at most one progress loop queued; a pause drops it, and the next
        // playing state posts a fresh one.
        removeCallbacks(mProgressTask);
        if (playState == MyVideoPlayer.STATE_PLAYING) {
            post(mProgressTask);
        }
    }
}
