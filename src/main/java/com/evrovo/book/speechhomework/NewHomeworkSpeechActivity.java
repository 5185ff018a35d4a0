/*
 * Runs a speech-practice screen: it loads grouped sentences for a unit, plays each sentence's
 * reference audio, records and scores the learner through MySpeech, and in homework mode stores
 * every result locally and hands the scores and recordings to the homework submit flow. Data
 * arrives through initData, which asks the presenter for the groups; setOduleDetails then flattens
 * them into one adapter list of header, tip, sentence and pinyin rows. User taps go through
 * onItemClick and onSpeechListener, and player and engine callbacks update those same rows.
 * Several fields are shared by all handlers: isEvaluatoring, mNowEvaluationPosition, playPosition,
 * selectPosition, mIsPlaySoundtracking and isPlayTips. initView must run before initData, because
 * the presenter, player and engine it creates are used by everything after it.
 */
package com.evrovo.book.speechhomework;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.evrovo.book.R;
import com.evrovo.book.bean.ModuleSubUnitItem;
import com.evrovo.book.newspeechassessment.SpeechStarRatingRulesDialog;
import com.evrovo.book.speechassessment.bean.SpeechItem;
import com.evrovo.book.speechhomework.adapter.NewHomeworkSpeechAdapter;
import com.evrovo.book.speechhomework.bean.UnitSubDataBean;
import com.evrovo.book.speechhomework.model.NewSpeechPresenter;
import com.evrovo.framework.app.BaseApp;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.database.SQLQuestionFinishInfo;
import com.evrovo.framework.database.SQLSpeechResultInfo;
import com.evrovo.framework.database.bean.QuestionFinishInfo;
import com.evrovo.framework.database.bean.SpeechResultInfo;
import com.evrovo.framework.database.bean.SpokenInfo;
import com.evrovo.framework.dialog.ConfirmDialog;
import com.evrovo.framework.media.audio.AudioPlayer;
import com.evrovo.framework.media.audio.AudioPlayerListener;
import com.evrovo.framework.mvp.BaseHttpViewListener;
import com.evrovo.framework.speech.MySpeech;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.framework.utils.BtnClickUtils;
import com.evrovo.framework.utils.FileHelper;
import com.evrovo.framework.utils.LogUtils;
import com.evrovo.framework.utils.TextTools;
import com.evrovo.framework.utils.Utils;
import com.evrovo.framework.utils.oss.OssUploadItem;
import com.evrovo.framework.widget.recyclerview.MRecyclerAdapter;
import com.evrovo.framework.widget.recyclerview.MRecyclerView;
import com.evrovo.framework.widget.recyclerview.MyLinearLayoutManager;
import com.evrovo.framework.widget.recyclerview.TopSmoothScroller;
import com.evrovo.homework.HomeworkListener;
import com.evrovo.homework.HomeworkListenerUtils;
import com.evrovo.homework.HomeworkSubmitBean;
import com.evrovo.homework.bean.HomeworkSubmitItem;
import com.evrovo.homework.bean.PyMoreBean;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A single row list holds group headers (view type -4), tips (-3), sentences (0), the one selected
 * sentence (1) and pinyin rows (3); every position field below indexes that flat adapter list, not
 * a sentence number.
 */
public class NewHomeworkSpeechActivity extends BaseActivity<NewSpeechPresenter> {

    /**
     * Read from the intent and combined with the unit's oral unit id to build the folder where the
     * engine saves recordings.
     */
    String mBookId;

    /**
     * Created only in setOduleDetails, so it stays null until the data request succeeds; click and
     * callback handlers that can fire earlier check it first.
     */
    NewHomeworkSpeechAdapter mAdapter;

    /**提交作业*/
    private Button btnConfirm;

    /**
     * Homework mode shows the progress bar, the submit button and the translate toggle, and turns
     * on local storage of results.
     */
    private boolean isHomework;
    /**
     * When set, saved local results are not loaded, and the flag is passed to the adapter.
     */
    private boolean isReadonly;

    MRecyclerView mRecyclerView;

    /**
     * Never null after initView, which puts an empty instance in its place when the extra is
     * missing, so later getId and getTypeStr calls do not need a check.
     */
    ModuleSubUnitItem mUnitItem;

    /**
     * Adapter row whose audio was last started; -1 means none, and the player callbacks then do
     * nothing.
     */
    int playPosition = -1;

    /**
     * Drives the recording progress bar; created in onBeginOfSpeech and cancelled in onResult,
     * onError and onDestroy.
     */
    CountDownTimer mEvaluationTimer;

    /**
     * Adapter row currently being scored; -1 means no evaluation is tied to a row.
     */
    int mNowEvaluationPosition = -1;

    /**
     * Row that currently has view type 1; setOduleDetails starts it at firstItemPos, and
     * onItemClick moves it.
     */
    int selectPosition = -1;

    /**
     * True while the sentence's reference voice plays and false while the learner's own recording
     * plays; the player callbacks use it to choose between the PlaySysAudio and PlayEvaluation
     * flags.
     */
    boolean mIsPlaySoundtracking = false;

    AudioPlayer mAudioPlayer;

    MySpeech mySpeech;

    private TextView tvTranslate;
    /**
     * Starts true, so the adapter is built with translations shown; the toggle button text
     * switches between "EN" and "译".
     */
    private boolean isShowTranslate = true;

    /**
     * The unit is of letters (type "1"): each capital letter is evaluated instead of its text.
     */
    private boolean letterSpeech;

    /**
     * Set back to 0 whenever a saved score is under 80.
     */
    private int hightScoreCount = 0;

    /**
     * 随堂作业传过来部分参数
     * 显示用户上次作业
     * */
    private HomeworkSubmitItem submitItem;
    /**
     * Scores and recording paths from an earlier submission, passed by the second newIntent; when
     * both are non-empty they fill the rows by flat sentence index.
     */
    private ArrayList<String> userResult,userAudio; //上次做得成绩和录音地址

    /**
     * JSON array of PyMoreBean; each entry adds a pinyin row under the sentence with the matching
     * id.
     */
    private String pyMoreJson;

    /**
     * Both SQL helpers are created lazily the first time they are needed.
     */
    private SQLSpeechResultInfo sqlResultInfo;
    private SQLQuestionFinishInfo sqlQuestionFinishInfo;

    /**
     * Saved results keyed by sentence id; its size reaching totalItemCount is how saveSpeechInfo
     * detects that every sentence has been recorded.
     */
    Map<String, SpeechResultInfo> resultMap=null;   //保存单句成绩
    /**
     * Saved results in the order they were first stored; this order is used for the scores and
     * paths in the finish record.
     */
    List<SpeechResultInfo> saveResultList;  //保存成绩


