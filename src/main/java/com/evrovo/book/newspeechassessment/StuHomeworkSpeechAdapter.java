/*
 * Binds the rows of a homework sentence list from the SpeechItem state that the screen keeps. Each
 * row is drawn from its item's flags and progress values, and taps go to OnSpeechListener with the
 * row's current position, so the screen changes the item and asks for a redraw. Pinyin rows and
 * the dialogue row return early. Plain sentence rows get their text, score and translation, and
 * only the selected row also gets the message, buttons, bars and star. The star's timer runs on a
 * main-thread Handler, which both stopAnimation and releaseAnimation clear.
 */
package com.evrovo.book.newspeechassessment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrovo.book.R;
import com.evrovo.book.speechassessment.bean.SpeechEvaluationDetailItem;
import com.evrovo.book.speechassessment.bean.SpeechItem;
import com.evrovo.framework.adapter.RecyclerViewHolder;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.widget.recyclerview.MRecyclerAdapter;

import java.util.List;

/**
 * Rows of a homework sentence list, by the item's view type: 0 a sentence, 1 the selected
 * sentence with its buttons (hear it, record it, hear the recording, tap the score for
 * correction), 3 a sentence's extra pinyin row, 4 the way into the unit's dialogue. In recite
 * mode a sentence not yet read is hidden unless a low score asked for help; read-only rows
 * cannot be recorded. A good score's star shows for STAR_TIME ms, then onAnimationFinish.
 */
public class StuHomeworkSpeechAdapter extends MRecyclerAdapter<SpeechItem> {

    /**
     * Taps on the rows' buttons, with the row's position, and the end of a star animation.
     */
    public interface OnSpeechListener {
        void doScoreClick(int position);

        void doSpeechClick(int position);

        void doEvaluationClick(int position);

        void doPlayClick(int position);

        /**
         * The dialogue row was tapped.
         */
        void onClick();

        void onAnimationFinish(int position);
    }

    /**
     * The star is only made visible and then hidden again after this many ms by a postDelayed
     * call; no animation object runs.
     */
    static final long STAR_TIME = 1000;

    private final boolean mIsRecite;
    private final boolean mIsReadonly;
    private final OnSpeechListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mSelectedPos;
    private boolean mShowTranslate = true;

    public StuHomeworkSpeechAdapter(Context context, List<SpeechItem> list, boolean hasTalk, boolean isRecite,
                                    boolean isReadonly, OnSpeechListener listener) {
        super(context, list);
        mIsRecite = isRecite;
        mIsReadonly = isReadonly;
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getItemViewType();
    }

    @Override
    public int getItemLayoutId(int viewType) {
        // Maps types 1, 3 and 4 to their own layouts, and any other type to the plain sentence
        // layout.
        if (viewType == 1) {
            return R.layout.item_stu_homework_speech_select;
        } else if (viewType == 3) {
            return R.layout.item_stu_homework_speech_py;
        } else if (viewType == 4) {
            return R.layout.item_stu_homework_speech_talk;
        }
        return R.layout.item_stu_homework_speech;
    }

