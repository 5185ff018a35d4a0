package com.evrovo.framework.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Shares a page: shows its title, its text and the link that is shared.
 */
public class ShareDialog extends DialogFragment {

    public static final String TAG = "ShareDialog";

    /**
     * @param image address of the page's picture; "" for none
     */
    public static ShareDialog newDialog(String title, String text, String url, String image) {
        ShareDialog dialog = new ShareDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        args.putString("url", url);
        args.putString("image", image);
        dialog.setArguments(args);
        return dialog;
    }

    public static void showDialog(FragmentActivity activity, ShareDialog dialog) {
        dialog.show(activity.getSupportFragmentManager(), TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return new androidx.appcompat.app.AlertDialog.Builder(requireActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("text") + "\n" + args.getString("url"))
                .setNegativeButton("取消", null)
                .create();
    }

    /**
     * Where a share app's answer would be handed on; no share app is reached here, so there is
     * nothing to hand it to.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
