/*
 * Runs a two-role spoken dialogue exercise: each dialogue line becomes a chat bubble, and a cursor
 * (mCurrentPosition) walks through the bubbles, playing the other role's audio and starting speech
 * evaluation on the learner's lines. Audio completion and evaluation results both call nextItem,
 * so callbacks drive the walk rather than a loop. After the first pass, a role-switch animation
 * flips which role the learner speaks and the walk restarts; after the second pass, the check and
 * redo buttons appear. Checking uploads one recording per line, then scores each bubble and
 * replays the learner's own recordings in order, with isShowAnswer, isSwitchRole and curentRowType
 * deciding every step.
 */
package com.evrovo.book.questionbank;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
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

/**
 * 对话题
 */
public class DialogueQuestionFragment extends BaseQuestionFragment {

	/**
	 * Row type of the role drawn on the right. It stays empty until initQuestion meets a line
	 * whose row type differs from the first line's. In the first pass the learner speaks this
	 * role.
	 */
	String curentRowType = "";
	/**
	 * False during the first pass and true during the second; it inverts the "is this my line"
	 * test in nextItem and changeUserHeaderImage.
	 */
	boolean isSwitchRole = false;
	/**
	 * True once answers are graded; nextItem then replays the learner's recordings instead of
	 * recording again, and stops at the end of the list.
	 */
	private boolean isShowAnswer = false;

