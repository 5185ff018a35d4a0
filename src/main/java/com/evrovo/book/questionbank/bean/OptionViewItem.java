package com.evrovo.book.questionbank.bean;

import android.view.View;

import com.evrovo.book.bean.QuestionOptionItem;
import com.evrovo.framework.speech.model.SpeechResult;

/**
 * One option of a question as a page shows it: the option, its row view, whether it is the
 * current row and the learner's evaluation of it. The setters of item, view and checked return
 * this, so a row is built in one chain.
 */
public class OptionViewItem {

    private QuestionOptionItem item;
    private View view;
    private boolean checked;
    private SpeechResult speechResult;

    public QuestionOptionItem getItem() {
        return item;
    }

    public OptionViewItem setItem(QuestionOptionItem item) {
        this.item = item;
        return this;
    }

    public View getView() {
        return view;
    }

    public OptionViewItem setView(View view) {
        this.view = view;
        return this;
    }

    public boolean isChecked() {
        return checked;
    }

    public OptionViewItem setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    /**
     * null while the row has no evaluation.
     */
    public SpeechResult getSpeechResult() {
        return speechResult;
    }

    public void setSpeechResult(SpeechResult speechResult) {
        this.speechResult = speechResult;
    }
}
