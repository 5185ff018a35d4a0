package com.evrovo.activities.dubbingshow.presenter;

import com.evrovo.activities.dubbing.model.DubbingShowModel;
import com.evrovo.activities.dubbingshow.entryactivity.bean.DubbingUserSubmitItem;
import com.evrovo.framework.bean.WordDetailBean;
import com.evrovo.framework.bean.book.MyResourceItem;
import com.evrovo.framework.mvp.BaseHttpViewListener;
import com.evrovo.framework.mvp.BasePresenter;
import com.evrovo.framework.mvp.BaseView;

import java.util.List;

/**
 * Presenter of the video dubbing screens: the learner's resources, a contest entry and the words
 * of a sentence.
 */
public class NationwideDubbingShowPresenter extends BasePresenter<DubbingShowModel, BaseView> {

    public NationwideDubbingShowPresenter(BaseView view) {
        setVM(new DubbingShowModel(), view);
    }

    /**
     * The resources of userId of the given types, as a list (empty when the learner has none).
     */
    public void queryMyResouce(String[] ids, String state, List<String> subjects, List<String> types, String userId,
                               BaseHttpViewListener<MyResourceItem> listener) {
        mModel.queryMyResouce(ids, state, subjects, types, userId, toView(listener));
    }

    /**
     * Enters the uploaded video (dubbingInfo, JSON) with its sentences' scores in the contest
     * activityId, replacing the entry entryId when not null.
     */
    public void submitStatistics(String dubbingInfo, String totalScore, String activityId, String userId, String entryId,
                                 BaseHttpViewListener<DubbingUserSubmitItem> listener) {
        mModel.submitVideoStatistics(dubbingInfo, totalScore, activityId, userId, entryId, toView(listener));
    }

    /**
     * The dictionary entry of the word name, with its reference audio.
     */
    public void findByName(String name, BaseHttpViewListener<WordDetailBean> listener) {
        mModel.findByName(name, toView(listener));
    }
}
