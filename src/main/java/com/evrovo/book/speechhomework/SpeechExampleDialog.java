/*
 * A bottom-sheet dialog where the user plays a reference recording, records their own reading of a
 * text for evaluation, plays that recording back, and gets a score with a hint and stars. A single
 * AudioPlayer is shared by both playback buttons, and the flags mIsPlaySoundtracking and
 * mIsPlayMySound tell audioPlayerListener which icon to update. Taps on the record button go
 * through MySpeech, whose callbacks in speechListener unlock the button, drive the ripple
 * animation and report the score. Arguments are read and the player and speech objects are created
 * only in onFirstUserVisible, so everything after that depends on it having run.
 */
package com.evrovo.book.speechhomework;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovo.book.R;
import com.evrovo.book.speechhomework.model.NewSpeechPresenter;
import com.evrovo.framework.download.DownLoadFileDefine;
import com.evrovo.framework.image.FrameAnimation;
import com.evrovo.framework.image.ImageLoaderUtil;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.media.videoplayer.VideoUtil;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.ui.BaseDialogFragment;
import com.evrovo.framework.utils.FileHelper;
import com.evrovo.framework.utils.Utils;

public class SpeechExampleDialog extends BaseDialogFragment<NewSpeechPresenter> {
	
	/**
	 * mainId keys both the evaluator storage path and the recording that MySpeech looks up for
	 * playback.
	 */
	private String mainId;
	private String text;
	private String filePath;
	
	private FrameAnimation frameAnimation;
	TextView tvScore;
	private View view1;
	private View view2;
	private FrameLayout flRecodeBg;
	
	/**
	 * Exactly one of these flags is set before playback starts, so the player callbacks change
	 * only the reference icon or only the recording icon.
	 */
	boolean mIsPlaySoundtracking = false;
	boolean mIsPlayMySound = false;
	
	/**
	 * Passed as the last argument to startEvaluator; it is replaced by the reference file's
	 * duration when filePath is non-empty.
	 */
	private int audioTime = 12000;
	AudioPlayer mAudioPlayer;
	MySpeech mySpeech;
	private ImageView star1, star2, star3;
	
	/**
	 * Set in onBeginOfSpeech and reset to 0 in onResult, so the elapsed time is measured from the
	 * most recent start of recording.
	 */
	private long speechTime=0;
	/**
	 * Cleared on each record tap and set again by every speechListener callback, so repeated taps
	 * are ignored until the engine responds.
	 */
	private boolean canSpeech = true;
	
	/**
	 * Receives the overall score cast to int and the evaluator recording path after every accepted
	 * result.
	 */
	private SpeechResultListener speechResultListener;
	public interface SpeechResultListener {
		void onResult(int score, String path);
	}
	
	/**
	 * The bundle is only read in onFirstUserVisible, so callers must supply mainId and text there,
	 * because text is dereferenced without a null check.
	 */
	public static SpeechExampleDialog showDialog(Activity activity, String mainId,
												 String text, String filePath, SpeechResultListener
			speechResultListener) {
		SpeechExampleDialog dialog = new SpeechExampleDialog();
		Bundle bundle = new Bundle();
		bundle.putString("mainId", mainId);
		bundle.putString("text", text);
		bundle.putString("filePath", filePath);
		dialog.showDialog(activity, dialog);
		dialog.speechResultListener = speechResultListener;
		dialog.setArguments(bundle);
		dialog.setUserVisibleHint(true);
		return dialog;
	}
	
	@Override
	public int getDialogAnim() {
		return R.style.dialogUpDownAnim;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Pins the dialog window to the bottom of the screen; setDialogWidth then stretches it to
		// full width with content height.
		Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp;
		if (window != null) {
			lp = window.getAttributes();
			lp.gravity = Gravity.BOTTOM; // 设置Dialog位置
			window.setAttributes(lp);
		}
		return dialog;
	}
	
