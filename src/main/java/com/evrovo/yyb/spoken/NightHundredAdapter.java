package com.evrovo.yyb.spoken;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovo.framework.adapter.RecyclerViewHolder;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.widget.recyclerview.MRecyclerAdapter;
import com.evrovo.yyb.R;
import com.evrovo.yyb.spoken.model.SpokenNightHundredBean;
import com.evrovo.yyb.spoken.model.SpokenNightHundredItem;

import java.util.List;

/**
 * The spoken sentences' list. A collapsed row (type 0) shows the sentence; the expanded row
 * (type 1) shows it coloured by the last result, its translation and score, and the buttons of
 * the sentence's audio, recording and the recording's replay.
 */
public class NightHundredAdapter extends MRecyclerAdapter<SpokenNightHundredItem> {

    /**
     * Taps on the expanded row's buttons, with the row's position.
     */
    public interface OnSpeechListener {
        void originalSoundClick(int position);

        void evaluationClick(int position);

        void playClick(int position);
    }

    private final OnSpeechListener mListener;

    /**
     * The recording animation running on the expanded row, if any.
     */
    private AnimationDrawable mAnimation;

    public NightHundredAdapter(Context context, List<SpokenNightHundredItem> list, OnSpeechListener listener) {
        super(context, list);
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getItemViewType();
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return viewType == 1 ? R.layout.item_night_hundred_select : R.layout.item_night_hundred;
    }

    @Override
    public void bindData(RecyclerViewHolder holder, int position, SpokenNightHundredItem item) {
        SpokenNightHundredBean bean = item.getSpokenNightHundredBean();
        TextView content = holder.getTextView(R.id.tv_content);
        content.setText(bean.getContent());
        if (item.getItemViewType() != 1) {
            return;
        }
        // The last result's coloured text stands before "@@" in dubbingInfo.
        if (!TextUtils.isEmpty(bean.getDubbingInfo())) {
            content.setText(Utils.fromHtml(bean.getDubbingInfo().split("@@")[0]));
        }
        holder.getTextView(R.id.tv_translate).setText(bean.getTranslate());
        TextView score = holder.getTextView(R.id.tv_score);
        score.setText(bean.getMachineScore() > 0 ? bean.getMachineScore() + "分" : "");
        score.setTextColor(Color.parseColor(MySpeech.scoreColor(bean.getMachineScore())));
        holder.getImageView(R.id.iv_original).setImageResource(item.isPlaySysAudio() ? R.drawable.icon_pause : R.drawable.icon_play);
        holder.getImageView(R.id.iv_play).setImageResource(item.isPlayUserEvaluation() ? R.drawable.icon_pause : R.drawable.replay_orange_icon);
        ImageView record = holder.getImageView(R.id.iv_record);
        if (item.isPlayAnim()) {
            record.setImageResource(R.drawable.recitation_anim_common);
            mAnimation = (AnimationDrawable) record.getDrawable();
            mAnimation.start();
        } else {
            record.setImageResource(R.drawable.icon_microphone);
        }
        holder.getImageView(R.id.iv_original).setOnClickListener(v -> mListener.originalSoundClick(holder.getAdapterPosition()));
        record.setOnClickListener(v -> mListener.evaluationClick(holder.getAdapterPosition()));
        holder.getImageView(R.id.iv_play).setOnClickListener(v -> mListener.playClick(holder.getAdapterPosition()));
    }

    /**
     * Stops the recording animation of the expanded row.
     */
    public void stopAnimation() {
        if (mAnimation != null) {
            mAnimation.stop();
            mAnimation = null;
        }
    }
}
