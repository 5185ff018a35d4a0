package com.evrovo.yyb.spoken;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.evrovo.framework.base.Common;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.BaseCallModelItem;
import com.evrovo.framework.bean.EventsBean;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.download.DownLoadFileDefine;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.mvp.BaseHttpViewListener;
import com.evrovo.framework.mvp.BaseView;
import com.evrovo.framework.network.HttpCallback;
import com.evrovo.framework.network.HttpNoVerifyUtil;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.utils.oss.OssManager;
import com.evrovo.framework.utils.oss.OssUploadItem;
import com.evrovo.framework.utils.oss.OssUploadListener;
import com.evrovo.framework.widget.recyclerview.MRecyclerAdapter;
import com.evrovo.framework.widget.recyclerview.MRecyclerView;
import com.evrovo.framework.widget.recyclerview.TopSmoothScroller;
import com.evrovo.yyb.R;
import com.evrovo.yyb.spoken.model.SpokenNightHundredBean;
import com.evrovo.yyb.spoken.model.SpokenNightHundredItem;
import com.evrovo.yyb.spoken.model.SpokenPresenter;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;

/**
 * Screen for practising a list of spoken sentences. Each row can play its reference audio, record
 * and score the user's reading, and replay that recording. One AudioPlayer and one MySpeech are
 * shared by every row, so the index fields below record which row each of them is working for.
 */
public class SpokenNightHundredActivity extends BaseActivity<SpokenPresenter> implements BaseView {

    private MRecyclerView recyclerView;

    private NightHundredAdapter mAdapter;


    /**
     * Index of the expanded row (view type 1). It is -1 until data arrives and 0 right after
     * loading. Click handling and the "n/total" menu counter rely on it.
     */
    private int selectItem = -1;

    /**
     * One player for both reference audio and user recordings; mIsPlaySoundtracking tells which
     * kind it last started.
     */
    private AudioPlayer mAudioPlayer;    //音频播放

    /**
     * Row whose evaluation was last started. It is not reset when evaluation ends, so the speech
     * callbacks keep writing results into this row.
     */
    private int nowSpeechItem = -1;

    /**
     * Row the player last started on. It is -1 only before the first playback, because stop and
     * completion events leave it set.
     */
    private int playPosition = -1;  //正在播放第几项

    /**
     * True when the last playback started was the reference audio, false when it was the user's
     * recording. The player callbacks use it to choose which flag to toggle on row playPosition.
     */
    private boolean mIsPlaySoundtracking = false;

    private String title;

    /**
     * Taken when the view is set up; onDestroy uses it as the start of the study event.
     */
    private long eventStartTime;

    private MySpeech mySpeech;

    /**
     * id is used as the unit id for the sentence request, the evaluator directory and the upload
     * records. parentId is used only as the catalog id of the study event.
     */
    private String id, parentId;

    private String name;

    String dialogTipsPart = "";

    /**
     * Can still be null when the sentence list arrives before the menu is inflated, and the
     * adapter can be null when the menu comes first. Both paths therefore set the counter, each
     * guarded by a null check.
     */
    private Menu mMenu;

    /**
     * Packs the four extras that initView and onDestroy read back by the same keys.
     */
    public static Intent newIntent(Context context, String id, String title, String parentId, String name) {
        Intent intent = new Intent(context, SpokenNightHundredActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("parentId", parentId);
        intent.putExtra("name", name);
        return intent;
    }

    /**
     * Replaces the toolbar's up arrow with a black icon, to go with the white status bar set in
     * initView.
     */
    @Override
    protected void setToolbarCustomTheme() {

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icon_back_black);

        if (drawable != null && getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(drawable);
        }

    }

