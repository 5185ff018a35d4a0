/*
 * Runs a role-play speaking exercise in which the lines of a dialogue are appended one at a time
 * to a chat-style list. Lines of the other role play their mp3, and lines of the current role
 * start speech evaluation. The end of playback (event 5) or an evaluation result calls addItem
 * again, so each finished line pulls in the next. After the first pass as role "B", a three-step
 * countdown switches to role "A", resets the position and adapter, and replays the dialogue. When
 * the "A" pass ends, showResult merges the user's evaluated rows from both passes into one result
 * list.
 */
package com.evrovo.yyb.microclass.exercise;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.dialog.MyResultMsgDialog;
import com.evrovo.framework.download.DownLoadFileDefine;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.ui.BaseFragment;
import com.evrovo.framework.utils.FileHelper;
import com.evrovo.framework.widget.CircleProgressView;
import com.evrovo.framework.widget.recyclerview.MRecyclerTipsItem;
import com.evrovo.framework.widget.recyclerview.MRecyclerView;
import com.evrovo.framework.widget.recyclerview.MyLinearLayoutManager;
import com.evrovo.framework.widget.recyclerview.OnBaseRecyclerViewChildClick;
import com.evrovo.framework.widget.recyclerview.OnMRecyclerViewListener;
import com.evrovo.yyb.R;
import com.evrovo.yyb.microclass.exercise.adapter.OraExerciseAdapter;
import com.evrovo.yyb.microclass.exercise.bean.OraItem;
import com.evrovo.yyb.microclass.exercise.bean.OralunitExerciseDetailItem;
import com.evrovo.yyb.microclass.exercise.bean.OralunitExerciseItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 口语练习
 */

public class OraExerciseFragment extends BaseFragment<Object> {
	/**
	 * Exercise read from the arguments; its detail list sets the order of lines, and addItem and
	 * showResult both walk it.
	 */
	OralunitExerciseItem mItem;
	MRecyclerView mRecyclerView;
	OraExerciseAdapter mAdapter;
	List<OraItem> oraItems;
	AudioPlayer mAudioPlayer;
	int recorderMaxTime = 2 * 60 * 1000;
	CheckBox cbRecord;
	CircleProgressView cpRecord;

	/**
	 * 音频播放控件传入位置
	 */
	int playAudioPosition = -1;
	/**
	 * Which control of the row at playAudioPosition is playing: 2 means the user's evaluated
	 * recording, any other value means the original audio, and -1 means nothing has played yet.
	 */
	int playAudioPositionChild = -1;
	/**
	 * 音频评测相关
	 */
	MySpeech mySpeech;
	/**
	 * 评测音频保存路径
	 */
	String saveFileDirPath;

	/**
	 * Starts at -1 so the pre-increment in addItem yields index 0 on the first call; the role
	 * switch resets it to -1.
	 */
	int currentPosition = -1;
	/**
	 * Lines whose readPeople equals this role are read by the user, and all others are played
	 * back. After the countdown it becomes "A", which makes the next end of the list call
	 * showResult instead of switching roles again.
	 */
	String currentRoles = "B";
	/**
	 * The line currently being evaluated, kept so the record button and onBeginOfSpeech can use
	 * its type, text and read time.
	 */
	OralunitExerciseDetailItem mDetailItem;
	String userHeadImg = ""; // 用户头像
	/**
	 * Decremented on each animation repeat, so it goes 3 to 2 to 1 over the two repeats.
	 */
	int roleCountdownTime = 3;// 角色倒计时s

