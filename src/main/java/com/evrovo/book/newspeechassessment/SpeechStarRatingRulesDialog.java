/*
 * Shows a dialog fragment with the star-rating rules layout, which closes when its close icon is
 * tapped. Before showing it, showDialog puts the type string into the arguments under the key
 * "type".
 */
package com.evrovo.book.newspeechassessment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.evrovo.book.R;
import com.evrovo.framework.ui.BaseDialogFragment;

/**
 * How a reading's score turns into stars.
 */
public class SpeechStarRatingRulesDialog extends BaseDialogFragment<Void> {

    /**
     * @param type where it is shown from, "homework" for a homework
     */
    public static SpeechStarRatingRulesDialog showDialog(Activity activity, String type) {
        SpeechStarRatingRulesDialog dialog = new SpeechStarRatingRulesDialog();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        dialog.setArguments(bundle);
        dialog.showDialog(activity, dialog);
        // Returns the instance that is being shown, so the caller can keep it and dismiss it
        // later.
        return dialog;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.speech_star_rating_rules_dialog;
    }

    @Override
    protected void initViewsAndEvents(View rootView) {
        getImageView(R.id.iv_close).setOnClickListener(v -> dismiss());
    }
}
