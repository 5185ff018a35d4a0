/*
 * Runs a timed spoken dialogue in two rounds: after a three-beat countdown, nextDalogue walks
 * mDataList one line at a time, playing recorded audio for lines read by the other role and
 * starting speech evaluation for lines whose reader matches RoleName. Completion callbacks from
 * the audio player and the speech listener each call nextDalogue again, so callbacks, not a loop,
 * drive the conversation. When round "B" runs out, an avatar swap and second countdown switch
 * RoleName to "A" and replay from the start; after round "A" the result screen opens and this one
 * closes.
 */
package com.evrovo.book.newspeechassessment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrovo.book.R;
import com.evrovo.book.bean.ModuleSubUnitItem;
import com.evrovo.book.speechassessment.bean.SpeechEvaluationDetailItem;
import com.evrovo.book.speechassessment.model.ISpeechView;
import com.evrovo.book.speechassessment.model.SpeechPresenter;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.database.bean.SpokenInfo;
import com.evrovo.framework.dialog.AlertDialog;
import com.evrovo.framework.image.ImageLoaderUtil;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.widget.CircleProgressView;
import com.evrovo.homework.HomeworkSubmitBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The ISpeechView callbacks are left empty; the presenter is used here only to build the evaluator
 * recording path.
 */
public class NewSpeechManMachineDialogue1Activity extends BaseActivity<SpeechPresenter> implements ISpeechView {

    private FrameLayout countdown;//倒计时
    private FrameLayout countdownBox;
    private TextView countdownText;
    /**
     * Beats in the opening countdown; createCountdownAnimator decrements it after each one-second
     * pulse.
     */
    private int countdownTime = 3;

    private FrameLayout roleSwitch;
    private ImageView roleImage1;
    private ImageView roleImage2;
    private TextView roleTime;
    /**
     * Number shown during the role-switch countdown, decremented on each animator repeat.
     */
    private int roleCountdownTime = 3;

    private CircleProgressView dialogueProgress;
    private ImageView dialogueImage;
    private ImageView dialogueBtn;
    private LinearLayout dialogueBox;

    private String mUserId;         //用户id
    private String mBookId;           //教材id
    private ModuleSubUnitItem mUnitItem;    //单元信息
    private List<SpeechEvaluationDetailItem> mDataList;              //数据列表

    /**
     * Role the user reads in the current round: lines whose getReadPeople equals it are evaluated,
     * others are played. Starts at "B" and becomes "A" for the second and last round.
     */
    private String RoleName = "B";
    /**
     * Starts at -1 so the first increment in nextDalogue lands on index 0; reset to -1 before the
     * second round.
     */
    private int currentPosition = -1;
    /**
     * One inflated line view per mDataList entry at the same index, built by createView and
     * attached by addView.
     */
    private ArrayList<View> itemView = new ArrayList<>();

    private AudioPlayer audioPlayer;
    MySpeech mySpeech;

    private Handler evaluatorHandler = new Handler();//评测计时
    private Runnable evaluatorTiming;
    /**
     * Elapsed and allowed recording time in milliseconds as counted by startEvaluatorTiming, which
     * adds 100 per 100 ms tick; maxEvaluatorTime comes from the item's getReadTime.
     */
    private int evaluatorTime = 0;
    private int maxEvaluatorTime = 0;

    /**
     * Count of retries already scheduled after evaluator errors; reset to 0 on any result and
     * after the final failure.
     */
    private int evaluatorAgain = 0;        //失败重做，3次自动退出

    /**
     * Scratch coordinates written by both swap animators on every frame and read back at once, so
     * they carry nothing between frames.
     */
    float x = 0;
    float y = 0;

    boolean isHomework;     //是否作业

