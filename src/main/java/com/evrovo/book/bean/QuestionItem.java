package com.evrovo.book.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrovo.book.exercises.model.ListenExerciseViewItem;
import com.evrovo.book.knowledge.bean.SubmitPracticeInfoBean;
import com.google.gson.Gson;

import java.util.List;

/**
 * One question of a homework or test as the server sends it, and the learner's answer that its
 * page writes back. Times are in seconds. A question page gets it through its arguments; it is
 * parcelled as its JSON, so nested options and sub-questions travel with it.
 */
public class QuestionItem implements Parcelable {

    private static final Gson GSON = new Gson();

    private String id;
    /**
     * The kind of question, which picks its page ("aloud", "recite", "spokenAloud", "imitate",
     * "shortEssay", "situational", "dialogue", "composeImitate", "composeQa", "newComposeQa", and
     * the question bank's "spoken" and "dialog").
     */
    private String questionChildType;
    private String caption;
    private String captionMp3;
    private String captionTip;
    private String captionTipMp3;
    private String title;
    private String titleMp3;
    private String titleImage;
    private String titleMp4;
    /**
     * "1" shows the title above the image, anything else below it.
     */
    private String titleImageUp;
    private String imageFile;
    private String analyzeFile;
    /**
     * The explanation shown with the analysis.
     */
    private String analysis;
    private String soundRecordMp3;
    private String shortEssayMp3;
    private double scoreVal;
    /**
     * This question's points; for a group, its sub-questions' points joined by ",".
     */
    private String point;
    /**
     * The points of every question of the section, joined by ",".
     */
    private String totalPoint;
    private int totalCount;
    private int sort;
    private int readTime;
    private int aloudTime;
    private int soundRecordMax;
    private int soundRecordMin;
    /**
     * Longest answer of a sub-question, in seconds.
     */
    private int answerTime;
    private List<QuestionOptionItem> optionList;
    private List<QuestionItem> questionChildList;
    private List<String> keyWordTags;
    private List<ListenExerciseViewItem> viewItemList;

    private boolean clearData;
    private boolean continueAnswer;
    private boolean fromReport;
    private boolean fromRevision;
    private boolean fromSmallQuestionModel;
    private boolean fromStaTest;
    private boolean hideScore;
    private boolean mdTest;
    private boolean mdAgainTest;
    private boolean onlyShowNext;
    private boolean showCheckBtn;
    private boolean teacherAnswer;
    private boolean teacherCheck;
    private boolean teacherLookQuestion;
    private boolean autoPlayCaptionMp3;
    private boolean addAnswer;

    /**
     * Of a question already handed in: its mark, the answer as handed in and its score.
     */
    private String tf;
    private String result;
    private String answerScore;

    private String userAnswer;
    private boolean answer;
    private boolean right;
    private double tfRate;
    private Double qsScore;
    private String qaAnswerScores;
    private String rightAnswer;
    private SubmitPracticeInfoBean practiceInfoBean;
    /**
     * Of a word of a word course: its id, the word and the text the learner reads; answerTime
     * holds the seconds allowed for it.
     */
    private String wordId;
    private String wordName;
    private String remarks;

    public QuestionItem() {
    }

    public String getId() {
        return id;
    }

    public String getQuestionChildType() {
        return questionChildType;
    }

    public String getCaption() {
        return caption;
    }

    public String getCaptionMp3() {
        return captionMp3;
    }

    public String getCaptionTip() {
        return captionTip;
    }

