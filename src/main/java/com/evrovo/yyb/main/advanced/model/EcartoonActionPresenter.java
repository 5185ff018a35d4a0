package com.evrovo.yyb.main.advanced.model;

import com.evrovo.activities.dubbing.model.DubbingShowModel;
import com.evrovo.framework.mvp.BaseHttpViewListener;
import com.evrovo.framework.mvp.BasePresenter;
import com.evrovo.framework.mvp.BaseView;

/**
 * Presenter of the cartoon dubbing screen: the cartoon and the learner's dubbing of it.
 */
public class EcartoonActionPresenter extends BasePresenter<DubbingShowModel, BaseView> {

    public EcartoonActionPresenter(BaseView view) {
        setVM(new DubbingShowModel(), view);
    }

    public void queryCartoonResource(String resourceId, BaseHttpViewListener<CartoonResourceBean> listener) {
        mModel.queryCartoonResource(resourceId, toView(listener));
    }

    /**
     * Hands in the dubbing (DubbingInfoItem as JSON) of the cartoon resourceId, replacing an
     * earlier one.
     */
    public void dubbingSubmit(String resourceId, String dubbingInfo, BaseHttpViewListener<Boolean> listener) {
        mModel.dubbingSubmit(resourceId, dubbingInfo, toView(listener));
    }
}
