/*
 * Practises one sentence again. initView loads the item from the intent, draws its stored score
 * and result, and connects the record button to a MySpeech evaluator. A tap starts an evaluation,
 * or stops the one that is running. The listener's onResult then redraws the screen and sets
 * result code 1, with an intent carrying the new score, the row's position, the recording path and
 * the result. setResult runs on every result, so the opening screen receives the last one made
 * before this screen closes. The evaluator is deleted in onDestroy.
 */
package com.evrovo.book.speechhomework;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evrovo.book.R;
import com.evrovo.book.speechassessment.bean.SpeechEvaluationDetailItem;
import com.evrovo.book.speechassessment.bean.SpeechItem;
import com.evrovo.framework.download.DownLoadFileDefine;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechDetails;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.framework.utils.Utils;
import com.google.android.flexbox.FlexboxLayout;

/**
 * Focused practice of one sentence: the sentence coloured by its last result, its score and its
 * words with their scores; a word opens its own result. The learner records the sentence again;
 * each new result is handed back to the opening screen with result code 1 (score, position,
 * evaluationPath, speechResult).
 */
public class SpecialitySpeechActivity extends BaseActivity<Void> {

    /**
     * Set in initView from the "item" extra and read by every later method, so the extra must be
     * present.
     */
    private SpeechItem mItem;
    /**
     * The sentence's id, under which the recording is saved.
     */
    private String mId;
    /**
     * Created in initView and deleted in onDestroy.
     */
    private MySpeech mySpeech;

    /**
     * Short form: not a review, and the source, homework id and from-type are all empty strings.
     */
    public static Intent newIntent(Context context, int position, SpeechItem item, int type, String evaluationPath, String id) {
        return newIntent(context, position, item, type, evaluationPath, id, false, "", "", "");
    }

