/*
 * Extends SpeechPracticeAdapter with a pinyin row type and two switches fixed at construction.
 * Rows of view type 3 get their own layout and binding. Every other row goes through the parent,
 * after which selected rows (type 1) show or hide their record button. sentence and translation
 * are overridden to read the unit sub-data instead of the detail item, so the parent's binding
 * shows that text.
 */
package com.evrovo.book.speechhomework.adapter;

import android.content.Context;
import android.view.View;

import com.evrovo.book.R;
import com.evrovo.book.speechassessment.bean.SpeechItem;
import com.evrovo.framework.adapter.RecyclerViewHolder;

import java.util.List;

/**
 * A unit's homework sentences in groups: group headers, tips, sentences and, under a sentence,
 * its pinyin (view type 3). A read-only list has no record button; a letter list shows each
 * sentence's capital letter.
 */
public class NewHomeworkSpeechAdapter extends SpeechPracticeAdapter {

    private final boolean mReadonly;
    private final boolean mLetterSpeech;

    public NewHomeworkSpeechAdapter(Context context, List<SpeechItem> list, boolean isReadonly, boolean isShowTranslate,
                                    boolean letterSpeech, OnSpeechListener listener) {
        // Always passes the translation flag through and gives no audio player.
        super(context, list, isShowTranslate, null, listener);
        mReadonly = isReadonly;
        mLetterSpeech = letterSpeech;
    }

    public List<SpeechItem> getListData() {
        return mData;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return viewType == 3 ? R.layout.speech_practice_pinyin_item : super.getItemLayoutId(viewType);
    }

    @Override
    public void bindData(RecyclerViewHolder holder, int position, SpeechItem item) {
        // Pinyin rows return before the parent binds, so none of the sentence or button binding
        // runs on them.
        if (item.getItemViewType() == 3) {
            holder.getTextView(R.id.tv_pinyin).setText(item.getPyMoreBean().getPinyin());
            return;
        }
        super.bindData(holder, position, item);
        if (item.getItemViewType() == 1) {
            // Runs after the parent's bind, which has already attached the click listener; hiding
            // the button is what stops the learner from recording.
            holder.getView(R.id.iv_speech).setVisibility(mReadonly ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected String sentence(SpeechItem item) {
        // A letter list shows the upper-case name, any other list shows the content.
        return mLetterSpeech ? item.getUnitSubDataBean().getUpperName() : item.getUnitSubDataBean().getContent();
    }

    @Override
    protected String translation(SpeechItem item) {
        return item.getUnitSubDataBean().getTranslate();
    }
}
