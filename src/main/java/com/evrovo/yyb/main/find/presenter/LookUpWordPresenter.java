/*
 * Classifies a typed lookup key, picks a target language and hands both to the model. The listener
 * forwards only non-null translation beans to the view; success, failure and error callbacks do
 * nothing.
 */
package com.evrovo.yyb.main.find.presenter;

import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.mvp.BasePresenter;
import com.evrovo.yyb.main.find.model.LookUpWordModel;
import com.evrovo.yyb.main.find.model.bean.BaiduTranslationBean;
import com.evrovo.yyb.main.find.model.bean.JinShanTranslationBean;
import com.evrovo.yyb.main.find.view.LookUpWordView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LookUpWordPresenter extends BasePresenter<LookUpWordModel, LookUpWordView> {

    public LookUpWordPresenter(LookUpWordView view) {
        setVM(new LookUpWordModel(), view);
    }

    /**
     * A key with a space or any Chinese character is a sentence: Chinese text targets "en", other
     * sentences "zh", so "Hello World" gives "zh" and "你好" gives "en". Single words keep "en" and
     * are lowercased, so "Apple" becomes "apple".
     */
    public void search(String key) {

        boolean isSentence = false;
        String to = "en";
        if (key.contains(" ") || isContainChinese(key)) {
            isSentence = true;

            if (!isContainChinese(key)) {
                to = "zh";
            }
        } else {
            key = key.toLowerCase();
        }

        mModel.search(key, isSentence, to, new LookUpWordModel.OnLookUpListener() {
            @Override
            public void loadDataFormJinShan(JinShanTranslationBean jinShanTranslationBean, List<String> audioList) {
                if(jinShanTranslationBean!=null){
                    mView.loadDataFormJinShan(jinShanTranslationBean,audioList);
                }
            }

            @Override
            public void loadDataFromBaidu(BaiduTranslationBean baiduTranslationBean) {
                if(baiduTranslationBean!=null){
                    mView.loadDataFromBaidu(baiduTranslationBean);
                }
            }

            @Override
            public void onSuccess(String message) {

            }

            @Override
            public void onFailed(String message) {

            }

            @Override
            public void onError(HttpErrorItem item) {

            }
        });

    }

    /**
     * 判断字符串是否包含中文
     */
    public boolean isContainChinese(String content) {

        // The class covers U+4E00 to U+9FA5, so find returns true once any single character falls
        // in that range; the pattern is recompiled on every call.
        Pattern pattern = Pattern.compile("[\u4E00-\u9FA5]");
        Matcher matcher = pattern.matcher(content);
        return matcher.find();
    }
}