    /**
     * Inflates the counter item. If the list is already loaded, the counter is reset to "1/total"
     * whatever row is selected, e.g. "1/12" for 12 sentences.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        mMenu = menu;
        if(mAdapter != null) {
            mMenu.findItem(R.id.menu_item_add).setTitle("1/"+mAdapter.getItemCount());
        }
        return true;
    }

    @Override
    protected void initView() {

        // Title is kept in a field because onDestroy reports it as the event content.
        title = getIntent().getStringExtra("title");

        setToolBarTitle(title);

        setStatusBarColor(R.color.white);

        setStatusFontColorDark(true);

        setToolbarCustomTheme();

        recyclerView = getMRecyclerView(R.id.recyclerview);

        // No item animator, so the frequent notifyItemChanged calls from playback and evaluation
        // redraw rows without change animations.
        recyclerView.setItemAnimator(null);

        // id must be read before evaluatorPath is built from it a few lines below.
        id = getIntent().getStringExtra("id");

        parentId = getIntent().getStringExtra("parentId");

        name = getIntent().getStringExtra("name");

        mAudioPlayer = new AudioPlayer(this, audioPlayerListener);

        // Recordings for this unit are kept under a directory derived from id; mySpeech later
        // resolves per-sentence files inside it.
        String evaluatorPath = DownLoadFileDefine.getSaveDownLoadPathByName("", DownLoadFileDefine.eDownLoadFileName.eSpokenNightHundred, id, "evaluator");


        mySpeech = new MySpeech(this);

        mySpeech.setEvaluatorPath(evaluatorPath);

        // Recording events arrive through speechListener, which updates row nowSpeechItem.
        mySpeech.setSpeechListener(speechListener);

        eventStartTime = Calendar.getInstance().getTimeInMillis();

    }

    /**
     * Creates the presenter lazily, then loads the sentences for id. The list is only built once
     * the request succeeds.
     */
    @Override
    protected void initData() {
        if (mPresenter == null) {
            mPresenter = new SpokenPresenter(this);
        }


        mPresenter.getSpokenThirdSentence(id, new BaseHttpViewListener<SpokenNightHundredBean>() {
            @Override
            public void setSuccess(@Nullable SpokenNightHundredBean bean, @Nullable List<SpokenNightHundredBean> list, int code, Object... params) {
                // Ends the loading state in both the success and the empty outcome.
                recyclerView.refreshComplete();
                if (list != null && list.size() > 0) {

                    List<SpokenNightHundredItem> dataBeans = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        // Only the first row starts expanded (type 1); all others are collapsed
                        // (type 0). This matches selectItem = 0 below.
                        dataBeans.add(new SpokenNightHundredItem().setItemViewType(i == 0 ? 1 : 0).setSpokenNightHundredBean(list.get(i)));
                    }

                    selectItem = 0;
                    mAdapter = new NightHundredAdapter(SpokenNightHundredActivity.this, dataBeans, onSpeechListener);
                    mAdapter.setOnItemClickListener(new MRecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Tapping the row that is already expanded does nothing.
                            if (position == selectItem)
                                return;

                            if(mAdapter.getItem(position) == null)
                                return;

                            // Playback is stopped before the evaluation check. A tap made during
                            // an evaluation therefore silences audio but keeps the current
                            // selection.
                            if (mAudioPlayer.isPlaying()) {
                                mAudioPlayer.stop();
                            }

                            if (mySpeech != null && mySpeech.isEvaluator()) {
                                showToast("正在评测...");
                                return;
                            }

                            // Collapses the old row and clears its playing, recording and
                            // animation flags, then expands the tapped row. A single full refresh
                            // redraws both rows.
                            mAdapter.stopAnimation();
                            mAdapter.getItem(selectItem).setItemViewType(0);
                            mAdapter.getItem(selectItem).setPlaySysAudio(false);
                            mAdapter.getItem(selectItem).setPlayUserEvaluation(false);
                            mAdapter.getItem(selectItem).setPlayAnim(false);
                            mAdapter.getItem(position).setItemViewType(1);
                            mAdapter.notifyDataSetChanged();
                            selectItem = position;

                            // Scrolls the newly expanded row to the top of the list.
                            TopSmoothScroller smoothScroller = new TopSmoothScroller(SpokenNightHundredActivity.this);
                            smoothScroller.setTargetPosition(position);
                            recyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
                            // Starts the new row's reference audio. The player was stopped above,
                            // so originalSoundClick takes its play branch rather than pausing.
                            onSpeechListener.originalSoundClick(selectItem);
                            if(mMenu != null) {
                                // Counter is 1-based, e.g. selectItem 2 of 10 rows shows "3/10".
                                mMenu.findItem(R.id.menu_item_add).setTitle((selectItem+1)+"/"+mAdapter.getItemCount());
                            }
                        }
                    });
                    recyclerView.setLayoutManager(new LinearLayoutManager(SpokenNightHundredActivity.this));
                    recyclerView.setAdapter(mAdapter);

                    // Plays the first sentence's reference audio as soon as the list is shown.
                    onSpeechListener.originalSoundClick(selectItem);
                    if(mMenu != null) {
                        mMenu.findItem(R.id.menu_item_add).setTitle("1/"+mAdapter.getItemCount());
                    }
                } else {
                    recyclerView.showEmpty();
                    if(mMenu != null) {
                        // With no sentences the counter item is hidden, unless the menu does not
                        // exist yet.
                        mMenu.findItem(R.id.menu_item_add).setVisible(false);
                    }
                }
            }

