/*
 * Runs a timed role-play dialogue. After a three-beat countdown it reveals the lines of mDataList
 * one at a time: it plays the recorded audio for the other speaker's lines, and runs speech
 * evaluation for lines whose getReadPeople matches RoleName. nextDalogue is the single step
 * function. It is re-entered from the countdown end, from audio completion (player flag 5) and
 * from each evaluation result. currentPosition, RoleName and the prebuilt itemView list are the
 * shared state. The user first reads role B. After the last line, an avatar-swap countdown
 * switches RoleName to A and replays the list. Finishing that pass opens
 * ManMachineDialogueResultActivity with the scored list.
 */
package com.evrovo.book.speechassessment.manmachine;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Handler;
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
 * 人机对话
 */
public class ManMachineDialogueActivity extends BaseActivity<SpeechPresenter> implements ISpeechView {

    private FrameLayout countdown; // 倒计时
    private FrameLayout countdownBox; // 倒计时框
    private TextView countdownText; // 倒计时文本
    /**
     * Counts down 3, 2, 1 on the start overlay; it is decremented only while above 1, so it ends
     * at 1 and the dialogue begins.
     */
    private int countdownTime = 3;

    private FrameLayout roleSwitch; // 角色切换
    private ImageView roleImage1; // 角色图片1
    private ImageView roleImage2; // 角色图片2
    private TextView roleTime; // 角色时间
    /**
     * Shown on the role-switch overlay; the switch animator repeats twice and decrements once per
     * repeat, so it reads 2, then 1.
     */
    private int roleCountdownTime = 3;

    private CircleProgressView dialogueProgress; // 对话进度
    private ImageView dialogueImage; // 对话图片
    private ImageView dialogueBtn; // 对话按钮
    private LinearLayout dialogueBox; // 对话框

    private String mBookId;
    private String mUserId;
    private ModuleSubUnitItem mUnitItem;

    /**
     * Lines of the dialogue in order, taken from the intent; each item carries its speaker, audio
     * file and read time, and after evaluation its result and SpokenInfo. Null makes createView
     * and nextDalogue return without doing anything.
     */
    private List<SpeechEvaluationDetailItem> mDataList;

    /**
     * Index of the line being shown; -1 means none yet. nextDalogue increments before reading, so
     * the first call shows index 0. Reset to -1 when roles switch.
     */
    private int currentPosition = -1;

    /**
     * Role the user reads: lines whose getReadPeople equals it are recorded and evaluated, and all
     * others are played back. Starts at B and becomes A after the first full pass.
     */
    private String RoleName = "B"; // 角色名
    /**
     * One inflated row per line, indexed like mDataList, so addView can fetch the row for
     * currentPosition directly.
     */
    private ArrayList<View> itemView = new ArrayList<>(); // 对话

    private Handler evaluatorHandler = new Handler();
    private Runnable evaluatorTiming;
    /**
     * Elapsed evaluation time driving the progress ring. It advances by 100 per 100 ms tick, so it
     * and maxEvaluatorTime (the line's read time) are effectively milliseconds.
     */
    private int evaluatorTime = 0;
    private int maxEvaluatorTime = 0;
    /**
     * Number of retries after evaluation errors on the current line; reset on a result or when
     * giving up.
     */
    private int evaluatorAgain = 0;

    private AudioPlayer audioPlayer;
    MySpeech mySpeech;

    private HomeworkSubmitBean mHomeworkSubmitBean; // 作业提交对象
    boolean isHomework;