    /**作业中使用*/
    private int totalUseTime = 0; //共用时间
    /**
     * Total sentence count across all groups, also used as the running flat index while rows are
     * built.
     */
    int totalItemCount;
    /**
     * Shows "recorded/total"; the seek bar beside it is disabled, so it only displays progress.
     */
    private TextView tvSpeechCount;
    private SeekBar seekBar;
    /**
     * Adapter index of the first sentence row; 0 can serve as "not yet set" because index 0 always
     * holds the first group header.
     */
    private int firstItemPos;
    /**
     * Pocket model types 0 and 3 let a second tap on record stop a running evaluation; other types
     * only show a wait message.
     */
    private int mPocketModelType;
    //听说点集合
    List<String> listPointSpeech;

    private String saveFilePath;
    /**
     * Group number, starting at 1, mapped to that group's sentences; the submit check walks it to
     * find unrecorded items.
     */
    private HashMap<Integer, List<UnitSubDataBean.ListBean>> groupMap;

    /**
     * Entry used with a homework submit item; isReadonly is left out and so reads as false, and no
     * earlier results are passed.
     */
    public static Intent newIntent(Context context, String bookId, ModuleSubUnitItem unitItem, HomeworkSubmitItem submitItem, String resourceName, boolean isHomework){
        Intent intent = new Intent(context, NewHomeworkSpeechActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("bookId",bookId);
        bundle.putParcelable("unitItem",unitItem);
        bundle.putParcelable("submitItem",submitItem);
        bundle.putString("resourceName",resourceName);
        bundle.putBoolean("isHomework", isHomework);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Entry that replays an earlier submission; the casts require callers to pass ArrayList
     * instances, because any other List type throws ClassCastException.
     */
    public static Intent newIntent(Context context, String bookId, ModuleSubUnitItem unitItem, List<String> userResult,
                                   List<String> userAudio,String pyMoreJson, boolean isHomework, boolean isReadonly, String resourceName){
        Intent intent = new Intent(context, NewHomeworkSpeechActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("bookId",bookId);
        bundle.putParcelable("unitItem",unitItem);
        bundle.putBoolean("isHomework", isHomework);
        bundle.putBoolean("isReadonly", isReadonly);
        bundle.putString("pyMoreJson", pyMoreJson);
        bundle.putStringArrayList("userResult", (ArrayList<String>) userResult);
        bundle.putStringArrayList("userAudio",(ArrayList<String>) userAudio);
        bundle.putString("resourceName",resourceName);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button goes through close so homework mode still asks for confirmation
        // before leaving.
        if(item.getItemId()==android.R.id.home){
            close();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_homework_speech_list_activity;
    }

    /**
     * Reads every extra, then creates the presenter before getEvaluatorPath needs it, then builds
     * the player and the speech engine, which the data and click handlers depend on.
     */
    @Override
    protected void initView() {
        mBookId = getIntent().getStringExtra("bookId");
        String resourceName = getIntent().getStringExtra("resourceName");
        mUnitItem = getIntent().getParcelableExtra("unitItem");
        userResult = getIntent().getStringArrayListExtra("userResult");
        userAudio = getIntent().getStringArrayListExtra("userAudio");
        isHomework = getIntent().getBooleanExtra("isHomework", false);
        isReadonly = getIntent().getBooleanExtra("isReadonly", false);
        submitItem = getIntent().getParcelableExtra("submitItem");
        pyMoreJson = getIntent().getStringExtra("pyMoreJson");

        // The title takes the unit name with the resource name in brackets; without a unit, a
        // blank item is used instead, so no title is set.
        if (mUnitItem != null){
            setToolBarTitle(mUnitItem.getName()+"("+resourceName+")");
        } else {
            mUnitItem = new ModuleSubUnitItem();
        }
        if (isHomework){
            // Homework always runs with talk turned off on the unit item, whatever the incoming
            // value.
            mUnitItem.setHasTalk(false);
        }


        // Registered here and removed in onDestroy, so submit results reach this screen only while
        // it is alive.
        HomeworkListenerUtils.getInstance().addListener(homeworkListener);

        mPresenter = new NewSpeechPresenter(this);
        mAudioPlayer = new AudioPlayer(this,audioPlayerListener);

        btnConfirm = getButton(R.id.speech_btn_confirm);
        View llTopContainer = getLinearLayout(R.id.ll_top_container);

        btnConfirm.setOnClickListener(this);
        if (isHomework){
            llTopContainer.setVisibility(View.VISIBLE);
            btnConfirm.setVisibility(View.VISIBLE);
        } else  {
            llTopContainer.setVisibility(View.GONE);
            btnConfirm.setVisibility(View.GONE);
        }
        // mUnitItem is always non-null at this point because of the fallback above, so the path is
        // always built from the oral unit id.
        if (mUnitItem !=null) {
            saveFilePath = mPresenter.getEvaluatorPath(mBookId, mUnitItem.getOralunitId());
        } else {
            saveFilePath = mPresenter.getEvaluatorPath(mBookId,"speech");
        }

        //是否使用本地评测
        if (Utils.getBooleanValue(BaseApp.getInstance(),"use_online_speech",false)){
            mySpeech = new MySpeech(this);
        } else {
            mySpeech = new MySpeech(this,false,true);
        }
        mySpeech.setEvaluatorPath(saveFilePath);
        mySpeech.setSpeechListener(speechListener);

        mRecyclerView =  getMRecyclerView(R.id.recyclerview);
        // With no item animator, the notifyItemChanged calls made every 50 ms during recording
        // redraw rows without running change animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.showLoading();
        // The translate toggle is only bound in homework mode, so its click branch in onClick can
        // only run there.
        if (isHomework){
            tvTranslate = getTextView(R.id.tv_translate);
            tvTranslate.setVisibility(View.VISIBLE);
            tvTranslate.setOnClickListener(this);
        }

        View viewSetting = $(R.id.iv_setting);
        viewSetting.setVisibility(View.VISIBLE);
        viewSetting.setOnClickListener(this);

        tvSpeechCount = getTextView(R.id.tv_count);
        seekBar = (SeekBar) $(R.id.seek);
        seekBar.setEnabled(false);

        mPocketModelType = GloableParams.getPocketModelType();
    }

    @Override
    public void onClick(View v) {
        // Submitting pauses playback, checks in homework mode that every sentence has a recording,
        // then builds the submit bean and hands it on; a fast repeat tap is ignored.
        if (v.getId() == R.id.speech_btn_confirm){
            if (BtnClickUtils.isFastDoubleClick()){
                return;
            }
            if (mAudioPlayer != null){
                mAudioPlayer.pause();
            }

            // Builds a message such as "第2组 1，3条；" for every group that has unrecorded items, and
            // keeps the id of the first missing sentence across groups so the dialog can scroll to
            // it.
            if (isHomework){
                //判断没到允许提交条件
                StringBuilder sBuilder = new StringBuilder();
                String noCompleteId = "";
                if (groupMap != null){
                    for (Integer gNumber : groupMap.keySet()) {
                        List<UnitSubDataBean.ListBean> itemList = groupMap.get(gNumber);
                        StringBuilder sBuilderGroup = new StringBuilder();
                        boolean isValidGroup = true;

                        //是否最后一个有效数据
                        int finialNumber = 0;
                        for (int s = 0; s < itemList.size(); s++) {
                            if (TextUtils.isEmpty(itemList.get(s).getEvaluationPath())){
                                finialNumber = s;
                            }
                        }

                        int posNo = 0;
                        for (int s = 0; s < itemList.size(); s++) {
                            if (TextUtils.isEmpty(itemList.get(s).getEvaluationPath())) {
                                isValidGroup = false;
                                if (TextUtils.isEmpty(noCompleteId)){
                                    noCompleteId = itemList.get(s).getId();
                                }
                                // The numbers written are positions within the group starting at
                                // 1, not flat indexes.
                                if (s == finialNumber) {
                                    sBuilderGroup.append(posNo+ 1);
                                } else {
                                    sBuilderGroup.append(posNo + 1);
                                    sBuilderGroup.append("，");
                                }
                            }
                            posNo++;
                        }
                        if (!isValidGroup) {
                            sBuilder.append("第");
                            sBuilder.append(gNumber);
                            sBuilder.append("组 ");
                            sBuilder.append(sBuilderGroup);
                            sBuilder.append("条；");
                        }
                    }
                }
                // The right button ("继续") scrolls to the row of the first missing sentence; the
                // left button ("退出") closes the screen.
                if (!TextUtils.isEmpty(sBuilder.toString())) {
                    String finalNoCompleteId = noCompleteId;
                    ConfirmDialog.showDialog(this, "温馨提示", "请完成所有条目的跟读练习，再进行提交。未练习的条目：" + sBuilder.toString(), "退出", "继续", new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public boolean doRightBtn() {
                            if (mAdapter != null){
                                int scrollPos = 0;
                                for (int i = 0; i < mAdapter.getListData().size(); i++) {
                                    SpeechItem item = mAdapter.getListData().get(i);
                                    UnitSubDataBean.ListBean bean = item.getUnitSubDataBean();
                                    if (bean != null && finalNoCompleteId.equals(bean.getId())){
                                        scrollPos = i;
                                    }
                                }
                                mRecyclerView.scrollToPosition(scrollPos);
                            }
                            return true;
                        }

                        @Override
                        public boolean doLeftBtn() {
                            finish();
                            return true;
                        }
                    });
                    return;
                }
            }

            // A null bean only comes back outside homework mode or before the adapter exists.
            HomeworkSubmitBean itemBt = uploadHomeworkFile();
            if (itemBt != null){
                HomeworkListenerUtils.getInstance().homeworkSubmit(this,itemBt,submitItem);
            } else {
                showToast("未知练习");
            }
        } else if (v.getId() == R.id.tv_translate){
            isShowTranslate = !isShowTranslate;
            tvTranslate.setText(isShowTranslate ? "EN" : "译");
            if (mAdapter != null){
                mAdapter.setShowTranslate(isShowTranslate);
                mAdapter.notifyDataSetChanged();
            }
        } else if (v.getId() == R.id.iv_setting){
            SpeechStarRatingRulesDialog.showDialog(this,"homework");
        }
    }

    /**上传作业成绩和录音*/
    private HomeworkSubmitBean uploadHomeworkFile(){
        if (!isHomework){
            return null;
        }
        if (null == mAdapter){
            return null;
        }
        ArrayList<String> urlList = new ArrayList<>();
        List<String> resultList = new ArrayList<>();
        for (int i = 0; i < mAdapter.getListData().size(); i++) {
            SpeechItem item = mAdapter.getListData().get(i);
            UnitSubDataBean.ListBean itemBean = item.getUnitSubDataBean();
            if (itemBean == null){
                continue;
            }
            // An unrecorded sentence still adds its current score and its homework path, which may
            // be null.
            resultList.add(itemBean.getScore() + "");
            urlList.add(itemBean.getHomeworkEvaluationPath());
        }
        HomeworkSubmitBean itemBt = new HomeworkSubmitBean();
        itemBt.setUploadUrls(urlList);
        itemBt.setUploadType(OssUploadItem.UPLOAD_RECORD);
        itemBt.setResults(resultList);
        return itemBt;
    }

    @Override
    protected void initData() {
        mNowEvaluationPosition = -1;
        if (mUnitItem != null){
            List<String> chaperNoList = new ArrayList<>();
            // The chapter string is split on commas, so "1,2" sends two chapter numbers; an empty
            // value sends an empty list.
            if (!TextUtils.isEmpty(mUnitItem.getChapterNo())) {
                chaperNoList = Arrays.asList(mUnitItem.getChapterNo().split(","));
            }
            mPresenter.ptoralunitsubdatahk(mUnitItem.getTypeStr(), chaperNoList, new BaseHttpViewListener<UnitSubDataBean>() {
                @Override
                public void setSuccess(@Nullable UnitSubDataBean unitSubDataBean, @Nullable List<UnitSubDataBean> list, int totalPages, @NotNull Object... params) {
                    setOduleDetails(list);
                }

                @Override
                public void setError(HttpErrorItem errorItem, @NotNull Object... params) {
                    // On failure the list's loading state is replaced by an error tip carrying the
                    // server message.
                    mRecyclerView.showTips(mRecyclerView.getErrorTip().setTipsText(errorItem.getMsg()));
                }
            });
        } else {
            showToast("章节不存在");
        }
        /**
         * 提示
         * */
        boolean isFirstShow = Utils.getBooleanValue(BaseApp.getInstance(), "stu_homework_speech_tips", true);
        if (isHomework && isFirstShow){
            Utils.showLongToast("录音前不要遮挡麦克风，同时请保持网络畅通。");
            Utils.putBooleanValue(BaseApp.getInstance(),"stu_homework_speech_tips",false);
        }
    }


    /**设置数据  设置播放状态*/
    public void setOduleDetails(List<UnitSubDataBean> data){
        /**作业数据处理*/
        if (isHomework && !isReadonly){
            if (sqlResultInfo == null ){
                sqlResultInfo = new SQLSpeechResultInfo();
            }
            // The key is the homework id, unit id and current user id joined as one string; the
            // same key is used when saving and when writing the finish record.
            saveResultList = sqlResultInfo.find("infoId =?", new String[]{submitItem.getHomeworkId()+mUnitItem.getId()+ GloableParams.getCurrUserId()});
            if (saveResultList != null){
                resultMap = new LinkedHashMap<>(saveResultList.size());
                for (int i=0; i<saveResultList.size(); i++){
                    resultMap.put(saveResultList.get(i).getSentenceId(),saveResultList.get(i));
                }
            }

            if (sqlQuestionFinishInfo == null){
                sqlQuestionFinishInfo = new SQLQuestionFinishInfo();
            }
            List<QuestionFinishInfo> listQuesInfo = sqlQuestionFinishInfo.find("hid=?",new String[]{submitItem.getHomeworkId()+mUnitItem.getId()+GloableParams.getCurrUserId()});
            if (listQuesInfo != null && listQuesInfo.size() > 0){
                totalUseTime = listQuesInfo.get(0).getUseTime();
            }
        }

        // Saved results are already loaded at this point, but with no groups the list is left in
        // its loading state and no adapter is created.
        if (data == null || data.size() == 0){
            showToast("数据异常！");
            return;
        }
        Map<String, PyMoreBean> pyMap = new HashMap<>();  //拼音对象
        if (!TextUtils.isEmpty(pyMoreJson)){
            List<PyMoreBean> listPYBean = JSON.parseArray(pyMoreJson,PyMoreBean.class);
            for (int i = 0; i < listPYBean.size(); i++) {
                pyMap.put(listPYBean.get(i).getId(), listPYBean.get(i));
            }
        }

        List<SpeechItem> listSpeechItem = new ArrayList<>();
        listPointSpeech = new ArrayList<>();
        firstItemPos = 0;
        totalItemCount = 0;

        groupMap = new LinkedHashMap<>();
        int pos = 0;
        int totalUserSize = 0;
        int totalUserAudio = 0;
        String score = "";
        String audio = "";
        //上次反启用数据
        boolean isUseUserData = userResult != null && userAudio != null &&  ! userResult.isEmpty() && ! userAudio.isEmpty();
        for (int i = 0; i < data.size(); i++) {
            UnitSubDataBean listChildData = data.get(i);
            // The header title reads like "1组 Name (3个)": group number starting at 1, group name
            // and item count.
            listSpeechItem.add(new SpeechItem().setItemViewType(-4).setTitle((i+1) + "组 " + listChildData.getName() + " (" + listChildData.getList().size() + "个)"));
            if (!TextUtils.isEmpty(listChildData.getTips())) {
                listSpeechItem.add(new SpeechItem().setItemViewType(-3).setTips(listChildData.getTips()).setTipUrl(listChildData.getTipUrl()));
            }

            groupMap.put((i + 1), listChildData.getList());

            int posItem = 0;

            // j and posItem move together, while totalItemCount keeps counting across groups; with
            // groups of 3 and 2 items, the first item of the second group reads userResult index
            // 3.
            for (int j = 0; j < listChildData.getList().size(); j++, posItem++, totalItemCount++) {

                if (isUseUserData){
                    totalUserSize = userResult.size();
                    pos = totalItemCount;
                    score = "0";
                    // A missing, empty or non-numeric earlier score becomes "0", so the parseInt
                    // call below cannot fail.
                    if (totalUserSize > pos){
                        score = userResult.get(pos);
                        if (TextUtils.isEmpty(score) || !Utils.isNumber(score)){
                            score = "0";
                        }
                    }
                    //音频地址
                    totalUserAudio = userAudio.size();
                    pos = totalItemCount;
                    audio = "";
                    if (totalUserAudio > pos){
                        audio = userAudio.get(pos);
                    }
                    listSpeechItem.add(new SpeechItem().setItemViewType(0).setPos(posItem + 1)
                            .setScore(Integer.parseInt(score))
                            .setTotal(listChildData.getList().size())
                            .setEvaluationPath(audio)
                            .setUnitSubDataBean(listChildData.getList().get(posItem))
                    );
                    // Only the first sentence row stored sets firstItemPos, because later rows
                    // find it already non-zero.
                    if (firstItemPos == 0) {
                        firstItemPos = listSpeechItem.size() - 1;
                    }
                    //儿童拼音处理
                    if (pyMap.get(listChildData.getList().get(posItem).getId()) != null){
                        listSpeechItem.add(new SpeechItem().setItemViewType(3).setPyMoreBean(pyMap.get(listChildData.getList().get(posItem).getId())));
                    }
                    // Replayed rows are not counted into listPointSpeech, so the counter starts at
                    // 0 for them.
                    continue;
                }

                // The stored result for this sentence, or null when none was saved.
                SpeechResultInfo itemUser = resultMap == null || !resultMap.containsKey(listChildData.getList().get(posItem).getId()) ? null : resultMap.get(listChildData.getList().get(posItem).getId());
                // Restored results are copied onto the sentence bean as well as the row, so the
                // submit check and uploadHomeworkFile see them as recorded.
                if (isHomework && resultMap != null ) {
                    if (resultMap.containsKey(listChildData.getList().get(posItem).getId())) {
                        // If the key exists but maps to null, an empty result is used so the reads
                        // below do not fail.
                        if (itemUser == null) {
                            itemUser = new SpeechResultInfo();
                        }
                        listChildData.getList().get(posItem).setHomeworkEvaluationPath(itemUser.getEvaluationPath());

                        listChildData.getList().get(posItem).setEvaluationPath(itemUser.getEvaluationPath());
                        listChildData.getList().get(posItem).setScore(itemUser.getScore());

                        if (!listPointSpeech.contains(listChildData.getList().get(posItem).getId())) {
                            listPointSpeech.add(listChildData.getList().get(posItem).getId());
                        }

                        listSpeechItem.add(new SpeechItem().setItemViewType(0).setPos(posItem + 1)
                                .setScore(itemUser.getScore())
                                .setEvaluationPath(itemUser.getEvaluationPath())
                                .setUnitSubDataBean(listChildData.getList().get(posItem))
                                .setResultContext(itemUser.getResultContent())
                                .setTotal(listChildData.getList().size())
                                .setSpeechResult(JSON.parseObject(itemUser.getResult(),SpeechResult.class))
                        );
                        if (firstItemPos == 0) {
                            firstItemPos = listSpeechItem.size() - 1;
                        }
                        continue;
                    } else {
                        listSpeechItem.add(new SpeechItem().setItemViewType(0).setPos(posItem + 1)
                                .setTotal(listChildData.getList().size())
                                .setUnitSubDataBean(listChildData.getList().get(posItem))
                        );
                        if (firstItemPos == 0) {
                            firstItemPos = listSpeechItem.size() - 1;
                        }
                        continue;
                    }
                }

                listSpeechItem.add(new SpeechItem().setItemViewType(0).setPos(posItem + 1)
                        .setTotal(listChildData.getList().size())
                        .setUnitSubDataBean(listChildData.getList().get(posItem))
                );

                if (firstItemPos == 0) {
                    firstItemPos = listSpeechItem.size() - 1;
                }

            }
        }
        // The seek bar maximum is the total sentence count, and progress is the number of recorded
        // sentences.
        seekBar.setMax(totalItemCount);
        if (listPointSpeech.size() == 0) {
            tvSpeechCount.setText("0/" + totalItemCount);
        } else {
            tvSpeechCount.setText(listPointSpeech.size() + "/" + totalItemCount);
            seekBar.setProgress(listPointSpeech.size());
        }
        //是否是字母朗读
        letterSpeech = "1".equals(mUnitItem.getTypeStr());
        mAdapter = new NewHomeworkSpeechAdapter(this, listSpeechItem , isReadonly , isShowTranslate ,letterSpeech, onSpeechListener);
        // The first sentence row becomes the selected row; if no group had items, firstItemPos
        // stays 0 and the header row gets view type 1.
        mAdapter.getItem(firstItemPos).setItemViewType(1);
        selectPosition = firstItemPos;
        mAdapter.setOnItemClickListener(onItemClickListener);
        mRecyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Moves the selection to a tapped sentence row: it stops playback, refuses while a recording
     * is being scored, clears the old row's play and record flags, marks the new row as type 1,
     * then scrolls it to the top. Only unselected sentence rows (type 0) react.
     */
    private final MRecyclerAdapter.OnItemClickListener onItemClickListener = new MRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            SpeechItem item = mAdapter.getItem(position);
            if (item == null){
                return;
            }

            if (mAdapter.getItemViewType(position) == 0) {

                if (position == selectPosition) {
                    return;
                }
                if (mAudioPlayer.isPlaying()) {
                    mAudioPlayer.stop();
                }

                if (isEvaluatoring) {
                    showToast("正在评测...");
                    return;
                }

                mAdapter.stopAnimation();
                mAdapter.getItem(selectPosition).setItemViewType(0);
                mAdapter.getItem(selectPosition).setPlaySysAudio(false);
                mAdapter.getItem(selectPosition).setPlayEvaluation(false);
                mAdapter.getItem(selectPosition).setEvaluation(false);
                SpeechItem itemSelect = mAdapter.getItem(position);
                if (itemSelect != null){
                    itemSelect.setItemViewType(1);
                }
                mAdapter.notifyDataSetChanged();

                selectPosition = position;
                //自动弹出
                if (isHomework){
                    // In homework mode the new selection starts its reference audio at once; the
                    // player was stopped just above, so doSpeechClick takes its play branch.
                    onSpeechListener.doSpeechClick(selectPosition);
                }
                mAdapter.setSelectedPos(selectPosition);
                RecyclerView.SmoothScroller smoothScroller = new TopSmoothScroller(NewHomeworkSpeechActivity.this);
                smoothScroller.setTargetPosition(position);
                mRecyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
            }
        }
    };

    /**
     * True from startEvaluator until onResult or onError, or until a second record tap in pocket
     * model types 0 and 3; while it is true, play and select actions only show a wait message.
     */
    private boolean isEvaluatoring = false;  //是否正在评测
    private final NewHomeworkSpeechAdapter.OnSpeechListener onSpeechListener = new NewHomeworkSpeechAdapter.OnSpeechListener() {
        @Override
        public void doSpeechClick(int position) {
            if (mAdapter.getItem(position) == null) {
                return;
            }
            if (isEvaluatoring) {
                showToast("正在评测...");
                return;
            }
            if (mNowEvaluationPosition != -1) {
                mySpeech.stopEvaluator();
                mNowEvaluationPosition = -1;
            }

            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
            } else {
                if (mAdapter.getItem(position) == null) {
                    return;
                }
                mAdapter.notifyDataSetChanged();
                playPosition = position;
                UnitSubDataBean.ListBean itemPlayUnit = mAdapter.getItem(playPosition).getUnitSubDataBean();
                // Cleared so the player callbacks update this row instead of treating the audio as
                // tip audio.
                isPlayTips = false;
                if (mAudioPlayer.getPlayPath().equals(itemPlayUnit.getVoiceUrl())) {
                    mIsPlaySoundtracking = true;
                    mAudioPlayer.play();
                } else {
                    mAudioPlayer.setPath(itemPlayUnit.getVoiceUrl());
                    mIsPlaySoundtracking = true;
                    mAudioPlayer.play();
                }
            }
        }

        @Override
        public void doEvaluationClick(int position) {
            if (!Utils.checkPermission(NewHomeworkSpeechActivity.this, Manifest.permission.RECORD_AUDIO)) {
                showToast("请打开麦克风录音权限！");
                return;
            }

            if (!Utils.isNetworkAvailable(NewHomeworkSpeechActivity.this)) {
                showToast("网络不可用，请检查后重试！");
                return;
            }

            if (isEvaluatoring){
                if (mPocketModelType == 0 || mPocketModelType == 3){
                    isEvaluatoring = false;
                    mySpeech.stopEvaluator();
                } else {
                    showToast("正在评测，请稍后...");
                }
                return;
            }

            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.stop();
            }

            if (position < 0){
                return;
            }

            UnitSubDataBean.ListBean itemShow = mAdapter.getItem(position).getUnitSubDataBean();
            if (itemShow == null){
                return;
            }


            mNowEvaluationPosition = position;
            // Every attempt gets a fresh request id: a random UUID with its dashes removed.
            GloableParams.setRequestId(UUID.randomUUID().toString().replace("-", ""));
            isEvaluatoring = true;
            String content = letterSpeech ? itemShow.getUpperName() : itemShow.getSoundText();
            // The wait time given to the engine is the same value onBeginOfSpeech uses for the
            // progress timer and its maximum.
            mySpeech.startEvaluator(0, itemShow.getId(), content,itemShow.getWaitTimes());

        }

        @Override
        public void doPlayClick(int position) {
            if (mAdapter.getItem(position) == null) {
                return;
            }
            if (isEvaluatoring) {
                showToast("正在评测...");
                return;
            }

            // Ending reference playback first makes later player callbacks mark the PlayEvaluation
            // flag instead of PlaySysAudio.
            if (mIsPlaySoundtracking) {
                if (mAudioPlayer.isPlaying()) {
                    mAudioPlayer.stop();
                }
                mIsPlaySoundtracking = false;
            }

            if (mAudioPlayer.isPlaying()) { //关闭非评测音频
                mAudioPlayer.stop();
            } else {
                playPosition = position;
                //优先播放个人评测
                if (mAdapter.getItemViewType(playPosition) == 1){
                    SpeechItem item = mAdapter.getItem(playPosition);
                    LogUtils.e(item.getEvaluationPath());
                    String path = item.getEvaluationPath();
                    if (TextUtils.isEmpty(path)){
                        showToast("请先评测~");
                        return;
                    }
                    isPlayTips = false;
                    // The selected row's recording is loaded with the extra true argument, unlike
                    // the other paths here.
                    mAudioPlayer.setPath(item.getEvaluationPath(), true);
                    mAudioPlayer.play();
                    return;
                }
                UnitSubDataBean.ListBean itemShow = mAdapter.getItem(position).getUnitSubDataBean();
                String path = mySpeech.getEvaluatorPath(itemShow.getId());
                if (TextUtils.isEmpty(path)){
                    showToast("请先评测~");
                    return;
                }
                isPlayTips = false;
                mIsPlaySoundtracking = false;
                if (mAudioPlayer.getPlayPath().equals(path)){
                    mAudioPlayer.play();
                } else {
                    if (FileHelper.fileIsExists(path)){
                        mAudioPlayer.setPath(path);
                        mAudioPlayer.play();
                    } else {
                        showToast("请先评测~");
                    }
                }
            }
        }

        @Override
        public void doScoreClick(int position) {

        }

        @Override
        public void doPlayTips(int position) {
            SpeechItem item = mAdapter.getItem(position);
            if (item == null) {
                return;
            }
            if (isEvaluatoring) {
                showToast("正在评测...");
                return;
            }

            //关闭非评测音频
            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
            } else {
                String ugcUrl = mAdapter.getItem(position).getTipUrl();
                isPlayTips = true;
                if (mAudioPlayer.getPlayPath().equals(ugcUrl)) {
                    mAudioPlayer.play();
                } else {
                    mAudioPlayer.setPath(ugcUrl);
                    mAudioPlayer.play();
                }
            }
        }

