/*
 * Lists the evaluated lines of a dialogue in one row layout. Each row shows the role and text on
 * one line, the translation beneath, and the score coloured by MySpeech.scoreColor. The adapter
 * keeps the list it is given, so changes to that list appear only after the caller notifies the
 * adapter.
 */
package com.evrovo.book.newspeechassessment;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovo.book.R;
import com.evrovo.book.speechassessment.bean.SpeechEvaluationDetailItem;
import com.evrovo.framework.speech.MySpeech;

import java.util.List;

/**
 * The scored lines of a finished dialogue, each score in the colour of its band.
 */
public class NewSpeechResultAdapter extends RecyclerView.Adapter<NewSpeechResultAdapter.ViewHolder> {

    private final Context mContext;
    private final List<SpeechEvaluationDetailItem> mList;

    public NewSpeechResultAdapter(Context context, List<SpeechEvaluationDetailItem> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_newspeech_result, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SpeechEvaluationDetailItem item = mList.get(position);
        // Joins role and text with a full-width colon, so role A with the text Hello shows as
        // A：Hello.
        holder.text.setText(item.getReadPeople() + "：" + item.getText());
        holder.translate.setText(item.getTranslate());
        holder.score.setText(item.getScore() + "分");
        // Color.parseColor throws IllegalArgumentException if the string from scoreColor is not a
        // colour it can parse, such as one in #RRGGBB form.
        holder.score.setTextColor(Color.parseColor(MySpeech.scoreColor(item.getScore())));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView text;
        final TextView translate;
        final TextView score;

        ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv_text);
            translate = itemView.findViewById(R.id.tv_translate);
            score = itemView.findViewById(R.id.tv_score);
        }
    }
}
