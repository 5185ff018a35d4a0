package com.evrovo.activities.dubbing.model.bean;

/**
 * A contest entry of a picture dubbing as sent to the server: the entrant's details, the
 * dubbing (DubbingInfoItem as JSON), the machine's average score and the pictures' scores.
 */
public class DubbingSubmitItem {

    /**
     * The contest's statistics id, or the earlier entry's id when it is replaced.
     */
    private String id;
    private String name;
    private String address;
    private String dubbingInfo;
    private String phone;
    private String teacher;
    private String school;
    private String guidePhone;
    private int machineScore;
    /**
     * The pictures' scores joined by commas, in picture order.
     */
    private String totalScore;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDubbingInfo(String dubbingInfo) {
        this.dubbingInfo = dubbingInfo;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setGuidePhone(String guidePhone) {
        this.guidePhone = guidePhone;
    }

    public void setMachineScore(int machineScore) {
        this.machineScore = machineScore;
    }

    public void setTotalScore(String totalScore) {
        this.totalScore = totalScore;
    }
}
