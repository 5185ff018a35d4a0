package com.evrovo.book.speechhomework.adapter;

import android.content.Context;

import com.evrovo.book.speechassessment.bean.SpeechItem;
import com.evrovo.framework.media.audio.AudioPlayer;

import java.util.List;

/**
 * The ice-break practice of one section: headings, tips and videos, and the items to read.
 */
public class SpeechIceBreakPlanAdapter extends SpeechPracticeAdapter {

    /**
     * @param qryType the section's kind: "zm" letters, "zrpd" phonics, "dccz" words, else sentence patterns
     */
    public SpeechIceBreakPlanAdapter(Context context, List<SpeechItem> list, String unitId, String qryType, AudioPlayer audioPlayer,
                                     OnSpeechListener listener) {
        super(context, list, true, audioPlayer, listener);
    }
}