	@Override
	public void setDialogWidth() {
		Dialog dialog = getDialog();
		if (dialog.getWindow() != null) {
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager
					.LayoutParams.WRAP_CONTENT);
		}
	}
	
	@Override
	public boolean isCancelable() {
		return true;
	}
	
	@Override
	protected int getContentViewLayoutID() {
		return R.layout.speech_example_dialog;
	}
	
	@Override
	protected void initViewsAndEvents(View rootView) {
		setBackgroundTranslucent();
		getImageView(R.id.iv_close).setOnClickListener(v -> dismiss());
		tvScore = getTextView(R.id.tv_score);
		flRecodeBg = (FrameLayout) $(R.id.fl_record_bg);
		view1 = $(R.id.view1);
		view2 = $(R.id.view2);
		
		$(R.id.iv_play_sysvoice).setOnClickListener(this);
		$(R.id.iv_speech).setOnClickListener(this);
		$(R.id.iv_my_record).setOnClickListener(this);
		
		mPresenter = new NewSpeechPresenter(this);
		
	}
	
	@Override
	protected void onUserInvisible() {
	
	}
	
	@Override
	protected void onFirstUserVisible() {
		// Setup is deferred to first visibility, so detoryViewAndThing has to null-check the
		// objects created here.
		mainId = getArguments().getString("mainId");
		text = getArguments().getString("text");
		filePath = getArguments().getString("filePath");
		if(!TextUtils.isEmpty(filePath)){
			// The reference clip's own length replaces the 12000 default.
			audioTime=(int) VideoUtil.getRingDuring(filePath);
		}
		
		mAudioPlayer = new AudioPlayer(mActivity, audioPlayerListener);
		
		mySpeech = new MySpeech(mActivity);
		mPresenter =new NewSpeechPresenter(this);
		
		// The evaluator is pointed at a per-mainId download location before the listener is
		// attached, so every recording for this item shares one path.
		String evaluatorPath = DownLoadFileDefine.getSaveDownLoadPathByName(mainId,
				DownLoadFileDefine.eDownLoadFileName.eDownLoadYuYinPingCe, "speech", "evaluator");
		
		mySpeech.setEvaluatorPath(evaluatorPath);
		mySpeech.setSpeechListener(speechListener);
		
		// Line breaks are kept as newlines for plain display; onResult converts them back to br
		// tags because the coloured result goes through HTML parsing, where raw newlines would
		// collapse.
		text=text.replace("<br>","\n");
		getTextView(R.id.tv_content).setText(text);
		
		star1 = getImageView(R.id.iv_star_1);
		star2 = getImageView(R.id.iv_star_2);
		star3 = getImageView(R.id.iv_star_3);
		
		// The recording icon starts as either the default or the no-record image depending on the
		// stored evaluator path for mainId.
		String path = mySpeech.getEvaluatorPath(mainId);
		if (!TextUtils.isEmpty(path)&&FileHelper.fileIsExists(path)) {
			getImageView(R.id.iv_my_record).setImageResource(R.drawable.tch_spoken_record_default);
		} else {
			getImageView(R.id.iv_my_record).setImageResource(R.drawable.tch_spoken_no_record);
		}
		
		
	}
	
	/**
	 * The hint uses four score bands and the stars use five, with star1 always full. For example,
	 * 75 gives the third hint, a full star2 and an empty star3, while 65 gives a half star2.
	 */
	private void setScoreAndStar(int score) {

		getTextView(R.id.tv_hint).setVisibility(View.VISIBLE);
		if (score < 60) {
			getTextView(R.id.tv_hint).setText("还需继续努力，再练一次吧~!");
		} else if (score < 70) {
			getTextView(R.id.tv_hint).setText("你可以读得更好，再练一次吧~");
		} else if (score < 90) {
			getTextView(R.id.tv_hint).setText("离最好仅一步之遥，再接再励~");
		} else {
			getTextView(R.id.tv_hint).setText("你读的真棒！");
		}
		
		tvScore.setText(score + "");
		star1.setImageResource(R.drawable.question_spoke_score_star1);
		if (score < 60) {
			star2.setImageResource(R.drawable.question_spoke_score_star2);
			star3.setImageResource(R.drawable.question_spoke_score_star2);
			
		} else if (score < 70) {
			star2.setImageResource(R.drawable.question_spoke_score_half_star);
			star3.setImageResource(R.drawable.question_spoke_score_star2);
			
		} else if (score < 80) {
			star2.setImageResource(R.drawable.question_spoke_score_star1);
			star3.setImageResource(R.drawable.question_spoke_score_star2);
			
		} else if (score < 90) {
			star2.setImageResource(R.drawable.question_spoke_score_star1);
			star3.setImageResource(R.drawable.question_spoke_score_half_star);
			
		} else {
			star2.setImageResource(R.drawable.question_spoke_score_star1);
			star3.setImageResource(R.drawable.question_spoke_score_star1);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_syllable) {
			if(mAudioPlayer==null) return;
			if (mAudioPlayer.isPlaying()) {
				mAudioPlayer.pause();
			} else {
				mIsPlayMySound = false;
				mIsPlaySoundtracking = false;
				if (TextUtils.isEmpty(filePath)) {
					showToast("音频不存在！");
					return;
				}
				if (!TextUtils.isEmpty(filePath)) {
					if (mAudioPlayer.getPlayPath().equals(filePath)) {
						mAudioPlayer.play(); // 目前是继续播放
					} else {
						mAudioPlayer.setPath(filePath);
						mAudioPlayer.play();
					}
				}
			}
		} else if (v.getId() == R.id.iv_play_sysvoice) {
			if(mAudioPlayer==null) return;
			// Tapping while anything is playing pauses it, even if the playing clip is the user's
			// recording.
			if (mAudioPlayer.isPlaying()) {
				mAudioPlayer.pause();
			} else {
				mIsPlayMySound = false;
				if (TextUtils.isEmpty(filePath)) {
					showToast("音频不存在！");
					return;
				}
				if (!TextUtils.isEmpty(filePath)) {
					// If the player already holds the reference path, play resumes from the
					// current position instead of reloading.
					if (mAudioPlayer.getPlayPath().equals(filePath)) {
						mIsPlaySoundtracking = true;
						mAudioPlayer.play(); // 目前是继续播放
					} else {

						mIsPlaySoundtracking = true;
						mAudioPlayer.setPath(filePath);
						mAudioPlayer.play();
					}
				}
			}
		} else if (v.getId() == R.id.iv_speech) {
			// Reference playback is paused before evaluation starts or stops, so the two never run
			// together.
			if(mAudioPlayer!=null){
				if(mAudioPlayer.isPlaying()){
					mAudioPlayer.pause();
				}
			}

			// A second tap is dropped until a speechListener callback sets canSpeech back to true.
			if(!canSpeech){
				return;
			}
			canSpeech=false;
			
			// The same button toggles evaluation: a tap while evaluating stops it and hides the
			// ripple, otherwise the score hint is hidden and a new evaluation starts.
			if (mySpeech.isEvaluator()) {
				mySpeech.stopEvaluator();
				view1.clearAnimation();
				view2.clearAnimation();
				flRecodeBg.setVisibility(View.GONE);
			} else {
				getTextView(R.id.tv_hint).setVisibility(View.GONE);
				mySpeech.startEvaluator(0, mainId, text, audioTime);
			}
		} else if (v.getId() == R.id.iv_my_record) {
			// A tap during any playback pauses it and freezes the recording frame animation if one
			// exists.
			if(mAudioPlayer!=null&&mAudioPlayer.isPlaying()){
				mAudioPlayer.pause();
				
				if (frameAnimation != null)
					frameAnimation.pauseAnimation();

			}else{
				// An empty evaluator path means nothing has been recorded yet, so playback is
				// refused with a toast.
				String playPath =mySpeech.getEvaluatorPath(mainId);
				if (TextUtils.isEmpty(playPath)) {
					showToast("请先评测~");
					return;
				}
				mIsPlaySoundtracking = false;
				// Resuming the same clip restarts the frame animation here, because no new path is
				// loaded.
				if (mAudioPlayer!=null&&mAudioPlayer.getPlayPath().equals(playPath)) {
					mAudioPlayer.play(); // 目前是继续播放
					mIsPlayMySound = true;
					if (frameAnimation == null)
						frameAnimation = new FrameAnimation(mActivity,
								getImageView(R.id.iv_my_record),
								R.drawable.sentence_sound_play_anmilist, true);
					frameAnimation.restartAnimation();
					
					
				} else {
					// A path can exist without a file, so existence is checked before loading it.
					if (FileHelper.fileIsExists(playPath)) {
						mIsPlayMySound = true;
						mAudioPlayer.setPath(playPath);
						mAudioPlayer.play();
						
					} else {
						showToast("请先评测~");
					}
				}
			}
		}
	}
	
	/**
	 * Callbacks from MySpeech. Each one re-enables the record button, and onResult and onError
	 * restore the playback rows that onBeginOfSpeech hides.
	 */
	private final SpeechListener speechListener =new SpeechListener() {
		@Override
		public void onBeginOfSpeech() {
			// The start time is kept so onResult can measure how long the recording lasted.
			speechTime=System.currentTimeMillis();
			canSpeech = true;
			flRecodeBg.setVisibility(View.VISIBLE);
			setAnim(view1, 1.0f, 1.8f, 2000);
			// view2 starts 500 ms after view1, so the two expanding rings are staggered instead of
			// overlapping.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					setAnim(view2, 1.0f, 1.8f, 2000);
				}
			}, 500);
			getLinearLayout(R.id.lin_sysvoice).setVisibility(View.INVISIBLE);
			getLinearLayout(R.id.lin_myrcord).setVisibility(View.INVISIBLE);

			getTextView(R.id.tv_press_record).setText("点击完成");
		}
		
		@Override
		public void onEndOfSpeech() {
			// Keeps the ripple visible after speech ends, until onResult clears it.
			canSpeech = true;
			flRecodeBg.setVisibility(View.VISIBLE);
			setAnim(view1, 1.0f, 1.8f, 2000);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					setAnim(view2, 1.0f, 1.8f, 2000);
				}
			}, 500);
		}
		
		@Override
		public void onResult(final SpeechResult result) {
			canSpeech = true;
			// Elapsed time since the last start; if onBeginOfSpeech never ran, speechTime is 0 and
			// the difference is large, so the result is accepted.
			long isBigContent=System.currentTimeMillis()-speechTime;
			speechTime=0;
			getLinearLayout(R.id.lin_sysvoice).setVisibility(View.VISIBLE);
			getLinearLayout(R.id.lin_myrcord).setVisibility(View.VISIBLE);

			getTextView(R.id.tv_press_record).setText("点击录音");
			view1.clearAnimation();
			view2.clearAnimation();
			flRecodeBg.setVisibility(View.GONE);
			// With the recording controls restored, a result under 500 ms after starting, for
			// example at 300 ms, is discarded.
			if (isBigContent<500) {//防止误点击
				return;
			}

			// createColorText marks the text using the result, and fromHtml renders it in place of
			// the plain text.
			getTextView(R.id.tv_content).setText(Utils.fromHtml(MySpeech.createColorText
					(mActivity, text, result).replace("\n", "<br>")));

			// getOverall is truncated to int, so 89.9 falls in the below-90 bands.
			setScoreAndStar((int)result.getOverall());

			ImageLoaderUtil.getBitmapNoPlaceHolder(mActivity,getImageView(R
					.id.iv_my_record),R.drawable.tch_spoken_record_default);
			// The listener is called without a null check, so showDialog must always be given one.
			speechResultListener.onResult((int) result.getOverall(), mySpeech.getEvaluatorPath
					(mainId));
			
		}
		
		@Override
		public void onError(int code, String message) {
			// On an error, the playback rows and button label are restored and the engine message
			// is shown; the ripple is cleared as well.
			canSpeech = true;
			view1.clearAnimation();
			view2.clearAnimation();
			flRecodeBg.setVisibility(View.GONE);
			getLinearLayout(R.id.lin_sysvoice).setVisibility(View.VISIBLE);
			getLinearLayout(R.id.lin_myrcord).setVisibility(View.VISIBLE);

			getTextView(R.id.tv_press_record).setText("点击录音");
			showToast(message);
			
		}
		
		@Override
		public void onUpdate(int volume) {
		
		}
		
		@Override
		public void onVolumeChanged(int volume) {
		
		}
		
		@Override
		public void onProgress(int i, int i1) {
		
		}
	};
	
	/**
	 * 设置缩放和透明度动画
	 */
	private void setAnim(View view, float fromxy, float toxy, long during) {
		// AnimationSet(true) shares one interpolator, and its duration overrides the children's.
		// The ring scales from fromxy to toxy about its centre while fading from opaque to
		// transparent.
		AnimationSet animationSet = new AnimationSet(true);
		Animation scaleAnimation = new ScaleAnimation(fromxy, toxy, fromxy, toxy, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		Animation alphaAnimation = new AlphaAnimation(1, 0);
		scaleAnimation.setDuration(during);
		// A repeat count of -1 is Animation.INFINITE, so the ring pulses until clearAnimation is
		// called.
		scaleAnimation.setRepeatCount(-1);
		alphaAnimation.setRepeatCount(-1);
		animationSet.setDuration(during);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
		view.setAnimation(animationSet);
	}
	
	
	/**
	 * Player state callbacks. Each handled state switches only the icon chosen by the two play
	 * flags.
	 */
	private final AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
		@Override
		public void audioPlayerUpdate(int state, Object... obj) {
			switch (state) {
				case 2:
					// In this state the reference icon gets the playing image, or the recording
					// frame animation is created on demand and restarted.
					if (mIsPlaySoundtracking) {
						ImageLoaderUtil.getBitmapNoPlaceHolder(mActivity, getImageView(R
										.id.iv_play_sysvoice),
								R.drawable.tch_spoken_playing);
					} else if (mIsPlayMySound) {
						if (frameAnimation == null)
							frameAnimation = new FrameAnimation(mActivity, getImageView(R
									.id.iv_my_record), R.drawable.sentence_sound_play_anmilist,
									true);
						
						frameAnimation.restartAnimation();
					}
					break;
				case 3:
					if (mIsPlaySoundtracking) {
						ImageLoaderUtil.getBitmapNoPlaceHolder(mActivity, getImageView(R
										.id.iv_play_sysvoice),
								R.drawable.tch_spoken_not_play);
					} else if (mIsPlayMySound) {
						// This assumes frameAnimation already exists whenever mIsPlayMySound is
						// set.
						frameAnimation.pauseAnimation();
						ImageLoaderUtil.getBitmapNoPlaceHolder(mActivity, getImageView(R
										.id.iv_my_record),
								R.drawable.tch_spoken_record_default);
						
					}
					break;
				case 5:
					Log.e("audioPlayerUpdate", "audioPlayerUpdate: ");
					if (mIsPlaySoundtracking) {
						ImageLoaderUtil.getBitmapNoPlaceHolder(mActivity, getImageView(R
										.id.iv_play_sysvoice),
								R.drawable.tch_spoken_not_play);
					} else if (mIsPlayMySound) {
						if (frameAnimation != null)
							frameAnimation.pauseAnimation();
						// The recording icon is reset 200 ms after the animation is paused.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								getImageView(R.id.iv_my_record)
										.setImageResource(R.drawable.tch_spoken_record_default);
							}
						}, 200);
					}
					break;
			}
		}
		
		@Override
		public void audioPlayerBufferingUpdate(int percent, Object... obj) {
		
		}
		
		@Override
		public void audioPlayerError(int arg0, int arg1, Object... arg2) {
		
		}
	};
	
	@Override
	protected void onUserVisible() {
	
	}
	
	@Override
	protected void detoryViewAndThing() {
		// Both objects are created only in onFirstUserVisible, so a dialog dismissed before then
		// leaves them null. The player is stopped before release.
		if(mAudioPlayer!=null) {
			mAudioPlayer.stop();
			mAudioPlayer.release();
		}
		if(mySpeech!=null){
			mySpeech.delete();
		}
	}
}
