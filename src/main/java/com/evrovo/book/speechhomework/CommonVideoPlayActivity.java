package com.evrovo.book.speechhomework;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.VideoView;

import com.evrovo.book.R;
import com.evrovo.framework.ui.BaseActivity;

/**
 * Plays one teaching video full width; it starts as soon as the screen opens.
 */
public class CommonVideoPlayActivity extends BaseActivity<Void> {

    /**
     * @param frontImage the video's cover image
     * @param sourceId   the source the viewing is counted under
     * @param isFromMine opened from the student's mine games
     */
    public static Intent newIntent(Context context, String frontImage, String videoFile, String sourceId, boolean isFromMine) {
        Intent intent = new Intent(context, CommonVideoPlayActivity.class);
        intent.putExtra("frontImage", frontImage);
        intent.putExtra("videoFile", videoFile);
        intent.putExtra("sourceId", sourceId);
        intent.putExtra("isFromMine", isFromMine);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_video_play_activity;
    }

    @Override
    protected void initView() {
        VideoView videoView = $(R.id.video_view);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoFile")));
        videoView.start();
    }

    @Override
    protected void initData() {
    }
}
