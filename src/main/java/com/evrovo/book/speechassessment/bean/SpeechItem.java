package com.evrovo.book.speechassessment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrovo.book.bean.QuestionOptionItem;
import com.evrovo.book.speechhomework.bean.UnitSubDataBean;
import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.homework.bean.PyMoreBean;

/**
 * One row of a list of sentences to read aloud: the sentence, the row's state (selected, playing,
 * recording) and, once read, the learner's score and recording.
 */
public class SpeechItem implements Parcelable {

    /**
     * 0 for a row that is not selected, 1 for the selected row.
     */
    private int itemViewType;
    /**
     * The row's index in its list.
     */
    private int id;
    private QuestionOptionItem questionOptionItem;
    /**
     * Seconds allowed for reading the sentence.
     */
    private int readTime;
    /**
     * The sentence's own audio is playing.
     */
    private boolean playSysAudio;
    /**
     * The learner's recording is playing.
     */
    private boolean playEvaluation;
    /**
     * The sentence is being recorded.
     */
    private boolean evaluation;
    private int score;
    private SpeechResult speechResult;
    /**
     * The sentence as HTML with its words coloured by their scores.
     */
    private String resultContext;
    /**
     * Where the learner's recording can be played from; empty until the sentence is read.
     */
    private String evaluationPath;
    /**
     * A note on the row, cleared when its sentence plays.
     */
    private String msg;
    /**
     * The sentence itself.
     */
    private SpeechEvaluationDetailItem item;
    /**
     * The unit the sentence belongs to.
     */
    private String bookId;
    /**
     * The rest of the row's state stays on the screen that lists it: the module it belongs to,
     * the heading, tip and media of a row that is no sentence, the sentence's place in its group,
     * whether its error tips are hidden, and the recording's time left of its whole, in ms.
     */
    private transient String parentId;
    private transient String title;
    private transient String mainTitle;
    private transient String tips;
    private transient String tipUrl;
    private transient String videoUrl;
    private transient String imageUrl;
    private transient int pos;
    private transient int total;
    private transient boolean hideErrorTips;
    /**
     * The homework sentence of the row and the pinyin of a pinyin row.
     */
    private transient UnitSubDataBean.ListBean unitSubDataBean;

    /**
     * Row state of the homework list, kept out of the parcel: the translation is shown, the
     * star animation of a good score is due, a low score in recite mode shows the sentence as
     * help, the sentence's audio is downloading, the progress of the download and of the
     * recording (ms left of the reading time), and the pinyin of an extra row.
     */
    private boolean showFy;
    private boolean showStarAnim;
    private boolean reciteHelp;
    private boolean download;
    private int downloadProgress;
    private int downloadMaxProgress;
    private int evaluationProgress;
    private int evaluationMaxProgress;
    private PyMoreBean pyMoreBean;

    public SpeechItem() {
    }

    protected SpeechItem(Parcel in) {
        itemViewType = in.readInt();
        id = in.readInt();
        questionOptionItem = in.readParcelable(QuestionOptionItem.class.getClassLoader());
        readTime = in.readInt();
        playSysAudio = in.readByte() != 0;
        playEvaluation = in.readByte() != 0;
        evaluation = in.readByte() != 0;
        score = in.readInt();
        speechResult = in.readParcelable(SpeechResult.class.getClassLoader());
        resultContext = in.readString();
        evaluationPath = in.readString();
        msg = in.readString();
        item = in.readParcelable(SpeechEvaluationDetailItem.class.getClassLoader());
        bookId = in.readString();
    }

    public static final Creator<SpeechItem> CREATOR = new Creator<SpeechItem>() {
        @Override
        public SpeechItem createFromParcel(Parcel in) {
            return new SpeechItem(in);
        }

        @Override
        public SpeechItem[] newArray(int size) {
            return new SpeechItem[size];
        }
    };

