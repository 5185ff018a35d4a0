package com.evrovo.yyb.main.advanced.model;

import com.evrovo.activities.dubbing.model.bean.DubbingShowSubmitBean;

import java.util.List;

/**
 * A cartoon to dub: its audio resources and the learner's earlier dubbings of it.
 */
public class CartoonResourceBean {

    private List<CartoonAudioResBean> audioResList;
    private List<UserAudio> userAudioList;

    /**
     * One earlier dubbing: its recorded pictures.
     */
    public static class UserAudio {
        private List<DubbingShowSubmitBean> audioInfos;

        public List<DubbingShowSubmitBean> getAudioInfos() {
            return audioInfos;
        }
    }

    public List<CartoonAudioResBean> getAudioResList() {
        return audioResList;
    }

    public List<UserAudio> getUserAudioList() {
        return userAudioList;
    }
}
