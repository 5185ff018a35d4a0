package com.evrovo.activities.dubbing.model.bean;

/**
 * One recorded picture of a submitted picture dubbing: the picture and the server address of the
 * learner's recording.
 */
public class DubbingShowSubmitBean {

    private String mp3File;
    private String pictureId;
    private String pictureName;
    private String pictureFile;

    public String getMp3File() {
        return mp3File;
    }

    public void setMp3File(String mp3File) {
        this.mp3File = mp3File;
    }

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
}
