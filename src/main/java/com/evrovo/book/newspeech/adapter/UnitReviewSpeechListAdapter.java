package com.evrovo.book.newspeech.adapter;

import android.content.Context;

import com.evrovo.book.speechassessment.bean.SpeechItem;
import com.evrovo.book.speechhomework.adapter.SpeechPracticeAdapter;
import com.evrovo.framework.media.audio.AudioPlayer;

import java.util.List;

/**
 * The sentences of a unit review group, under its tips.
 */
public class UnitReviewSpeechListAdapter extends SpeechPracticeAdapter {

    /**
     * @param sType the group's kind, "1" for letters
     */
    public UnitReviewSpeechListAdapter(Context context, List<SpeechItem> list, String unitId, String sType, boolean isShowTranslate,
                                       AudioPlayer audioPlayer, OnSpeechListener listener) {
        super(context, list, isShowTranslate, audioPlayer, listener);
    }
}