	/**
	 * Stores the item under "item", the key initViewsAndEvents reads back.
	 */
	public static OraExerciseFragment newFragment(OralunitExerciseItem item) {
		OraExerciseFragment fragment = new OraExerciseFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("item", item);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected int getContentViewLayoutID() {
		return R.layout.imitate_exercise_fragment;
	}

	@Override
	protected void initViewsAndEvents(View parentView) {

		// Expects arguments set by newFragment; getArguments() is null for a fragment built any
		// other way.
		mItem = getArguments().getParcelable("item");

		cpRecord = $(R.id.recording_cpv);
		cbRecord = $(R.id.recording_cb);
		cpRecord.setOnClickListener(this);
		// The record ring stays disabled until the tips item is clicked or onFirstUserVisible
		// enables it.
		cpRecord.setEnabled(false);
		cpRecord.setProgressColor(ContextCompat.getColor(mActivity, R.color.green5));
		cpRecord.setProgress(0);

		$(R.id.controller_fl).setVisibility(View.GONE);
		getTextView(R.id.recording_msg).setText("等待中...");

		mRecyclerView = getMRecyclerView(R.id.recyclerview);
		mRecyclerView.setRecyclerViewListener(new OnMRecyclerViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void tipsClick(MRecyclerTipsItem item) {

				// Tapping the list's tips item reveals the recording controls and appends the next
				// dialogue line.
				$(R.id.controller_fl).setVisibility(View.VISIBLE);
				cpRecord.setEnabled(true);

				addItem();

			}

			@Override
			public void onLoadMore() {

			}
		});
		mRecyclerView.setItemAnimator(null);

		// The loading state stays until the speech engine reports code 0 in onUpdate, which adds
		// the first line.
		mRecyclerView.showLoading();

	}

	@Override
	protected void onFirstUserVisible() {

		if (GloableParams.getCurrUser() != null && !TextUtils.isEmpty(GloableParams.getCurrUser().getPhoto())) {
			userHeadImg = GloableParams.getCurrUser().getPhoto();
		}

		cpRecord.setEnabled(true);

		showLoading("初始化引擎...");
		// The save directory is computed only once and kept for later visibility changes.
		if (TextUtils.isEmpty(saveFileDirPath)) {
			saveFileDirPath = DownLoadFileDefine.getSaveDownLoadPathByName("",
					DownLoadFileDefine.eDownLoadFileName.eDownLoadYuYinPingCe, "microclass", "evaluator");
		}
		// The engine is created once; its listener drives the whole sequence, since onUpdate(0)
		// starts the first addItem.
		if (mySpeech == null) {
			mySpeech = new MySpeech(mActivity);

			mySpeech.setEvaluatorPath(saveFileDirPath);
			mySpeech.setSpeechListener(speechListener);
		}

	}

	private void playAudio(OralunitExerciseDetailItem item) {

		// A line without an mp3 path is skipped silently and nothing is played.
		if (item == null || TextUtils.isEmpty(item.getMp3File())) {
			return;
		}

		if (mAudioPlayer == null) {
			mAudioPlayer = new AudioPlayer(mActivity, audioPlayerListener);
		}

		mAudioPlayer.setPath(item.getMp3File());
		mAudioPlayer.play();

	}

