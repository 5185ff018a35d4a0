package com.evrovo.activities.dubbing;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evrovo.activities.R;
import com.evrovo.activities.dubbing.model.IDubbingActionView;
import com.evrovo.activities.dubbing.model.bean.DubbingPicItem;
import com.evrovo.framework.base.Common;
import com.evrovo.framework.download.DownloadManager;
import com.evrovo.framework.ui.BaseFragment;
import com.evrovo.framework.utils.FileHelper;
import com.evrovo.framework.utils.Utils;

/**
 * One page of a picture dubbing: the picture, its text and, when the screen has them shown, its
 * translation. The picture is the file picture/name in the resource folder; a picture not there
 * is downloaded from its server address (download kind 5, tagged with the page's index) while a
 * bar shows the download's progress.
 */
public class DubbingFragment extends BaseFragment<Object> {

    /**
     * The download kind of the pages' pictures, which the screen pauses when it closes.
     */
    private static final int DOWNLOAD_TYPE = 5;

    private int mIndex;
    private DubbingPicItem mItem;
    private String mPicturePath;
    private ImageView mPicture;
    private ProgressBar mDownloadBar;

    private final DownloadManager.DownloadStatusUpdater mUpdater = new DownloadManager.DownloadStatusUpdater() {
        @Override
        public void update(DownloadManager.DownloadTaskInfo task, int status) {
            Object[] tag = (Object[]) DownloadManager.getTag(task);
            if (mPicture == null || !Integer.valueOf(mIndex).equals(tag[0])) {
                return;
            }
            mDownloadBar.setVisibility(mItem.isDownloading() ? View.VISIBLE : View.GONE);
            mDownloadBar.setMax(mItem.getDownloadMaxProgress());
            mDownloadBar.setProgress(mItem.getDownloadProgress());
            if (status == DownloadManager.STATUS_COMPLETED) {
                showPicture();
            }
        }

        @Override
        public void blockComplete(DownloadManager.DownloadTaskInfo task, int errorCode) {
        }
    };

    public static DubbingFragment newFragment(int index, DubbingPicItem item, String saveDownLoadPath) {
        DubbingFragment fragment = new DubbingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putSerializable("item", item);
        bundle.putString("saveDownLoadPath", saveDownLoadPath);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.dubbing_fragment;
    }

    @Override
    protected void initViewsAndEvents(View rootView) {
        mIndex = getArguments().getInt("index");
        mItem = (DubbingPicItem) getArguments().getSerializable("item");
        mPicturePath = getArguments().getString("saveDownLoadPath") + "picture/" + Utils.getFileNameNoEx(mItem.getPictureFile());
        mPicture = getImageView(R.id.dubbing_picture);
        mDownloadBar = $(R.id.dubbing_download_pb);
        getTextView(R.id.dubbing_text).setText(mItem.getImageText());
        getTextView(R.id.dubbing_translate_tv).setText(mItem.getTranslate());
        showTranslate();
        if (FileHelper.fileIsExists(mPicturePath)) {
            showPicture();
        } else if (!TextUtils.isEmpty(mItem.getPictureOriginalFile())) {
            DownloadManager.getImpl().addUpdater(mUpdater);
            DownloadManager.getImpl().startDownload(Common.getOssUrl(mItem.getPictureOriginalFile()), mPicturePath, DOWNLOAD_TYPE, mIndex);
        }
    }

    /**
     * The page's item, which the screen marks with the state of the picture's download.
     */
    public DubbingPicItem getDubbingActionItem() {
        return mItem;
    }

    /**
     * Shows or hides the translation as the screen has it.
     */
    public void showTranslate() {
        View translate = getView() == null ? null : $(R.id.dubbing_translate_tv);
        if (translate != null) {
            translate.setVisibility(((IDubbingActionView) getActivity()).isShowTranslate() ? View.VISIBLE : View.GONE);
        }
    }

    private void showPicture() {
        mPicture.setImageBitmap(BitmapFactory.decodeFile(mPicturePath));
    }

    @Override
    protected void detoryViewAndThing() {
        DownloadManager.getImpl().removeUpdater(mUpdater);
        mPicture = null;
    }
}
