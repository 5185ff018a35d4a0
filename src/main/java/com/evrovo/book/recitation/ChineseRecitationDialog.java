/*
 * Shows a bottom-anchored dialog that pages through recitation passages and lets the learner play
 * the reference audio, record a scored attempt, replay it, and finally submit the whole set.
 * Passages arrive as a parcelable list in the arguments, and onFirstUserVisible builds one
 * ChineseRecitationFragment per passage with the chosen passage placed first. onPageSelected keeps
 * reciteContentBean and the button states in step with the visible page. The record box calls
 * startEvaluation, which drives MySpeech; speechListener takes the score, uploads the recording,
 * and updateUserInfo saves it and marks the passage in isSubmitMpas. Once every id in that map is
 * true, the next button becomes a submit button that opens a web page and closes the dialog.
 */
package com.evrovo.book.recitation;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.evrovo.book.R;
import com.evrovo.book.bean.ReciteTextBean;
import com.evrovo.book.datalist.model.ModulePresenter;
import com.evrovo.book.questionbank.dialog.CountDownTimeAnimDialog;
import com.evrovo.framework.app.BaseApp;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.bean.SerializableMap;
import com.evrovo.framework.dialog.ConfirmDialog;
import com.evrovo.framework.download.DownLoadFileDefine;
import com.evrovo.framework.image.FrameAnimation;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.mvp.BaseHttpViewListener;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechCnListener;
import com.evrovo.framework.speech.model.SpeechCnResult;
import com.evrovo.framework.ui.BaseDialogFragment;
import com.evrovo.framework.utils.BroadcastUtils;
import com.evrovo.framework.utils.FitUtils;
import com.evrovo.framework.utils.LogUtils;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.utils.oss.OssManager;
import com.evrovo.framework.utils.oss.OssUploadItem;
import com.evrovo.framework.utils.oss.UpLoadProgressCancelDialog;
import com.evrovo.framework.widget.CircleProgressView;
import com.evrovo.framework.widget.FragmentPagerAdapter;
import com.evrovo.framework.widget.NoScrollViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 中文的弹窗模式
 */
public class ChineseRecitationDialog extends BaseDialogFragment<ModulePresenter> {

	/**
	 * tvContent, tvScore and tvFen are not in the dialog layout. startEvaluation looks them up in
	 * the current page's fragment view each time, so they point at whichever page was recorded
	 * last.
	 */
	private TextView tvContent, tvScore, tvFen, tvNext, tvRemarks;
	private ImageView ivReplay, ivSysPlay, ivReset, ivNext, ivAnimImg;
	private LinearLayout llReplay, llSysPlay, llReset, llNext;
	/**
	 * Created lazily by playAudio and shared by reference and replay playback; released in
	 * detoryViewAndThing.
	 */
	private AudioPlayer audioPlayer;
	/**
	 * frameAnimation drives ivSysPlay, replayAnimation drives ivReplay, and imageAnimation drives
	 * ivAnimImg while reciting. Each is created the first time it is needed.
	 */
	private FrameAnimation frameAnimation, replayAnimation, imageAnimation;
	/**
	 * Passage on the visible page: set to the list item at the start position in
	 * onFirstUserVisible, then replaced by onPageSelected.
	 */
	private ReciteTextBean.ReciteContentBean reciteContentBean;
	private BroadcastReceiver broadcastReceiver;
	private CircleProgressView functionEvaluationCpw;
	/**
	 * isReplay and isPlaySys tell audioPlayerListener which icon to animate. isEvaluator is true
	 * after a result on the current page, so replay uses the local recording. isAllSubmit caches
	 * whether every passage is saved. isFromChineseRecitation selects the save endpoint and the
	 * submit parameters, and isRead selects reading over reciting.
	 */
	private boolean isReplay, isPlaySys, isEvaluator, isAllSubmit, isFromChineseRecitation, isRead;
	private MySpeech mySpeech;
	/**
	 * Guards against starting the engine twice: set right before startEvaluator, cleared on a
	 * result, on reset, on an engine-init retry, or when the start throws.
	 */
	private boolean isEvaluatoring = false;
	/**
	 * speechSavePath is the local recording file for currentId, and currentId is the id of the
	 * passage recorded last. moduleUnitConfigId comes from the arguments and is sent with saves
	 * and with the submit.
	 */
	private String speechSavePath, currentId, moduleUnitConfigId;
	private CheckBox functionEvaluationCb;
	private UpLoadProgressCancelDialog upLoadProgressCancelDialog;
	/**
	 * Set when the learner cancels the upload, so its failure is not reported.
	 */
	private boolean mUploadCancelled;
	/**
	 * Index into newReciteContentBeans (pager order), not into the caller's list; it starts at 0
	 * because the start passage is moved to the front.
	 */
	private int mCurrPosition;
	private NoScrollViewPager mViewPager;
	/**
	 * Passage id to saved flag, filled in the caller's list order; passages with duplicate ids
	 * share one entry.
	 */
	private Map<String, Boolean> isSubmitMpas = new LinkedHashMap<>();
	/**
	 * Pager order: the start passage sits at index 0 and the rest keep their original order,
	 * matching the fragment list index for index.
	 */
	private ArrayList<ReciteTextBean.ReciteContentBean> newReciteContentBeans;
	/**
	 * Time of the last accepted reset press; 0 means reset has not been pressed yet.
	 */
	private long startTime;

