package com.evrovo.activities.dubbing.model.bean;

import java.util.List;

/**
 * A picture dubbing as submitted: its recorded pictures, and whether it is handed in.
 */
public class DubbingInfoItem {

    private boolean submit;
    private List<DubbingShowSubmitBean> dubbingInfo;

    public boolean isSubmit() {
        return submit;
    }

    public void setSubmit(boolean submit) {
        this.submit = submit;
    }

    public List<DubbingShowSubmitBean> getDubbingInfo() {
        return dubbingInfo;
    }

    public void setDubbingInfo(List<DubbingShowSubmitBean> dubbingInfo) {
        this.dubbingInfo = dubbingInfo;
    }
}