    /**
     * @param sourceId the source the practice is counted under
     * @param fromType "homework" when opened from a homework
     */
    public static Intent newIntent(Context context, int position, SpeechItem item, int type, String evaluationPath, String id,
                                   boolean isReview, String sourceId, String homeworkId, String fromType) {
        Intent intent = new Intent(context, SpecialitySpeechActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("item", item);
        intent.putExtra("type", type);
        intent.putExtra("evaluationPath", evaluationPath);
        intent.putExtra("id", id);
        intent.putExtra("isReview", isReview);
        intent.putExtra("sourceId", sourceId);
        intent.putExtra("homeworkId", homeworkId);
        intent.putExtra("fromType", fromType);
        return intent;
    }

    /**
     * @param isFromMine opened from the student's mine games
     */
    public static Intent newIntent(Context context, int position, SpeechItem item, int type, String evaluationPath, String id,
                                   boolean isReview, String sourceId, boolean isFromMine, int mineType) {
        // Builds on the ten-argument form with an empty homeworkId and fromType, then adds the
        // mine flags.
        Intent intent = newIntent(context, position, item, type, evaluationPath, id, isReview, sourceId, "", "");
        intent.putExtra("isFromMine", isFromMine);
        // Written for the caller; this screen reads isFromMine only, when a word card is tapped.
        intent.putExtra("mineType", mineType);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.speciality_speech_activity;
    }

    @Override
    protected boolean isShowTitle() {
        return true;
    }

    @Override
    protected void initView() {
        setToolBarTitle("句子纠音");
        mItem = getIntent().getParcelableExtra("item");
        mId = getIntent().getStringExtra("id");
        // The activity itself is the click listener, so onClick filters on the button id.
        getButton(R.id.btn_record).setOnClickListener(this);
        mySpeech = new MySpeech(this);
        // The listener is attached before any evaluation can start, so no result is missed.
        mySpeech.setSpeechListener(speechListener);
        // The first draw uses the score and result already stored in the item; with no result, the
        // plain sentence shows and there are no word cards.
        showResult(mItem.getScore(), mItem.getSpeechResult());
    }

    @Override
    protected void initData() {
    }

    /**
     * Shows the sentence coloured by the result, the score and one card per word.
     */
    private void showResult(int score, SpeechResult result) {
        String text = mItem.getItem().getText();
        // With no result the sentence is plain text; with one, MySpeech builds HTML that colours
        // the sentence by the result.
        getTextView(R.id.tv_content).setText(result == null ? text : Utils.fromHtml(MySpeech.createColorText1(this, text, result)));
        getTextView(R.id.tv_score).setText(score + "分");
        FlexboxLayout flexbox = $(R.id.result_flexbox);
        // Cleared first, so a redraw after a new result replaces the old cards instead of adding
        // to them.
        flexbox.removeAllViews();
        // A result without word details keeps the sentence and the score but shows no cards.
        if (result == null || result.getDetails() == null) return;
        for (SpeechDetails details : result.getDetails()) {
            View card = LayoutInflater.from(this).inflate(R.layout.newspeech_professional_result, flexbox, false);
            TextView content = card.findViewById(R.id.list_content);
            content.setText(details.getContent());
            content.setTextColor(android.graphics.Color.parseColor(MySpeech.scoreColor(details.getScore())));
            ((TextView) card.findViewById(R.id.list_name)).setText(String.valueOf(details.getScore()));
            // Each lambda captures its own word's details, so each card opens the dialog for its
            // own word. sourceId and isFromMine are read from the intent at tap time.
            card.setOnClickListener(v -> SpecialitySpeechDetailsDialog.showDialog(this, details, mId, mItem.getBookId(),
                    getIntent().getStringExtra("sourceId"), getIntent().getBooleanExtra("isFromMine", false)));
            flexbox.addView(card);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_record) return;
        // One button toggles: a tap during an evaluation stops it, and the result then arrives
        // through onResult.
        if (mySpeech.isEvaluator()) {
            mySpeech.stopEvaluator();
            return;
        }
        SpeechEvaluationDetailItem detailItem = mItem.getItem();
        // Recordings from this screen go into a fixed "speech"/"evaluator" folder of the book. The
        // same mId is passed to startEvaluator and later to getEvaluatorPath, which ties the path
        // handed back to this recording.
        mySpeech.setEvaluatorPath(DownLoadFileDefine.getSaveDownLoadPathByName(mItem.getBookId(),
                DownLoadFileDefine.eDownLoadFileName.eDownLoadYuYinPingCe, "speech", "evaluator"));
        // The label changes only when startEvaluator reports a start; when it returns false, the
        // button keeps its label.
        if (mySpeech.startEvaluator(0, mId, detailItem.getSoundText(), detailItem.getReadTime())) {
            getButton(R.id.btn_record).setText("点击完成");
        }
    }

    private final SpeechListener speechListener = new SpeechListener() {
        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        /**
         * Shows the new result and hands it back to the opening screen.
         */
        @Override
        public void onResult(SpeechResult result) {
            getButton(R.id.btn_record).setText("点击录音");
            // The overall score is truncated, not rounded: 84.9 becomes 84.
            int score = (int) result.getOverall();
            showResult(score, result);
            Intent data = new Intent();
            data.putExtra("score", score);
            // -1 when the intent had no position.
            data.putExtra("position", getIntent().getIntExtra("position", -1));
            data.putExtra("evaluationPath", mySpeech.getEvaluatorPath(mId));
            data.putExtra("speechResult", result);
            setResult(1, data);
        }

        @Override
        public void onError(int errorCode, String msg) {
            // On an error the label resets but no result is set, so the opening screen keeps the
            // previous one.
            getButton(R.id.btn_record).setText("点击录音");
            showToast(msg);
        }

        @Override
        public void onUpdate(int time) {
        }

        @Override
        public void onVolumeChanged(int volume) {
        }

        @Override
        public void onProgress(int progress, int max) {
        }
    };

    @Override
    protected void onDestroy() {
        mySpeech.delete();
        super.onDestroy();
    }
}
