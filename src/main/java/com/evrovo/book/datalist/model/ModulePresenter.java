package com.evrovo.book.datalist.model;

import com.evrovo.book.newspeech.bean.SpeechSubmitBean;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.mvp.BaseHttpModelListener;
import com.evrovo.framework.mvp.BaseHttpViewListener;
import com.evrovo.framework.mvp.BasePresenter;
import com.evrovo.framework.mvp.BaseView;

import java.util.List;

/**
 * Presenter of the module screens; each call answers the listener it is given.
 */
public class ModulePresenter extends BasePresenter<ModuleModel, BaseView> {

    public ModulePresenter(BaseView view) {
        setVM(new ModuleModel(), view);
    }

    /**
     * Submits a finished role play; setSuccess gets the server's answer, "true" when it passed.
     */
    public void talkresult(SpeechSubmitBean bean, BaseHttpViewListener<String> listener) {
        mModel.talkresult(bean, new BaseHttpModelListener<String>() {
            @Override
            public void setItem(String item) {
                listener.setSuccess(item, null, 0);
            }

            @Override
            public void setListData(List<String> list, int pages) {
            }

            @Override
            public void setMsg(String msg) {
            }

            @Override
            public void onError(HttpErrorItem errorItem) {
                listener.setError(errorItem);
            }
        });
    }
}
