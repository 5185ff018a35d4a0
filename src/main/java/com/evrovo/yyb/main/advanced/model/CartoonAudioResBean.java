package com.evrovo.yyb.main.advanced.model;

import java.util.List;

/**
 * An audio resource of a cartoon: its pack (id, download address, update time) and the pictures
 * it dubs.
 */
public class CartoonAudioResBean {

    private String id;
    private String resourceAddress;
    private String updateTime;
    private List<VideoInfo> videoInfos;

    /**
     * One picture: its file, its reference audio (file and seconds) and its sentence with the
     * sentence's Chinese.
     */
    public static class VideoInfo {
        private String id;
        private String pictureName;
        private String audioName;
        private int audioLength;
        private int sort;
        private String translation;
        private String translationChinese;

        public String getId() {
            return id;
        }

        public String getPictureName() {
            return pictureName;
        }

        public String getAudioName() {
            return audioName;
        }

        public int getAudioLength() {
            return audioLength;
        }

        public int getSort() {
            return sort;
        }

        public String getTranslation() {
            return translation;
        }

        public String getTranslationChinese() {
            return translationChinese;
        }
    }

    public String getId() {
        return id;
    }

    public String getResourceAddress() {
        return resourceAddress;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public List<VideoInfo> getVideoInfos() {
        return videoInfos;
    }
}
