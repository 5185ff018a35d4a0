/*
 * Binds each unit review entry into a list row, showing the name, optional HTML pronunciation
 * text, and either a forward arrow or a two-image star rating taken from the score. Taps are
 * passed to the caller's OnBaseRecyclerViewChildClick with the row position and a child index: 0
 * for the top container and 1 for the star row.
 */
package com.evrovo.book.newspeech.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovo.book.R;
import com.evrovo.book.newspeech.bean.UnitReviewListBean;
import com.evrovo.framework.adapter.RecyclerViewHolder;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.widget.recyclerview.MRecyclerAdapter;
import com.evrovo.framework.widget.recyclerview.OnBaseRecyclerViewChildClick;

import java.util.List;

public class UnitReviewListDetailsAdapter extends MRecyclerAdapter<UnitReviewListBean.ListBean> {

    /**
     * Must be non-null, because both row listeners call it directly.
     */
    private final OnBaseRecyclerViewChildClick onBaseRecyclerViewChildClick;

    public UnitReviewListDetailsAdapter(Context context, List<UnitReviewListBean.ListBean> listBeans,
                                        OnBaseRecyclerViewChildClick onBaseRecyclerViewChildClick) {
        super(context, listBeans);
        this.onBaseRecyclerViewChildClick = onBaseRecyclerViewChildClick;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.unit_review_list_details_item;
    }

    @Override
    public void bindData(RecyclerViewHolder holder, final int position, UnitReviewListBean.ListBean data) {
        holder.getTextView(R.id.tv_name).setText(data.getName());
        // The lambda captures the position of this bind, so each rebind replaces the listener and
        // a reused holder reports its current row.
        holder.getView(R.id.cl_top_container).setOnClickListener(view -> onBaseRecyclerViewChildClick.childClick(position, 0));
        View ll_star = holder.getLinearLayout(R.id.ll_star);//三颗星
        ImageView iv_next = holder.getImageView(R.id.iv_next);//前往
        TextView tvSubContent = holder.getTextView(R.id.tv_sub_content);//发音情况
        // Visibility is reset on every bind because row views are reused, so a row with no
        // pronunciation text won't keep text from an item bound earlier.
        tvSubContent.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(data.getVocalSituation())) {
            tvSubContent.setVisibility(View.VISIBLE);
            tvSubContent.setText(Utils.fromHtml(data.getVocalSituation()));
        }
        // The default is arrow shown and stars hidden; a non-empty score swaps them and adds the
        // star-row tap.
        ll_star.setVisibility(View.GONE);
        iv_next.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(data.getScore())) {
            ll_star.setVisibility(View.VISIBLE);
            ll_star.setOnClickListener(view -> onBaseRecyclerViewChildClick.childClick(position, 1));
            iv_next.setVisibility(View.GONE);
            ImageView iv_star_2 = holder.getImageView(R.id.iv_star_2);
            ImageView iv_star_3 = holder.getImageView(R.id.iv_star_3);
            // The score string must parse as a number. The bands are half-open: 75 fails <60 and
            // <70 but passes <80, so star 2 gets question_spoke_score_star1 and star 3
            // question_spoke_score_star2. Any score of 90 or more gives star1 on both.
            double score = Double.parseDouble(data.getScore());
            if (score < 60) {
                iv_star_2.setImageResource(R.drawable.question_spoke_score_star2);
                iv_star_3.setImageResource(R.drawable.question_spoke_score_star2);
            } else if (score < 70) {
                iv_star_2.setImageResource(R.drawable.question_spoke_score_half_star);
                iv_star_3.setImageResource(R.drawable.question_spoke_score_star2);
            } else if (score < 80) {
                iv_star_2.setImageResource(R.drawable.question_spoke_score_star1);
                iv_star_3.setImageResource(R.drawable.question_spoke_score_star2);
            } else if (score < 90) {
                iv_star_2.setImageResource(R.drawable.question_spoke_score_star1);
                iv_star_3.setImageResource(R.drawable.question_spoke_score_half_star);
            } else {
                iv_star_2.setImageResource(R.drawable.question_spoke_score_star1);
                iv_star_3.setImageResource(R.drawable.question_spoke_score_star1);
            }
        }
    }
}
