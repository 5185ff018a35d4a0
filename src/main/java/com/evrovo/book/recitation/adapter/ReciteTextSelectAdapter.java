package com.evrovo.book.recitation.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.evrovo.book.R;
import com.evrovo.book.datalist.model.bean.TextReciteInfoBean;
import com.evrovo.framework.adapter.RecyclerViewHolder;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.widget.recyclerview.MRecyclerAdapter;

import java.util.List;

/**
 * The lines of a recitation item, each with its speaker when it has one ("Tom: Hi!") and, while
 * translations are shown, its translation below.
 */
public class ReciteTextSelectAdapter extends MRecyclerAdapter<TextReciteInfoBean.ReciteDetailBean> {

    private boolean isShowTranslate;

    public ReciteTextSelectAdapter(Context context, List<TextReciteInfoBean.ReciteDetailBean> list) {
        super(context, list);
    }

    /**
     * Takes effect when the rows are bound again.
     */
    public void setShowTranslate(boolean showTranslate) {
        isShowTranslate = showTranslate;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_recite_text_select;
    }

    @Override
    public void bindData(RecyclerViewHolder holder, int position, TextReciteInfoBean.ReciteDetailBean item) {
        String content = TextUtils.isEmpty(item.getNickName()) ? item.getContent() : item.getNickName() + ": " + item.getContent();
        holder.getTextView(R.id.tv_content).setText(Utils.fromHtml(content));
        boolean showTranslate = isShowTranslate && !TextUtils.isEmpty(item.getTranslate());
        holder.getTextView(R.id.tv_translate).setText(showTranslate ? item.getTranslate() : "");
        holder.getTextView(R.id.tv_translate).setVisibility(showTranslate ? View.VISIBLE : View.GONE);
    }
}
