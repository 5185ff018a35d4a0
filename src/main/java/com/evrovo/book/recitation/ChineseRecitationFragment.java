package com.evrovo.book.recitation;

import android.os.Bundle;
import android.view.View;

import com.evrovo.book.R;
import com.evrovo.book.bean.ReciteTextBean;
import com.evrovo.framework.ui.BaseFragment;
import com.evrovo.framework.utils.Utils;

/**
 * One page of ChineseRecitationDialog: the passage's number of the whole, its text (HTML) and,
 * when the learner's result is saved, its score. The dialog writes the score and the coloured
 * text into tv_score and tv_content once a recording is scored.
 */
public class ChineseRecitationFragment extends BaseFragment<Object> {

    /**
     * content is the text shown, position the passage's 0-based number and size the number of
     * passages; position 1 of 3 shows "2/3".
     */
    public static ChineseRecitationFragment newFragment(String content, int position, int size, ReciteTextBean.ReciteContentBean bean) {
        ChineseRecitationFragment fragment = new ChineseRecitationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putInt("position", position);
        bundle.putInt("size", size);
        bundle.putParcelable("bean", bean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.chinese_recitation_fragment;
    }

    @Override
    protected void initViewsAndEvents(View rootView) {
        Bundle bundle = getArguments();
        getTextView(R.id.tv_num).setText((bundle.getInt("position") + 1) + "/" + bundle.getInt("size"));
        getTextView(R.id.tv_content).setText(Utils.fromHtml(bundle.getString("content")));
        ReciteTextBean.ReciteContentBean bean = bundle.getParcelable("bean");
        if (bean != null && bean.getResultBean() != null) {
            getTextView(R.id.tv_score).setText(String.valueOf(bean.getResultBean().getScore()));
            getTextView(R.id.tv_fen).setVisibility(View.VISIBLE);
        } else {
            getTextView(R.id.tv_score).setText("");
            getTextView(R.id.tv_fen).setVisibility(View.GONE);
        }
    }
}