    public static Intent newIntent(Context context, String userId, String bookId, ModuleSubUnitItem item, List<SpeechEvaluationDetailItem> list, boolean isHomework, HomeworkSubmitBean itemHomeworkBook) {
        // Builds the launch intent with DialogueActivity.newIntent's extras from the user id, book
        // id, unit item and line list, for this screen, with the homework extras initView reads.
        return DialogueActivity.newIntent(context, userId, bookId, item, list).setClass(context, ManMachineDialogueActivity.class)
                .putExtra("isHomework", isHomework).putExtra("homeworkSubmitBean", itemHomeworkBook);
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
        // Keeps the screen on so it does not dim during the timed recording and playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();
        mUserId = intent.getStringExtra("userId");
        mBookId = intent.getStringExtra("bookId");
        // The unit item is required, because its oral unit id is used for the evaluator path below
        // without a null check.
        mUnitItem = intent.getParcelableExtra("item");
        mDataList = intent.getParcelableArrayListExtra("list");
        isHomework = intent.getBooleanExtra("isHomework", false); // 是否为作业
        mHomeworkSubmitBean = intent.getParcelableExtra("homeworkSubmitBean"); // 作业提交对象

        setToolBarTitle("角色扮演");

        // Created with this activity as its view; here it only supplies the evaluator path.
        mPresenter = new SpeechPresenter(false, this);

        // 倒计时
        countdown = (FrameLayout) findViewById(R.id.countdown);
        countdownBox = (FrameLayout) findViewById(R.id.countdown_box);
        countdownText = (TextView) findViewById(R.id.countdown_text);

        // 角色交换
        roleSwitch = (FrameLayout) findViewById(R.id.role_switch);
        roleImage1 = (ImageView) findViewById(R.id.role_image1);
        roleImage2 = (ImageView) findViewById(R.id.role_image2);
        // The user's own avatar starts on the second role image; the swap animation later moves
        // it.
        ImageLoaderUtil.getUserBitmap(this, roleImage2, GloableParams.getCurrUser().getPhoto());
        roleTime = (TextView) findViewById(R.id.role_time);

        // 对话
        dialogueProgress = (CircleProgressView) findViewById(R.id.dialogue_progress);
        // The ring shows either playback position or elapsed recording time, depending on which is
        // active.
        dialogueProgress.setProgress(0);
        dialogueProgress.setProgressColor(ContextCompat.getColor(this, R.color.colorPrimary));
        dialogueImage = (ImageView) findViewById(R.id.dialogue_image);
        dialogueBtn = (ImageView) findViewById(R.id.dialogue_btn);
        dialogueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While recording, a tap ends the evaluation early. Otherwise it toggles playback,
                // but only when the player holds a line tag, which nextDalogue sets before playing
                // and the completion callback clears.
                if (mySpeech.isEvaluator()) {
                    mySpeech.stopEvaluator();
                } else {
                    if (audioPlayer.getmTag() == null || audioPlayer.getmTag().length <= 0) {
                        return;
                    }
                    if (audioPlayer.isPlaying()) {
                        // 暂停播放
                        audioPlayer.pause();
                    } else {
                        // 播放音频
                        audioPlayer.play();
                    }
                }
            }
        });
        dialogueBox = (LinearLayout) findViewById(R.id.dialogue_box);

        // 音频播放
        audioPlayer = new AudioPlayer(this, audioPlayerListener);
        // Progress callbacks (flag 6) arrive at this interval and feed the ring.
        audioPlayer.setCallBackinterval(100); // 设置毫秒的回调间隔

        mySpeech = new MySpeech(this); // 语音评测
        // Recordings for this book and unit use a path from the presenter; onResult later asks
        // mySpeech for each line's file path by item id.
        String evaluatorPath = mPresenter.getEvaluatorPath(mBookId, mUnitItem.getOralunitId()); // 路径
        mySpeech.setEvaluatorPath(evaluatorPath);
        mySpeech.setSpeechListener(speechListener);

        // All rows are inflated before the countdown starts, so addView only attaches existing
        // views.
        createView();
    }

    @Override
    protected void initData() {
        // 延迟开始倒计时动画
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                createCountdownAnimator();
            }
        }, 500);
    }

    /**
     * 下一段对话
     */
    private void nextDalogue() {
        // Step function: advances currentPosition and shows the row. It then either plays the
        // other speaker's audio or starts evaluation. Past the end of the list it either switches
        // roles or opens the result screen.
        if (mDataList == null) {
            return;
        }

        // Clears the ring left from the previous line before the next one begins.
        dialogueProgress.setProgress(0);

        SpeechEvaluationDetailItem info = null;
        currentPosition++; // 进入下一位
        // Index 0 and later indexes are handled the same way: fetch the item and attach its row.
        if (currentPosition == 0) {
            info = mDataList.get(currentPosition); // 初次进入，添加第一段对话
            addView();
        } else if (currentPosition < mDataList.size()) {
            info = mDataList.get(currentPosition); // 追加对话
            addView();
        } else {
            //  对话执行完毕
            if ("B".equals(RoleName)) {
                roleSwitch.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchRoleCountdownAnimator();
                        createSwithAnimator(roleImage1, roleImage2, 1);
                        createSwithAnimator(roleImage2, roleImage1, -1);
                    }
                }, 500);
            } else {
                // Hands the list, now holding scores from both passes, to the result screen; its
                // answer arrives in onActivityResult.
                startActivityForResult(ManMachineDialogueResultActivity.newIntent(this, mUserId, mBookId, mUnitItem, mDataList, isHomework, mHomeworkSubmitBean), 0);
                finish();
            }
        }

        if (info != null) {
            // The user's line: flips the avatar to the user's photo and records against the line's
            // text for up to its read time. maxEvaluatorTime is set first so the timer started by
            // onBeginOfSpeech uses it.
            if (RoleName.equals(info.getReadPeople())) {
                headImageAnimator(true, info);
                maxEvaluatorTime = info.getReadTime();
                // If an evaluation is still running, this call only stops it instead of starting
                // one for this line.
                if (mySpeech.isEvaluator()) {
                    // 还在录音
                    mySpeech.stopEvaluator();
                } else {
                    // getType must hold an integer string; parseInt throws otherwise.
                    mySpeech.startEvaluator(Integer.parseInt(info.getType()), info.getId(), info.getSoundText(), info.getReadTime());
                }
            } else {
                // The other speaker's line: plays its mp3. Tagging the player with the position
                // marks audio as loaded for the button and lets flag 5 advance the dialogue.
                headImageAnimator(false, info);
                if (!TextUtils.isEmpty(info.getMp3File())) {
                    if (audioPlayer != null) {
                        audioPlayer.setPath(info.getMp3File()); // 设置路径
                        audioPlayer.setmTag(currentPosition); // 设置当前播放位置
                        audioPlayer.play();
                    }
                } else {
                    AlertDialog.showDialog(this, "", "未找到音频文件");
                }
            }
        }
    }

    /**
     * 创建自定义View
     */
    private void createView() {
        // Rebuilds every row from scratch; called at start and again on role switch, so the second
        // pass starts with fresh, unanimated views.
        if (mDataList == null) {
            return;
        }
        dialogueBox.removeAllViews();
        itemView = new ArrayList<>();
        SpeechEvaluationDetailItem info;
        for (int i = 0; i < mDataList.size(); i++) {
            info = mDataList.get(i);
            // Inflated without a parent, so addView supplies the layout params.
            View view = getLayoutInflater().inflate(R.layout.item_speech_dialogue, null);
            TextView dialogueText = (TextView) view.findViewById(R.id.dialogue_text);
            dialogueText.setText(info.getText());
            itemView.add(view);
        }
    }

    /**
     * 添加View
     */
    private void addView() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        View oldView;
        View newView;
        int count = dialogueBox.getChildCount();
        // The box holds at most two rows: the newest at full opacity and the previous one shrunk
        // and dimmed. With two rows present the oldest is removed first, so the box goes from 0 to
        // 1 to 2 to 2 children as lines arrive.
        switch (count) {
            case 0:
                // 当前列表为空
                newView = itemView.get(currentPosition);
                dialogueBox.addView(newView, layoutParams);
                showTextAnimator(newView);
                break;
            case 1:
                // 当前列表只有一条
                oldView = dialogueBox.getChildAt(0);
                newView = itemView.get(currentPosition);
                dialogueBox.addView(newView, layoutParams);
                changeTextAnimator(oldView);
                showTextAnimator(newView);
                break;
            case 2:
                dialogueBox.removeViewAt(0);
                oldView = dialogueBox.getChildAt(0);
                newView = itemView.get(currentPosition);
                dialogueBox.addView(newView, layoutParams);
                changeTextAnimator(oldView);
                showTextAnimator(newView);
                break;
        }
    }

    /**
     * Scratch point shared by both swap animators' callbacks; each writes and reads it within one
     * update, so the values do not carry over.
     */
    float x = 0, y = 0;

    /**
     * 角色头像沿贝塞尔曲线交换位置
     *
     * @param img1 图片1
     * @param img2 图片2
     */
    private void createSwithAnimator(final ImageView img1, ImageView img2, int ii) {
        // 起点
        final PointF startPoint = new PointF(img1.getX(), img1.getY());
        // 终点
        final PointF endPoint = new PointF(img2.getX(), img2.getY());
        // 控制点
        final PointF controlPoint = new PointF(img1.getX() + (endPoint.x - startPoint.x) / 2, img1.getY() - img1.getHeight() * 2 * ii);
        // Moves img1 along a quadratic Bezier from its own position to img2's. The control point
        // sits midway in x and is raised (ii = 1) or lowered (ii = -1) by twice the image height,
        // so the two avatars pass on opposite arcs. Example: start (0,100), end (200,100), height
        // 50, ii = 1 gives control (100,0); at n = 0.5, x = 0.25*0 + 0.5*100 + 0.25*200 = 100 and
        // y = 0.25*100 + 0.5*0 + 0.25*100 = 50.
        ObjectAnimator animator = new ObjectAnimator();
        animator.setFloatValues(0.0f, 1);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // n runs from 0 to 1 over one second, and nn is its complement. The Bezier weights
                // nn*nn, 2*n*nn and n*n always sum to 1; the endpoints were read when the method
                // was called.
                float n = (float) animation.getAnimatedValue();
                float nn = 1.0f - n;

                x = nn * nn * startPoint.x + 2 * n * nn * controlPoint.x + n * n * endPoint.x;
                y = nn * nn * startPoint.y + 2 * n * nn * controlPoint.y + n * n * endPoint.y;
                img1.setX(x);
                img1.setY(y);
            }
        });
        animator.setTarget(1);
        animator.start();
    }

    /**
     * 角色切换
     */
    private void switchRoleCountdownAnimator() {
        // Three 1-second pulses of the text size (one run plus two repeats). onAnimationRepeat
        // fires twice, and onAnimationEnd performs the switch 3 seconds after start.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(roleTime, "textSize", 100, 60, 100);
        scaleX.setDuration(1000);
        scaleX.setRepeatCount(2);
        scaleX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                roleCountdownTime--;
                roleTime.setText(roleCountdownTime + "");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Skipped if the activity is closing. Otherwise it switches the user to role A,
                // hides the overlay, resets to -1 and rebuilds rows, so nextDalogue starts again
                // at index 0.
                if (!isFinishing()) {
                    RoleName = "A";
                    roleSwitch.setVisibility(View.GONE);
                    currentPosition = -1;
                    createView();
                    nextDalogue();
                }
            }
        });
        scaleX.start();
    }

    /**
     * 创建倒计时动画
     */
    private void createCountdownAnimator() {
        // Guards the delayed first call and each recursive call against running after the activity
        // finishes.
        if (isFinishing()) {
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator countdownBoxScaleX = ObjectAnimator.ofFloat(countdownBox, "scaleX", 1F, 0.5F, 1F);
        ObjectAnimator countdownBoxScaleY = ObjectAnimator.ofFloat(countdownBox, "scaleY", 1F, 0.5F, 1F);
        // Each pulse scales the box down to half and back while the number's text size dips from
        // 100 to 80.
        ObjectAnimator countdownScaleX = ObjectAnimator.ofFloat(countdownText, "textSize", 100, 80, 100);

        animatorSet.setDuration(1000);
        animatorSet.play(countdownBoxScaleX).with(countdownBoxScaleY).with(countdownScaleX);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (isFinishing()) {
                    return;
                }
                // Recursion rather than a repeat count, with one new AnimatorSet per beat. From 3,
                // the end callback writes 2, then 1, and on the third end hides the overlay and
                // shows the first line.
                if (countdownTime > 1) {
                    countdownTime--;
                    countdownText.setText(countdownTime + "");
                    createCountdownAnimator(); // 实现循环播放
                } else {
                    countdown.setVisibility(View.GONE);
                    nextDalogue();
                }
            }
        });
        animatorSet.start();
    }

    /**
     * 显示文本动画效果
     *
     * @param newView 最新的View
     */
    private void showTextAnimator(View newView) {
        // Only the end value is given, so the row fades from whatever alpha it currently has up to
        // fully opaque.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(newView, View.ALPHA, 1);
        scaleX.setDuration(1000);
        scaleX.start();
    }

    /**
     * 对话变换animator
     *
     * @param oldView 旧View
     */
    private void changeTextAnimator(View oldView) {
        TextView oldText = (TextView) oldView.findViewById(R.id.dialogue_text);
        AnimatorSet animatorSet = new AnimatorSet();
        // The previous row's text shrinks from 25 to 15 and the row dims to 30% opacity over half
        // a second.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(oldText, "textSize", 25F, 15F);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(oldView, View.ALPHA, 0.3F);
        animatorSet.setDuration(500);
        animatorSet.play(scaleX).with(alpha);
        animatorSet.start();
    }

    /**
     * 头像动画
     *
     * @param newSpeakPeople 新说话人
     * @param info           SpeechEvaluationDetailItem
     */
    private void headImageAnimator(final boolean newSpeakPeople, final SpeechEvaluationDetailItem info) {
        // Turns the avatar edge-on and back over 500 ms, in opposite directions for the user and
        // the other speaker. The image is swapped at 250 ms, the edge-on midpoint, so the change
        // is hidden.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(dialogueImage, "rotationY", 0F, newSpeakPeople ? 90 : -90, 0F);
        scaleX.setDuration(500);
        scaleX.start();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (newSpeakPeople) {
                    ImageLoaderUtil.getUserBitmap(ManMachineDialogueActivity.this, dialogueImage, GloableParams.getCurrUser().getPhoto());
                } else {
                    // The other speaker's icon depends on getReadSex: A shows the boy icon,
                    // anything else the girl icon.
                    if ("A".equals(info.getReadSex())) {
                        dialogueImage.setImageResource(R.drawable.icon_boy);
                    } else {
                        dialogueImage.setImageResource(R.drawable.icon_girl);
                    }
                }
            }
        }, 250);
    }

    /**
     * 开始评测计时
     */
    private void startEvaluatorTiming() {
        // The runnable is built once and reused; each start resets the elapsed time and posts the
        // first tick 100 ms later.
        if (evaluatorTiming == null) {
            evaluatorTiming = new Runnable() {
                @Override
                public void run() {
                    // Reposts itself every 100 ms until the read time is reached. Example: with
                    // maxEvaluatorTime 3000, after 15 ticks evaluatorTime is 1500, p = 0.5 and the
                    // ring shows 50. With 0 the guard fails at once, so no division happens.
                    if (evaluatorTime < maxEvaluatorTime) {
                        evaluatorTime += 100;
                        double p = (double) evaluatorTime / maxEvaluatorTime;
                        dialogueProgress.setProgress((int) (p * 100));
                        evaluatorHandler.postDelayed(this, 100);
                    }
                }
            };
        }
        evaluatorTime = 0;
        evaluatorHandler.postDelayed(evaluatorTiming, 100);
    }

    /**
     * 结束评测计时
     */
    private void stopEvaluatorTiming() {
        // Removes any pending tick, so the ring stays where it was until onEndOfSpeech or the next
        // line resets it.
        evaluatorHandler.removeCallbacks(evaluatorTiming);
    }

    @Override
    protected void onDestroy() {
        // Stops and releases the player, then nulls it so nextDalogue's null check skips playback;
        // the speech engine is released too.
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
        // Only playback is paused when leaving the foreground; evaluation is not stopped here.
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    /**
     * 音频播放监听器
     */
    private AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerUpdate(int flag, Object... obj) {
            // 更新UI
            switch (flag) {
                // Flag 2 is handled as playback starting: the button shows pause and the ring
                // restarts.
                case 2:
                    // 更新播放状态按钮
                    dialogueBtn.setImageResource(R.drawable.icon_pause);
                    // 重置进度条
                    dialogueProgress.setProgress(0);
                    break;
                // Flag 5 is handled as a line's audio finishing. It clears the tag so the button
                // no longer toggles playback, then advances to the next line.
                case 5:
                    if (!isFinishing()) {
                        dialogueBtn.setImageResource(R.drawable.icon_play);

                        // 重置进度条
                        dialogueProgress.setProgress(0);

                        audioPlayer.setmTag(); // 清除播放标记

                        nextDalogue();
                    }
                    break;
                case 6:
                    // Flag 6 is the periodic progress tick, ignored until the player reports a
                    // positive total length. Duration and position go to Utils.getProgress for the
                    // ring value.
                    if (!isFinishing() && audioPlayer.getTotalLength() > 0) {
                        int p = (int) audioPlayer.getDuration();
                        int o = (int) audioPlayer.getProgress();
                        int progress = Utils.getProgress(p, o);
                        dialogueProgress.setProgress(progress);
                    }
                    break;
                // Flag 3 only swaps the button back to play; the dialogue does not advance while
                // paused.
                case 3:
                    // 暂停
                    // 更新播放状态按钮
                    dialogueBtn.setImageResource(R.drawable.icon_play);
                    break;
            }
        }

        @Override
        public void audioPlayerBufferingUpdate(int n, Object... obj) {

        }

        @Override
        public void audioPlayerError(int flag, int what, Object... obj) {

        }
    };

    /**
     * 语音评测监听器
     */
    private SpeechListener speechListener = new SpeechListener() {

        // Recording began: the ring switches from playback progress to elapsed-time progress.
        @Override
        public void onBeginOfSpeech() {
            dialogueBtn.setImageResource(R.drawable.icon_microphone);
            dialogueProgress.setProgress(0);
            startEvaluatorTiming();
        }

        // Recording ended: the timer stops, and the dialogue waits for onResult or onError.
        @Override
        public void onEndOfSpeech() {
            dialogueBtn.setImageResource(R.drawable.icon_microphone);
            dialogueProgress.setProgress(0);
            stopEvaluatorTiming();
        }

        @Override
        public void onProgress(int progress, int score) {

        }

        @Override
        public void onVolumeChanged(int volume) {
        }

        @Override
        public void onUpdate(int foldernum) {

        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            // Errors are ignored before the first line or past the end of the list.
            if (currentPosition < 0) {
                return;
            }
            if (mDataList == null) {
                return;
            }
            if (currentPosition < mDataList.size()) {
                Utils.showShortToast(errorMessage + "、5秒后重试~");
                final SpeechEvaluationDetailItem info = mDataList.get(currentPosition);
                if (evaluatorAgain < 3) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                // Checked again when the delay fires, since the activity may be
                                // closing by then.
                                mySpeech.startEvaluator(Integer.parseInt(info.getType()), info.getId(), info.getSoundText(), info.getReadTime());
                            }
                        }
                    }, 5000);
                    evaluatorAgain++;
                } else {
                    evaluatorAgain = 0;
                    AlertDialog.showDialog(ManMachineDialogueActivity.this, "", "评测失败，退出挑战", new AlertDialog.OnAlertListener() {
                        @Override
                        public boolean doSureBtn() {
                            finish();
                            return true;
                        }
                    });
                }
            }
        }

        @Override
        public void onResult(SpeechResult speechResult) {
            // A result ends the retry sequence for this line.
            evaluatorAgain = 0;
            stopEvaluatorTiming();

            // currentPosition still points at the line just recorded, since nextDalogue is only
            // called after the score is stored.
            SpeechEvaluationDetailItem info = mDataList.get(currentPosition);
            if (info == null) {
                return;
            }
            if (mySpeech == null) {
                return;
            }
            info.setEvaluationPath(mySpeech.getEvaluatorPath(info.getId())); // 设置文件路径

            info.setSpeechResult(speechResult);
            SpokenInfo spokenInfo = info.getSpokenInfo();
            // The first evaluation of a line creates its SpokenInfo with the item id and the
            // unit's oral unit id; later evaluations update the existing one.
            if (spokenInfo == null) {
                spokenInfo = new SpokenInfo(info.getId(), mUnitItem.getOralunitId(), 0, 1, 0, "");
            }
            // The overall score is truncated to int, and the recording path from mySpeech is
            // stored alongside it.
            spokenInfo.setScore((int) speechResult.getOverall());
            info.setScore(spokenInfo.getScore());
            spokenInfo.setSpeakFilePath(mySpeech.getEvaluatorPath(info.getId()));
            info.setSpokenInfo(spokenInfo); // 设置评测结果
            // Blocks the calling thread for 200 ms before moving on to the next line.
            SystemClock.sleep(200); // 停顿0.2秒进入下一个环节

            nextDalogue();
        }
    };


    private void submitHomework() {
        // For homework, flags the activity's own intent with needSubmitHomework and returns it as
        // the OK result.
        if (isHomework) {
            getIntent().putExtra("needSubmitHomework", true);
            setResult(Activity.RESULT_OK, getIntent());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from the result screen is passed up: a set needSubmitHomework flag is
        // copied onto this activity's result, and the activity closes whether or not the flag was
        // set.
        if (resultCode == RESULT_OK) {
            // 返回提交作业
            if (data != null) {
                boolean boo = data.getBooleanExtra("needSubmitHomework", false);
                if (boo) {
                    getIntent().putExtra("needSubmitHomework", true);
                    setResult(Activity.RESULT_OK, getIntent());
                }
            }
            finish();
        }
    }

    /**
     * Presenter callbacks left empty: the lines arrive through the intent, and no upload or
     * network error is handled here.
     */
    @Override
    public void setOduleDetails(List<SpeechEvaluationDetailItem> list) {

    }

    @Override
    public void uploadRecordSuccess(String path) {

    }

    @Override
    public void setError(HttpErrorItem httpErrorItem) {

    }
}