    /**
     * Must stay in the order the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemViewType);
        dest.writeInt(id);
        dest.writeParcelable(questionOptionItem, flags);
        dest.writeInt(readTime);
        dest.writeByte((byte) (playSysAudio ? 1 : 0));
        dest.writeByte((byte) (playEvaluation ? 1 : 0));
        dest.writeByte((byte) (evaluation ? 1 : 0));
        dest.writeInt(score);
        dest.writeParcelable(speechResult, flags);
        dest.writeString(resultContext);
        dest.writeString(evaluationPath);
        dest.writeString(msg);
        dest.writeParcelable(item, flags);
        dest.writeString(bookId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public SpeechEvaluationDetailItem getItem() {
        return item;
    }

    public SpeechItem setItem(SpeechEvaluationDetailItem item) {
        this.item = item;
        return this;
    }

    public int getItemViewType() {
        return itemViewType;
    }

    public SpeechItem setItemViewType(int itemViewType) {
        this.itemViewType = itemViewType;
        return this;
    }

    public SpeechItem setId(int id) {
        this.id = id;
        return this;
    }

    public QuestionOptionItem getQuestionOptionItem() {
        return questionOptionItem;
    }

    public SpeechItem setQuestionOptionItem(QuestionOptionItem questionOptionItem) {
        this.questionOptionItem = questionOptionItem;
        return this;
    }

    public int getReadTime() {
        return readTime;
    }

    public SpeechItem setReadTime(int readTime) {
        this.readTime = readTime;
        return this;
    }

    public boolean isPlaySysAudio() {
        return playSysAudio;
    }

    public SpeechItem setPlaySysAudio(boolean playSysAudio) {
        this.playSysAudio = playSysAudio;
        return this;
    }

    public boolean isPlayEvaluation() {
        return playEvaluation;
    }

    public SpeechItem setPlayEvaluation(boolean playEvaluation) {
        this.playEvaluation = playEvaluation;
        return this;
    }

    public boolean isEvaluation() {
        return evaluation;
    }

    public SpeechItem setEvaluation(boolean evaluation) {
        this.evaluation = evaluation;
        return this;
    }

    public int getScore() {
        return score;
    }

    public SpeechItem setScore(int score) {
        this.score = score;
        return this;
    }

    public SpeechResult getSpeechResult() {
        return speechResult;
    }

    public SpeechItem setSpeechResult(SpeechResult speechResult) {
        this.speechResult = speechResult;
        return this;
    }

    public String getResultContext() {
        return resultContext;
    }

    public SpeechItem setResultContext(String resultContext) {
        this.resultContext = resultContext;
        return this;
    }

    public String getEvaluationPath() {
        return evaluationPath;
    }

    public SpeechItem setEvaluationPath(String evaluationPath) {
        this.evaluationPath = evaluationPath;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public SpeechItem setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public String getBookId() {
        return bookId;
    }

    public SpeechItem setBookId(String bookId) {
        this.bookId = bookId;
        return this;
    }

    public boolean isShowFy() {
        return showFy;
    }

    public SpeechItem setShowFy(boolean showFy) {
        this.showFy = showFy;
        return this;
    }

    public boolean isShowStarAnim() {
        return showStarAnim;
    }

    public SpeechItem setShowStarAnim(boolean showStarAnim) {
        this.showStarAnim = showStarAnim;
        return this;
    }

    public boolean isReciteHelp() {
        return reciteHelp;
    }

    public SpeechItem setReciteHelp(boolean reciteHelp) {
        this.reciteHelp = reciteHelp;
        return this;
    }

    public boolean isDownload() {
        return download;
    }

    public SpeechItem setDownload(boolean download) {
        this.download = download;
        return this;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public SpeechItem setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
        return this;
    }

    public int getDownloadMaxProgress() {
        return downloadMaxProgress;
    }

    public SpeechItem setDownloadMaxProgress(int downloadMaxProgress) {
        this.downloadMaxProgress = downloadMaxProgress;
        return this;
    }

    public SpeechItem setParentId(String parentId) {
        this.parentId = parentId;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public SpeechItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public SpeechItem setMainTitle(String mainTitle) {
        this.mainTitle = mainTitle;
        return this;
    }

    public String getTips() {
        return tips;
    }

    public SpeechItem setTips(String tips) {
        this.tips = tips;
        return this;
    }

    public String getTipUrl() {
        return tipUrl;
    }

    public SpeechItem setTipUrl(String tipUrl) {
        this.tipUrl = tipUrl;
        return this;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public SpeechItem setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        return this;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public SpeechItem setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public int getPos() {
        return pos;
    }

    public SpeechItem setPos(int pos) {
        this.pos = pos;
        return this;
    }

    public int getTotal() {
        return total;
    }

    public SpeechItem setTotal(int total) {
        this.total = total;
        return this;
    }

    public boolean isHideErrorTips() {
        return hideErrorTips;
    }

    public SpeechItem setHideErrorTips(boolean hideErrorTips) {
        this.hideErrorTips = hideErrorTips;
        return this;
    }

    public int getEvaluationProgress() {
        return evaluationProgress;
    }

    /**
     * How far the recording of the sentence has come.
     */
    public SpeechItem setEvaluationProgress(int evaluationProgress) {
        this.evaluationProgress = evaluationProgress;
        return this;
    }

    public int getEvaluationMaxProgress() {
        return evaluationMaxProgress;
    }

    public SpeechItem setEvaluationMaxProgress(int evaluationMaxProgress) {
        this.evaluationMaxProgress = evaluationMaxProgress;
        return this;
    }

    public UnitSubDataBean.ListBean getUnitSubDataBean() {
        return unitSubDataBean;
    }

    public SpeechItem setUnitSubDataBean(UnitSubDataBean.ListBean unitSubDataBean) {
        this.unitSubDataBean = unitSubDataBean;
        return this;
    }

    public PyMoreBean getPyMoreBean() {
        return pyMoreBean;
    }

    public SpeechItem setPyMoreBean(PyMoreBean pyMoreBean) {
        this.pyMoreBean = pyMoreBean;
        return this;
    }
}