        @Override
        public void onClick() {

        }
    };


    /**
     * Mirrors player state onto the playing row. State 2 sets the play flag chosen by
     * mIsPlaySoundtracking; states 3, 5 and 4 clear it on the selected row, and clear both play
     * flags on any other row. All of them skip tip audio and do nothing without an adapter or
     * playPosition.
     */
    private final AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {
        @Override
        public void audioPlayerError(int what, int extra, Object... params) {

        }

        @Override
        public void audioPlayerBufferingUpdate(int percent, Object... params) {

        }

        @Override
        public void audioPlayerUpdate(int state, Object... params) {

            switch (state) {
                case 2:
                    // Audio reported as playing during an evaluation is stopped so it does not
                    // sound over the recording.
                    if (isEvaluatoring) {
                        mAudioPlayer.stop();
                    }
                    if (isFinishing()) {
                        break;
                    }
                    if (mAdapter == null || playPosition == -1) {
                        break;
                    }
                    if (isPlayTips){
                        break;
                    }
                    if (mAdapter.getItemCount() >= playPosition) {
                        if (mIsPlaySoundtracking) {
                            mAdapter.getItem(playPosition).setPlaySysAudio(true);
                        } else {
                            mAdapter.getItem(playPosition).setPlayEvaluation(true);
                        }
                        mAdapter.getItem(playPosition).setMsg("");
                        mAdapter.notifyItemChanged(playPosition);
                    }
                    break;
                case 3:
                case 5:
                    if (isFinishing()) {
                        break;
                    }
                    if (mAdapter == null || playPosition == -1) {
                        break;
                    }
                    if (isPlayTips){
                        break;
                    }
                    // States 3 and 5 clear the flag on the selected row, and both playing flags on
                    // any other row, and leave mIsPlaySoundtracking unchanged.
                    if (mAdapter.getItemCount() >= playPosition && playPosition == selectPosition) {
                        if (mIsPlaySoundtracking) {
                            mAdapter.getItem(playPosition).setPlaySysAudio(false);
                        } else {
                            mAdapter.getItem(playPosition).setPlayEvaluation(false);
                        }
                        mAdapter.notifyItemChanged(playPosition);
                    } else if (mAdapter.getItemCount() >= playPosition) {
                        mAdapter.getItem(playPosition).setPlaySysAudio(false);
                        mAdapter.getItem(playPosition).setPlayEvaluation(false);
                        mAdapter.notifyItemChanged(playPosition);
                    }
                    break;
                case 4:
                    if (isFinishing()) {
                        break;
                    }
                    if (mAdapter == null || playPosition == -1) {
                        break;
                    }
                    if (isPlayTips){
                        break;
                    }
                    if (mAdapter.getItemCount() >= playPosition) {
                        // For a row that is no longer selected, state 4 clears both playing flags
                        // and resets the reference-audio mode; for the selected row it clears the
                        // flag and redraws the row.
                        if (playPosition != selectPosition){
                            mAdapter.getItem(playPosition).setPlaySysAudio(false);
                            mAdapter.getItem(playPosition).setPlayEvaluation(false);
                            mAdapter.notifyItemChanged(playPosition);
                            mIsPlaySoundtracking = false;
                            break;
                        }
                        if (mIsPlaySoundtracking) {
                            mAdapter.getItem(playPosition).setPlaySysAudio(false);
                        } else {
                            mAdapter.getItem(playPosition).setPlayEvaluation(false);
                        }
                        mAdapter.notifyItemChanged(playPosition);
                        mIsPlaySoundtracking = false;
                    }
                    break;

            }
        }
    };

    /**
     * Wall-clock time of the last onBeginOfSpeech, used by onResult to drop very short recordings;
     * 0 when no recording is timed.
     */
    private long speechTime = 0;
    /**
     * Row whose recording has begun, with the path and score it showed before; -1 when none.
     */
    private int mBegunPosition = -1;
    private String mBegunPath;
    private int mBegunScore;
    private final SpeechListener speechListener = new SpeechListener() {
        @Override
        public void onBeginOfSpeech() {
            /**记录开始说话时间*/
            speechTime = System.currentTimeMillis();

            if (mNowEvaluationPosition == -1) {
                return;
            }
            UnitSubDataBean.ListBean unitSubDataBean = mAdapter.getItem(mNowEvaluationPosition).getUnitSubDataBean();
            mAdapter.getItem(mNowEvaluationPosition).setEvaluation(true);
            mAdapter.getItem(mNowEvaluationPosition).setEvaluationMaxProgress(unitSubDataBean.getWaitTimes());
            mBegunPosition = mNowEvaluationPosition;
            mBegunPath = mAdapter.getItem(mNowEvaluationPosition).getEvaluationPath();
            mBegunScore = mAdapter.getItem(mNowEvaluationPosition).getScore();
            mAdapter.getItem(mNowEvaluationPosition).setPlaySysAudio(false);
            mAdapter.getItem(mNowEvaluationPosition).setPlayEvaluation(false);
            mAdapter.getItem(mNowEvaluationPosition).setEvaluationPath("");
            mAdapter.getItem(mNowEvaluationPosition).setScore(0);

            mEvaluationTimer = new CountDownTimer(unitSubDataBean.getWaitTimes(), 50) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (isFinishing()) {
                        return;
                    }
                    // If the row can no longer be found, the engine is stopped instead of drawing
                    // progress on a wrong row.
                    if (mAdapter == null || mNowEvaluationPosition == -1|| mAdapter.getItemCount() < mNowEvaluationPosition) {
                        mySpeech.stopEvaluator();
                        return;
                    }
                    mAdapter.getItem(mNowEvaluationPosition).setEvaluation(true);
                    mAdapter.getItem(mNowEvaluationPosition).setEvaluationProgress((int) millisUntilFinished);
                    mAdapter.notifyItemChanged(mNowEvaluationPosition);
                }

                @Override
                public void onFinish() {
                }
            };
            mEvaluationTimer.start();
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onVolumeChanged(int volume) {
        }

        @Override
        public void onResult(SpeechResult result) {
            isEvaluatoring = false;
            //记录说话结束时间
            long diffTime = System.currentTimeMillis() - speechTime;
            speechTime = 0;
            if (mEvaluationTimer != null) {
                mEvaluationTimer.cancel();
                mEvaluationTimer = null;
            }

            // If onBeginOfSpeech never fired, speechTime is 0, so diffTime is the whole epoch time
            // and this filter does not drop the result.
            if (diffTime < 500){
                //说话不到0.5秒，过滤
                restoreBegunRow();
                return;
            }
            mBegunPosition = -1;

            //小于10分
             if (result.getOverall() < 10 && mNowEvaluationPosition >= 0) {
                 //数据重置
                mAdapter.getItem(mNowEvaluationPosition).setEvaluation(false);
                mAdapter.getItem(mNowEvaluationPosition).setEvaluationProgress(0);

                SpeechItem itemDelete = mAdapter.getItem(mNowEvaluationPosition);
                itemDelete.setEvaluationPath("");
                itemDelete.getUnitSubDataBean().setEvaluationPath("");

                listPointSpeech.remove(itemDelete.getUnitSubDataBean().getId());
                 //数据删除操作
                if (isHomework){
                    if (sqlResultInfo == null){
                        sqlResultInfo = new SQLSpeechResultInfo();
                    }
                    sqlResultInfo.deleteSentence(itemDelete.getUnitSubDataBean().getId());
                    if (resultMap != null){
                        resultMap.remove(itemDelete.getUnitSubDataBean().getId());
                    }
                    if (saveResultList != null){
                        for (int s = saveResultList.size() - 1; s >= 0; s--) {
                            if (itemDelete.getUnitSubDataBean().getId().equals(saveResultList.get(s).getSentenceId())){
                                saveResultList.remove(s);
                            }
                        }
                    }
                }
                mAdapter.notifyItemChanged(mNowEvaluationPosition);
                Utils.showCenterToast(NewHomeworkSpeechActivity.this, "此句录音得分较低，请重新录制!");
                 tvSpeechCount.setText(listPointSpeech.size()+"/"+totalItemCount);
                 seekBar.setProgress(listPointSpeech.size());
                 //按钮变色
                if (isHomework && totalItemCount != listPointSpeech.size()){
                    btnConfirm.setBackgroundResource(R.drawable.btn_gray_round);
                }
                return;
            }

            if (mNowEvaluationPosition == -1) {
                return;
            }
            if (mNowEvaluationPosition >= 0) {
                if (isFinishing()) {
                    return;
                }
                if (mAdapter == null || mNowEvaluationPosition == -1 || mAdapter.getItemCount() < mNowEvaluationPosition) {
                    return;
                }

                int position = mNowEvaluationPosition;

                SpeechItem item = mAdapter.getItem(position);
                // The row's bean is read before the null check on the row itself.
                UnitSubDataBean.ListBean unitSubDataBean = mAdapter.getItem(mNowEvaluationPosition).getUnitSubDataBean();
                if (item == null) {
                    return;
                }
                int score;
                item.setSpeechResult(result);
                String content = MySpeech.createColorText1(NewHomeworkSpeechActivity.this, unitSubDataBean.getContent(), result);
                item.setResultContext(content);

                // The presenter stores the spoken result; when it returns a record, the score and
                // file path come from that record rather than from the raw overall value.
                SpokenInfo info = mPresenter.saveSqlSpoken(mUnitItem.getOralunitId(), unitSubDataBean, mySpeech.getEvaluatorPath(unitSubDataBean.getId()), result);
                if (info != null) {
                    score = info.getScore();
                    unitSubDataBean.setScore(score);
                    unitSubDataBean.setSpokenInfo(info);
                    unitSubDataBean.setEvaluationPath(info.getSpeakFilePath());
                    item.setEvaluationPath(info.getSpeakFilePath());
                    item.setScore(score);
                    if (info.getScore() >= 80){
                        mAdapter.getItem(mNowEvaluationPosition).setShowStarAnim(true);
                    } else {
                        hightScoreCount = 0;
                    }
                }

                if (isHomework){
                    // saveSpeechInfo runs after the row received the record's file path, so the
                    // stored result points at that file.
                    saveSpeechInfo(result ,item);

                    if (mySpeech != null){
                        unitSubDataBean.setHomeworkEvaluationPath(mySpeech.getEvaluatorPath(unitSubDataBean.getId()));
                    }
                }

                mAdapter.getItem(mNowEvaluationPosition).setEvaluation(false);
                mAdapter.notifyItemChanged(mNowEvaluationPosition);
                // The praise toast appears only the first time a sentence counts as recorded; for
                // example, a score of 75 falls in the 70 to 79 band and shows "棒棒的". Re-recording
                // a sentence that already counts shows nothing.
                if (!listPointSpeech.contains(unitSubDataBean.getId())) {
                    listPointSpeech.add(unitSubDataBean.getId());

                    if (item.getScore() < 60){
                        Utils.showTopToast(NewHomeworkSpeechActivity.this, "加油");
                    } else if (item.getScore() < 70) {
                        Utils.showTopToast(NewHomeworkSpeechActivity.this, "还不错");
                    } else if (item.getScore() < 80) {
                        Utils.showTopToast(NewHomeworkSpeechActivity.this, "棒棒的");
                    } else if (item.getScore() < 90) {
                        Utils.showTopToast(NewHomeworkSpeechActivity.this, "很棒");
                    } else {
                        Utils.showTopToast(NewHomeworkSpeechActivity.this, "优秀");
                    }
                }

                //按钮的颜色改变
                if (isHomework && totalItemCount == listPointSpeech.size()){
                    btnConfirm.setBackgroundResource(R.drawable.btn_green_round);
                }

                tvSpeechCount.setText(listPointSpeech.size()+"/"+totalItemCount);
                seekBar.setProgress(listPointSpeech.size());
            }
        }

        @Override
        public void onError(int errorId, String errorMsg) {

            isEvaluatoring = false;
            if (mEvaluationTimer != null) {
                mEvaluationTimer.cancel();
                mEvaluationTimer = null;
            }
            restoreBegunRow();
            String errorMsg1 = TextTools.toLowerCase(errorMsg);
            if (errorMsg1.contains("native's configuration") || errorMsg1.contains("ssound.start")){
                if (mySpeech != null){
                    mySpeech.delete();
                }
                mySpeech = new MySpeech(NewHomeworkSpeechActivity.this);
                mySpeech.setEvaluatorPath(saveFilePath);
                mySpeech.setSpeechListener(speechListener);
                showToast("本地引擎启动失败，请点击录音按钮重试！");
                Utils.putBooleanValue(BaseApp.getInstance(),"use_online_speech",true);
            } else {
                showToast("评测失败:" + errorMsg);
            }
        }

        @Override
        public void onUpdate(int num) {
        }

        @Override
        public void onProgress(int time, int maxTime) {

        }
    };

    /**
     * Set by doPlayTips and cleared by the other play actions; while true, the player callbacks do
     * not touch row flags.
     */
    private boolean isPlayTips = false; //当前是否播放解析音频

    /**作业*/
    private void restoreBegunRow(){
        SpeechItem item = mAdapter == null || mBegunPosition < 0 ? null : mAdapter.getItem(mBegunPosition);
        if (item != null){
            item.setEvaluation(false);
            item.setEvaluationProgress(0);
            item.setEvaluationPath(mBegunPath);
            item.setScore(mBegunScore);
            mAdapter.notifyItemChanged(mBegunPosition);
        }
        mBegunPosition = -1;
    }

    private void saveSpeechInfo(SpeechResult result,SpeechItem item){
        SpeechResultInfo info = new SpeechResultInfo();
        info.setResult(JSON.toJSONString(result));
        info.setResultContent(item.getResultContext());
        // The stored score is the score shown on the row.
        info.setScore(item.getScore());
        info.setEvaluationPath(item.getEvaluationPath());
        info.setSentenceId(item.getUnitSubDataBean().getId());
        info.setInfoId(submitItem.getHomeworkId()+mUnitItem.getId()+GloableParams.getCurrUserId());
        if (sqlResultInfo == null){
            sqlResultInfo = new SQLSpeechResultInfo();
        }
        sqlResultInfo.add(info);
        if (saveResultList == null){
            saveResultList = new ArrayList<>();
        }
        if (resultMap == null){
            // Only membership and size are read from this map, so a plain HashMap is enough when
            // nothing was loaded earlier.
            resultMap = new HashMap<>();
        }
        if (resultMap.containsKey(info.getSentenceId())) {
            int pos = -1;
            for (int s = 0; s < saveResultList.size(); s++) {
                if (info.getSentenceId().equals(saveResultList.get(s).getSentenceId())){
                    pos = s;
                    break;
                }
            }
            if (pos >= 0){
                saveResultList.set(pos, info);
            }
        } else {
            saveResultList.add(info);
        }
        resultMap.put(info.getSentenceId(),info);
        //完成-更新完成表数据
        if (resultMap.size() == totalItemCount){
            if (sqlQuestionFinishInfo == null){
                sqlQuestionFinishInfo = new SQLQuestionFinishInfo();
            }
            List<String> listResult = new ArrayList<>();
            List<String> listMp3Urls = new ArrayList<>();
            for (int i = 0; i < saveResultList.size(); i++) {
                listResult.add(saveResultList.get(i).getScore()+"");
                listMp3Urls.add(saveResultList.get(i).getEvaluationPath());
            }
            QuestionFinishInfo questionFinishInfo = new QuestionFinishInfo();
            questionFinishInfo.setHid(submitItem.getHomeworkId()+mUnitItem.getId()+GloableParams.getCurrUserId());
            questionFinishInfo.setUploadType(OssUploadItem.UPLOAD_RECORD.toString());
            questionFinishInfo.setMp3Urls(JSON.toJSONString(listMp3Urls));
            questionFinishInfo.setResults(JSON.toJSONString(listResult));
            questionFinishInfo.setFinish(1);

            long updateStartTime = Calendar.getInstance().getTimeInMillis();
            // Time used is the earlier total plus the whole seconds since the homework started;
            // with 120 seconds stored and a start 90,000 ms ago, the record gets 210.
            questionFinishInfo.setUseTime((int) (totalUseTime + (updateStartTime - submitItem.getDoHomworkStartTime()) / 1000));
            sqlQuestionFinishInfo.add(questionFinishInfo);
        }
    }

    /**
     * Receives the submit outcome for the bean passed in onClick. Success turns the first-time
     * recording hint back on and closes the screen; failure only hides the loading state so the
     * learner can try again.
     */
    private final HomeworkListener homeworkListener = new HomeworkListener() {
        @Override
        public void doSubmitSuccess(String message) {

            if (isHomework){
                Utils.putBooleanValue(BaseApp.getInstance(),"stu_homework_speech_tips",true);
            }

            hideLoading();
            finish();
        }

        @Override
        public void doSubmitFail(HttpErrorItem errorItem) {
            hideLoading();
        }
    };

    @Override
    protected void onDestroy() {

        HomeworkListenerUtils.getInstance().removeListener(homeworkListener);

        if (mAudioPlayer != null){
            mAudioPlayer.stop();
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
        if (mEvaluationTimer != null){
            mEvaluationTimer.cancel();
            mEvaluationTimer = null;
        }
        if (mySpeech != null){
            mySpeech.delete();
            mySpeech = null;
        }
        if (mAdapter != null) {
            mAdapter.releaseAnimation();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK){
            if (data != null && data.getBooleanExtra("needSubmitHomework",false)){
                //上传作业
                HomeworkSubmitBean itemBt = uploadHomeworkFile();
                if (itemBt != null){
                    HomeworkListenerUtils.getInstance().homeworkSubmit(this,itemBt,submitItem);
                }
            }
        }else if(resultCode == 1) {

        }else if(resultCode==0){
            switch (requestCode){
                case 0:
                    finish();
                    break;
            }

        }

    }

    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * In homework mode leaving needs confirmation: the right button finishes and the left button
     * keeps the learner on the screen. Outside homework mode the screen closes at once.
     */
    private void close() {
        if (isHomework) {
            ConfirmDialog.showDialog(this, "温馨提示", "你尚未完成练习，确认要退出吗？", new ConfirmDialog.OnConfirmListener() {
                @Override
                public boolean doRightBtn() {
                    finish();
                    return true;
                }

                @Override
                public boolean doLeftBtn() {
                    return true;
                }
            });
        } else {
            finish();
        }
    }

    @Override
    protected String[] getNeedPermissions() {
        // Recording permission is the only one requested; doEvaluationClick also checks it before
        // every recording.
        return new String[]{
                Manifest.permission.RECORD_AUDIO,
        };
    }
}
