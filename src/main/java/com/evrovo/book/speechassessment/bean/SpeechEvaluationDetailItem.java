package com.evrovo.book.speechassessment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrovo.framework.database.bean.SpokenInfo;
import com.evrovo.framework.speech.model.SpeechResult;

/**
 * One line of an oral unit as the server hands it: its text, who reads it and the recorded audio
 * of that reading. An evaluation adds the learner's score, recording and result; the result and
 * the saved record stay with this screen and are not passed on in a parcel.
 */
public class SpeechEvaluationDetailItem implements Parcelable {

    private String id;
    private String text;
    private String translate;
    /**
     * The text handed to the evaluator, which may differ from the text shown.
     */
    private String soundText;
    /**
     * A second text for the evaluator; a line that has one is not sent to pronunciation
     * correction.
     */
    private String soundText2;
    private String mp3File;
    /**
     * The role reading the line, "A" or "B".
     */
    private String readPeople;
    /**
     * "A" for a boy's voice, otherwise a girl's.
     */
    private String readSex;
    /**
     * Time allowed for reading the line, in ms.
     */
    private int readTime;
    /**
     * The evaluator's sentence type as a number.
     */
    private String type;
    private int sort;
    /**
     * "1" when the line is part of the role play.
     */
    private String roleStates;
    private int score;
    private String evaluationPath;
    private transient SpeechResult speechResult;
    private transient SpokenInfo spokenInfo;
    /**
     * The book of the line, where a screen lists lines of several books; not passed on in a
     * parcel.
     */
    private transient String bookId;
    /**
     * The homework's own recording and saved record of the line, kept apart from practice ones.
     */
    private transient String homeworkEvaluationPath;
    private transient SpokenInfo homeworkSpokenInfo;
    /**
     * The letter evaluated instead of the text in letter practice.
     */
    private transient String letter;
    /**
     * The text as HTML with its words coloured by the last result.
     */
    private transient String resultContext;

    public SpeechEvaluationDetailItem() {
    }

    protected SpeechEvaluationDetailItem(Parcel in) {
        id = in.readString();
        text = in.readString();
        translate = in.readString();
        soundText = in.readString();
        mp3File = in.readString();
        readPeople = in.readString();
        readSex = in.readString();
        readTime = in.readInt();
        type = in.readString();
        sort = in.readInt();
        roleStates = in.readString();
        score = in.readInt();
        evaluationPath = in.readString();
        soundText2 = in.readString();
    }

    public static final Creator<SpeechEvaluationDetailItem> CREATOR = new Creator<SpeechEvaluationDetailItem>() {
        @Override
        public SpeechEvaluationDetailItem createFromParcel(Parcel in) {
            return new SpeechEvaluationDetailItem(in);
        }

        @Override
        public SpeechEvaluationDetailItem[] newArray(int size) {
            return new SpeechEvaluationDetailItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(text);
        dest.writeString(translate);
        dest.writeString(soundText);
        dest.writeString(mp3File);
        dest.writeString(readPeople);
        dest.writeString(readSex);
        dest.writeInt(readTime);
        dest.writeString(type);
        dest.writeInt(sort);
        dest.writeString(roleStates);
        dest.writeInt(score);
        dest.writeString(evaluationPath);
        dest.writeString(soundText2);
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getTranslate() {
        return translate;
    }

    /**
     * The text itself when the line has no text of its own for the evaluator.
     */
    public String getSoundText() {
        return soundText == null || soundText.isEmpty() ? text : soundText;
    }

    public String getMp3File() {
        return mp3File;
    }

    public String getReadPeople() {
        return readPeople;
    }

    public String getReadSex() {
        return readSex;
    }

    public int getReadTime() {
        return readTime;
    }

    public String getType() {
        return type;
    }

    public int getSort() {
        return sort;
    }

    public String getRoleStates() {
        return roleStates;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getEvaluationPath() {
        return evaluationPath;
    }

    public void setEvaluationPath(String evaluationPath) {
        this.evaluationPath = evaluationPath;
    }

    public SpeechResult getSpeechResult() {
        return speechResult;
    }

    public void setSpeechResult(SpeechResult speechResult) {
        this.speechResult = speechResult;
    }

    public SpokenInfo getSpokenInfo() {
        return spokenInfo;
    }

    public void setSpokenInfo(SpokenInfo spokenInfo) {
        this.spokenInfo = spokenInfo;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSoundText(String soundText) {
        this.soundText = soundText;
    }

    public void setMp3File(String mp3File) {
        this.mp3File = mp3File;
    }

    public void setReadTime(int readTime) {
        this.readTime = readTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getSoundText2() {
        return soundText2;
    }

    public String getHomeworkEvaluationPath() {
        return homeworkEvaluationPath;
    }

    public void setHomeworkEvaluationPath(String homeworkEvaluationPath) {
        this.homeworkEvaluationPath = homeworkEvaluationPath;
    }

    public void setHomeworkSpokenInfo(SpokenInfo homeworkSpokenInfo) {
        this.homeworkSpokenInfo = homeworkSpokenInfo;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public void setResultContext(String resultContext) {
        this.resultContext = resultContext;
    }
}
