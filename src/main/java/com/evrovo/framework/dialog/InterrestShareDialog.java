/*
 * Builds a GridView of labelled icons from the list, with numColumns columns, and shows it as the
 * only content of an AlertDialog. The click listener is attached after the dialog is shown,
 * because it needs the dialog in order to dismiss it. It then hands the tapped position, which
 * equals the list index, to the listener.
 */
package com.evrovo.framework.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.evrovo.framework.dialog.bean.ShareBean;

import java.util.List;

/**
 * A menu of icons with labels in a grid of numColumns columns; a tap closes it and tells the
 * listener the entry's index in the list.
 */
public class InterrestShareDialog {

    public interface OnSpeechSetListener {
        void onClick(int index);
    }

    public static void showDialog(Activity activity, List<ShareBean> list, int numColumns, OnSpeechSetListener listener) {
        GridView grid = new GridView(activity);
        grid.setNumColumns(numColumns);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled views can be cast safely because getView only ever creates TextViews.
                TextView view = convertView == null ? new TextView(activity) : (TextView) convertView;
                view.setText(list.get(position).getName());
                // The icon resource goes above the label. The zeros leave the other sides without
                // a drawable.
                view.setCompoundDrawablesWithIntrinsicBounds(0, list.get(position).getIcon(), 0, 0);
                view.setGravity(Gravity.CENTER);
                // The 24 is in pixels, not dp, so the spacing varies with screen density.
                view.setPadding(0, 24, 0, 24);
                return view;
            }
        });
        // show() returns the dialog, which the click handler below needs for dismiss.
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(activity).setView(grid).show();
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // The dialog closes before the listener runs, so a listener that opens another dialog
            // does not stack it on this one.
            dialog.dismiss();
            listener.onClick(position);
        });
    }
}