            @Override
            public void setError(HttpErrorItem httpErrorItem, Object... params) {
                recyclerView.refreshComplete();
                showToast(httpErrorItem.getMsg());
                recyclerView.showEmpty();
            }
        });
    }

    /**
     * Sends the raw evaluation of row nowSpeechItem as a JSON sentence record. The request is
     * queued and its outcome is not used.
     */
    private void uploadUserResult(SpeechResult speechResult) {

        SpokenNightHundredBean dataBean = mAdapter.getItem(nowSpeechItem).getSpokenNightHundredBean();

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("contentId", dataBean.getSentenceId());
        paramsMap.put("content", dataBean.getContent());
        paramsMap.put("mp3File", "");
        paramsMap.put("type", "2");

        if (GloableParams.getBookInfoItem() != null) {
            paramsMap.put("bookId", GloableParams.getBookInfoItem().getId());
        }

        paramsMap.put("unitName", name);
        paramsMap.put("unitId", id);
        // The whole SpeechResult is serialised into one string field.
        paramsMap.put("result", JSON.toJSONString(speechResult));
        paramsMap.put("remarks", "口语流利说");
        paramsMap.put("referenceId", dataBean.getParentId());
        // A random UUID with its dashes removed, i.e. 32 hex characters, sent as the request id.
        paramsMap.put("requestId", UUID.randomUUID().toString().replace("-", ""));

        MediaType jsonRaw = MediaType.parse("application/json; charset=UTF-8");

        // The parameter map is serialised to JSON and sent as the raw request body.
        RequestBody body = RequestBody.create(jsonRaw, JSON.toJSONString(paramsMap));

        HttpNoVerifyUtil.createReq()
                .addSentenceRecord(body)
                .enqueue(new HttpCallback<JsonObject>() {
                    @Override
                    public void onMySuccess(BaseCallModelItem item) throws JSONException {
                    }

                    @Override
                    public void onMyFailure(BaseCallModelItem item) {
                    }

                    @Override
                    public void onMyError(String error) {

                    }
                });
    }


    /**
     * Row button handlers. originalSoundClick and playClick share the one player and toggle
     * between pause and play.
     */
    private NightHundredAdapter.OnSpeechListener onSpeechListener = new NightHundredAdapter.OnSpeechListener() {
        @Override
        public void originalSoundClick(int position) {
            // Playback is blocked while a recording is being evaluated.
            if(mySpeech != null && mySpeech.isEvaluator()){
                showToast("正在评测...");
                return;
            }

            // Nothing has played yet, so the reference-audio branch is taken by default.
            if (playPosition == -1) {
                //没在播音频也没在播录音，默认播原音
                mIsPlaySoundtracking = true;
            }

            // The pause branch depends only on the kind of track last started, not on position.
            // Any reference audio that is playing is paused, whichever row was tapped.
            if(mIsPlaySoundtracking && mAudioPlayer.isPlaying()){
                //正在播音频，暂停
                mAudioPlayer.pause();

            } else {
                //没在播音频
                if (mAudioPlayer.isPlaying()) {
                    mAudioPlayer.pause();
                }

                if(mAdapter.getItem(position)==null)
                    return;

                SpokenNightHundredBean dataBean = mAdapter.getItem(position).getSpokenNightHundredBean();

                // A row without a file path plays nothing, and playPosition and the flag stay
                // unchanged.
                if (!TextUtils.isEmpty(dataBean.getFilePath())) {
                    mAudioPlayer.setPath(dataBean.getFilePath());
                    playPosition = position;
                    mIsPlaySoundtracking = true;
                    mAudioPlayer.play();
                }
            }
        }

        // Works as a start/stop toggle: tapping while an evaluation runs stops it, otherwise a new
        // one starts on this row.
        @Override
        public void evaluationClick(int position) {

            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.stop();
            }

            if(mySpeech.isEvaluator()){
                mySpeech.stopEvaluator();

                // Blocks new starts until a speech callback sets canSpeech back to true.
                canSpeech = false;

            }else {

                SpokenNightHundredBean dataBean = mAdapter.getItem(position).getSpokenNightHundredBean();

                if(dataBean ==null)
                    return;

                if(!canSpeech){
                    return;
                }

                // Set only once the start is taken, so a refused start leaves a pending result on
                // its own row.
                nowSpeechItem = position;

                // Cleared before starting, so a second tap cannot start another evaluation before
                // onBeginOfSpeech, onResult, onEndOfSpeech or onError runs.
                canSpeech = false;

                // The sentence id also names the recording file that onResult later resolves with
                // getEvaluatorPath.
                mySpeech.startEvaluator(2, dataBean.getSentenceId(), dataBean.getContent(), dataBean.getMp3Time());
            }
        }

        // Replays the user's recording for a row. It only works once that row has dubbingInfo.
        @Override
        public void playClick(int position) {

            if (mySpeech != null && mySpeech.isEvaluator()) {
                showToast("正在评测...");
                return;
            }

            // Empty dubbingInfo means the row has never been evaluated in this session or before.
            if(TextUtils.isEmpty(mAdapter.getItem(position).getSpokenNightHundredBean().getDubbingInfo())){
                showToast("请先进行评测~");
                return;
            }

            // Nothing has played yet, so the recording branch is taken by default.
            if (playPosition == -1) {
                //没在播音频也没在播录音，默认播录音
                mIsPlaySoundtracking = false;
            }

            // Pauses when the track last started was a recording and the player is running; any
            // row's tap does this.
            if(!mIsPlaySoundtracking && mAudioPlayer.isPlaying()){
                //正在播录音，暂停
                mAudioPlayer.pause();

            } else {
                //没在播录音
                if (mAudioPlayer.isPlaying()) {
                    mAudioPlayer.pause();
                }

                SpokenNightHundredBean dataBean = mAdapter.getItem(position).getSpokenNightHundredBean();


                // dubbingInfo holds "coloured text@@audio path". For example "Hello@@/x/1.wav"
                // splits into two parts, and part 1 is the path; a value without "@@" shows the
                // toast instead.
                if(dataBean.getDubbingInfo().split("@@").length>1){
                    // 语音评测结果路径
                    String dubbingInfo = dataBean.getDubbingInfo().split("@@")[1];

                    // Paths beginning with "usertemp" (with or without a leading slash) are
                    // storage keys and are turned into a full URL. Other values are played as
                    // given, such as a local file path.
                    if (dubbingInfo.startsWith("/usertemp")||dubbingInfo.startsWith("usertemp")) {
                        dubbingInfo = Common.getOssUrl(dubbingInfo);
                    }

                    mAudioPlayer.setPath(dubbingInfo);

                    mIsPlaySoundtracking = false;
                    playPosition = position;

                    mAudioPlayer.play();
                }else {
                    showToast("请先评测...");
                }

            }
        }
    };

    /**
     * Mirrors player state into row playPosition. The flag to toggle depends on
     * mIsPlaySoundtracking.
     */
    private AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerUpdate(int action, Object... obj) {
            switch (action) {
                // 开始播放
                case 2:
                    // Ignores events after finishing, before the list loads, or before anything
                    // has been played.
                    if (SpokenNightHundredActivity.this.isFinishing() || mAdapter == null ||playPosition==-1 || mAdapter.getItemCount() < selectItem)
                        return;

                    if (mIsPlaySoundtracking) {
                        mAdapter.getItem(playPosition).setPlaySysAudio(true);
                    }else {
                        mAdapter.getItem(playPosition).setPlayUserEvaluation(true);
                    }
                    // Redraws only the row that is playing.
                    mAdapter.notifyItemChanged(playPosition);
                    break;
                // 暂停、停止、播放完成
                case 3:
                case 4:
                case 5:
                    if (SpokenNightHundredActivity.this.isFinishing() || mAdapter == null ||playPosition==-1 || mAdapter.getItemCount() < selectItem)
                        return;

                    // Pause, stop and completion all clear the same flag that start set.
                    if (mIsPlaySoundtracking) {
                        mAdapter.getItem(playPosition).setPlaySysAudio(false);
                    }else {
                        mAdapter.getItem(playPosition).setPlayUserEvaluation(false);
                    }
                    mAdapter.notifyItemChanged(playPosition);
                    break;
            }
        }

        @Override
        public void audioPlayerError(int what, int extra, Object... obj) {

        }

        @Override
        public void audioPlayerBufferingUpdate(int per, Object... obj) {

        }
    };



    @Override
    protected int getLayoutId() {
        return R.layout.activity_spoken_night_hundred;
    }


    /**
     * Wall-clock time of onBeginOfSpeech, used to measure the length of a recording.
     */
    private long speechTime = 0;


    //是否可语音评测
    private boolean canSpeech = true;


    // 语音评测回调
    private SpeechListener speechListener = new SpeechListener() {

        @Override
        public void onBeginOfSpeech() {

            // Re-enabled as soon as recording has begun, so a second tap on the button reaches
            // stopEvaluator.
            canSpeech = true;

            if (nowSpeechItem == -1)
                return;

            speechTime = System.currentTimeMillis();

            // Turns on the recording animation for the active row.
            mAdapter.getItem(nowSpeechItem).setPlayAnim(true);

            mAdapter.notifyItemChanged(nowSpeechItem);

            // Makes sure no audio plays over the microphone input.
            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.stop();
            }
        }


        @Override
        public void onResult(SpeechResult speech) {

            if (nowSpeechItem == -1)
                return;

            // Re-enabled before the length check, so a short recording still frees the button.
            canSpeech = true;

            long timePass = System.currentTimeMillis()-speechTime;

            speechTime = 0;

            //录音过短就不更新
            if(timePass < 1000){
                mAdapter.getItem(nowSpeechItem).setPlayAnim(false);

                mAdapter.notifyItemChanged(nowSpeechItem);
                return;
            }

            // 获取评测结果对象
            SpokenNightHundredBean dataBean = mAdapter.getItem(nowSpeechItem).getSpokenNightHundredBean();
            // Builds the sentence text coloured by the evaluation result; it is stored together
            // with the audio path.
            String content = MySpeech.createColorText(SpokenNightHundredActivity.this, dataBean.getContent(), speech);

            //语音评测结果文件存放路径
            String dubbingInfo = mySpeech.getEvaluatorPath(dataBean.getSentenceId());

            // Stored as "coloured text@@local path" in the format playClick splits, so the
            // recording can be replayed at once.
            dataBean.setDubbingInfo(content + "@@" + dubbingInfo);

            // The cast drops any fractional part of the overall score.
            dataBean.setMachineScore((int) speech.getOverall());

            mAdapter.getItem(nowSpeechItem).setSpokenNightHundredBean(dataBean);

            mAdapter.getItem(nowSpeechItem).setPlayAnim(false);

            mAdapter.notifyItemChanged(nowSpeechItem);

            // Two independent uploads. The audio goes to object storage and then to the presenter
            // record, and the full result goes to the sentence record endpoint.
            uploadFile(nowSpeechItem, dubbingInfo, content);

            uploadUserResult(speech);

        }

        @Override
        public void onEndOfSpeech() {

            // Frees the button and stops the animation when recording ends.
            canSpeech = true;

            if (nowSpeechItem == -1)
                return;

            mAdapter.getItem(nowSpeechItem).setPlayAnim(false);

            mAdapter.notifyItemChanged(nowSpeechItem);

        }

        @Override
        public void onVolumeChanged(int value) {

        }

        @Override
        public void onError(int errorCode, String errorString) {

            // Frees the button after a failure and shows the engine's message.
            canSpeech = true;

            showToast(errorString);
        }

        @Override
        public void onProgress(int pos, int total) {

            // Keeps the player silent while recording is in progress.
            if(mAudioPlayer.isPlaying()){
                mAudioPlayer.stop();
            }

        }

        @Override
        public void onUpdate(int action) {
        }

    };


    /**
     * Uploads the local recording. On success the remote URL is passed to uploadResult with the
     * position captured now, so a later change of nowSpeechItem cannot redirect the result.
     */
    private void uploadFile(final int position, final String pathA, final String content) {
        //上传文件
        OssManager.getInstance()
                .init(getApplicationContext())
                .ossUpload(pathA, OssUploadItem.NIGHT_HUNDRED, new OssUploadListener() {
                    @Override
                    public void onUploadComplete(boolean success, LinkedHashMap<String, String> fileNameHashMap, List<String> failList) {
                        String ossUrl = "";

                        // Keeps the value of the last map entry. With one file that is its URL; an
                        // empty map leaves ossUrl empty.
                        for (String key : fileNameHashMap.keySet()) {
                            ossUrl = (fileNameHashMap.get(key));
                        }
                        // Nothing is recorded when no URL came back.
                        if(!TextUtils.isEmpty(ossUrl))
                            uploadResult(ossUrl, position, content);
                    }

                    @Override
                    public void onUploadProgress(long currentSize, long totalSize, boolean isSuccess) {
                    }
                });

    }

    private void uploadResult(String pathUrl, int position, String content) {

        // 获取评测结果对象
        SpokenNightHundredBean dataBean = mAdapter.getItem(position).getSpokenNightHundredBean();

        mPresenter.addEvaluatingSentenceUser(
                dataBean.getEvaluatingId(),
                dataBean.getSentenceId(),
                dataBean.getParentId(),
                dataBean.getMachineScore(),
                content + "@@" + pathUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches the upload callback so an upload finishing after exit does not call back into
        // this screen.
        OssManager.getInstance().removeUploadListener();

        // The player is stopped and released, and the speech engine deleted, before the study
        // event is logged.
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
            mAudioPlayer.release();
        }

        if (mySpeech != null) {
            mySpeech.delete();
        }

        // Builds a study event for this unit with begin and end times and the duration, then saves
        // it as JSON through Utils.saveActionData.
        EventsBean.KvBean kvBean = new EventsBean.KvBean();
        kvBean.setSubject("english");
        kvBean.setCatalog("4");
        kvBean.setAction("1");
        kvBean.setcType("0");
        kvBean.setCatalogName(name);
        kvBean.setCatalogId(parentId);
        kvBean.setContentId(id);
        kvBean.setContent(title);
        kvBean.setColumnName("口语流利说");
        kvBean.setEn("study");
        kvBean.setEnTime("" + eventStartTime);
        try {
            kvBean.setBeginTime(Utils.longToString(eventStartTime, "yyyy-MM-dd HH:mm:ss"));

            long currentTime = Calendar.getInstance().getTimeInMillis();
            kvBean.setEndTime(Utils.longToString(currentTime, "yyyy-MM-dd HH:mm:ss"));

            // Whole seconds on screen, e.g. 125400 ms gives 125.
            int time = (int) ((currentTime - eventStartTime) / 1000);
            kvBean.setStudyTime("" + time);

            // 保存事件
            Utils.saveActionData(JSON.toJSONString(kvBean));

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