	private void addItem() {

		if (mItem == null || mItem.getWeiclassOralunitDetailList() == null) {

			return;
		}

		// Pre-increment, then bounds check. With 4 lines, calls yield indices 0 to 3, and the
		// fifth call gets 4, which is >= 4 and ends the pass.
		if (++currentPosition >= mItem.getWeiclassOralunitDetailList().size()) {
			// End of the "B" pass: hide the list, show the role-switch panel and start the
			// countdown.
			if (TextUtils.equals(currentRoles, "B")) {
				mRecyclerView.setVisibility(View.GONE);
				$(R.id.role_switch).setVisibility(View.VISIBLE);

				oraItems = new ArrayList<>();
				// Keeps the "B" pass rows so showResult can still read them after the role switch
				// discards this adapter.
				oraItems = mAdapter.getListData();
				$(R.id.controller_fl).setVisibility(View.GONE);
				switchRoleCountdownAnimator(getTextView(R.id.role_time));

			} else {
				// End of the "A" pass: hide the controls and build the result list.
				$(R.id.controller_fl).setVisibility(View.GONE);
				showResult();
			}
			return;
		}

		OralunitExerciseDetailItem item = mItem.getWeiclassOralunitDetailList().get(currentPosition);
		if (item == null) {
			return;
		}

		// Lines with an empty readPeople, or one that differs from currentRoles, become playback
		// rows of view type 0.
		if (TextUtils.isEmpty(item.getReadPeople()) || !item.getReadPeople().equals(currentRoles)) {
			OraItem oraItem = new OraItem().setItemViewType(0).setItem(item);

			// The first row of each pass creates the adapter, because mAdapter is null at the
			// start and again after the role switch.
			if (mAdapter == null) {
				List<OraItem> dataList = new ArrayList<>();
				dataList.add(oraItem);
				mRecyclerView.setLayoutManager(new MyLinearLayoutManager(mActivity));
				mAdapter = new OraExerciseAdapter(mActivity, dataList, new OnBaseRecyclerViewChildClick() {
					@Override
					public void childClick(int position, int viewId) {

					}
				});
				mRecyclerView.setAdapter(mAdapter);
			} else {
				mAdapter.add(oraItem);
			}
			// Index of the row just appended, so the player listener updates that row's progress.
			playAudioPosition = mAdapter.getItemCount() - 1;// 是想要播放的位置

			playAudio(item);

		} else {

			// The user's own line becomes view type 1 and carries the user's avatar URL.
			OraItem oraItem = new OraItem().setItemViewType(1).setItem(item).setImageUrl(userHeadImg);

			if (mAdapter == null) {
				List<OraItem> dataList = new ArrayList<>();
				dataList.add(oraItem);
				mRecyclerView.setLayoutManager(new MyLinearLayoutManager(mActivity));
				mAdapter = new OraExerciseAdapter(mActivity, dataList, new OnBaseRecyclerViewChildClick() {
					@Override
					public void childClick(int position, int viewId) {

					}
				});
				mRecyclerView.setAdapter(mAdapter);

			} else {
				mAdapter.add(oraItem);
			}

			// Remembered before evaluation starts, so the record button can restart evaluation of
			// this same line.
			mDetailItem = item;

			if (mySpeech == null) {
				showToast("请重试");
				return;
			}

			// getType must hold an integer string, or Integer.parseInt throws
			// NumberFormatException.
			mySpeech.startEvaluator(Integer.parseInt(item.getType()), item.getId(), item.getText(), item.getReadTime());

		}

	}

	@Override
	protected void onUserVisible() {

	}

	@Override
	protected void onUserInvisible() {

		if (mAudioPlayer != null) {
			// Pauses playback when the page is hidden; nothing resumes it in onUserVisible.
			mAudioPlayer.pause();
		}

	}

	@Override
	protected void detoryViewAndThing() {
		if (mAudioPlayer != null) {
			mAudioPlayer.release();
		}

		// Nulling the engine makes later button clicks skip evaluation.
		if (mySpeech != null) {
			mySpeech.delete();
			mySpeech = null;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recording_cpv:

			// The ring toggles: a running evaluation is stopped; otherwise evaluation of the
			// current line restarts, but only while no audio is playing.
			if (mySpeech != null && mDetailItem != null) {
				if (mySpeech.isEvaluator()) {
					mySpeech.stopEvaluator();
				} else {
					if (mAudioPlayer == null || !mAudioPlayer.isPlaying()) {
						mySpeech.startEvaluator(Integer.parseInt(mDetailItem.getType()), mDetailItem.getId(),
								mDetailItem.getText(), mDetailItem.getReadTime());
					}
				}

			}
			break;
		}
	}

