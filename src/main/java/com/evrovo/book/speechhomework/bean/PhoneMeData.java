package com.evrovo.book.speechhomework.bean;

/**
 * One phoneme as the server describes it: its name, phonetic symbol and teaching video; the
 * learner's score is set on the device.
 */
public class PhoneMeData {

    private String phonemeName;
    private String phoneticSymbol;
    private String videoName;
    private String videoFile;
    /**
     * The video's cover image.
     */
    private String frontImage;
    private int score;

    public String getPhonemeName() {
        return phonemeName;
    }

    public void setPhonemeName(String phonemeName) {
        this.phonemeName = phonemeName;
    }

    public String getPhoneticSymbol() {
        return phoneticSymbol;
    }

    public void setPhoneticSymbol(String phoneticSymbol) {
        this.phoneticSymbol = phoneticSymbol;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoFile() {
        return videoFile;
    }

    public void setVideoFile(String videoFile) {
        this.videoFile = videoFile;
    }

    public String getFrontImage() {
        return frontImage;
    }

    public void setFrontImage(String frontImage) {
        this.frontImage = frontImage;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
