/*
 * Runs a dialogue read-aloud question in two passes. The dialogue lines are laid out as chat
 * bubbles. The app plays recorded audio for the partner's lines and runs speech evaluation on the
 * learner's lines. After a role-switch animation the roles swap and the dialogue runs again.
 * nextItem is the single step function every path returns to: it moves mCurrentPosition through
 * options, and the audio completion and evaluation result callbacks call it again, so control
 * loops through player and speech callbacks until the list is used up. After both passes the check
 * uploads every recording, marks each line with its score and sets isShowAnswer so that nextItem
 * replays the learner's own recordings.
 */
package com.evrovo.book.knowledge;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrovo.book.R;
import com.evrovo.book.bean.QuestionItem;
import com.evrovo.book.bean.QuestionOptionItem;
import com.evrovo.book.exercises.model.ListenExerciseViewItem;
import com.evrovo.book.questionbank.bean.OptionViewItem;
import com.evrovo.book.questionbank.dialog.RoleSwitchAnimDialog;
import com.evrovo.framework.base.Common;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.dialog.ConfirmDialog;
import com.evrovo.framework.dialog.MyResultMsgDialog;
import com.evrovo.framework.image.ImageLoaderUtil;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.utils.FileHelper;
import com.evrovo.framework.utils.FitUtils;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.utils.oss.UpLoadProgressDialog;
import com.evrovo.framework.widget.CircleProgressView;
import com.google.android.flexbox.FlexboxLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class NewDialogueQuestionFragment extends NewBaseQuestionFragment{

    /**
     * Play and record controls of the bottom bar. They are only non-null after addBottomView,
     * which initQuestion calls before nextItem first needs them.
     */
    CheckBox playCb, speechCb;
    CircleProgressView playCpw, speechCpw;

    FrameLayout playBox, speechBox;
    /**
     * Row type drawn on the right and spoken by the learner in the first pass. initQuestion
     * derives it from the option list, so it must be reset to empty before each rebuild or the
     * layout would reuse the previous value.
     */
    String curentRowType = "";
    /**
     * True during the second pass, in which the learner speaks the other role. nextItem and
     * changeUserHeaderImage invert their role test while it is set.
     */
    boolean isSwitchRole = false;
    /**
     * Set once the recordings have been uploaded and scored. From then on nextItem plays back the
     * learner's recordings instead of prompting.
     */
    private boolean isShowAnswer = false;

    /**
     * Created lazily in nextItem and released in detoryViewAndThing.
     */
    AudioPlayer audioPlayer;
    /**
     * Replaced in onFirstUserVisible, deleted and nulled in onUserInvisible, and recreated on
     * demand in nextItem. It writes each line's recording under speechSavePath, keyed by option
     * id.
     */
    MySpeech mySpeech;

    /**
     * Whether the layout offers an explanation video. Its container llVideoExplain is revealed
     * only when a score is shown or the answer is judged wrong.
     */
    private boolean isShowVideo;
    private View llVideoExplain;

    /**
     * Packs the position and question under the keys "position" and "question" as the fragment's
     * arguments.
     */
    public static NewDialogueQuestionFragment newFragment(int position,
                                                             QuestionItem questionItem) {
        NewDialogueQuestionFragment orderSoundsQuestionFragment = new NewDialogueQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putParcelable("question", questionItem);
        orderSoundsQuestionFragment.setArguments(bundle);
        return orderSoundsQuestionFragment;
    }

    @Override
    protected void initViewsAndEvents(View mRootView) {
        super.initViewsAndEvents(mRootView);
    }

    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();
        // Clears the pass state, drops any earlier player and replaces the speech engine, so a
        // page shown again starts the dialogue from scratch with a fresh evaluator.
        curentRowType = "";
        isSwitchRole = false;
        isShowAnswer = false;

        if(audioPlayer!=null){
            audioPlayer.release();
            audioPlayer = null;
        }
        if(mySpeech!=null&&mySpeech.isEvaluator()){
            mySpeech.cancel();
        }
        mySpeech = new MySpeech(mActivity);
        mySpeech.setEvaluatorPath(speechSavePath);
        mySpeech.setSpeechListener(speechListener);

        // A zero measured width means layout has not run yet. Posting to optionFlexBox defers
        // initQuestion until after the layout pass, so the views it adds are sized against real
        // widths.
        if(questionFlexBox.getMeasuredWidth() == 0){
            optionFlexBox.post(new Runnable() {
                @Override
                public void run() {
                    initQuestion();
                }
            });
        }else{
            initQuestion();
        }
    }

    /**
     * 初始化题目
     */
    private void initQuestion() {
        // Builds the header, the question text and one bubble per option, then starts the first
        // line through nextItem. If mTf is already set, onCheckQuestion(false, null) runs at once
        // to show the answered state.
        if(mQuestionItem == null){
            return;
        }
        addCaptionView(
                layoutHeader,
                mQuestionItem.getCaption(),
                mQuestionItem.getScoreVal(),
                mQuestionItem.getCaptionMp3()
        );

        // 添加做题时间
        View view = createViewById(R.layout.new_question_caption_time_item);
        View flVideoExplain= view.findViewById(R.id.fl_video_explain);
        llVideoExplain = view.findViewById(R.id.ll_video_explain_container);
        llVideoExplain.setVisibility(View.GONE);

        String videoUrl = mQuestionItem.getAnalyzeFile();
        // The explanation video is offered only when the analysis file is a non-empty ".mp4" path,
        // isFromStaTest() is false and Common.isTeacherOrVip() is false.
        isShowVideo=!TextUtils.isEmpty(videoUrl) && videoUrl.endsWith(".mp4") && !mQuestionItem.isFromStaTest() && !Common.isTeacherOrVip();
        flVideoExplain.setVisibility(isShowVideo ? View.VISIBLE : View.GONE);

        //显示用户得分
        boolean isShowPercentage = isShowUserScore();
        // When isShowUserScore is true, the score label and its container become visible.
        if (isShowPercentage) {
            llVideoExplain.setVisibility(View.VISIBLE);

            TextView readTimeTv = view.findViewById(R.id.tv_read_time);
            readTimeTv.setVisibility(View.VISIBLE);
            readTimeTv.setTextColor(ContextCompat.getColor(mActivity, R.color.subOrange3));
            readTimeTv.setBackgroundResource(R.drawable.new_question_caption_score_bg);
            String score_t = mQuestionItem.getAnswerScore();
            // A numeric score keeps its fraction only when Utils.isContainDecimal reports one;
            // otherwise it is cast to int, so a whole value such as 85.0 prints as "得分  85分". An
            // empty or non-numeric score prints 0.
            if (!TextUtils.isEmpty(score_t) && Utils.isAnyNumeric(score_t)) {
                double score = Double.parseDouble(score_t);
                if (Utils.isContainDecimal(score)) {
                    readTimeTv.setText("得分  " + score + "分");
                } else {

                    readTimeTv.setText("得分  " + (int) score + "分");
                }
            } else {
                readTimeTv.setText("得分  " + "0" + "分");
            }
        }

        layoutHeader.setVisibility(View.VISIBLE);
        layoutHeader.addView(view);

        if (!TextUtils.isEmpty(mQuestionItem.getImageFile())) {
            layoutHeader.setVisibility(View.VISIBLE);
            addQuestionImageView(layoutHeader, mQuestionItem.getImageFile());
        }
        // Each view item is cast to ListenExerciseViewItem, so the list must hold only that type
        // or the loop throws ClassCastException.
        if (mQuestionItem.getViewItemList() != null && !mQuestionItem.getViewItemList().isEmpty()) {
            questionFlexBox.setVisibility(View.VISIBLE);
            // 根据viewType添加view展示
            for (int j = 0; j < mQuestionItem.getViewItemList().size(); j++) {
                addChildView(
                        questionFlexBox,
                        ((ListenExerciseViewItem) mQuestionItem.getViewItemList().get(j)).getViewType(),
                        ((ListenExerciseViewItem) mQuestionItem.getViewItemList().get(j)).getDefaultValue()
                );
            }
        }
        onRemoveLineSpace(questionFlexBox);

        if (!TextUtils.isEmpty(mQuestionItem.getTitleMp3())) {
            layoutHeader.setVisibility(View.VISIBLE);
            addPlayImageView(
                    layoutHeader,
                    mQuestionItem.getTitleImage(),
                    mQuestionItem.getTitleMp3()
            );
        }

        if (!TextUtils.isEmpty(mQuestionItem.getTitleImage())) {
            layoutHeader.setVisibility(View.VISIBLE);
            addQuestionImageView(layoutHeader, mQuestionItem.getTitleImage());
        }

        // rowType remembers the first kept option's row type, and any later option with a
        // different row type sets curentRowType. Options of curentRowType are drawn on the right
        // and all others on the left.
        options = new ArrayList<>();
        String rowType = "";
        for (int i = 0; i < mQuestionItem.getOptionList().size(); i++) {
            QuestionOptionItem userAnswerItem = (QuestionOptionItem) mQuestionItem.getOptionList().get(i);
            // Options without a child item are skipped. That makes options possibly shorter than
            // the option list, and its indexes need not match it.
            if(userAnswerItem.getQuestionOptionChildItem()==null){
                continue;
            }

            // Example: rows rowA, rowB, rowA give rowType rowA and curentRowType rowB. The bubbles
            // go left, right, left, and the learner speaks the rowB lines in the first pass.
            if(!TextUtils.isEmpty(rowType)&&!userAnswerItem.getQuestionOptionChildItem().getRowType().equals(rowType)){
                curentRowType = userAnswerItem.getQuestionOptionChildItem().getRowType();
            }

            View messageView;
            if (userAnswerItem.getQuestionOptionChildItem().getRowType().equals(curentRowType)) {
                messageView = addRightItem(userAnswerItem);
            } else {
                messageView = addLeftItem(userAnswerItem);
            }

            // The first kept option starts checked, both in its view and in its OptionViewItem.
            // setChecked(options.isEmpty()) is evaluated before add, so it is true only for that
            // first entry.
            if(options.isEmpty()){
                rowType = userAnswerItem.getQuestionOptionChildItem().getRowType();
                CheckBox cb = messageView.findViewById(R.id.bg_cb);
                cb.setChecked(true);
            }

            options.add(new OptionViewItem().setItem(userAnswerItem).setView(messageView).setChecked(options.isEmpty()));
        }

        // Must run before nextItem, which toggles playBox and speechBox.
        addBottomView();

        // mCurrentPosition is expected to be -1 here, so this step highlights and starts the first
        // line.
        nextItem();

        initQuestionFinish();

        if(!TextUtils.isEmpty(mTf)){
            onCheckQuestion(false,null);
        }
    }

    /**
     * Inflates the bottom bar holding the play control and the record control, and routes both
     * progress circles to onClick. FitUtils sizes the boxes to 49 and the check boxes inside them
     * to 43.
     */
    private void addBottomView() {
        View view = createViewById(R.layout.question_dialogue_bottom_item);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        layoutBottom.addView(view,params);
        playBox = view.findViewById(R.id.play_box);
        speechBox = view.findViewById(R.id.speech_box);
        playCpw = view.findViewById(R.id.play_cpv);
        playCb = view.findViewById(R.id.play_cb);
        speechCpw = view.findViewById(R.id.speech_cpv);
        speechCb = view.findViewById(R.id.speech_cb);
        playCpw.setOnClickListener(this);
        speechCpw.setOnClickListener(this);

        playCpw.setmCircleLineStrokeWidth(10);
        speechCpw.setmCircleLineStrokeWidth(10);
        playCpw.setProgressColor(ContextCompat.getColor(mActivity, R.color.transparent));
        playCpw.setBgColor(ContextCompat.getColor(mActivity, R.color.transparent));
        FitUtils.setWidthAndHeight(playBox,49,49);
        FitUtils.setWidthAndHeight(playCb,43,43);

        speechCpw.setProgressColor(ContextCompat.getColor(mActivity, R.color.transparent));
        speechCpw.setBgColor(ContextCompat.getColor(mActivity, R.color.transparent));
        FitUtils.setWidthAndHeight(speechBox,49,49);
        FitUtils.setWidthAndHeight(speechCb,43,43);
    }

    /**
     * 检查答案
     */
    @Override
    protected void onCheckQuestion(boolean isAgain,final OnUploadListener listener) {
        // A non-empty mResult is split on ";" and treated as an existing answer. The page is
        // marked right, the dialogue restarts from -1 and the analysis is shown without any
        // upload.
        List<String> res = null;
        if(!TextUtils.isEmpty(mResult)){
            res = Arrays.asList(mResult.split(";"));
        }

        if (res != null) {
            userAnswerRight = true;
            isShowAnswer = true;
            // The walk started on opening is ended, so only the replay of the graded lines runs.
            if (audioPlayer != null) {
                audioPlayer.stop();
            }
            if (mySpeech != null && mySpeech.isEvaluator()) {
                mySpeech.cancel();
                swipeRefreshLayout.setEnabled(true);
            }
            mCurrentPosition = -1;
            nextItem();

            if (iQuestionView != null) {
                iQuestionView.checkQuestion(mPosition);
            }

            hideCheckBtn();
            hideAgainBtn();
            showNextBottom();

            addAnalysisView(listener!=null,true,false);
            return;
        }else{
            mUserAnswerId = "";
        }

        // Every option must have a non-empty evaluation file named from its id. A single empty
        // file aborts the whole check with a storage-permission hint before anything is uploaded.
        ArrayList<String> paths = new ArrayList<>();
        if(mySpeech==null){
            mySpeech = new MySpeech(mActivity);
            mySpeech.setEvaluatorPath(speechSavePath);
            mySpeech.setSpeechListener(speechListener);
        }
        for(int i=0;i<options.size();i++){
            String path = mySpeech.getEvaluatorPath(options.get(i).getItem().getId());
            if(FileHelper.getFileSize(new File(path))==0){
                showToast("获取文件失败，请确认是否打开文件存储权限");
                return;
            }
            paths.add(path);
        }

        // Uploads all recordings in option order. The callback counts as success only when fails
        // is null or empty.
        uploadAnswer(paths, 2, new UpLoadProgressDialog.OnUploadComplete() {
            @Override
            public void onComplete(boolean succes, LinkedHashMap<String, String> map, List<String> fails) {
                if(fails==null||fails.isEmpty()){
                    // Each uploaded value is passed as both arguments of addUserAnswer, in the
                    // map's key order.
                    for(String key:map.keySet()){
                        String value = map.get(key);
                        addUserAnswer(value,value);
                    }

                    isShowAnswer = true;

                    // Each line's overall speech score is truncated to int and summed. Lines
                    // without a result keep the badge's layout text and add nothing to the sum.
                    int score = 0;
                    for(int i=0;i<options.size();i++){
                        ImageView headerIv = options.get(i).getView().findViewById(R.id.user_iv);
                        headerIv.setVisibility(View.GONE);
                        TextView messageTv = options.get(i).getView().findViewById(R.id.message_tv);
                        messageTv.setText(Utils.fromHtml(MySpeech.createColorText(mActivity,options.get(i).getItem().getQuestionOptionChildItem().getContent(),options.get(i).getSpeechResult())));
                        TextView scoreTv = options.get(i).getView().findViewById(R.id.score_tv);
                        scoreTv.setVisibility(View.VISIBLE);
                        if(options.get(i).getSpeechResult()!=null){
                            // Example: an overall of 72.8 becomes 72 and gets a green badge, since
                            // 72 reaches 60. A score of 45 gets a red badge, and 0 shows "无".
                            int itemScore = (int) options.get(i).getSpeechResult().getOverall();
                            score+=itemScore;
                            scoreTv.setText(itemScore>0?""+itemScore:"无");
                            if (isAnswerRight(itemScore)) {
                                scoreTv.setBackgroundResource(R.drawable.circle_green_shape);
                            } else {
                                scoreTv.setBackgroundResource(R.drawable.circle_red_bg);
                            }
                        }
                        // The index is stored as a tag so that the listener can find its option
                        // through getViewIndex. A result of -1 means no usable index, and the tap
                        // is ignored.
                        scoreTv.setTag(i);
                        scoreTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int viewIndex = getViewIndex(view);
                                if(viewIndex==-1){
                                    return;
                                }
                                OptionViewItem item = options.get(viewIndex);
                                if(item.getSpeechResult()==null){
                                    return;
                                }
                                MyResultMsgDialog.ShowDialog(mActivity,item.getSpeechResult().toString());

                            }
                        });
                        options.get(i).getView().setTag(i);
                        options.get(i).getView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int viewIndex = getViewIndex(view);
                                if(viewIndex==-1){
                                    return;
                                }
                                if(mCurrentPosition >= 0 && mCurrentPosition < options.size()){
                                    OptionViewItem playing = options.get(mCurrentPosition);
                                    playing.setChecked(false);
                                    changeItemView(playing);
                                }
                                // nextItem increments before reading, so the index minus one is
                                // stored. Tapping the line at index 2 sets 1, and nextItem moves
                                // to 2 and replays that line's recording.
                                mCurrentPosition = viewIndex - 1;
                                nextItem();
                            }
                        });
                    }

                    // The overall pass is the summed score as a percentage of 100 per line, the
                    // average score, checked against the threshold of isAnswerRight.
                    int avgScore = Utils.getProgress(options.size() * 100, score);
                    userAnswerRight = isAnswerRight(avgScore);

                    // The explanation video is revealed only for a failed answer, and only when
                    // one was offered.
                    if (!userAnswerRight && isShowVideo){
                        llVideoExplain.setVisibility(View.VISIBLE);
                    }

                    // Restarting from -1 with isShowAnswer set plays back the learner's recordings
                    // from the first line.
                    mCurrentPosition = -1;
                    nextItem();

                    if (iQuestionView != null) {
                        iQuestionView.checkQuestion(mPosition);
                    }

                    if (listener != null) {
                        listener.onUploadEnd();
                    }

                    hideCheckBtn();
                    hideAgainBtn();
                    showNextBottom();

                    addAnalysisView(listener!=null,true,false);
                }else{
                    // On any failed upload the user may retry. A retry reruns the whole check with
                    // the same listener, including the file-size checks.
                    ConfirmDialog.showDialog(mActivity, "", "提交失败", "取消", "重试", new ConfirmDialog.OnConfirmListener() {

                        @Override
                        public boolean doRightBtn() {
                            onCheckQuestion(false,listener);
                            return true;
                        }

                        @Override
                        public boolean doLeftBtn() {
                            return true;
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onSaveQuestion(OnUploadListener listener) {

    }

    /**
     * 重做
     */
    @Override
    protected void onResetUserAnswer() {
        // After confirmation, clears every speech result and all pass state, empties the four
        // containers and rebuilds through initQuestion, which starts the first pass again. The
        // containers must be emptied because initQuestion only appends views.
        ConfirmDialog.showDialog(mActivity, "", "是否确认重新作答？", new ConfirmDialog.OnConfirmListener() {

            @Override
            public boolean doRightBtn() {

                for(int i=0;i<options.size();i++){
                    options.get(i).setSpeechResult(null);
                }

                mCurrentPosition = -1;
                isSwitchRole = false;
                curentRowType = "";
                isShowAnswer = false;
                layoutHeader.removeAllViews();
                questionFlexBox.removeAllViews();
                optionFlexBox.removeAllViews();
                layoutBottom.removeAllViews();
                layoutBottom.setVisibility(View.VISIBLE);
                hideCheckBtn();
                hideAgainBtn();
                initQuestion();
                return true;
            }

            @Override
            public boolean doLeftBtn() {
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The play circle toggles the current player, or advances the dialogue when no player
        // exists yet, and it does nothing without a network. The record circle ends a running
        // evaluation early.
        int id = view.getId();
        if (id == R.id.play_cpv) {
            if (Utils.isNetworkAvailable(mActivity)) {
                if(audioPlayer!=null){
                    if (audioPlayer.isPlaying()) {
                        audioPlayer.pause();
                    } else {
                        audioPlayer.play();
                    }
                }else{
                    nextItem();
                }
            } else {
                showToast("请连接网络");
            }
        } else if (id == R.id.speech_cpv) {
            if(mySpeech!=null&&mySpeech.isEvaluator()){
                mySpeech.stopEvaluator();
            }
        } else {
            super.onClick(view);
        }
    }

    /**
     * 切换到下一句
     */
    private void nextItem() {
        // Unchecks the previous line, moves to the next, and then plays, records or finishes. It
        // returns at once while the page is not visible to the user, so callbacks arriving for a
        // hidden page do not move the dialogue.
        if (!getUserVisibleHint()) {
            return;
        }
        if(mCurrentPosition != -1){
            OptionViewItem item = options.get(mCurrentPosition);
            if(item!=null){
                item.setChecked(false);
                changeItemView(item);
            }
        }

        mCurrentPosition ++;
        // Past the last line in the first pass, this resets to -1, sets isSwitchRole and shows the
        // role-switch animation, whose completion swaps avatars and restarts. In the second pass
        // it hides the bottom bar and shows the check and redo buttons. In answer mode it simply
        // stops.
        if (mCurrentPosition >= options.size()) {
            if (!isShowAnswer) {
                if(isSwitchRole){
                    layoutBottom.setVisibility(View.GONE);
                    showCheckBtn();
                    showAgainBtn();
                }else{
                    mCurrentPosition = -1;
                    isSwitchRole = true;
                    RoleSwitchAnimDialog.showDialog(mActivity, new RoleSwitchAnimDialog.OnRoleSwitchAnimListener() {
                        @Override
                        public void animComplete() {
                            changeUserHeaderImage();
                        }
                    });
                }
            }
        } else {
            OptionViewItem item = options.get(mCurrentPosition);
            // A null entry is skipped by recursion. Each recursive call advances by one, so the
            // depth is bounded by the remaining lines.
            if(item==null){
                nextItem();
                return;
            }
            item.setChecked(true);
            changeItemView(item);
            // In answer mode the learner's own recording for this line is played. Lines with no
            // result or no saved file are skipped, and playback is still gated on a network
            // connection.
            if(isShowAnswer){
                if(audioPlayer==null){
                    audioPlayer = new AudioPlayer(mActivity,audioPlayerListener);
                }

                if(item.getSpeechResult()==null){
                    nextItem();
                    return;
                }

                if(mySpeech==null){
                    mySpeech = new MySpeech(mActivity);
                    mySpeech.setEvaluatorPath(speechSavePath);
                    mySpeech.setSpeechListener(speechListener);
                }
                String path = mySpeech.getEvaluatorPath(item.getItem().getId());
                if(!FileHelper.fileIsExists(path)){
                    nextItem();
                    return;
                }

                if(Utils.isNetworkAvailable(mActivity)){
                    audioPlayer.setPath(path);
                    audioPlayer.play();
                }else{
                    showToast("请连接网络~");
                }
            }else{
                // Learner lines are those of curentRowType in the first pass and of the other role
                // in the second. Example: with curentRowType rowB, a rowA line plays audio in pass
                // one and is recorded in pass two.
                boolean isUserRole = item.getItem().getQuestionOptionChildItem().getRowType().equals(curentRowType);
                if(isSwitchRole){
                    isUserRole = !isUserRole;
                }
                if(isUserRole) {
                    // onUserInvisible sets mySpeech to null, so it is rebuilt here on demand with
                    // the same path and listener.
                    if(mySpeech==null){
                        mySpeech = new MySpeech(mActivity);
                        mySpeech.setEvaluatorPath(speechSavePath);
                        mySpeech.setSpeechListener(speechListener);
                    }

                    // Pull-to-refresh is disabled while recording and enabled again in onError and
                    // onResult.
                    swipeRefreshLayout.setEnabled(false);
                    // The recording is stored under the option id, the same id that
                    // onCheckQuestion and answer mode use to find the file.
                    mySpeech.startEvaluator(2,item.getItem().getId(),item.getItem().getQuestionOptionChildItem().getContent(),item.getItem().getQuestionOptionChildItem().getAnswerTime());
                }else{
                    if(audioPlayer==null){
                        audioPlayer = new AudioPlayer(mActivity,audioPlayerListener);
                    }

                    // A partner line without audio is skipped at once. Otherwise the play control
                    // replaces the record control, and playback completion in audioPlayerListener
                    // advances to the next line.
                    if(TextUtils.isEmpty(item.getItem().getQuestionOptionChildItem().getContentAudio())){
                        nextItem();
                    }else{
                        speechBox.setVisibility(View.GONE);
                        playBox.setVisibility(View.VISIBLE);
                        if(Utils.isNetworkAvailable(mActivity)){
                            audioPlayer.setPath(item.getItem().getQuestionOptionChildItem().getContentAudio());
                            audioPlayer.play();
                        }else{
                            showToast("请连接网络~");
                        }
                    }

                }

            }

        }

    }

    /**
     * Called after the role-switch animation with isSwitchRole already true. It moves the learner
     * photo onto the lines the learner now speaks, then starts the second pass.
     */
    private void changeUserHeaderImage() {
        for(int i=0;i<options.size();i++){
            boolean isUserRole = options.get(i).getItem().getQuestionOptionChildItem().getRowType().equals(curentRowType);
            if(isSwitchRole){
                isUserRole = !isUserRole;
            }
            ImageView headerIv = options.get(i).getView().findViewById(R.id.user_iv);
            if(isUserRole){
                ImageLoaderUtil.getUserBitmap(mActivity,headerIv, GloableParams.getCurrUser().getPhoto());
            }else{
                // The partner avatar is icon_boy when curentRowType is "rowA" and icon_girl
                // otherwise.
                ImageLoaderUtil.getUserBitmap(mActivity,headerIv,TextUtils.equals(curentRowType,"rowA")? R.drawable.icon_boy:R.drawable.icon_girl);
            }
        }
        nextItem();

    }

    /**
     * Inflates a left bubble with the line text and translation, both parsed as HTML, and appends
     * it to optionFlexBox at full width. initQuestion calls it only for rows not matching
     * curentRowType, so the partner avatar branch is the one taken there.
     */
    private View addLeftItem(QuestionOptionItem userAnswerItem) {
        View view = createViewById(R.layout.question_dialogue_left_item);
        if (userAnswerItem.getQuestionOptionChildItem().getRowType().equals(curentRowType)) {
            ImageView headerIv = view.findViewById(R.id.user_iv);
            ImageLoaderUtil.getUserBitmap(mActivity,headerIv,GloableParams.getCurrUser().getPhoto());
        } else {
            ImageView headerIv = view.findViewById(R.id.user_iv);
            ImageLoaderUtil.getUserBitmap(mActivity,headerIv,TextUtils.equals(curentRowType,"rowA")? R.drawable.icon_boy:R.drawable.icon_girl);
        }

        TextView messageTv = view.findViewById(R.id.message_tv);
        messageTv.setText(Utils.fromHtml(userAnswerItem.getQuestionOptionChildItem().getContent()));

        TextView tvTranslate = view.findViewById(R.id.translate_tv);
        tvTranslate.setText(Utils.fromHtml(userAnswerItem.getQuestionOptionChildItem().getTranslation()));

        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        optionFlexBox.addView(view, params);
        return view;
    }

    /**
     * Same as addLeftItem but with the right-hand layout. From initQuestion the row always matches
     * curentRowType, so this bubble shows the learner photo.
     */
    private View addRightItem(QuestionOptionItem userAnswerItem) {
        View view = createViewById(R.layout.question_dialogue_right_item);
        if (userAnswerItem.getQuestionOptionChildItem().getRowType().equals(curentRowType)) {
            ImageView headerIv = view.findViewById(R.id.user_iv);
            ImageLoaderUtil.getUserBitmap(mActivity,headerIv,GloableParams.getCurrUser().getPhoto());
        } else {
            ImageView headerIv = view.findViewById(R.id.user_iv);
            ImageLoaderUtil.getUserBitmap(mActivity,headerIv,TextUtils.equals(curentRowType,"rowA")? R.drawable.icon_boy:R.drawable.icon_girl);
        }

        TextView messageTv = view.findViewById(R.id.message_tv);
        messageTv.setText(Utils.fromHtml(userAnswerItem.getQuestionOptionChildItem().getContent()));

        TextView tvTranslate = view.findViewById(R.id.translate_tv);
        tvTranslate.setText(Utils.fromHtml(userAnswerItem.getQuestionOptionChildItem().getTranslation()));

        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        optionFlexBox.addView(view, params);
        return view;
    }

    /**
     * Reflects an item's checked flag in its view. The current line gets white text and other
     * lines get textPrimary, and the bubble background check box follows the flag.
     */
    private void changeItemView(final OptionViewItem item) {
        if(item.isChecked()){
            TextView messageTv = item.getView().findViewById(R.id.message_tv);
            messageTv.setTextColor(ContextCompat.getColor(mActivity,R.color.white));
            TextView tvTranslate = item.getView().findViewById(R.id.translate_tv);
            tvTranslate.setTextColor(ContextCompat.getColor(mActivity,R.color.white));
        }else{
            TextView messageTv = item.getView().findViewById(R.id.message_tv);
            messageTv.setTextColor(ContextCompat.getColor(mActivity,R.color.textPrimary));
            TextView tvTranslate = item.getView().findViewById(R.id.translate_tv);
            tvTranslate.setTextColor(ContextCompat.getColor(mActivity,R.color.textPrimary));
        }
        CheckBox bgCb = item.getView().findViewById(R.id.bg_cb);
        bgCb.setChecked(item.isChecked());
    }

    @Override
    protected void onUserInvisible() {
        super.onUserInvisible();
        // Deletes and drops the speech engine and pauses playback when the page leaves view.
        // nextItem recreates the engine if the page is shown again.
        if(mySpeech!=null){
            mySpeech.delete();
            mySpeech=null;
        }
        if(audioPlayer!=null&&audioPlayer.isPlaying()){
            audioPlayer.pause();
        }
    }

    @Override
    protected void detoryViewAndThing() {
        super.detoryViewAndThing();
        if(audioPlayer!=null){
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    /**
     * Pass mark shared by the line badges and the whole answer: 60 passes and 59 fails.
     */
    private boolean isAnswerRight(int score) {
        return score >= 60;
    }


    /**
     * A result is stored on the current line and the dialogue advances. An error re-enables
     * refresh and shows the message but does not advance, so the learner stays on the same line.
     */
    private SpeechListener speechListener = new SpeechListener() {
        @Override
        public void onBeginOfSpeech() {
            playBox.setVisibility(View.GONE);
            speechBox.setVisibility(View.VISIBLE);
        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onUpdate(int volume) {

        }

        @Override
        public void onError(int errorCode, String error) {
            swipeRefreshLayout.setEnabled(true);
            speechCpw.setProgress(0);
            showToast(error);
        }

        @Override
        public void onResult(SpeechResult result) {

            // Ignores results that arrive after the activity has started finishing.
            if(mActivity.isFinishing()){
                return;
            }
            swipeRefreshLayout.setEnabled(true);

            speechCpw.setProgress(0);
            speechCb.setChecked(false);
            // A result while no line is current only advances the dialogue.
            if(mCurrentPosition==-1){
                nextItem();
                return;
            }
            OptionViewItem item = options.get(mCurrentPosition);
            if(item==null){
                nextItem();
                return;
            }
            item.setSpeechResult(result);
            nextItem();

        }

        @Override
        public void onVolumeChanged(int value) {

        }

        @Override
        public void onProgress(int value, int maxValue) {
            // The circle's maximum is set only when it changes, then the current progress is
            // applied.
            if (speechCpw != null) {
                if (speechCpw.getMaxProgress() != maxValue) {
                    speechCpw.setMaxProgress(maxValue);
                }
                speechCpw.setProgress(value);
            }
        }
    };

    /**
     * Player callbacks drive the play circle. Case 2 sets its maximum to the track duration, case
     * 6 copies the current progress, and cases 3 and 4 clear the check box. Case 5 resets the
     * circle and calls nextItem, which carries the dialogue forward after each partner line or
     * replayed recording.
     */
    private AudioPlayerListener  audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerUpdate(int action, Object... args) {
            switch (action) {
                case 0:
                    if(mActivity.isFinishing()||audioPlayer==null){
                        return;
                    }
                    playCpw.setMaxProgress(0);
                    playCpw.setProgress(0);
                    playCb.setChecked(true);
                    break;
                case 6:
                    if(audioPlayer!=null){
                        if(playCpw!=null){
                            playCpw.setProgress((int) audioPlayer.getProgress());
                        }
                    }
                    break;
                case 4:
                    if(audioPlayer!=null){
                        if(playCpw!=null){
                            playCb.setChecked(false);
                            playCpw.setProgress(0);
                        }
                    }
                    break;
                case 2:
                    if(mActivity.isFinishing()||audioPlayer==null){
                        return;
                    }
                    playCpw.setMaxProgress((int) audioPlayer.getDuration());
                    playCb.setChecked(true);
                    break;
                case 3:
                    playCb.setChecked(false);
                    break;
                case 5:// 播放完成后进入下一句

                    if(audioPlayer!=null){
                        if(playCpw!=null){
                            playCb.setChecked(false);
                            playCpw.setProgress(0);
                            nextItem();
                        }
                    }

                    break;
            }
        }

        @Override
        public void audioPlayerBufferingUpdate(int progress, Object... args) {

        }

        @Override
        public void audioPlayerError(int playerStatus, int what, Object... obj) {

        }
    };
}
