package com.evrovo.framework.media.videoplayer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The controls a MyVideoPlayer shows over its video: a back button at the top left and a replay
 * button in the middle. A page that plays a video inside its own content hides the back button
 * and keeps the replay button out of sight.
 */
public class MyVideoPlayerController extends FrameLayout {

    private final TextView mBack;
    private final TextView mReplay;

    public MyVideoPlayerController(Context context) {
        super(context);
        mBack = addButton(context, "返回", Gravity.TOP | Gravity.START);
        mReplay = addButton(context, "重播", Gravity.CENTER);
    }

    private TextView addButton(Context context, String text, int gravity) {
        TextView button = new TextView(context);
        button.setText(text);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    /**
     * Visibility of the replay button: View.VISIBLE, INVISIBLE or GONE.
     */
    public void setmReplayVisible(int visibility) {
        mReplay.setVisibility(visibility);
    }

    public void setShowBack(boolean showBack) {
        mBack.setVisibility(showBack ? View.VISIBLE : View.GONE);
    }
}
