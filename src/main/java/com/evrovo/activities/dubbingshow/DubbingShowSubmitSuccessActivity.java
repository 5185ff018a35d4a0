package com.evrovo.activities.dubbingshow;

import android.content.Context;
import android.content.Intent;

import com.evrovo.activities.R;
import com.evrovo.activities.dubbingshow.model.DivisionSourceBean;
import com.evrovo.framework.media.videoplayer.MyVideoPlayer;
import com.evrovo.framework.media.videoplayer.TxVideoPlayerController;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.framework.utils.Utils;

/**
 * The end of a video dubbing: whether it was entered in the contest or is a preview, its
 * scores, and the dubbed video to watch.
 */
public class DubbingShowSubmitSuccessActivity extends BaseActivity<Object> {

    private MyVideoPlayer mVideoPlayer;

    /**
     * isSubmit: the video was entered in the contest activityId (its number competitionNum and
     * code); otherwise it is a preview of videoPath. entryId, voteNum, shareUrl and shareTitle
     * describe an entry the contest lists; a new entry has none yet.
     */
    public static Intent newIntent(Context context, DivisionSourceBean divisionSourceBean, String competitionNum, String entryId,
                                   boolean isSubmit, String code, String videoPath, String activityId, String videoName,
                                   int voteNum, String shareUrl, String shareTitle) {
        Intent intent = new Intent(context, DubbingShowSubmitSuccessActivity.class);
        intent.putExtra("divisionSourceBean", divisionSourceBean);
        intent.putExtra("competitionNum", competitionNum);
        intent.putExtra("entryId", entryId);
        intent.putExtra("isSubmit", isSubmit);
        intent.putExtra("code", code);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("activityId", activityId);
        intent.putExtra("videoName", videoName);
        intent.putExtra("voteNum", voteNum);
        intent.putExtra("shareUrl", shareUrl);
        intent.putExtra("shareTitle", shareTitle);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dubbing_show_submit_success_activity;
    }

    @Override
    protected void initView() {
        getTextView(R.id.title_tv).setText(getIntent().getBooleanExtra("isSubmit", false) ? "提交成功" : "配音预览");
        $(R.id.back_iv).setOnClickListener(v -> finish());
        mVideoPlayer = $(R.id.expand_video);
        mVideoPlayer.setUp(getIntent().getStringExtra("videoPath"), null, getIntent().getStringExtra("videoName"));
        mVideoPlayer.setController(new TxVideoPlayerController(this));
    }

    /**
     * Shows the averages: total, integrity, accuracy and fluency.
     */
    @Override
    protected void initData() {
        DivisionSourceBean bean = getIntent().getParcelableExtra("divisionSourceBean");
        getTextView(R.id.tv_score).setText(Utils.formatDouble(bean.getTotal()) + "分");
        getTextView(R.id.tv_score_detail).setText("完整度 " + Utils.formatDouble(bean.getComplete()) + "  准确度 "
                + Utils.formatDouble(bean.getAccrcuray()) + "  流利度 " + Utils.formatDouble(bean.getFluency()));
    }

    @Override
    protected void onDestroy() {
        mVideoPlayer.release();
        super.onDestroy();
    }
}