    /**
     * dataList is cast to ArrayList for the bundle, so callers must pass an ArrayList or the cast
     * throws ClassCastException.
     */
    public static Intent newIntent(Context packageContext, String userId, String bookId,
                                   ModuleSubUnitItem moduleSubUnitItem, List<SpeechEvaluationDetailItem> dataList, boolean isHomework, HomeworkSubmitBean homeworkSubmitBean) {
        Intent intent = new Intent(packageContext, NewSpeechManMachineDialogue1Activity.class);

        Bundle bundle = new Bundle();
        intent.putExtra("userId", userId);
        intent.putExtra("bookId", bookId);
        bundle.putParcelable("item", moduleSubUnitItem);
        bundle.putParcelable("homeworkSubmitBean", homeworkSubmitBean);
        bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) dataList);
        bundle.putBoolean("isHomework", isHomework);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_man_machine_dialogue;
    }

    @Override
    protected boolean isShowTitle() {
        return true;
    }

    @Override
    protected void initView() {

        // Keeps the display awake through long listen-and-speak sequences that involve no touch
        // input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮

        Intent intent = getIntent();
        mUserId = intent.getStringExtra("userId");
        mBookId = intent.getStringExtra("bookId");
        mUnitItem = intent.getParcelableExtra("item");
        mDataList = intent.getParcelableArrayListExtra("list");

        isHomework = intent.getBooleanExtra("isHomework", false);
        HomeworkSubmitBean submitBean = intent.getParcelableExtra("homeworkSubmitBean");

        setToolBarTitle("人机对话");

        // Must exist before getEvaluatorPath is called below; mUnitItem must also be non-null
        // there.
        mPresenter = new SpeechPresenter(false, this);                  //presenter实例化


        countdown = findViewById(R.id.countdown);
        countdownBox = findViewById(R.id.countdown_box);
        countdownText = findViewById(R.id.countdown_text);

        roleSwitch = findViewById(R.id.role_switch);
        roleImage1 = findViewById(R.id.role_image1);
        roleImage2 = findViewById(R.id.role_image2);
        ImageLoaderUtil.getUserBitmap(this, roleImage2, GloableParams.getCurrUser().getPhoto());
        roleTime = findViewById(R.id.role_time);

        dialogueProgress = findViewById(R.id.dialogue_progress);
        dialogueProgress.setProgress(0);
        dialogueProgress.setProgressColor(ContextCompat.getColor(this, R.color.colorPrimary));
        dialogueImage = findViewById(R.id.dialogue_image);
        dialogueBtn = findViewById(R.id.dialogue_btn);
        // The single button acts on whatever is active: during evaluation it ends recording early,
        // leading to onResult or onError; otherwise it toggles playback, but only while the player
        // carries a tag, which nextDalogue sets when a prompt line starts and the completion
        // handler clears.
        dialogueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mySpeech.isEvaluator()) {
                    mySpeech.stopEvaluator();
                } else {
                    if (audioPlayer.getmTag() != null && audioPlayer.getmTag().length > 0) {
                        if (audioPlayer.isPlaying()) {
                            audioPlayer.pause();
                        } else {
                            audioPlayer.play();
                        }
                    }
                }
            }
        });
        dialogueBox = findViewById(R.id.dialogue_box);
        audioPlayer = new AudioPlayer(this, audioPlayerListener);   //音频播放器Init
        // Progress callbacks (state 6) then arrive every 100 ms to drive dialogueProgress.
        audioPlayer.setCallBackinterval(100);

        mySpeech = new MySpeech(this);
        String evaluatorPath = mPresenter.getEvaluatorPath(mBookId, mUnitItem.getOralunitId());
        mySpeech.setEvaluatorPath(evaluatorPath);   //设置评测录音文件路径
        mySpeech.setSpeechListener(speechListener);

        //初始化对话框
        createView();
    }

    @Override
    protected void initData() {
        // The countdown starts 500 ms after initData and itself calls nextDalogue when done, so no
        // line starts before the countdown ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                createCountdownAnimator();
            }
        }, 500);
    }

    /**
     * Advances to the next line and starts it; with no list it returns and leaves everything idle.
     * Past the end it either starts the role switch (round "B") or hands off to the result screen
     * (round "A").
     */
    private void nextDalogue() {

        if (mDataList == null) {
            return;
        }

        dialogueProgress.setProgress(0);

        currentPosition++;

        SpeechEvaluationDetailItem detailItem = null;

        if (currentPosition == 0) {
            detailItem = mDataList.get(currentPosition);
            addView();
        } else if (currentPosition < mDataList.size()) {
            detailItem = mDataList.get(currentPosition);
            addView();
        } else {
            // Example with 4 lines: positions 0 to 3 play or evaluate, position 4 lands here; in
            // round "B" the overlay appears and 500 ms later the avatars swap while the switch
            // countdown runs.
            if ("B".equals(RoleName)) {
                roleSwitch.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchRoleCountdownAnimator();
                        // Called twice with swapped arguments and opposite signs so the two
                        // avatars trade places, one arcing up and one down.
                        createSwithAnimator(roleImage1, roleImage2, 1);
                        createSwithAnimator(roleImage2, roleImage1, -1);
                    }
                }, 500);
            } else {

                // Round "A" is the last; the list, whose items had results attached in onResult
                // during both rounds, goes to the result screen.
                startActivityForResult(NewSpeechResultActivity.newIntent(this, mUserId, mBookId, mUnitItem, mDataList), 0);

                finish();
            }
        }

        if (detailItem != null) {

            // Example: with RoleName "B", an item read by "B" flips the avatar to the user's photo
            // and starts recording for its read time; an item read by "A" flips to a boy or girl
            // icon and plays its mp3.
            if (RoleName.equals(detailItem.getReadPeople())) {
                final SpeechEvaluationDetailItem finalDetailItem = detailItem;
                headImageAnimator(true, finalDetailItem);
                maxEvaluatorTime = detailItem.getReadTime();
                if (mySpeech.isEvaluator()) {
                    mySpeech.stopEvaluator();
                } else {
                    mySpeech.startEvaluator(Integer.parseInt(detailItem.getType()), detailItem.getId(), detailItem.getSoundText(), detailItem.getReadTime());
                }
            } else {
                final SpeechEvaluationDetailItem finalDetailItem = detailItem;
                headImageAnimator(false, finalDetailItem);
                if (!TextUtils.isEmpty(detailItem.getMp3File())) {
                    if (audioPlayer != null) {
                        audioPlayer.setPath(detailItem.getMp3File());
                        // The tag marks a loaded prompt line so the button's play/pause toggle
                        // applies only while one is loaded.
                        audioPlayer.setmTag(currentPosition);
                        audioPlayer.play();
                    }
                } else {
                    AlertDialog.showDialog(this, "", "未找到音频文件");
                }
            }
        }
    }

    /**
     * Clears the box and inflates a fresh view per line; calling it again before round "A"
     * replaces views whose text size and alpha changeTextAnimator altered in round "B".
     */
    private void createView() {
        if (mDataList == null) {
            return;
        }
        dialogueBox.removeAllViews();

        itemView = new ArrayList<>();
        for (int i = 0; i < mDataList.size(); i++) {
            SpeechEvaluationDetailItem item = mDataList.get(i);
            View view = getLayoutInflater().inflate(R.layout.newspeewch_item_dialogue, null);
            TextView text = view.findViewById(R.id.dialogue_text);
            text.setText(item.getText());
            itemView.add(view);
        }
    }

    /**
     * Keeps at most two lines on screen: the first goes in alone, the second is added while the
     * first shrinks and dims, and from the third on the oldest is removed first, so the previous
     * line becomes the dimmed one and the new line is added below it.
     */
    private void addView() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int childCount = dialogueBox.getChildCount();
        switch (childCount) {
            case 0:
                // itemView is indexed by currentPosition, so this relies on createView having
                // built a view for every list entry.
                View view = itemView.get(currentPosition);
                dialogueBox.addView(view, layoutParams);
                showTextAnimator(view);
                break;
            case 1:
                View prevView = dialogueBox.getChildAt(0);
                View nextView = itemView.get(currentPosition);
                dialogueBox.addView(nextView, layoutParams);
                changeTextAnimator(prevView);
                showTextAnimator(nextView);
                break;
            case 2:
                dialogueBox.removeViewAt(0);
                View prevView2 = dialogueBox.getChildAt(0);
                View nextView2 = itemView.get(currentPosition);
                dialogueBox.addView(nextView2, layoutParams);
                changeTextAnimator(prevView2);
                showTextAnimator(nextView2);
                break;
            default:
                break;
        }
    }

    /**
     * Moves view from its own position to target's along a quadratic Bezier curve over one second;
     * both positions are read once at the start, so the two paired calls each see the other's
     * original place.
     */
    private void createSwithAnimator(ImageView view, ImageView target, int up) {

        //起点
        final PointF startPoint = new PointF(view.getX(), view.getY());
        //运动终点
        final PointF endPoint = new PointF(target.getX(), target.getY());
        //控制点
        final PointF controlPoint = new PointF(view.getX() + (endPoint.x - startPoint.x) / 2, view.getY() - view.getHeight() * 2 * up);

        ObjectAnimator objectAnimator = new ObjectAnimator();
        objectAnimator.setFloatValues(0f, 1);
        objectAnimator.setDuration(1000);
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                // Quadratic Bezier B(t) = (1-t)²·start + 2t(1-t)·control + t²·end. Example: start
                // (0,100), end (200,100), height 50, up 1 give control (100,0); at t 0.5 the point
                // is x 100, y 50, the top of an upward arc.
                x = (1 - t) * (1 - t) * startPoint.x + 2 * t * (1 - t) * controlPoint.x + t * t * endPoint.x;
                y = (1 - t) * (1 - t) * startPoint.y + 2 * t * (1 - t) * controlPoint.y + t * t * endPoint.y;
                view.setX(x);
                view.setY(y);
            }
        });
        objectAnimator.setTarget(1);
        objectAnimator.start();
    }

    /**
     * Pulses the role-switch number over three seconds: repeat count 2 means three runs and two
     * repeats, so the text goes 3, 2, 1. When it ends, round "A" begins with fresh line views and
     * currentPosition back at -1.
     */
    private void switchRoleCountdownAnimator() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(roleTime, "textSize", 100, 60, 100);
        animator.setDuration(1000);
        animator.setRepeatCount(2);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                roleCountdownTime--;
                roleTime.setText(roleCountdownTime + "");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Prevents starting round "A" after the activity is already closing.
                if (!isFinishing()) {
                    RoleName = "A";
                    roleSwitch.setVisibility(View.GONE);
                    currentPosition = -1;
                    createView();
                    nextDalogue();
                }
            }
        });
        animator.start();
    }

    /**
     * Runs one one-second pulse and re-invokes itself from onAnimationEnd until the count reaches
     * 1. With countdownTime 3 the pulses show 3, 2, 1; the end of the third hides the overlay and
     * starts the first line.
     */
    private void createCountdownAnimator() {
        if (isFinishing()) {
            return;
        }

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(countdownBox, "scaleX", 1f, 0.5f, 1);
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(countdownBox, "scaleY", 1f, 0.5f, 1);
        ObjectAnimator textAnimator = ObjectAnimator.ofFloat(countdownText, "textSize", 100, 80, 100);
        animatorSet.setDuration(1000);
        animatorSet.play(xAnimator).with(yAnimator).with(textAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!isFinishing()) {
                    if (countdownTime > 1) {
                        countdownTime--;
                        countdownText.setText(countdownTime + "");
                        createCountdownAnimator();
                    } else {
                        countdown.setVisibility(View.GONE);

                        nextDalogue();
                    }
                }
            }
        });
        animatorSet.start();
    }

    /**
     * Fades the new line to full opacity from whatever alpha it currently has.
     */
    private void showTextAnimator(View view) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 1);
        objectAnimator.setDuration(1000);
        objectAnimator.start();
    }

    /**
     * Shrinks the earlier line's text from 25 to 15 and dims it to 0.3 over half a second so the
     * current line stands out.
     */
    private void changeTextAnimator(View view) {
        TextView text = view.findViewById(R.id.dialogue_text);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(text, "textSize", 25, 15);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 0.3f);
        animatorSet.setDuration(500);
        animatorSet.play(objectAnimator).with(alpha);
        animatorSet.start();
    }

    /**
     * Flips the avatar edge-on and back in 500 ms and swaps the image at 250 ms, the edge-on
     * midpoint, so the change is hidden. isMan true means the user's turn and shows their photo;
     * otherwise readSex "A" picks the boy icon and anything else the girl icon.
     */
    private void headImageAnimator(final boolean isMan, final SpeechEvaluationDetailItem detailItem) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(dialogueImage, "rotationY", 0, isMan ? 90 : -90, 0);
        objectAnimator.setDuration(500);
        objectAnimator.start();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isMan) {
                    ImageLoaderUtil.getUserBitmap(NewSpeechManMachineDialogue1Activity.this, dialogueImage, GloableParams.getCurrUser().getPhoto());
                } else {
                    if ("A".equals(detailItem.getReadSex())) {
                        dialogueImage.setImageResource(R.drawable.icon_boy);
                    } else {
                        dialogueImage.setImageResource(R.drawable.icon_girl);
                    }
                }
            }
        }, 250);
    }

    //评测录音事件响应接口
    private SpeechListener speechListener = new SpeechListener() {
        @Override
        public void onBeginOfSpeech() {
            dialogueBtn.setImageResource(R.drawable.icon_microphone);
            dialogueProgress.setProgress(0);
            // Starts the progress ring for the recording window; onEndOfSpeech and onResult both
            // stop it.
            startEvaluatorTiming();
        }

        @Override
        public void onEndOfSpeech() {
            dialogueBtn.setImageResource(R.drawable.icon_microphone);
            dialogueProgress.setProgress(0);
            stopEvaluatorTiming();
        }

        @Override
        public void onVolumeChanged(int volume) {

        }

        @Override
        public void onResult(SpeechResult speechResult) {

            // A result ends the retry streak, so a later error gets a full three retries again.
            evaluatorAgain = 0;
            stopEvaluatorTiming();
            SpeechEvaluationDetailItem detailItem = mDataList.get(currentPosition);
            if (null == detailItem) {
                return;
            }

            if (mySpeech == null) {
                return;
            }

            // Stores the recording path and result on the list item itself, the list the result
            // screen later receives.
            detailItem.setEvaluationPath(mySpeech.getEvaluatorPath(detailItem.getId()));
            detailItem.setSpeechResult(speechResult);

            SpokenInfo info = detailItem.getSpokenInfo();
            // Items without saved spoken info get a new record keyed by line id and oral unit id;
            // the score is the overall score truncated to int.
            if (null == info) {

                info = new SpokenInfo(detailItem.getId(),
                        mUnitItem.getOralunitId(), 0, 1, 0, "");
            }

            info.setScore((int) speechResult.getOverall());
            detailItem.setScore(info.getScore());

            info.setSpeakFilePath(mySpeech.getEvaluatorPath(detailItem.getId()));

            detailItem.setSpokenInfo(info);


            // Pauses 200 ms on the calling thread before moving on to the next line.
            SystemClock.sleep(200);
            nextDalogue();
        }

        @Override
        public void onError(int code, String error) {
            // Ignores errors when no line is current, such as before the first line or after the
            // list is done.
            if (currentPosition < 0 || mDataList == null || currentPosition >= mDataList.size()) {
                return;
            }
            Utils.showShortToast(error + "、5秒后重试~");
            final SpeechEvaluationDetailItem info = mDataList.get(currentPosition);
            // Retries the same line after 5 seconds. Trace: the first three errors schedule
            // retries as evaluatorAgain goes from 0 up to 3; the fourth error finds 3, resets it
            // and shows a dialog whose confirm button closes the activity.
            if (evaluatorAgain < 3) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have closed during the 5-second wait.
                        if (!isFinishing()) {
                            mySpeech.startEvaluator(Integer.parseInt(info.getType()), info.getId(), info.getSoundText(), info.getReadTime());
                        }
                    }
                }, 5000);
                evaluatorAgain++;
            } else {
                evaluatorAgain = 0;
                AlertDialog.showDialog(NewSpeechManMachineDialogue1Activity.this, "", "评测失败，退出挑战", new AlertDialog.OnAlertListener() {
                    @Override
                    public boolean doSureBtn() {

                        finish();
                        return true;
                    }
                });
            }
        }

        @Override
        public void onUpdate(int type) {

        }

        @Override
        public void onProgress(int val, int total) {

        }
    };

    private AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {

        @Override
        public void audioPlayerBufferingUpdate(int percent, Object... objects) {

        }

        @Override
        public void audioPlayerError(int what, int extra, Object... objects) {

        }

        @Override
        public void audioPlayerUpdate(int state, Object... objects) {
            // Only state 5 advances the dialogue; the other handled states just update the button
            // icon and the ring.
            switch (state) {
                case 5: // 播放完成
                    if (!isFinishing()) {
                        dialogueBtn.setImageResource(R.drawable.icon_play);
                        dialogueProgress.setProgress(0);
                        // Clearing the tag stops the button from toggling a finished prompt.
                        audioPlayer.setmTag();
                        nextDalogue();
                    }
                    break;
                case 3: // 暂停
                    dialogueBtn.setImageResource(R.drawable.icon_play);
                    break;
                case 2: // 开始播放
                    dialogueBtn.setImageResource(R.drawable.icon_pause);
                    dialogueProgress.setProgress(0);
                    break;
                case 6: // 进度更新

                    if (!isFinishing() && audioPlayer != null) {
                        // Progress is computed only once the player reports a positive total
                        // length.
                        if (audioPlayer.getTotalLength() > 0) {
                            int progress = Utils.getProgress((int) audioPlayer.getDuration(), (int) audioPlayer.getProgress());
                            dialogueProgress.setProgress(progress);

                        }
                    }

                    break;
            }
        }
    };

    /**
     * The runnable is built once and reused; each start resets evaluatorTime and posts the first
     * tick after 100 ms, and ticks stop rescheduling once evaluatorTime reaches maxEvaluatorTime.
     * Example: read time 4000 puts the ring at 50 on the 20th tick and 100 on the 40th; the 41st
     * tick ends the chain. With a maximum of 0 the first tick changes nothing.
     */
    private void startEvaluatorTiming() {
        if (evaluatorTiming == null) {
            evaluatorTiming = new Runnable() {
                @Override
                public void run() {
                    if (evaluatorTime < maxEvaluatorTime) {
                        evaluatorTime += 100;
                        double progress = (double) evaluatorTime / maxEvaluatorTime;
                        dialogueProgress.setProgress((int) (progress * 100));
                        evaluatorHandler.postDelayed(this, 100);
                    }
                }
            };
        }
        evaluatorTime = 0;
        evaluatorHandler.postDelayed(evaluatorTiming, 100);
    }

    private void stopEvaluatorTiming() {
        // Removes pending ticks so the ring stops advancing.
        evaluatorHandler.removeCallbacks(evaluatorTiming);
    }

    @Override
    protected void onDestroy() {
        // The player is nulled after release, which the progress callback checks for.
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
        if (mySpeech != null) {
            mySpeech.delete();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses playback whenever the screen leaves the foreground.
        if (audioPlayer != null) {
            audioPlayer.pause();
        }

    }

    //提交作业
    private void submitHomework() {
        // Marks homework for submission on this activity's own intent and returns it as the
        // result, the same way onActivityResult does.
        if (isHomework) {
            getIntent().putExtra("needSubmitHomework", true);
            setResult(RESULT_OK, getIntent());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK leaves this screen open.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Passes the result screen's needSubmitHomework flag back to whoever started this
        // activity, then closes.
        if (data != null) {
            boolean needSubmitHomework = data.getBooleanExtra("needSubmitHomework", false);
            if (needSubmitHomework) {

                getIntent().putExtra("needSubmitHomework", true);

                setResult(RESULT_OK, getIntent());
            }
        }

        finish();
    }

    @Override
    public void uploadRecordSuccess(String path) {

    }

    @Override
    public void setOduleDetails(List<SpeechEvaluationDetailItem> detailItemList) {

    }

    @Override
    public void setError(HttpErrorItem error) {

    }
}