    public String getCaptionTipMp3() {
        return captionTipMp3;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleMp3() {
        return titleMp3;
    }

    public String getTitleImage() {
        return titleImage;
    }

    /**
     * Url of the question's video.
     */
    public String getTitleMp4() {
        return titleMp4;
    }

    public String getTitleImageUp() {
        return titleImageUp;
    }

    public String getImageFile() {
        return imageFile;
    }

    public String getAnalyzeFile() {
        return analyzeFile;
    }

    public String getAnalysis() {
        return analysis;
    }

    public String getSoundRecordMp3() {
        return soundRecordMp3;
    }

    public String getShortEssayMp3() {
        return shortEssayMp3;
    }

    public double getScoreVal() {
        return scoreVal;
    }

    public String getPoint() {
        return point;
    }

    public String getTotalPoint() {
        return totalPoint;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getSort() {
        return sort;
    }

    public int getReadTime() {
        return readTime;
    }

    public void setReadTime(int readTime) {
        this.readTime = readTime;
    }

    public int getAloudTime() {
        return aloudTime;
    }

    public int getSoundRecordMax() {
        return soundRecordMax;
    }

    public int getSoundRecordMin() {
        return soundRecordMin;
    }

    public int getAnswerTime() {
        return answerTime;
    }

    public List<QuestionOptionItem> getOptionList() {
        return optionList;
    }

    /**
     * The options of a sub-question; the same list as getOptionList.
     */
    public List<QuestionOptionItem> getQuestionOptionList() {
        return optionList;
    }

    public List<QuestionItem> getQuestionChildList() {
        return questionChildList;
    }

    public List<String> getKeyWordTags() {
        return keyWordTags;
    }

    public List<ListenExerciseViewItem> getViewItemList() {
        return viewItemList;
    }

    /**
     * True to drop the progress kept on the device and start the question afresh.
     */
    public boolean isClearData() {
        return clearData;
    }

    /**
     * True to start answering at once, without the reading countdown.
     */
    public boolean isContinueAnswer() {
        return continueAnswer;
    }

    public void setContinueAnswer(boolean continueAnswer) {
        this.continueAnswer = continueAnswer;
    }

    public boolean isFromReport() {
        return fromReport;
    }

    public boolean isFromRevision() {
        return fromRevision;
    }

    public boolean isFromSmallQuestionModel() {
        return fromSmallQuestionModel;
    }

    public boolean isFromStaTest() {
        return fromStaTest;
    }

    public boolean isHideScore() {
        return hideScore;
    }

    public void setHideScore(boolean hideScore) {
        this.hideScore = hideScore;
    }

    public boolean isMDTest() {
        return mdTest;
    }

    public boolean isMDAgainTest() {
        return mdAgainTest;
    }

    /**
     * True while the page offers only its "next" button.
     */
    public boolean isOnlyShowNext() {
        return onlyShowNext;
    }

    public void setOnlyShowNext(boolean onlyShowNext) {
        this.onlyShowNext = onlyShowNext;
    }

    public boolean isShowCheckBtn() {
        return showCheckBtn;
    }

    public boolean isTeacherAnswer() {
        return teacherAnswer;
    }

    public boolean isTeacherCheck() {
        return teacherCheck;
    }

    public boolean isTeacherLookQuestion() {
        return teacherLookQuestion;
    }

    public boolean isAutoPlayCaptionMp3() {
        return autoPlayCaptionMp3;
    }

    public void setAutoPlayCaptionMp3(boolean autoPlayCaptionMp3) {
        this.autoPlayCaptionMp3 = autoPlayCaptionMp3;
    }

    /**
     * True once every sub-question has an answer, so the page offers to hand the answer in.
     */
    public boolean isAddAnswer() {
        return addAnswer;
    }

    public void setAddAnswer(boolean addAnswer) {
        this.addAnswer = addAnswer;
    }

    public String getTf() {
        return tf;
    }

    public String getResult() {
        return result;
    }

    public String getAnswerScore() {
        return answerScore;
    }

    /**
     * The learner's answer as its page writes it, e.g. "score!!!recording" entries joined by ";".
     */
    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public void setAnswer(boolean answer) {
        this.answer = answer;
    }

    public boolean isRight() {
        return right;
    }

    public void setRight(boolean right) {
        this.right = right;
    }

    public double getTfRate() {
        return tfRate;
    }

    public void setTfRate(double tfRate) {
        this.tfRate = tfRate;
    }

    public Double getQsScore() {
        return qsScore;
    }

    public void setQsScore(Double qsScore) {
        this.qsScore = qsScore;
    }

    public String getQaAnswerScores() {
        return qaAnswerScores;
    }

    public void setQaAnswerScores(String qaAnswerScores) {
        this.qaAnswerScores = qaAnswerScores;
    }

    public void setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    public SubmitPracticeInfoBean getPracticeInfoBean() {
        return practiceInfoBean;
    }

    public void setPracticeInfoBean(SubmitPracticeInfoBean practiceInfoBean) {
        this.practiceInfoBean = practiceInfoBean;
    }

    public String getWordId() {
        return wordId;
    }

    public String getWordName() {
        return wordName;
    }

    public String getRemarks() {
        return remarks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GSON.toJson(this));
    }

    public static final Creator<QuestionItem> CREATOR = new Creator<QuestionItem>() {
        @Override
        public QuestionItem createFromParcel(Parcel in) {
            return GSON.fromJson(in.readString(), QuestionItem.class);
        }

        @Override
        public QuestionItem[] newArray(int size) {
            return new QuestionItem[size];
        }
    };
}
