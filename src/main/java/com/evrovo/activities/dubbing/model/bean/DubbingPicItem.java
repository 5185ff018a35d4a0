package com.evrovo.activities.dubbing.model.bean;

import com.evrovo.framework.base.Common;

import java.io.Serializable;

/**
 * One picture of a picture dubbing: the picture and its text, its reference audio, and the
 * learner's recording and score, with the state of the picture's download on its page.
 */
public class DubbingPicItem implements Serializable {

    private String pictureId;
    private String pictureName;
    /**
     * The picture's file name in the resource folder, and its address on the server.
     */
    private String pictureFile;
    private String pictureOriginalFile;
    private String imageText;
    private String translate;
    /**
     * Seconds allowed for reading the picture's text.
     */
    private int readTime;
    /**
     * The reference audio's file name in the resource folder.
     */
    private String audioName;
    private String sysAudio;
    private int sort;
    private int score;
    /**
     * The server address of the learner's uploaded recording.
     */
    private String mp3FileOriginal;
    private String userRecordPath;
    /**
     * The recording is a file on the device rather than a server address.
     */
    private boolean userRecordLocal;
    private boolean downloading;
    private int downloadProgress;
    private int downloadMaxProgress;

    public String getPictureId() {
        return pictureId;
    }

    public void setPictureId(String pictureId) {
        this.pictureId = pictureId;
    }

    public String getPictureName() {
        return pictureName;
    }

    public void setPictureName(String pictureName) {
        this.pictureName = pictureName;
    }

    public String getPictureFile() {
        return pictureFile;
    }

    public void setPictureFile(String pictureFile) {
        this.pictureFile = pictureFile;
    }

    public String getPictureOriginalFile() {
        return pictureOriginalFile;
    }

    public String getImageText() {
        return imageText;
    }

    public void setImageText(String imageText) {
        this.imageText = imageText;
    }

    public String getTranslate() {
        return translate;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }

    public int getReadTime() {
        return readTime;
    }

    public void setReadTime(int readTime) {
        this.readTime = readTime;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public void setSysAudio(String sysAudio) {
        this.sysAudio = sysAudio;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getMp3FileOriginal() {
        return mp3FileOriginal;
    }

    public void setMp3FileOriginal(String mp3FileOriginal) {
        this.mp3FileOriginal = mp3FileOriginal;
    }

    /**
     * Where the learner's recording plays from: the file on the device, or the full URL of an
     * earlier submission's recording; null when there is none.
     */
    public String getUserRecordPath() {
        return userRecordLocal || userRecordPath == null ? userRecordPath : Common.getOssUrl(userRecordPath);
    }

    /**
     * isLocal: path is a file on the device; otherwise it is the server's address of the file.
     */
    public void setUserRecordPath(boolean isLocal, String path) {
        userRecordLocal = isLocal;
        userRecordPath = path;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public int getDownloadMaxProgress() {
        return downloadMaxProgress;
    }

    public void setDownloadMaxProgress(int downloadMaxProgress) {
        this.downloadMaxProgress = downloadMaxProgress;
    }
}
