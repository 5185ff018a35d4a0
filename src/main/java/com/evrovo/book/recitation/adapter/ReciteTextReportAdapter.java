/*
 * Binds each line of the given list into a report row, showing its content rendered from HTML and
 * its score as a whole number followed by 分. The list is passed to the constructor, and the layout
 * is the same for every row.
 */
package com.evrovo.book.recitation.adapter;

import android.content.Context;

import com.evrovo.book.R;
import com.evrovo.book.datalist.model.bean.TextReciteInfoBean;
import com.evrovo.framework.adapter.RecyclerViewHolder;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.widget.recyclerview.MRecyclerAdapter;

import java.util.List;

/**
 * The report's low-scoring lines: the text and its score, truncated to whole points.
 */
public class ReciteTextReportAdapter extends MRecyclerAdapter<TextReciteInfoBean.ReciteDetailBean> {

    public ReciteTextReportAdapter(Context context, List<TextReciteInfoBean.ReciteDetailBean> list) {
        super(context, list);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_recite_text_report;
    }

    @Override
    public void bindData(RecyclerViewHolder holder, int position, TextReciteInfoBean.ReciteDetailBean item) {
        holder.getTextView(R.id.tv_content).setText(Utils.fromHtml(item.getContent()));
        // The int cast drops the fraction rather than rounding, so a score of 59.8 shows as "59分".
        holder.getTextView(R.id.tv_score).setText((int) item.getScore() + "分");
    }
}
