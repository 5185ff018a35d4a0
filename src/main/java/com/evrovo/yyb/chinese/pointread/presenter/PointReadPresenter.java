package com.evrovo.yyb.chinese.pointread.presenter;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.database.SQLPointReadResultText;
import com.evrovo.framework.mvp.BaseHttpModelListener;
import com.evrovo.framework.mvp.BaseHttpViewListener;
import com.evrovo.framework.mvp.BasePresenter;
import com.evrovo.framework.mvp.BaseView;
import com.evrovo.yyb.chinese.pointread.PointReadResultActivity;
import com.evrovo.yyb.chinese.pointread.model.PointReadModel;
import com.evrovo.yyb.chinese.pointread.model.bean.PointReadParagraphInfo;

import java.util.List;

/**
 * Presenter of Chinese point-read recitation: loads a text's paragraphs, and holds the helpers
 * that PointReadReciteView shares: paragraph alignment, the coloured result texts kept on this
 * device and the result page.
 */
public class PointReadPresenter extends BasePresenter<PointReadModel, BaseView> {

    public PointReadPresenter(BaseView view) {
        setVM(new PointReadModel(), view);
    }

    /**
     * The paragraphs of the text moduleUnitConfigId, with the signed-in learner's saved results,
     * arrive through setSuccess's list.
     */
    public void getParagraphList(String moduleUnitConfigId, BaseHttpViewListener<PointReadParagraphInfo> listener) {
        mModel.getChinesePointReadParagraphs(GloableParams.getCurrUserId(), moduleUnitConfigId,
                new BaseHttpModelListener<PointReadParagraphInfo>() {
                    @Override
                    public void setItem(PointReadParagraphInfo item) {
                    }

                    @Override
                    public void setListData(List<PointReadParagraphInfo> list, int pages) {
                        listener.setSuccess(null, list, pages);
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

    /**
     * Aligns a paragraph's text at the top: align 2 centres it, 3 puts it right and any other
     * value left.
     */
    public static void setTextAlign(TextView textView, int align) {
        if (textView == null) {
            return;
        }
        int horizontal = align == 2 ? Gravity.CENTER_HORIZONTAL : align == 3 ? Gravity.END : Gravity.START;
        textView.setGravity(Gravity.TOP | horizontal);
    }

    /**
     * The coloured result text kept for the paragraph resId in the mode (reading aloud or
     * reciting), or null when none is kept.
     */
    public static String getEvaluationResultText(String resId, boolean isRead) {
        return new SQLPointReadResultText().find(GloableParams.getCurrUserId(), resId, isRead);
    }

    /**
     * Keeps the coloured result text of the paragraph resId in the mode, replacing an earlier one.
     */
    public static void saveEvaluationResultText(String resId, boolean isRead, String text) {
        new SQLPointReadResultText().save(GloableParams.getCurrUserId(), resId, isRead, text);
    }

    /**
     * Opens the result page of one paragraph's recording: its score and result in the mode. The
     * text, paragraph, recording and kind of text are not on the page.
     */
    public static void openResultPage(Activity activity, String moduleUnitConfigId, String resId, String userScore,
                                      String resultJson, String userMp3Url, String segmentType, boolean isRead) {
        activity.startActivity(PointReadResultActivity.newIntent(activity, userScore, resultJson, isRead));
    }
}
