package com.evrovo.activities.dubbing.model;

import com.evrovo.activities.dubbing.bean.OralDetailInfoBean;
import com.evrovo.activities.dubbing.model.bean.DubbingInfoItem;
import com.evrovo.activities.dubbing.model.bean.DubbingPicItem;
import com.evrovo.activities.dubbing.model.bean.DubbingSubmitItem;
import com.evrovo.framework.mvp.BaseHttpViewListener;
import com.evrovo.framework.mvp.BasePresenter;
import com.evrovo.framework.mvp.BaseView;

/**
 * Presenter of the picture dubbing screens and of the oral sentence of a video dubbing; each call
 * answers the listener it is given.
 */
public class DubbingShowPresenter extends BasePresenter<DubbingShowModel, BaseView> {

    public DubbingShowPresenter(BaseView view) {
        setVM(new DubbingShowModel(), view);
    }

    /**
     * The pictures of the resource resourceId, as a list.
     */
    public void dubbingGetPictureList(String resourceId, BaseHttpViewListener<DubbingPicItem> listener) {
        mModel.dubbingGetPictureList(resourceId, toView(listener));
    }

    /**
     * The learner's earlier entry in the contest statisticsId, or a null item.
     */
    public void getUserActivityDubbing(String statisticsId, BaseHttpViewListener<DubbingInfoItem> listener) {
        mModel.getUserActivityDubbing(statisticsId, toView(listener));
    }

    public void submitStatistics(DubbingSubmitItem item, BaseHttpViewListener<Boolean> listener) {
        mModel.submitStatistics(item, toView(listener));
    }

    public void getoraldetailinfo(String referenceId, String text, BaseHttpViewListener<OralDetailInfoBean> listener) {
        mModel.getoraldetailinfo(referenceId, text, toView(listener));
    }
}
