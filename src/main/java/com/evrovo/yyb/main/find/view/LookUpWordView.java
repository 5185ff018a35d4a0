package com.evrovo.yyb.main.find.view;

import com.evrovo.framework.mvp.BaseView;
import com.evrovo.yyb.main.find.model.bean.BaiduTranslationBean;
import com.evrovo.yyb.main.find.model.bean.JinShanTranslationBean;

import java.util.List;

/**
 * The look-up screen as LookUpWordPresenter sees it: shows a word's dictionary entry or a
 * sentence's translation.
 */
public interface LookUpWordView extends BaseView {

    /**
     * A word's entry and the URLs of its audio.
     */
    void loadDataFormJinShan(JinShanTranslationBean jinShanTranslationBean, List<String> audioList);

    void loadDataFromBaidu(BaiduTranslationBean baiduTranslationBean);
}