	private void switchRoleCountdownAnimator(final TextView textView) {

		// textSize animates 100 to 60 to 100 over 1 s. With repeatCount 2 it runs three times,
		// about 3 s, firing onAnimationRepeat twice.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(textView, "textSize", 100, 60, 100);

		objectAnimator.setDuration(1000);
		objectAnimator.setRepeatCount(2);
		objectAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationRepeat(Animator animation) {
				super.onAnimationRepeat(animation);

				roleCountdownTime--;
				textView.setText("" + roleCountdownTime);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Skips the role switch when the activity is closing, so no views are touched.
				if (mActivity.isFinishing()) {
					return;
				}

				currentRoles = "A";
				mRecyclerView.setVisibility(View.VISIBLE);
				$(R.id.role_switch).setVisibility(View.GONE);

				currentPosition = -1;
				mAdapter = null;
				addItem();

			}
		});
		objectAnimator.start();

	}

	private void showResult() {

		// Maps line id to the user's type 1 rows from both passes. The "A" pass rows are put last,
		// so they win for any id present in both.
		Map<String, OraItem> dataMap = new HashMap<>();

		if (oraItems != null) {
			for (int i = 0; i < oraItems.size(); i++) {
				if (oraItems.get(i).getItemViewType() == 1) {
					dataMap.put(oraItems.get(i).getItem().getId(), oraItems.get(i));
				}
			}
		}

		for (int i = 0; i < mAdapter.getItemCount(); i++) {
			if (mAdapter.getItemViewType(i) == 1) {
				OraItem item = mAdapter.getItem(i);
				dataMap.put(item.getItem().getId(), item);
			}
		}

		List<OraItem> newItems = new ArrayList<>();
		// 组装正式的数据

		for (int i = 0; i < mItem.getWeiclassOralunitDetailList().size(); i++) {

			// Walks the dialogue in its own order and keeps only lines the user read in either
			// pass, turning each into a result row of view type 2.
			OralunitExerciseDetailItem item = mItem.getWeiclassOralunitDetailList().get(i);

			if (dataMap.containsKey(item.getId())) {
				newItems.add(dataMap.get(item.getId()).setItemViewType(2));
			}

		}

		// Stops the player's completion event from calling addItem once the result list is shown.
		isShowResult = true;

		mRecyclerView.setLayoutManager(new MyLinearLayoutManager(mActivity));
		mAdapter = new OraExerciseAdapter(mActivity, newItems, new OnBaseRecyclerViewChildClick() {
			@Override
			public void childClick(int position, int viewId) {
				if (mAdapter.getItem(position) == null) {
					return;
				}
				if (mAdapter.getItemViewType(position) == 2) {
					OraItem item = mAdapter.getItem(position);
					if (item == null) {
						return;
					}

					// In result rows, viewId 0 shows the evaluation result as text, 1 plays the
					// original mp3, and 2 plays the user's recording.
					switch (viewId) {
					case 0:
						// 评测结果
						if (item.getEvaluationResult() != null) {
							MyResultMsgDialog.ShowDialog(mActivity, item.getEvaluationResult().toString());
						}
						break;
					case 1:
						// 原音
						if (item.getItem() == null) {
							return;
						}

						if (!TextUtils.isEmpty(item.getItem().getMp3File())) {
							playAudio(position, viewId, item.getItem().getMp3File());
						}
						break;
					// The recording path is derived by MySpeech from the line id, and it is played
					// only if that file exists.
					case 2:
						// 评测录音
						if (FileHelper
								.fileIsExists(mySpeech.getEvaluatorPath(item.getItem().getId()))) {
							playAudio(position, viewId,
									mySpeech.getEvaluatorPath(item.getItem().getId()));
						}
						break;

					}
				}

			}
		});
		mRecyclerView.setAdapter(mAdapter);

	}

	/**
	 * 音频播放逻辑
	 */
	private void playAudio(int position, int viewId, String path) {
		// Toggles playback. The same path pauses or resumes. A new path stops the current audio
		// and records the new row and control, so the listener updates the right row.
		if (mAudioPlayer == null) {
			mAudioPlayer = new AudioPlayer(mActivity, audioPlayerListener);
		}
		// An empty play path means the player has not been given a path yet.
		if (TextUtils.isEmpty(mAudioPlayer.getPlayPath())) {

			// 用户初次点击某个Item
			playAudioPosition = position;
			playAudioPositionChild = viewId;
			mAudioPlayer.setPath(path);
			mAudioPlayer.play();

		} else {

			if (mAudioPlayer.getPlayPath().equals(path)) {
				// 第二次点击
				if (mAudioPlayer.isPlaying()) {
					mAudioPlayer.pause();
				} else {
					mAudioPlayer.play();
				}

			} else {
				// 切换音频
				if (mAudioPlayer.isPlaying()) {
					mAudioPlayer.pause();
				}
				playAudioPosition = position;
				playAudioPositionChild = viewId;

				mAudioPlayer.setPath(path);
				mAudioPlayer.play();
			}
		}

	}

	/**
	 * 音频播放器监听
	 */
	AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
		@Override
		public void audioPlayerUpdate(int arg1, Object... arg2) {
			// The event codes follow the comments on each case: 2 started, 3 reset, 4 reset and
			// allow recording, 5 finished, 6 progress.
			switch (arg1) {
			case 2:
				// 开始播放
				if (mActivity.isFinishing()) {
					return;
				}

				if (mAdapter.getItemCount() <= 0) {
					return;
				}

				// Hides and disables recording while audio plays, so the user cannot start
				// recording over playback.
				$(R.id.controller_fl).setVisibility(View.GONE);
				cpRecord.setEnabled(false);

				OraItem item = mAdapter.getItem(playAudioPosition);
				if (item != null) {
					if (playAudioPositionChild == 2) {
						item.setPlayEvaluation(true);
						item.setPlayEvaluationProgress(0);
						// The duration, cast to int, becomes the row's progress maximum, and event
						// 6 fills in the current progress.
						item.setPlayEvaluationMaxProgress((int) mAudioPlayer.getDuration());
					} else {
						item.setPlayAudio(true);
						item.setPlayAudioProgress(0);
						item.setPlayAudioMaxProgress((int) mAudioPlayer.getDuration());
					}

					mAdapter.notifyItemChanged(playAudioPosition);
				}

				break;
			case 3:
				// 重置播放状态
				if (mActivity.isFinishing()) {
					return;
				}

				if (playAudioPosition < 0 || playAudioPosition >= mAdapter.getItemCount()) {
					return;
				}

				OraItem item3 = mAdapter.getItem(playAudioPosition);
				if (item3 != null) {
					if (playAudioPositionChild == 2) {
						item3.setPlayEvaluation(false);
						item3.setPlayEvaluationProgress(0);
					} else {
						item3.setPlayAudio(false);
						item3.setPlayAudioProgress(0);
					}

					mAdapter.notifyItemChanged(playAudioPosition);
				}
				break;
			case 4:
				// 重置播放状态并允许录音
				if (mActivity.isFinishing()) {
					return;
				}

				if (playAudioPosition < 0 || playAudioPosition >= mAdapter.getItemCount()) {
					return;
				}
				cpRecord.setEnabled(true);

				OraItem item2 = mAdapter.getItem(playAudioPosition);
				if (item2 != null) {
					if (playAudioPositionChild == 2) {
						item2.setPlayEvaluation(false);
						item2.setPlayEvaluationProgress(0);
					} else {
						item2.setPlayAudio(false);
						item2.setPlayAudioProgress(0);
					}

					mAdapter.notifyItemChanged(playAudioPosition);
				}
				break;
			case 5:
				// 播放完成，继续下一条
				if (!mActivity.isFinishing() && playAudioPosition >= 0
						&& playAudioPosition < mAdapter.getItemCount()) {
					// Recording is allowed again and the finished row's playing flag and progress
					// are cleared, but only when the stored position is a valid row.
					cpRecord.setEnabled(true);
					OraItem item1 = mAdapter.getItem(playAudioPosition);
					if (item1 != null) {

						if (playAudioPositionChild == 2) {
							item1.setPlayEvaluation(false);
							item1.setPlayEvaluationProgress(0);
						} else {
							item1.setPlayAudio(false);
							item1.setPlayAudioProgress(0);
						}

						mAdapter.notifyItemChanged(playAudioPosition);
					}
				}

				// During the exercise, the end of a played line advances to the next line; in the
				// result list it does not.
				if (!isShowResult) {
					addItem();
				}

				break;
			case 6:
				// 播放进度
				if (mActivity.isFinishing()) {
					return;
				}
				if (playAudioPosition < 0 || playAudioPosition >= mAdapter.getItemCount()) {
					return;
				}

				OraItem item4 = mAdapter.getItem(playAudioPosition);
				if (item4 != null) {

					if (playAudioPositionChild == 2) {
						item4.setPlayEvaluationProgress((int) mAudioPlayer.getProgress());
					} else {
						item4.setPlayAudioProgress((int) mAudioPlayer.getProgress());
					}

					mAdapter.notifyItemChanged(playAudioPosition);
				}

				break;
			}
		}

		@Override
		public void audioPlayerBufferingUpdate(int arg1, Object... arg2) {
		}

		@Override
		public void audioPlayerError(int arg1, int arg2, Object... arg3) {
		}
	};
	/**
	 * Set by showResult and read by the player's completion event.
	 */
	boolean isShowResult = false;

	/**
	 * 评测监听
	 */
	private SpeechListener speechListener = new SpeechListener() {

		@Override
		public void onVolumeChanged(int v) {

		}

		@Override
		public void onBeginOfSpeech() {
			// Speech began with no current line, so evaluation is stopped at once.
			if (mDetailItem == null && mySpeech != null) {
				mySpeech.stopEvaluator();
				return;
			}
			$(R.id.controller_fl).setVisibility(View.VISIBLE);
			cbRecord.setChecked(true);
			// The ring starts full at the line's read time; onProgress then takes over its values.
			cpRecord.setMaxProgress(mDetailItem.getReadTime());
			cpRecord.setProgress(mDetailItem.getReadTime());
			getTextView(R.id.recording_msg).setText("正在说话...");

		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onResult(SpeechResult data) {

			cpRecord.setMaxProgress(0);
			cpRecord.setProgress(0);
			cbRecord.setChecked(false);
			getTextView(R.id.recording_msg).setText("等待中...");

			// The result belongs to the last row, which is the user's line that addItem appended
			// just before starting evaluation.
			OraItem item = mAdapter.getItem(mAdapter.getItemCount() - 1);

			item.setEvaluationResult(data);
			// The overall score is truncated to an int for display.
			item.setEvaluationSocre((int) data.getOverall());
			item.setContextSpannable(MySpeech.createColorText(mActivity, item.getItem().getText(), data));

			// A result advances to the next line, so an evaluated line never needs a button press
			// to continue.
			addItem();

		}

		@Override
		public void onError(int errorCode, String message) {

			cpRecord.setMaxProgress(0);
			cpRecord.setProgress(0);
			cbRecord.setChecked(false);
			// On error the sequence stops here; the user retries by tapping the ring, which calls
			// startEvaluator for mDetailItem again.
			getTextView(R.id.recording_msg).setText("点击重试...");
			showToast(message);

		}

		@Override
		public void onUpdate(int code) {
			// Code 0 is taken as the engine being ready: hide the loading dialog and add the first
			// line.
			if (code == 0) {
				hideLoading();

				addItem();

			}
		}

		@Override
		public void onProgress(int currentProgress, int maxProgress) {
			if (!mActivity.isFinishing()) {
				// The maximum is reset only when it changes, and the progress is updated on every
				// callback.
				if (cpRecord.getMaxProgress() != maxProgress) {
					cpRecord.setMaxProgress(maxProgress);
				}

				cpRecord.setProgress(currentProgress);
			}
		}
	};

}
