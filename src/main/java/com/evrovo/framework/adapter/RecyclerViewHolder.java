package com.evrovo.framework.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one MRecyclerAdapter row: finds the row's views by id.
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    public RecyclerViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * The row's TextView with this id, or null when the row has none.
     */
    public TextView getTextView(int id) {
        return itemView.findViewById(id);
    }

    /**
     * The row's ImageView with this id, or null when the row has none.
     */
    public ImageView getImageView(int id) {
        return itemView.findViewById(id);
    }

    public View getView(int id) {
        return itemView.findViewById(id);
    }

    public LinearLayout getLinearLayout(int id) {
        return itemView.findViewById(id);
    }
}