    @Override
    public void bindData(RecyclerViewHolder holder, int position, SpeechItem item) {
        // A pinyin row shows only the pinyin of the item's extra bean and skips all sentence
        // binding.
        if (item.getItemViewType() == 3) {
            holder.getTextView(R.id.tv_content).setText(item.getPyMoreBean().getPinyin());
            return;
        }
        if (item.getItemViewType() == 4) {
            holder.itemView.findViewById(R.id.btn_talk).setOnClickListener(v -> mListener.onClick());
            return;
        }
        SpeechEvaluationDetailItem detail = item.getItem();
        // A sentence counts as read only if it has a positive score and a recording path. A score
        // of 0 or an empty path leaves the score blank and, in recite mode, keeps the text hidden.
        boolean isRead = item.getScore() > 0 && !TextUtils.isEmpty(item.getEvaluationPath());
        TextView content = holder.getTextView(R.id.tv_content);
        // For example, in recite mode with a score of 0 and no help asked, the prompt 请背诵本句
        // replaces the sentence. Once the sentence is read or help is given, the coloured result
        // HTML shows if there is one, and the plain text otherwise.
        if (mIsRecite && !isRead && !item.isReciteHelp()) {
            content.setText("请背诵本句");
        } else {
            content.setText(TextUtils.isEmpty(item.getResultContext()) ? detail.getText() : Utils.fromHtml(item.getResultContext()));
        }
        holder.getTextView(R.id.tv_score).setText(isRead ? item.getScore() + "分" : "");
        TextView translate = holder.getTextView(R.id.tv_translate);
        translate.setText(detail.getTranslate());
        // The translation is shown only when both the adapter-wide switch and the item's own flag
        // allow it.
        translate.setVisibility(mShowTranslate && item.isShowFy() ? View.VISIBLE : View.GONE);
        // Plain sentence rows stop here, because the views below exist only in the selected
        // layout.
        if (item.getItemViewType() != 1) {
            return;
        }
        holder.getTextView(R.id.tv_msg).setText(item.getMsg());
        // Only a scored row offers correction.
        if (item.getSpeechResult() != null) {
            holder.getTextView(R.id.tv_score).setOnClickListener(v -> mListener.doScoreClick(holder.getAdapterPosition()));
        } else {
            // The listener is cleared explicitly because a recycled view holder may still carry
            // the listener of a scored row.
            holder.getTextView(R.id.tv_score).setOnClickListener(null);
        }
        ProgressBar download = holder.itemView.findViewById(R.id.pb_download);
        download.setVisibility(item.isDownload() ? View.VISIBLE : View.GONE);
        download.setMax(item.getDownloadMaxProgress());
        download.setProgress(item.getDownloadProgress());
        SeekBar seekBar = holder.itemView.findViewById(R.id.seekbar);
        seekBar.setVisibility(item.isEvaluation() ? View.VISIBLE : View.GONE);
        seekBar.setMax(item.getEvaluationMaxProgress());
        seekBar.setProgress(item.getEvaluationProgress());
        ImageView play = holder.getImageView(R.id.iv_play);
        // Each icon follows one flag of the item, so to change an icon the screen must flip that
        // flag and rebind the row.
        play.setImageResource(item.isPlaySysAudio() ? R.drawable.icon_yellow_pause : R.drawable.tch_spoken_not_play);
        play.setOnClickListener(v -> mListener.doSpeechClick(holder.getAdapterPosition()));
        ImageView speech = holder.getImageView(R.id.iv_speech);
        speech.setImageResource(item.isEvaluation() ? R.drawable.icon_pause : R.drawable.follow_speech_record);
        // Read-only mode hides only the record button. Hearing the sentence and hearing the
        // recording stay available.
        speech.setVisibility(mIsReadonly ? View.GONE : View.VISIBLE);
        speech.setOnClickListener(v -> mListener.doEvaluationClick(holder.getAdapterPosition()));
        ImageView record = holder.getImageView(R.id.iv_record);
        record.setImageResource(item.isPlayEvaluation() ? R.drawable.btn_green_pause_icon : R.drawable.replay_yellow_icon);
        record.setOnClickListener(v -> mListener.doPlayClick(holder.getAdapterPosition()));
        ImageView star = holder.getImageView(R.id.iv_star);
        star.setVisibility(View.GONE);
        // The flag is cleared before the delay, so a rebind while the star is showing starts no
        // second timer. A rebind does set the view back to GONE, though, which hides the star
        // early, and onAnimationFinish still follows.
        if (item.isShowStarAnim()) {
            item.setShowStarAnim(false);
            star.setVisibility(View.VISIBLE);
            mHandler.postDelayed(() -> {
                star.setVisibility(View.GONE);
                // Reports the position that was bound when the timer was set, not the adapter
                // position at the time it finishes.
                mListener.onAnimationFinish(position);
            }, STAR_TIME);
        }
    }

    public List<SpeechItem> getListData() {
        return mData;
    }

    public int getSelectedPos() {
        return mSelectedPos;
    }

    public void setSelectedPos(int selectedPos) {
        mSelectedPos = selectedPos;
    }

    /**
     * Shows or hides the selected row's translation and returns whether it is now shown.
     */
    public boolean onSwitchTranslate() {
        mShowTranslate = !mShowTranslate;
        // Redraws all rows, because every sentence row reads the switch when it is bound.
        notifyDataSetChanged();
        return mShowTranslate;
    }

    /**
     * Cancels a running star animation, so no onAnimationFinish follows.
     */
    public void stopAnimation() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public void releaseAnimation() {
        // Clears the Handler the same way stopAnimation does, so any pending hide and its
        // onAnimationFinish call are dropped.
        mHandler.removeCallbacksAndMessages(null);
    }
}
