package com.evrovo.activities.dubbingshow.bean;

/**
 * A contest entry of a video dubbing as its JSON holds it: the uploaded video and the resource
 * it dubs.
 */
public class VideoUploadJsonItem {

    private String audioFilePath;
    private String resourceId;
    private String resourceAddress;
    private String imageUrl;

    public String getAudioFilePath() {
        return audioFilePath;
    }

    public void setAudioFilePath(String audioFilePath) {
        this.audioFilePath = audioFilePath;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceAddress() {
        return resourceAddress;
    }

    public void setResourceAddress(String resourceAddress) {
        this.resourceAddress = resourceAddress;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