	/**
	 * Packs the passages, start index, config id and source flag into the arguments and shows the
	 * dialog. The list is cast to ArrayList, so passing any other List type throws
	 * ClassCastException.
	 */
	public static void showDialog(Activity activity, List<ReciteTextBean.ReciteContentBean> dataList, int position, String moduleUnitConfigId, boolean isFromChineseRecitation) {
		ChineseRecitationDialog mDialog = new ChineseRecitationDialog();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) dataList);
		bundle.putInt("position", position);
		bundle.putString("moduleUnitConfigId", moduleUnitConfigId);
		bundle.putBoolean("isFromChineseRecitation", isFromChineseRecitation);
		mDialog.setArguments(bundle);
		mDialog.showDialog(activity, mDialog);
		mDialog.setUserVisibleHint(true);
	}

	/**
	 * Same as the other overload, but also stores textSize and isRead. onFirstUserVisible reads
	 * isRead but never reads textSize.
	 */
	public static void showDialog(Activity activity, List<ReciteTextBean.ReciteContentBean> dataList, int position, int textSize, String moduleUnitConfigId, boolean isFromChineseRecitation, boolean isRead) {
		ChineseRecitationDialog mDialog = new ChineseRecitationDialog();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) dataList);
		bundle.putInt("position", position);
		bundle.putInt("textSize", textSize);
		bundle.putString("moduleUnitConfigId", moduleUnitConfigId);
		bundle.putBoolean("isFromChineseRecitation", isFromChineseRecitation);
		bundle.putBoolean("isRead", isRead);
		mDialog.setArguments(bundle);
		mDialog.showDialog(activity, mDialog);
		mDialog.setUserVisibleHint(true);
	}

	@Override
	protected int getContentViewLayoutID() {
		return R.layout.chinese_rec_dialog;
	}

	@Override
	protected void onUserInvisible() {

	}

	@Override
	protected void onUserVisible() {

	}

	@Override
	public int getDialogAnim() {
		return R.style.dialogUpDownAnim;
	}

	@Override
	public boolean isCancelable() {
		return true;
	}

	/**
	 * Paging by swipe is turned off, so pages change only through the next button. Any earlier
	 * MySpeech is deleted before a new one is made, so only one engine instance is held at a time.
	 */
	@Override
	protected void initViewsAndEvents(View view) {
		if (getDialog().getWindow() != null)
			getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
		mViewPager = (NoScrollViewPager) $(R.id.viewpager);
		mViewPager.setCanScroll(false);
		if (mySpeech != null) {
			mySpeech.delete();
			mySpeech = null;
		}
		mySpeech = new MySpeech(mActivity, true);
		mPresenter = new ModulePresenter(this);
	}

	@Override
	protected void onFirstUserVisible() {
		// When the list is non-empty, position must be a valid index into it or
		// dataList.get(position) throws.
		ArrayList<ReciteTextBean.ReciteContentBean> dataList = getArguments().getParcelableArrayList("list");
		int position = getArguments().getInt("position");
		moduleUnitConfigId = getArguments().getString("moduleUnitConfigId");
		isFromChineseRecitation = getArguments().getBoolean("isFromChineseRecitation");
		isRead = getArguments().getBoolean("isRead");
		llSysPlay = getLinearLayout(R.id.ll_sys_play);
		ivSysPlay = getImageView(R.id.iv_sys_play);
		getTextView(R.id.tv_sys_play);
		llSysPlay.setOnClickListener(this);
		llReplay = getLinearLayout(R.id.ll_replay);
		ivReplay = getImageView(R.id.iv_replay);
		getTextView(R.id.tv_replay);
		llReplay.setOnClickListener(this);
		llReplay.setClickable(false);
		getLinearLayout(R.id.ll_recitation).setOnClickListener(this);
		llReset = getLinearLayout(R.id.ll_reset);
		ivReset = getImageView(R.id.iv_reset);
		getTextView(R.id.tv_reset);
		llReset.setOnClickListener(this);
		llReset.setClickable(false);
		llNext = getLinearLayout(R.id.ll_next);
		ivNext = getImageView(R.id.iv_next);
		tvNext = getTextView(R.id.tv_next);
		llNext.setOnClickListener(this);
		ivAnimImg = getImageView(R.id.iv_anim_img);
		tvRemarks = getTextView(R.id.tv_remarks);
		$(R.id.fl_image).setOnClickListener(this);
		functionEvaluationCpw = (CircleProgressView) $(R.id.speech_btn_evaluation);
		functionEvaluationCpw.setProgressColor(ContextCompat.getColor(mActivity, R.color.green7));
		functionEvaluationCpw.setmCircleLineStrokeWidth(10);// 线条的宽度
		functionEvaluationCpw.setBgColor(ContextCompat.getColor(mActivity, R.color.transparent));
		functionEvaluationCb = (CheckBox) getButton(R.id.speech_cb_evaluation);
		functionEvaluationCb.setOnClickListener(this);
		FitUtils.setWidthAndHeight($(R.id.evaluation_box), 62d, 62d);
		FitUtils.setWidthAndHeight(functionEvaluationCb, 56d, 56d);
		// Seeds isSubmitMpas and counts passages that already have a result. Here a non-null
		// result content counts as saved even when empty. Example: with three passages and two
		// results, clickable is 2, so the start passage shows the next-page label rather than
		// submit.
		if (dataList != null && dataList.size() > 0) {
			int clickable = 0;
			for (int i = 0; i < dataList.size(); i++) {
				if (dataList.get(i).getResultContent() != null) {
					isSubmitMpas.put(dataList.get(i).getId(), true);
					clickable++;
				} else {
					isSubmitMpas.put(dataList.get(i).getId(), false);
				}
			}
			reciteContentBean = dataList.get(position);
			llReplay.setClickable(false);
			ivReplay.setImageResource(R.drawable.btn_unreplay_icon);
			// The reference-play button is enabled only when the passage has reference audio;
			// otherwise it shows the pause icon and stays disabled.
			if (!TextUtils.isEmpty(reciteContentBean.getMp3Url())) {
				llSysPlay.setClickable(true);
				ivSysPlay.setImageResource(R.drawable.btn_sys_play_icon);
			} else {
				llSysPlay.setClickable(false);
				ivSysPlay.setImageResource(R.drawable.btn_sys_pause_icon);
			}
			// The start passage already has a saved recording, so replay is enabled, and next
			// turns into submit only when every passage was counted as saved.
			if (reciteContentBean.getResultBean() != null && !TextUtils.isEmpty(reciteContentBean.getResultBean().getMp3Url())) {
				if (clickable == dataList.size()) {
					ivNext.setImageResource(R.drawable.btn_next_submit);
					tvNext.setText("提交");
				} else {
					ivNext.setImageResource(R.drawable.btn_next_icon);
					tvNext.setText("下一段");
				}
				llNext.setClickable(true);
				ivReplay.setImageResource(R.drawable.btn_replay_icon);
				llReplay.setClickable(true);
			} else {
				// A single unrecorded passage shows a disabled submit button. With more passages
				// the next button keeps its layout defaults.
				if (dataList.size() == 1) {
					ivNext.setImageResource(R.drawable.btn_un_submit);
					tvNext.setText("提交");
					llNext.setClickable(false);
				}
				ivReplay.setImageResource(R.drawable.btn_unreplay_icon);
				llReplay.setClickable(false);
			}
		} else {
			dataList = new ArrayList<>();
		}
		ArrayList<Fragment> fragments = new ArrayList<>();
		// Each page shows the saved result text when it is non-empty, else the original content.
		// Its number is the bean's own position unless that is -1, in which case the list index is
		// used. Example: list A,B,C with position 2 gives pager order C,A,B, and C is numbered 2
		// when its position is -1.
		if (dataList.size() > 0) {
			newReciteContentBeans = new ArrayList<>();
			for (int i = 0; i < dataList.size(); i++) {
				// 显示结果
				String content;
				if (!TextUtils.isEmpty(dataList.get(i).getResultContent())) {
					content = dataList.get(i).getResultContent();
				} else {
					content = dataList.get(i).getContent();
				}
				if (i == position) {
					newReciteContentBeans.add(0, dataList.get(i));
					fragments.add(0, ChineseRecitationFragment.newFragment(content, dataList.get(i).getPosition() != -1 ? dataList.get(i).getPosition() : i, dataList.size(), dataList.get(i)));
				} else {
					int pos;
					if (dataList.get(i).getPosition() != -1) {
						pos = dataList.get(i).getPosition();
					} else {
						pos = i;
					}
					newReciteContentBeans.add(dataList.get(i));
					fragments.add(ChineseRecitationFragment.newFragment(content, pos, dataList.size(), dataList.get(i)));
				}
			}
		}
		FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager(), fragments);
		mViewPager.setAdapter(fragmentPagerAdapter);

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				if (audioPlayer != null && audioPlayer.isPlaying())
					audioPlayer.pause();
				isEvaluator = false;
				mCurrPosition = position;
				reciteContentBean = newReciteContentBeans.get(mCurrPosition);
				llReplay.setClickable(false);
				ivReplay.setImageResource(R.drawable.btn_unreplay_icon);
				if (reciteContentBean != null && !TextUtils.isEmpty(reciteContentBean.getMp3Url())) {
					llSysPlay.setClickable(true);
					ivSysPlay.setImageResource(R.drawable.btn_sys_play_icon);
				} else {
					llSysPlay.setClickable(false);
					ivSysPlay.setImageResource(R.drawable.btn_sys_pause_icon);
				}
				// A page counts as recorded if it was uploaded during this dialog or has a saved
				// result with audio. On the last page, next becomes submit only when all passages
				// are saved; otherwise it stays the next-page button, and onClick wraps it back to
				// page 0.
				if (reciteContentBean.isUploadMp3() || (reciteContentBean.getResultBean() != null && !TextUtils.isEmpty(reciteContentBean.getResultBean().getMp3Url()))) {
					isAllSubmit = true;
					for (String key : isSubmitMpas.keySet()) {
						if (!isSubmitMpas.get(key)) {
							isAllSubmit = false;
							break;
						}
					}
					if (mCurrPosition >= newReciteContentBeans.size() - 1) {
						if (isAllSubmit) {
							ivNext.setImageResource(R.drawable.btn_next_submit);
							tvNext.setText("提交");
						} else {
							ivNext.setImageResource(R.drawable.btn_next_icon);
							tvNext.setText("下一段");
						}
					} else {
						tvNext.setText("下一段");
						ivNext.setImageResource(R.drawable.btn_next_icon);
					}
					llNext.setClickable(true);
					ivReplay.setImageResource(R.drawable.btn_replay_icon);
					llReplay.setClickable(true);
				} else {
					// On an unrecorded page, next stays clickable so the learner can skip ahead,
					// but replay is disabled.
					isAllSubmit = false;
					ivNext.setImageResource(R.drawable.btn_next_icon);
					tvNext.setText("下一段");
					llNext.setClickable(true);
					ivReplay.setImageResource(R.drawable.btn_unreplay_icon);
					llReplay.setClickable(false);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Any phone-state broadcast stops a recording in progress. The receiver is registered on
		// the activity and removed in detoryViewAndThing.
		IntentFilter intentFilter = new IntentFilter("android.intent.action.PHONE_STATE");
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (mySpeech != null && isEvaluatoring)
					mySpeech.stopEvaluator();
			}
		};
		mActivity.registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Every action, including closing through fl_image, needs a current passage; without one
		// only a toast is shown.
		if (null == reciteContentBean) {
			showToast("内容不存在");
			return;
		}
		if (id == R.id.ll_sys_play) {
			if (TextUtils.isEmpty(reciteContentBean.getMp3Url())) {
				showToast("音频不存在");
				return;
			}
			// Pauses the replay animation and flags reference playback, so audioPlayerListener
			// animates only the reference icon.
			if (replayAnimation != null) {
				replayAnimation.pauseAnimation();
			}
			if (frameAnimation == null) {
				frameAnimation = new FrameAnimation(mActivity, ivSysPlay, R.drawable.chinese_recita_play_anim, true);
			}
			isPlaySys = true;
			isReplay = false;
			playAudio(reciteContentBean.getMp3Url());
		} else if (id == R.id.ll_replay) {
			// Replay source, in order: the fresh local recording from this page's evaluation, then
			// the server-saved recording, then the local file of a recording uploaded in this
			// dialog. Both local cases read the file for currentId. With none of these, a toast is
			// shown.
			if (isEvaluator) {
				playAudio(mySpeech.getEvaluatorPath(currentId));
				isPlaySys = false;
				isReplay = true;
				if (frameAnimation != null) {
					frameAnimation.pauseAnimation();
				}
				if (replayAnimation == null) {
					replayAnimation = new FrameAnimation(mActivity, ivReplay, R.drawable.chinese_recita_replay_anim, true);
				}
			} else if (reciteContentBean.getResultBean() != null && !TextUtils.isEmpty(reciteContentBean.getResultBean().getMp3Url())) {
				playAudio(reciteContentBean.getResultBean().getMp3Url());
				isPlaySys = false;
				isReplay = true;
				if (frameAnimation != null) {
					frameAnimation.pauseAnimation();
				}
				if (replayAnimation == null) {
					replayAnimation = new FrameAnimation(mActivity, ivReplay, R.drawable.chinese_recita_replay_anim, true);
				}
			} else if (reciteContentBean.isUploadMp3()) {
				playAudio(mySpeech.getEvaluatorPath(currentId));
				isPlaySys = false;
				isReplay = true;
				if (frameAnimation != null) {
					frameAnimation.pauseAnimation();
				}
				if (replayAnimation == null) {
					replayAnimation = new FrameAnimation(mActivity, ivReplay, R.drawable.chinese_recita_replay_anim, true);
				}
			} else {
				showToast("音频不存在");
			}
		} else if (id == R.id.speech_cb_evaluation) {
			// While recording, the checkbox ends the recording so the engine reports through
			// speechListener. Otherwise it starts a new evaluation, with the countdown where it
			// applies.
			if (isEvaluatoring) {
				mySpeech.stopEvaluator();
			} else {
				startEvaluation(true);
			}
		} else if (id == R.id.ll_reset) {
			// Throttles resets to one per 5000 ms. Example: a press at 1000 ms is accepted, a
			// press at 4000 ms is rejected (3000 < 5000), and one at 7000 ms is accepted. The flag
			// is cleared before cancel so the guard in startEvaluation lets the restart through
			// without a countdown.
			if (startTime > 0 && System.currentTimeMillis() >= startTime && System.currentTimeMillis() - startTime < 5000) {
				showToast("不要频繁点击");
				return;
			}
			startTime = System.currentTimeMillis();
			isEvaluatoring = false;
			mySpeech.cancel();
			startEvaluation(false);
		} else if (id == R.id.ll_next) {
			// The action is chosen by the button label, so the label and the action must stay in
			// sync. Textbook mode sends type 0 with moduleUnitConfigId; otherwise it sends type 1
			// with chapterId. reciteState is 2 for reading and 1 for reciting.
			if ("提交".contentEquals(tvNext.getText())) {
				SerializableMap serializableMap = new SerializableMap();
				HashMap<String, String> map = new HashMap<>(3);
				String title;
				if (isFromChineseRecitation) {
					title = isRead ? "课文朗读" : "课文背诵";
					map.put("type", "0");
					map.put("moduleUnitConfigId", moduleUnitConfigId);
				} else {
					title = "经典诵读";
					map.put("type", "1");
					map.put("chapterId", moduleUnitConfigId);
				}
				map.put("reciteType", "0");
				map.put("reciteState", isRead ? "2" : "1");
				serializableMap.setMap(map);
				BroadcastUtils.openWebActivity(mActivity, title, "24", false, true, serializableMap, "");
				closeDialog();
			} else {
				// On the last page with passages still unsaved, next wraps to page 0 so the
				// missing ones can be finished; otherwise it moves one page forward.
				if (mCurrPosition >= newReciteContentBeans.size() - 1 && !isAllSubmit) {
					mViewPager.setCurrentItem(0);
				} else {
					mViewPager.setCurrentItem(mCurrPosition + 1);
				}
			}
		} else if (id == R.id.fl_image) {
			dismiss();
		}
	}

	/**
	 * 评分
	 */
	private SpeechCnListener speechListener = new SpeechCnListener() {

		@Override
		public void onVolumeChanged(int volume) {
		}

		@Override
		public void onBeginOfSpeech() {
		}

		// Recording has ended: hides the reciting animation and shows the scoring state until
		// onResult or onError. tvScore was bound by startEvaluation, which is also where this
		// listener gets attached.
		@Override
		public void onEndOfSpeech() {
			if (imageAnimation != null) {
				imageAnimation.pauseAnimation();
			}
			ivAnimImg.setVisibility(View.GONE);
			tvRemarks.setVisibility(View.GONE);
			tvScore.setText("评分中");
			showLoading("评分中…");
		}

		@Override
		public void onError(int errorCode, String errorMsg) {
			hideLoading();
			// Errors are matched on the engine's exact message text. For the engine-init error,
			// retry restarts without a countdown. For other errors, the left button re-records
			// with a countdown and the right button re-scores the saved file for currentId through
			// startWithPCM; a timeout also shows a network toast.
			if ("no record authority".equals(errorMsg)) {
				showToast("未开启录音权限！");
			} else if ("评测引擎正在初始化，请稍后...".equals(errorMsg)) {
				ConfirmDialog.showDialog(mActivity, "", errorMsg, "取消", "重试", new ConfirmDialog.OnConfirmListener() {
					@Override
					public boolean doRightBtn() {
						isEvaluatoring = false;
						startEvaluation(false);
						return true;
					}

					@Override
					public boolean doLeftBtn() {
						return true;
					}
				});
			} else {
				if ("the conection is timeout".equals(errorMsg)) {
					showToast("请检查网络连接后重试");
				}
				ConfirmDialog.showDialog(mActivity, "评分失败", errorMsg, "重新评测", "重试", new ConfirmDialog.OnConfirmListener() {
					@Override
					public boolean doLeftBtn() {
						isEvaluatoring = false;
						startEvaluation(true);
						return true;
					}

					@Override
					public boolean doRightBtn() {
						mySpeech.startWithPCM(mySpeech.getEvaluatorPath(currentId));
						return true;
					}
				});
			}
		}

		@Override
		public void onResult(SpeechCnResult result) {
			// 评测结果
			hideLoading();
			isEvaluatoring = false;
			if (!mActivity.isFinishing()) {
				if (functionEvaluationCpw != null)
					functionEvaluationCpw.setProgress(0);
			}
			functionEvaluationCb.setChecked(false);
			llReset.setClickable(false);
			ivReset.setImageResource(R.drawable.btn_un_reset_icon);
			ivSysPlay.setImageResource(R.drawable.btn_sys_play_icon);
			llSysPlay.setClickable(true);
			ivReplay.setImageResource(R.drawable.btn_replay_icon);
			llReplay.setClickable(true);
			tvContent.setText(Utils.fromHtml(MySpeech.createColorText2(result, reciteContentBean.getContent())));
			tvScore.setText(((int) result.getOverall()) + "");
			tvFen.setVisibility(View.VISIBLE);
			ArrayList<String> images = new ArrayList<>();
			images.add(mySpeech.getEvaluatorPath(currentId));
			mUploadCancelled = false;
			upLoadProgressCancelDialog = UpLoadProgressCancelDialog.showDialog(mActivity, images, OssUploadItem.UPLOAD_RECITE_RECORD
					, new UpLoadProgressCancelDialog.OnUploadComplete() {
						@Override
						public void onComplete(boolean isSuccess, LinkedHashMap<String, String> complete, List<String> failure) {
							Set<Map.Entry<String, String>> entries = complete.entrySet();
							// Saving happens only when no file failed to upload; a failed upload,
							// unless cancelled, asks for a new recording. With one file,
							// the loop leaves that file's remote value in mp3, and an empty map
							// leaves it "". Details are dropped before the result is serialised
							// for the save.
							if (failure == null || failure.isEmpty()) {
								String mp3 = "";
								for (Map.Entry<String, String> entry : entries) {
									mp3 = entry.getValue();
								}
								// 上传保存评测结果
								result.setDetails(null);
								updateUserInfo(mp3, JSON.toJSONString(result));
							} else if (!mUploadCancelled) {
								showToast("上传录音失败！请重新录音！");
							}
						}

						@Override
						public void onCancel() {
							ConfirmDialog.showDialog(mActivity, "", "取消上传将不会保存本次录音成绩", new ConfirmDialog.OnConfirmListener() {
								@Override
								public boolean doRightBtn() {
									mUploadCancelled = true;
									OssManager.getInstance().cancleTasks();
									upLoadProgressCancelDialog.closeDialog();
									return true;
								}

								@Override
								public boolean doLeftBtn() {
									return true;
								}
							});
						}
					});
			isEvaluator = true;
		}

		@Override
		public void onUpdate(int update) {
		}

		@Override
		public void onProgress(int progress, int max) {
			if (!mActivity.isFinishing()) {
				if (functionEvaluationCpw != null) {
					if (functionEvaluationCpw.getMaxProgress() != max) {
						functionEvaluationCpw.setMaxProgress(max);
					}
					functionEvaluationCpw.setProgress(progress);
				}
			}
			if (BaseApp.getBaseApp().isBackground() && mySpeech != null && isEvaluatoring)
				mySpeech.stopEvaluator();
			if (!Utils.isNetworkAvailable(mActivity)) {
				if (mySpeech != null && isEvaluatoring)
					mySpeech.stopEvaluator();
				showToast("请检查网络连接后重试");
			}
		}
	};

	/**
	 * 上传本次评测数据
	 */
	private void updateUserInfo(final String mp3Path, final String result) {
		if (isFromChineseRecitation) {
			mPresenter.saveReciteUserResult(currentId, moduleUnitConfigId, mp3Path, "0", result, isRead ? "2" : "1", new BaseHttpViewListener<Boolean>() {
				@Override
				public void setSuccess(@Nullable Boolean bean, @Nullable List<Boolean> list, int pageno, Object... pageParam) {
					isSubmitMpas.put(currentId, true);
					isAllSubmit = true;
					for (String key : isSubmitMpas.keySet()) {
						if (!isSubmitMpas.get(key)) {
							isAllSubmit = false;
							break;
						}
					}
					if (isAllSubmit) {
						ivNext.setImageResource(R.drawable.btn_next_submit);
						tvNext.setText("提交");
					} else {
						ivNext.setImageResource(R.drawable.btn_next_icon);
						tvNext.setText("下一段");
					}
					llNext.setClickable(true);
					Intent intent = new Intent();
					intent.setAction("com.evrovo.book.recitation.finish");
					// Flags the visible page's bean as uploaded, so onPageSelected treats it as
					// recorded after the learner pages away and back.
					newReciteContentBeans.get(mCurrPosition).setUploadMp3(true);
					LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
				}

				@Override
				public void setError(HttpErrorItem httpError, Object... pageParams) {
					// Retry calls updateUserInfo again with the same arguments, so the learner can
					// keep retrying until they cancel.
					ConfirmDialog.showDialog(mActivity, "", httpError.getMsg(), "取消", "重试", new ConfirmDialog.OnConfirmListener() {
						@Override
						public boolean doRightBtn() {
							updateUserInfo(mp3Path, result);
							return true;
						}

						@Override
						public boolean doLeftBtn() {
							return true;
						}
					});
				}
			});
		} else {
			// This endpoint takes moduleUnitConfigId before currentId and sends no reading state.
			mPresenter.saveReciteUserResult2(moduleUnitConfigId, currentId, mp3Path, "0", result, new BaseHttpViewListener<Boolean>() {
				@Override
				public void setSuccess(@Nullable Boolean bean, @Nullable List<Boolean> list, int pageno, Object... pageParam) {
					isSubmitMpas.put(currentId, true);
					isAllSubmit = true;
					for (String key : isSubmitMpas.keySet()) {
						if (!isSubmitMpas.get(key)) {
							isAllSubmit = false;
							break;
						}
					}
					if (isAllSubmit) {
						ivNext.setImageResource(R.drawable.btn_next_submit);
						tvNext.setText("提交");
					} else {
						ivNext.setImageResource(R.drawable.btn_next_icon);
						tvNext.setText("下一段");
					}
					llNext.setClickable(true);
					Intent intent = new Intent();
					intent.setAction("com.evrovo.book.recitation.finish");
					newReciteContentBeans.get(mCurrPosition).setUploadMp3(true);
					LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
				}

				@Override
				public void setError(HttpErrorItem httpError, Object... pageParams) {
					ConfirmDialog.showDialog(mActivity, "", httpError.getMsg(), "取消", "重试", new ConfirmDialog.OnConfirmListener() {
						@Override
						public boolean doRightBtn() {
							updateUserInfo(mp3Path, result);
							return true;
						}

						@Override
						public boolean doLeftBtn() {
							return true;
						}
					});
				}
			});
		}
	}

	/**
	 * Stops early if there is no network, unchecking the box so it does not look like recording.
	 * Otherwise it locks play and next, enables reset and disables replay until a result arrives.
	 */
	private void startEvaluation(boolean isEvaluation) {
		if (!Utils.isNetworkAvailable(mActivity)) {
			functionEvaluationCb.setChecked(false);
			showToast("请检查网络连接后重试");
			return;
		}
		ivSysPlay.setImageResource(R.drawable.btn_sys_pause_icon);
		llSysPlay.setClickable(false);
		ivNext.setImageResource(R.drawable.btn_un_next_icon);
		llNext.setClickable(false);
		tvNext.setText("下一段");
		llReset.setClickable(true);
		ivReset.setImageResource(R.drawable.btn_reset_icon);
		ivReplay.setImageResource(R.drawable.btn_unreplay_icon);
		llReplay.setClickable(false);
		// Reads views from the current page's fragment, so that fragment's view must already
		// exist. The passage text is blanked only for textbook reciting, so the learner recites
		// from memory.
		ChineseRecitationFragment chineseRecitationFragment = (ChineseRecitationFragment) ((FragmentPagerAdapter) mViewPager.getAdapter()).getItem(mViewPager.getCurrentItem());
		tvContent = chineseRecitationFragment.getView().findViewById(R.id.tv_content);
		tvScore = chineseRecitationFragment.getView().findViewById(R.id.tv_score);
		tvFen = chineseRecitationFragment.getView().findViewById(R.id.tv_fen);
		if (isFromChineseRecitation && !isRead)
			tvContent.setText("");
		tvScore.setText("");
		tvFen.setVisibility(View.GONE);
		// string 评分文本
		String mStringLongEvaluation = reciteContentBean.getContent().replace("<br>", "").replace("[", "").replace("]", "");
		currentId = reciteContentBean.getId();
		String type = reciteContentBean.getType();
		// The recite time is stored in seconds and converted to milliseconds. Example: 30 gives
		// 30000, used both as the ring's maximum and as the engine limit.
		int reciteTime = reciteContentBean.getReciteTime() * 1000;
		functionEvaluationCpw.setMaxProgress(reciteTime);
		String finalType = type;
		speechSavePath = DownLoadFileDefine.getSaveDownLoadPathByName("", DownLoadFileDefine.eDownLoadFileName.eCnRecitation, currentId);
		mySpeech.setEvaluatorPath(speechSavePath);
		mySpeech.setSpeechListener(speechListener);
		// Pauses any playback so it is not recorded along with the learner's voice.
		if (audioPlayer != null && audioPlayer.isPlaying()) {
			audioPlayer.pause();
		}
		// Only a fresh textbook recitation shows the countdown, and the engine starts in
		// animComplete. Resets, retries, reading and the other source start at once, with the
		// reciting animation shown only for textbook reciting. The engine is rebuilt if it was
		// released, and the flag is cleared again if the start throws.
		if (isEvaluation && isFromChineseRecitation && !isRead) {
			CountDownTimeAnimDialog.showDialog(mActivity, new CountDownTimeAnimDialog.OnCountDownTimeAnimListener() {
				@Override
				public void animComplete() {
					if (imageAnimation == null) {
						imageAnimation = new FrameAnimation(mActivity, ivAnimImg, R.drawable.recitation_anim_common, true);
					} else {
						imageAnimation.restartAnimation();
					}
					ivAnimImg.setVisibility(View.VISIBLE);
					tvRemarks.setVisibility(View.VISIBLE);
					if (mySpeech == null) {
						mySpeech = new MySpeech(mActivity, true);
						mySpeech.setEvaluatorPath(speechSavePath);
						mySpeech.setSpeechListener(speechListener);
					}
					if (!isEvaluatoring) {
						try {
							isEvaluatoring = true;
							mySpeech.startEvaluator(finalType, currentId, mStringLongEvaluation, reciteTime, isFromChineseRecitation ? 1.3 : 1.0);
						} catch (Exception e) {
							isEvaluatoring = false;
							LogUtils.e(Log.getStackTraceString(e));
						}
					}
				}
			});
		} else {
			if (isFromChineseRecitation && !isRead) {
				if (imageAnimation == null) {
					imageAnimation = new FrameAnimation(mActivity, ivAnimImg, R.drawable.recitation_anim_common, true);
				} else {
					imageAnimation.restartAnimation();
				}
				ivAnimImg.setVisibility(View.VISIBLE);
				tvRemarks.setVisibility(View.VISIBLE);
			}
			if (mySpeech == null) {
				mySpeech = new MySpeech(mActivity, true);
				mySpeech.setEvaluatorPath(speechSavePath);
				mySpeech.setSpeechListener(speechListener);
			}
			if (!isEvaluatoring) {
				try {
					isEvaluatoring = true;
					mySpeech.startEvaluator(finalType, currentId, mStringLongEvaluation, reciteTime, isFromChineseRecitation ? 1.3 : 1.0);
				} catch (Exception e) {
					isEvaluatoring = false;
					LogUtils.e(Log.getStackTraceString(e));
				}
			}
		}
	}

	/**
	 * Lazily creates the player. Without a network it stops both animations and returns, except
	 * for a local file or to pause the audio currently playing.
	 */
	private void playAudio(String mediaPathOrUrl) {
		if (audioPlayer == null) {
			audioPlayer = new AudioPlayer(mActivity, audioPlayerListener);
		}
		boolean isLocalFile = !TextUtils.isEmpty(mediaPathOrUrl) && new File(mediaPathOrUrl).exists();
		if (!isLocalFile && !Utils.isNetworkAvailable(mActivity)
				&& !(audioPlayer.isPlaying() && TextUtils.equals(audioPlayer.getPlayPath(), mediaPathOrUrl))) {
			showToast("请连接网络");
			if (frameAnimation != null) {
				frameAnimation.pauseAnimation();
			}
			if (replayAnimation != null) {
				replayAnimation.pauseAnimation();
			}
			return;
		}
		// With no path loaded yet, it sets the path and starts playing after a 200 ms timer. The
		// same path toggles pause and play, so pressing reference play twice pauses it. A
		// different path pauses the player, switches to the new path and plays after 200 ms.
		if (TextUtils.isEmpty(audioPlayer.getPlayPath())) {
			audioPlayer.setPath(mediaPathOrUrl);
			new CountDownTimer(200, 200) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					if (audioPlayer != null)
						audioPlayer.play();
				}
			}.start();
		} else {
			if (audioPlayer.getPlayPath().equals(mediaPathOrUrl)) {
				if (audioPlayer.isPlaying()) {
					audioPlayer.pause();
				} else {
					audioPlayer.play();
				}
			} else {
				audioPlayer.pause();
				audioPlayer.setPath(mediaPathOrUrl);
				new CountDownTimer(200, 200) {
					@Override
					public void onTick(long millisUntilFinished) {
					}

					@Override
					public void onFinish() {
						if (audioPlayer != null)
							audioPlayer.play();
					}
				}.start();
			}
		}
	}

	AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
		@Override
		public void audioPlayerBufferingUpdate(int percent, Object... pageParams) {
		}

		@Override
		public void audioPlayerUpdate(int response, Object... pageParams) {
			// Code 2 restarts the flagged animation, and codes 3, 4 and 5 pause it. isPlaySys and
			// isReplay pick whether the reference icon or the replay icon is affected.
			switch (response) {
				case 2:
					//继续播放
					if (frameAnimation != null && isPlaySys) {
						frameAnimation.restartAnimation();
					}
					if (replayAnimation != null && isReplay) {
						replayAnimation.restartAnimation();
					}

					break;
				case 3:
					if (frameAnimation != null && isPlaySys) {
						frameAnimation.pauseAnimation();
					}
					if (replayAnimation != null && isReplay) {
						replayAnimation.pauseAnimation();
					}
					break;
				case 4:
					if (frameAnimation != null && isPlaySys) {
						frameAnimation.pauseAnimation();
					}
					if (replayAnimation != null && isReplay) {
						replayAnimation.pauseAnimation();
					}
					break;
				case 5:
					if (frameAnimation != null && isPlaySys) {
						frameAnimation.pauseAnimation();
					}
					if (replayAnimation != null && isReplay) {
						replayAnimation.pauseAnimation();
					}
					break;
			}
		}

		@Override
		public void audioPlayerError(int what, int extra, Object... pageParams) {
		}

	};

	/**
	 * Uses the BottomDialog style and bottom gravity, so the sheet sits on the bottom edge.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(mActivity, R.style.BottomDialog);
		Window window = dialog.getWindow();
		if (window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.gravity = Gravity.BOTTOM;
			window.setAttributes(lp);
		}
		return dialog;
	}

	@Override
	public void setDialogWidth() {
		Dialog dialog = getDialog();
		if (null != dialog && null != dialog.getWindow())
			dialog.getWindow().setLayout(Utils.getScreenWidth(mActivity), Utils.getScreenHeight(mActivity) - Utils.dip2px(mActivity, 120));
	}

	@Override
	protected void detoryViewAndThing() {
		if (audioPlayer != null) {
			audioPlayer.pause();
			audioPlayer.release();
			audioPlayer = null;
		}
		if (frameAnimation != null) {
			frameAnimation.pauseAnimation();
			frameAnimation.release();
			frameAnimation = null;
		}
		if (replayAnimation != null) {
			replayAnimation.pauseAnimation();
			replayAnimation.release();
			replayAnimation = null;
		}
		if (mySpeech != null) {
			mySpeech.delete();
			mySpeech = null;
		}
		if (imageAnimation != null) {
			imageAnimation.pauseAnimation();
			imageAnimation.release();
			imageAnimation = null;
		}
		if (broadcastReceiver != null) {
			mActivity.unregisterReceiver(broadcastReceiver);
		}
	}

}