	/**
	 * Packs the position and question into the arguments under the keys "position" and "question".
	 */
	public static DialogueQuestionFragment newFragment(int position, QuestionItem mQuestionItem) {
		DialogueQuestionFragment fragment = new DialogueQuestionFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putParcelable("question", mQuestionItem);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void initViewsAndEvents(View view) {
		super.initViewsAndEvents(view);
	}
	/**
	 * Recreated in onFirstUserVisible, deleted and nulled in onUserInvisible, and lazily recreated
	 * by nextItem when a recording turn finds it null.
	 */
	MySpeech mySpeech;
	@Override
	protected void onFirstUserVisible() {
		super.onFirstUserVisible();
		// Resets the walk state, so becoming visible for the first time always starts the first
		// pass from a clean slate.
		curentRowType = "";
		isSwitchRole = false;
		isShowAnswer = false;
		if(audioPlayer!= null){
			audioPlayer.release();
			audioPlayer = null;
		}
		// Cancels any evaluation still running before a fresh MySpeech replaces the old instance.
		if(mySpeech!=null&&mySpeech.isEvaluator()){
			mySpeech.cancel();
		}
		mySpeech = new MySpeech(mActivity);
		mySpeech.setEvaluatorPath(speechSavePath);
		mySpeech.setSpeechListener(speechListener);
		// A width of 0 means the layout hasn't been measured yet. Posting the build to the view
		// queue delays it until after layout, so the flexboxes have real sizes when bubbles are
		// added.
		if (questionFlexBox.getMeasuredWidth() == 0) {
			optionFlexBox.post(new Runnable() {
				@Override
				public void run() {
					initQuestion();
				}
			});
		} else {
			initQuestion();
		}
	}

	private void initQuestion() {
		if (mQuestionItem == null) {
			return;
		}
		if (!TextUtils.isEmpty(mQuestionItem.getCaption())) {
			layoutHeader.setVisibility(View.VISIBLE);
			addCaptionView(layoutHeader, mQuestionItem.getCaption());
		}
		if (!TextUtils.isEmpty(mQuestionItem.getImageFile())) {
			layoutHeader.setVisibility(View.VISIBLE);
			addQuestionImageView(layoutHeader, mQuestionItem.getImageFile());
		}
		// Each entry is cast to ListenExerciseViewItem; its view type and default value choose the
		// child view added to questionFlexBox.
		if (mQuestionItem.getViewItemList() != null && !mQuestionItem.getViewItemList().isEmpty()) {
			questionFlexBox.setVisibility(View.VISIBLE);
			for (int i = 0; i < mQuestionItem.getViewItemList().size(); i++) {
				addChildView(questionFlexBox, ((ListenExerciseViewItem) mQuestionItem.getViewItemList().get(i)).getViewType(), ((ListenExerciseViewItem) mQuestionItem.getViewItemList().get(i)).getDefaultValue());
			}
		}
		if (!TextUtils.isEmpty(mQuestionItem.getTitleMp3())) {
			layoutHeader.setVisibility(View.VISIBLE);
			addPlayImageView(layoutHeader, mQuestionItem.getTitleImage(), mQuestionItem.getTitleMp3());
		}
		// The title image appears alone only when there is no title audio; with audio present,
		// addPlayImageView receives the image instead.
		if (!TextUtils.isEmpty(mQuestionItem.getTitleImage()) && TextUtils.isEmpty(mQuestionItem.getTitleMp3())) {
			layoutHeader.setVisibility(View.VISIBLE);
			addQuestionImageView(layoutHeader, mQuestionItem.getTitleImage());
		}
		// Row type of the first usable line. It stays empty until that line is handled, so the
		// first line itself never sets curentRowType.
		String oldRoleType="";
		options = new ArrayList<>();
		for (int i = 0; i < mQuestionItem.getOptionList().size(); i++) {
			QuestionOptionItem item = (QuestionOptionItem) mQuestionItem.getOptionList().get(i);
			// Lines without a child item are skipped and get no bubble or OptionViewItem, so
			// options can be shorter than the option list.
			if (item.getQuestionOptionChildItem()==null){
				continue;
			}
			View optionView = null;
			if (!TextUtils.isEmpty(oldRoleType)&&!item.getQuestionOptionChildItem().getRowType().equals(oldRoleType)){
				curentRowType = item.getQuestionOptionChildItem().getRowType();
			}
			if (item.getQuestionOptionChildItem().getRowType().equals(curentRowType)){
				optionView = addRightItem(item);
			}else{
				optionView = addLeftItem(item);
			}
			// options is still empty only for the first kept line, which starts highlighted. The
			// same check inside the add call below is evaluated before the add, so only that first
			// item is stored as checked.
			if (options.isEmpty()){
				oldRoleType = item.getQuestionOptionChildItem().getRowType();
				CheckBox bgCB = optionView.findViewById(R.id.bg_cb);
				bgCB.setChecked(true);
			}
			options.add(new OptionViewItem().setItem(item).setView( optionView).setChecked(options.isEmpty()));
		}
		addBottomView();
		// Starts the walk at the first line, as long as the fragment is visible.
		nextItem();
		initQuestionFinish();
		// A non-empty mTf leads straight into onCheckQuestion with no listener, which takes its
		// already-answered branch when mResult is non-empty.
		if(!TextUtils.isEmpty(mTf)){
			onCheckQuestion(null);
		}
	}

	/**
	 * Builds the play and record controls under the dialogue. playBox and speechBox sit in the
	 * same slot, and nextItem and onBeginOfSpeech toggle which one is visible.
	 */
	private void addBottomView(){
		View bottomItem = createViewById(R.layout.question_dialogue_bottom_item);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		layoutBottom.addView(bottomItem,lp);
		playBox = bottomItem.findViewById(R.id.play_box);
		speechBox = bottomItem.findViewById(R.id.speech_box);
		playCpw = bottomItem.findViewById(R.id.play_cpv);
		playCb = bottomItem.findViewById(R.id.play_cb);
		speechCpw = bottomItem.findViewById(R.id.speech_cpv);
		speechCb = bottomItem.findViewById(R.id.speech_cb);
		playCpw.setOnClickListener(this);
		speechCpw.setOnClickListener(this);
		playCpw.setmCircleLineStrokeWidth(10);
		speechCpw.setmCircleLineStrokeWidth(10);
		playCpw.setProgressColor(ContextCompat.getColor(mActivity, R.color.transparent));
		playCpw.setBgColor(ContextCompat.getColor(mActivity, R.color.transparent));
		FitUtils.setWidthAndHeight(playBox, 49, 49);
		FitUtils.setWidthAndHeight(playCb, 43, 43);
		speechCpw.setProgressColor(ContextCompat.getColor(mActivity, R.color.transparent));
		speechCpw.setBgColor(ContextCompat.getColor(mActivity, R.color.transparent));
		FitUtils.setWidthAndHeight(speechBox, 49, 49);
		FitUtils.setWidthAndHeight(speechCb, 43, 43);
	}

	/**
	 * Bound only in addBottomView, so they are null until the first initQuestion; the audio
	 * listener null-checks playCpw for that reason.
	 */
	FrameLayout playBox,speechBox;
	CircleProgressView playCpw,speechCpw;
	CheckBox playCb,speechCb;
	AudioPlayer audioPlayer;
	@Override
	protected void onCheckQuestion(final OnUploadListener listener) {
		List<String> rightList = null;
		// rightList only serves as a non-null test: a non-empty stored result means the question
		// was already answered, so no upload takes place.
		if (!TextUtils.isEmpty(mResult)) {
			rightList = Arrays.asList(mResult.split(";"));
		}
		if(rightList!=null){
			// Marks the answer correct without scoring. It resets the cursor and runs nextItem,
			// then shows the next button and the analysis.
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
			addAnalysisView();
			return;
		}
		mUserAnswerId = "";
		List<String> fileList = new ArrayList<>();
		if (mySpeech == null) {
			mySpeech = new MySpeech(mActivity);
			mySpeech.setEvaluatorPath(speechSavePath);
			mySpeech.setSpeechListener(speechListener);
		}
		// Every line needs a non-empty recording file named by its option id. If any file is
		// missing or empty, a toast appears and nothing is uploaded.
		for (int i = 0;i < options.size();i++){
			String evaluatorPath = mySpeech.getEvaluatorPath(options.get(i).getItem().getId());
			if (FileHelper.getFileSize(new File(evaluatorPath)) == 0){
				showToast("获取文件失败，请确认是否打开文件存储权限");
				return;
			}
			fileList.add(evaluatorPath);
		}
		// Uploads every recording. The callback either records the returned answers or, on any
		// error, offers a retry that calls onCheckQuestion again with the same listener.
		uploadAnswer(fileList, 2, new UpLoadProgressDialog.OnUploadComplete() {
			@Override
			public void onComplete(boolean fail,LinkedHashMap<String, String> OKList,List<String> errList) {
				if (errList == null || errList.isEmpty()){
					for (final String key : OKList.keySet()) {
						String answerStr = OKList.get(key);
						// Each uploaded answer string is passed as both arguments of
						// addUserAnswer, in upload-map order.
						addUserAnswer(answerStr, answerStr);
					}
				} else {
					ConfirmDialog.showDialog(mActivity, "", "提交失败", "取消", "重试", new ConfirmDialog.OnConfirmListener() {
						@Override
						public boolean doRightBtn() {
							onCheckQuestion(listener);
							return true;
						}

						@Override
						public boolean doLeftBtn() {
							return true;
						}
					});
					return;
				}
				// From here on nextItem replays the learner's recordings instead of evaluating
				// again.
				isShowAnswer = true;
				int score = 0;
				for (int i = 0;i < options.size();i++){
					final int index = i;
					View view = options.get(i).getView();
					view.findViewById(R.id.user_iv).setVisibility(View.GONE);
					TextView messageTv = (TextView) options.get(i).getView().findViewById(R.id.message_tv);
					// Recolours the line's text using its evaluation result, in place of the plain
					// content set when the bubble was built.
					messageTv.setText(Utils.fromHtml(MySpeech.createColorText(mActivity,options.get(i).getItem().getQuestionOptionChildItem().getContent(),options.get(i).getSpeechResult())));
					TextView scoreTv = (TextView) view.findViewById(R.id.score_tv);
					scoreTv.setVisibility(View.VISIBLE);
					int currentSoure = 0;
					if (options.get(i).getSpeechResult() != null){
						// The overall score is truncated to int before summing. A line with no
						// result adds 0 and keeps its score badge without text or colour.
						currentSoure = (int) options.get(i).getSpeechResult().getOverall();
						score += currentSoure;
						// A score of 0 shows "无" rather than a number.
						scoreTv.setText(currentSoure > 0 ? ""+currentSoure : "无");
						if (isAnswerRight(currentSoure)){
							scoreTv.setBackgroundResource(R.drawable.circle_green_shape);
						}else {
							scoreTv.setBackgroundResource(R.drawable.circle_red_bg);
						}
					}
					scoreTv.setTag(index);
					scoreTv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tag set below holds the line index; getViewIndex reads it back,
							// and -1 means no usable index.
							int position = getViewIndex(v);
							if (position==-1){
								return;
							}
							OptionViewItem initemItem = options.get(position);
							if (initemItem.getSpeechResult() == null){
								return;
							}
							MyResultMsgDialog.ShowDialog(mActivity,initemItem.getSpeechResult().toString());
						}
					});
					options.get(i).getView().setTag(index);
					options.get(i).getView().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int position = getViewIndex(v);
							if (position==-1){
								return;
							}
							mCurrentPosition = position - 1;
							nextItem();
						}
					});
				}
				// The summed score as a percentage of 100 per line, the average score, is held
				// against the 60-point threshold.
				userAnswerRight = isAnswerRight(Utils.getProgress(options.size() * 100, score));
				// Restarts the cursor so the graded dialogue replays from the first line.
				mCurrentPosition = -1;
				nextItem();
				if (iQuestionView != null) {
					iQuestionView.checkQuestion(mPosition);
				}
				if(listener!=null){
					listener.onUploadEnd();
				}
				//处理按钮
				hideCheckBtn();
				hideAgainBtn();
				showNextBottom();
				addAnalysisView();
			}
		});
	}

	@Override
	protected void onResetUserAnswer() {
		// Only on confirm: clears every evaluation result, resets cursor and pass flags, empties
		// all containers and rebuilds the question from scratch.
		ConfirmDialog.showDialog(mActivity, "","是否确认重新作答？",new ConfirmDialog.OnConfirmListener() {
			@Override
			public boolean doRightBtn() {
				for (int j = 0;j < options.size();j++){
					options.get(j).setSpeechResult(null);
				}
				mCurrentPosition = -1;
				isSwitchRole = false;
				curentRowType = "";
				isShowAnswer = false;
				layoutHeader.removeAllViews();
				questionFlexBox.removeAllViews();
				optionFlexBox.removeAllViews();
				// The bottom controls are rebuilt by initQuestion, and the bottom is shown again
				// because the end of the second pass hides it.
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
	public void onClick(View v) {
		int viewId = v.getId();
		// With no player created yet, tapping play advances the walk instead of toggling playback.
		if (viewId == R.id.play_cpv) {
			if (Utils.isNetworkAvailable(mActivity)) {
				if (audioPlayer!=null){
					if (audioPlayer.isPlaying()){
						audioPlayer.pause();
					}else{
						audioPlayer.play();
					}
				}else{
					nextItem();
				}
			} else {
				showToast("请连接网络");
			}
		}else if(viewId == R.id.speech_cpv){
			// Stopping evaluation early makes the result arrive through speechListener.onResult,
			// which stores it and advances the walk.
			if(mySpeech!=null&&mySpeech.isEvaluator()){
				mySpeech.stopEvaluator();
			}

		}  else {
			super.onClick(v);
		}
	}

	/**
	 * Moves the highlight to the next line and starts that line's action: play the other role's
	 * audio, evaluate the learner's speech, or replay a graded recording. Audio completion and
	 * evaluation results call it back, which chains the whole dialogue.
	 */
	private void nextItem(){
		// Does nothing while the fragment is hidden, so a callback arriving after the user leaves
		// cannot start playback or recording.
		if (!getUserVisibleHint()){
			return;
		}
		if (mCurrentPosition!=-1){
			OptionViewItem oldItem = options.get(mCurrentPosition);
			if (oldItem != null){
				oldItem.setChecked(false);
				changeItemView(oldItem);
			}
		}
		mCurrentPosition ++;
		// Past the last line: in replay mode, stop; after the second pass, hide the controls and
		// offer check and redo; after the first pass, reset the cursor, flip roles and animate.
		// The animation's callback restarts the walk through changeUserHeaderImage.
		if (mCurrentPosition>=options.size()){
			if (isShowAnswer){
				return;
			}
			if (isSwitchRole){
				layoutBottom.setVisibility(View.GONE);
				//处理按钮
				showCheckBtn();
				showAgainBtn();
			}else{
				mCurrentPosition = -1;
				isSwitchRole = true;
				RoleSwitchAnimDialog.showDialog(mActivity,new RoleSwitchAnimDialog.OnRoleSwitchAnimListener(){

					@Override
					public void animComplete() {
						changeUserHeaderImage();
					}
				});
			}
			return;
		}
		OptionViewItem item = options.get(mCurrentPosition);
		// A null entry is skipped by recursing to the following line.
		if (item == null){
			nextItem();
			return;
		}
		item.setChecked(true);
		changeItemView(item);

		if (isShowAnswer){
			//播放自己的录音
            if (audioPlayer==null){
                audioPlayer = new AudioPlayer(mActivity, audioPlayerListener);
            }
            // Lines with no evaluation result or no recording file on disk are skipped, so the
            // replay goes on without them.
            if (item.getSpeechResult() == null){
                nextItem();
                return;
            }
            if (mySpeech==null){
                mySpeech = new MySpeech(mActivity);
                mySpeech.setEvaluatorPath(speechSavePath);
                mySpeech.setSpeechListener(speechListener);
            }
            String evaluatorPath = mySpeech.getEvaluatorPath(item.getItem().getId());
            if (!FileHelper.fileIsExists(evaluatorPath)){
                nextItem();
                return;
            }
            if(Utils.isNetworkAvailable(mActivity)){
                audioPlayer.setPath(evaluatorPath);
                audioPlayer.play();
            }else{
                showToast("请连接网络~");
            }
		}else {
			boolean isMe = item.getItem().getQuestionOptionChildItem().getRowType().equals(curentRowType);
			// In the first pass the learner speaks curentRowType lines; in the second pass the
			// other role's. For a right-side line, isMe is true then false.
			isMe = isSwitchRole?!isMe:isMe;
			if (isMe){//我的回合录音
				if (mySpeech==null){
					mySpeech = new MySpeech(mActivity);
					mySpeech.setEvaluatorPath(speechSavePath);
					mySpeech.setSpeechListener(speechListener);
				}
				// Swipe refresh stays disabled while recording and is re-enabled in onResult and
				// onError.
				swipeRefreshLayout.setEnabled(false);
				mySpeech.startEvaluator(2, item.getItem().getId(), item.getItem().getQuestionOptionChildItem().getContent(), item.getItem().getQuestionOptionChildItem().getAnswerTime());
			}else{
				if (audioPlayer==null){
					audioPlayer = new AudioPlayer(mActivity, audioPlayerListener);
				}
				// Lines without role audio are skipped immediately, so the walk never stalls
				// waiting for playback.
				if (TextUtils.isEmpty(item.getItem().getQuestionOptionChildItem().getContentAudio())){
					nextItem();
					return;
				}
				// Shows the play control in place of the record control while the other role
				// speaks.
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

	private AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
		@Override
		public void audioPlayerUpdate(int status, Object... obj) {
			switch (status) {
				case 0:
					// Status 0 updates the ring only while the activity is alive and the player
					// exists; otherwise the listener returns without touching views.
					if (!mActivity.isFinishing()&&audioPlayer!=null) {
						playCpw.setMaxProgress(0);
						playCpw.setProgress(0);
						playCb.setChecked(true);
					} else {
						return;
					}
					break;
				case 2: //获取到总时长
					if (!mActivity.isFinishing() && audioPlayer != null) {
						long totalPlayTime = audioPlayer.getDuration();
						playCpw.setMaxProgress((int)totalPlayTime);
						playCb.setChecked(true);
					} else {
						return;
					}
					break;
				case 3:
					playCb.setChecked(false);
					break;
				case 4:
					if (audioPlayer!=null&&playCpw!=null){
						playCb.setChecked(false);
						playCpw.setProgress(0);
					}
					break;
				case 5: //播放结束，进入下一条
					if (audioPlayer!=null&&playCpw!=null){
						playCb.setChecked(false);
						playCpw.setProgress(0);
						// Playback completion is what moves the walk on after the other role's
						// line or a replayed recording.
						nextItem();
					}
					break;
				case 6: //当前进度
					if (audioPlayer!=null&&playCpw!=null){
						playCpw.setProgress((int)audioPlayer.getProgress());
					}
					break;
				default:
					break;
			}
		}
		@Override
		public void audioPlayerError(int what, int extra, Object... obj) {

		}

		@Override
		public void audioPlayerBufferingUpdate(int bufferedPercent,
											   Object... obj) {
		}
	};

	private SpeechListener speechListener = new SpeechListener() {

		@Override
		public void onEndOfSpeech() {

		}

		@Override
		public void onResult(SpeechResult eval_result) {
			// A result arriving while the activity is finishing is dropped, so nextItem is not
			// run.
			if (mActivity.isFinishing()){
				return;
			}
			swipeRefreshLayout.setEnabled(true);
			speechCpw.setProgress(0);
			speechCb.setChecked(false);
			// With no current line, the result is not stored and the walk just advances.
			if (mCurrentPosition==-1){
				nextItem();
				return;
			}
			OptionViewItem item = options.get(mCurrentPosition);
			if (item == null){
				nextItem();
				return;
			}
			// Stores the evaluation on the line that was being recorded; onCheckQuestion later
			// reads it for colouring and scoring.
			item.setSpeechResult(eval_result);
			nextItem();
		}

		@Override
		public void onError(int errorno, String errmsg) {
			// Unlike onResult, an error does not call nextItem, so the walk stays on the current
			// line.
			swipeRefreshLayout.setEnabled(true);
			speechCpw.setProgress(0);
			showToast(errmsg);
		}

		@Override
		public void onBeginOfSpeech() {
			// Swaps the play control for the record control when recording starts.
			playBox.setVisibility(View.GONE);
			speechBox.setVisibility(View.VISIBLE);
		}

		@Override
		public void onVolumeChanged(int volume) {

		}

		@Override
		public void onUpdate(int volume) {

		}

		@Override
		public void onProgress(int currSec,int currentVoice) {
			if (speechCpw!=null){
				// The maximum is only reset when the reported total changes, and the current value
				// then sets progress.
				if (speechCpw.getMaxProgress()!=currentVoice){
					speechCpw.setMaxProgress(currentVoice);
				}
				speechCpw.setProgress(currSec);
			}
		}
	};

	/**
	 * Reassigns avatars for the current pass using the same isMe rule as nextItem: the user's
	 * photo on the learner's lines, and a boy or girl icon elsewhere depending on whether
	 * curentRowType is "rowA". It then calls nextItem, which starts the second pass.
	 */
	private void changeUserHeaderImage() {
		for (int i = 0;i < options.size();i++){
			String rowType = options.get(i).getItem().getQuestionOptionChildItem().getRowType();
			boolean isMe = rowType.equals(curentRowType);
			isMe = isSwitchRole ? !isMe : isMe;
			ImageView userIv = options.get(i).getView().findViewById(R.id.user_iv);
			if (isMe){
				ImageLoaderUtil.getUserBitmap(mActivity,userIv,GloableParams.getCurrUser().getPhoto());
			}else{
				ImageLoaderUtil.getUserBitmap(mActivity,userIv, TextUtils.equals(curentRowType, "rowA")?R.drawable.icon_boy:R.drawable.icon_girl);
			}
		}
		nextItem();
	}

	/**
	 * Builds a full-width left-side bubble. The avatar is chosen by comparing the line's role with
	 * curentRowType as it is at build time, which can still be empty for early lines.
	 */
	private View addLeftItem(QuestionOptionItem item) {
		View view = createViewById(R.layout.question_dialogue_left_item);
		if (item.getQuestionOptionChildItem().getRowType().equals(curentRowType)){
			ImageLoaderUtil.getUserBitmap(mActivity,(ImageView) view.findViewById(R.id.user_iv),GloableParams.getCurrUser().getPhoto());
		}else{
			ImageLoaderUtil.getUserBitmap(mActivity,(ImageView) view.findViewById(R.id.user_iv),TextUtils.equals(curentRowType, "rowA")?R.drawable.icon_boy:R.drawable.icon_girl);
		}
		((TextView)view.findViewById(R.id.message_tv)).setText(Utils.fromHtml(item.getQuestionOptionChildItem().getContent()));
		((TextView)view.findViewById(R.id.translate_tv)).setText(Utils.fromHtml(item.getQuestionOptionChildItem().getTranslation()));

		FlexboxLayout.LayoutParams fl = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.MATCH_PARENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);

		optionFlexBox.addView(view, fl);
		return view;
	}

	/**
	 * Same as addLeftItem except for the right-side layout; initQuestion uses it for lines whose
	 * role equals curentRowType.
	 */
	private View addRightItem(QuestionOptionItem item) {
		View view = createViewById(R.layout.question_dialogue_right_item);
		if (item.getQuestionOptionChildItem().getRowType().equals(curentRowType)){
			ImageLoaderUtil.getUserBitmap(mActivity,(ImageView) view.findViewById(R.id.user_iv),GloableParams.getCurrUser().getPhoto());
		}else{
			ImageLoaderUtil.getUserBitmap(mActivity,(ImageView) view.findViewById(R.id.user_iv),TextUtils.equals(curentRowType, "rowA")?R.drawable.icon_boy:R.drawable.icon_girl);
		}
		((TextView)view.findViewById(R.id.message_tv)).setText(Utils.fromHtml(item.getQuestionOptionChildItem().getContent()));
		((TextView)view.findViewById(R.id.translate_tv)).setText(Utils.fromHtml(item.getQuestionOptionChildItem().getTranslation()));

		FlexboxLayout.LayoutParams fl = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.MATCH_PARENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);

		optionFlexBox.addView(view, fl);
		return view;
	}

	/**
	 * Highlighted lines get white text and a checked background; others get the primary text
	 * colour and an unchecked background.
	 */
	private void changeItemView(final OptionViewItem item){

		if (item.isChecked()){
			((TextView)item.getView().findViewById(R.id.message_tv)).setTextColor(ContextCompat.getColor(this.mActivity, R.color.white));
			((TextView)item.getView().findViewById(R.id.translate_tv)).setTextColor(ContextCompat.getColor(this.mActivity, R.color.white));
		} else {
			((TextView)item.getView().findViewById(R.id.message_tv)).setTextColor(ContextCompat.getColor(this.mActivity, R.color.textPrimary));
			((TextView)item.getView().findViewById(R.id.translate_tv)).setTextColor(ContextCompat.getColor(this.mActivity, R.color.textPrimary));
		}
		((CheckBox)item.getView().findViewById(R.id.bg_cb)).setChecked(item.isChecked());
	}

	@Override
	protected void onUserInvisible() {
		// Deleting and nulling mySpeech stops a pending evaluation; nextItem recreates it on the
		// next recording turn. Playing audio is paused, not released.
		super.onUserInvisible();
		if (mySpeech!=null){
			mySpeech.delete();
			mySpeech = null;
		}
		if (audioPlayer != null&&audioPlayer.isPlaying()){
			audioPlayer.pause();
		}
	}

	@Override
	protected void detoryViewAndThing() {
		super.detoryViewAndThing();
		// The player is released only here and in onFirstUserVisible; pausing in onUserInvisible
		// keeps it for reuse.
		if (audioPlayer!=null){
			audioPlayer.release();
			audioPlayer = null;
		}
	}

	/**
	 * 分数达到60分即判断为正确
	 */

	private boolean isAnswerRight(int score) {
		// For example, 59 gives false and 60 gives true.
		if (score < 60) {
			return false;
		}
		return true;
	}

}
