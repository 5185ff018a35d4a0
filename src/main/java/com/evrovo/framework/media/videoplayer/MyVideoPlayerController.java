package com.evrovo.framework.media.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The controls a MyVideoPlayer shows over its video: a back button at the top left, which leaves
 * the screen, and a replay button in the middle once the video has played to its end, which plays
 * it again from the start. A page that plays a video inside its own content hides the back button
 * and keeps the replay button out of sight.
 */
public class MyVideoPlayerController extends VideoPlayerController {

    private final TextView mBack;
    private final TextView mReplay;
    private int mReplayVisible = View.VISIBLE;

    public MyVideoPlayerController(Context context) {
        super(context);
        mBack = addButton(context, "返回", Gravity.TOP | Gravity.START);
        mBack.setOnClickListener(v -> ((Activity) context).onBackPressed());
        mReplay = addButton(context, "重播", Gravity.CENTER);
        mReplay.setVisibility(View.GONE);
        mReplay.setOnClickListener(v -> mVideoPlayer.start(0));
    }

    private TextView addButton(Context context, String text, int gravity) {
        TextView button = new TextView(context);
        button.setText(text);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    /**
     * How the replay button shows once the video has ended: View.VISIBLE, INVISIBLE or GONE.
     */
    public void setmReplayVisible(int visibility) {
        mReplayVisible = visibility;
    }

    public void setShowBack(boolean showBack) {
        mBack.setVisibility(showBack ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        mReplay.setVisibility(playState == MyVideoPlayer.STATE_COMPLETED ? mReplayVisible : View.GONE);
    }
}
