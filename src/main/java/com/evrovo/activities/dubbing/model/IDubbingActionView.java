package com.evrovo.activities.dubbing.model;

import com.evrovo.framework.mvp.BaseView;

/**
 * A picture dubbing screen as its pages see it.
 */
public interface IDubbingActionView extends BaseView {

    /**
     * True while the learner has the pictures' translations shown.
     */
    boolean isShowTranslate();
}
