package com.evrovo.book.speechassessment.manmachine.adapter;

import android.content.Context;

import com.evrovo.book.newspeechassessment.NewSpeechDialogueAdapter;
import com.evrovo.book.speechassessment.manmachine.DialogueListItem;
import com.evrovo.framework.widget.recyclerview.OnBaseRecyclerViewChildClick;

import java.util.List;

/**
 * The lines of the man-machine dialogue page, shown as on the new dialogue screens.
 */
public class DialogueAdapter extends NewSpeechDialogueAdapter {

    public DialogueAdapter(Context context, List<DialogueListItem> list, OnBaseRecyclerViewChildClick listener) {
        super(context, list, listener);
    }
}
