/*
 * Binds a list of English-page resource items into one of three grid cell layouts, chosen once for
 * the whole adapter by the view type given to the constructor rather than per item.
 * getItemLayoutId picks the layout and bindData fills it, both branching on the same stored mode.
 * Each cell shows a cover image plus mode-specific text: translation and tag, name and play count,
 * or name only.
 */
package com.evrovo.yyb.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evrovo.framework.adapter.RecyclerViewHolder;
import com.evrovo.framework.base.Common;
import com.evrovo.framework.utils.TextViewUtils;
import com.evrovo.framework.utils.TimeUtils;
import com.evrovo.framework.widget.recyclerview.MRecyclerAdapter;
import com.evrovo.yyb.R;
import com.evrovo.yyb.main.model.bean.EnglishOtherResourceInfo;

import java.util.List;

/**
 * 英语页其他Grid资源列表
 */
public class EnglishSegmentGridResourceAdapter extends MRecyclerAdapter<EnglishOtherResourceInfo> {

    /**
     * 绘本
     */
    public static final int VIEW_TYPE_GRID_HB = 201;
    /**
     * 磨耳朵
     */
    public static final int VIEW_TYPE_GRID_MEJT = 202;
    /**
     * 权威配音
     */
    public static final int VIEW_TYPE_GRID_QWPY = 203;

    /**
     * Display mode fixed for the adapter's lifetime and used for every item, so one adapter cannot
     * mix cell styles.
     */
    private int mViewType;

    public EnglishSegmentGridResourceAdapter(Context context, int viewType, List<EnglishOtherResourceInfo> list) {
        super(context, list);
        this.mViewType = viewType;
    }

    /**
     * Ignores the per-item viewType argument and returns the layout for the stored mode; any other
     * value, such as 0, falls back to the picture-book layout.
     */
    @Override
    public int getItemLayoutId(int viewType) {
        if (mViewType == VIEW_TYPE_GRID_HB) {
            return R.layout.item_english_segment_grid_hb;
        } else if (mViewType == VIEW_TYPE_GRID_MEJT) {
            return R.layout.item_english_segment_grid_mejt;
        } else if (mViewType == VIEW_TYPE_GRID_QWPY) {
            return R.layout.item_english_segment_grid_qwpy;
        }
        return R.layout.item_english_segment_grid_hb;
    }

    /**
     * Each branch looks up view ids in the layout picked by getItemLayoutId, so the two must stay
     * in step; with an unrecognised mode the fallback layout is inflated but nothing is bound.
     */
    @Override
    public void bindData(RecyclerViewHolder holder, final int position, final EnglishOtherResourceInfo item) {
        if (mViewType == VIEW_TYPE_GRID_HB) {
            ImageView coverImageView = holder.getImageView(R.id.cover_iv);
            if (coverImageView != null) {
                // Without an image path, the Glide request is cleared before the default is set,
                // so a load started for a recycled cell cannot later overwrite the placeholder.
                if(!TextUtils.isEmpty(item.getImage())){
                    Glide.with(mContext).load(Common.getImgUrl(item.getImage())).into(holder.getImageView(R.id.cover_iv));
                }else{
                    Glide.with(mContext).clear(coverImageView);
                    coverImageView.setImageResource(R.drawable.icon_book_default);
                }
            }

            TextViewUtils.setText(holder.getTextView(R.id.name_tv),item.getTranslate());
            TextViewUtils.setText(holder.getTextView(R.id.tag_tv),item.getExName());
        } else if (mViewType == VIEW_TYPE_GRID_MEJT) {
            ImageView coverImageView = holder.getImageView(R.id.cover_iv);
            if (coverImageView != null) {
                if(!TextUtils.isEmpty(item.getImage())){
                    Glide.with(mContext).load(Common.getImgUrl(item.getImage())).into(holder.getImageView(R.id.cover_iv));
                }else{
                    Glide.with(mContext).clear(coverImageView);
                    coverImageView.setImageResource(R.drawable.icon_book_default);
                }
            }

            TextViewUtils.setText(holder.getTextView(R.id.name_tv),item.getName());
            // The hit count is passed through TimeUtils.parseNum with true and placed into a
            // play-count label.
            TextViewUtils.setText(holder.getTextView(R.id.play_num_tv), String.format("%s次播放", TimeUtils.parseNum(item.getHits(),true)));
        } else if(mViewType == VIEW_TYPE_GRID_QWPY){
            ImageView coverImageView = holder.getImageView(R.id.cover_iv);
            if (coverImageView != null) {
                if(!TextUtils.isEmpty(item.getImage())){
                    Glide.with(mContext).load(Common.getImgUrl(item.getImage())).into(holder.getImageView(R.id.cover_iv));
                }else{
                    Glide.with(mContext).clear(coverImageView);
                    // This mode falls back to a different default picture from the other two.
                    coverImageView.setImageResource(R.drawable.pic_default_1x7);
                }
            }

            TextViewUtils.setText(holder.getTextView(R.id.name_tv),item.getName());
        }
    }

}
