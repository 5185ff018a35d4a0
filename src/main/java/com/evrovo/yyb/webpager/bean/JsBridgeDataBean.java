package com.evrovo.yyb.webpager.bean;

/**
 * The data of a bridge message. Each call uses a few of the fields; text fields left unset are
 * left out of the JSON, numbers and flags go as 0 and false.
 */
public class JsBridgeDataBean {

    private String result;
    private String key;
    private String iv;
    private String value;
    private int type;
    private int code;
    private String appId;
    private String appName;
    private String brandName;
    private String iconLinkUrl;
    private String ewmLinkUrl;
    private String phoneNum;
    private String qwQRCode;
    private int deviceModel;
    private String isLearningMachine;
    private String english;
    private String chinese;
    private String math;
    private String payInfo;
    private boolean shouldWebBack;
    private String time;
    private String id;
    private String file;
    private String coreType;
    private String content;
    private String score;
    private String url;
    private String kv;
    private String enTime;
    private String en;
    private boolean isfinish;
    private String imgData;
    private int height;

    /**
     * A call's answer, as text.
     */
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * The key of a stored value, or the AES key.
     */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * The AES initialisation vector.
     */
    public String getIv() {
        return iv;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    /**
     * A stored or copied value.
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Which of a call's kinds: the store call answered (0 put, 1 get, 2 delete), the pay channel (1 WeChat, 2 Alipay), the screen orientation asked for (0 landscape), the audio play mode (1 from the start).
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * A call's outcome: 1 done; for pay 1 paid, 0 failed, 2 cancelled.
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    /**
     * The app icon's address.
     */
    public String getIconLinkUrl() {
        return iconLinkUrl;
    }

    public void setIconLinkUrl(String iconLinkUrl) {
        this.iconLinkUrl = iconLinkUrl;
    }

    /**
     * The address of the app's QR code picture.
     */
    public String getEwmLinkUrl() {
        return ewmLinkUrl;
    }

    public void setEwmLinkUrl(String ewmLinkUrl) {
        this.ewmLinkUrl = ewmLinkUrl;
    }

    /**
     * The service phone number.
     */
    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    /**
     * The WeChat Work QR code.
     */
    public String getQwQRCode() {
        return qwQRCode;
    }

    public void setQwQRCode(String qwQRCode) {
        this.qwQRCode = qwQRCode;
    }

    /**
     * The pocket device's model type, 0 on other devices.
     */
    public int getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(int deviceModel) {
        this.deviceModel = deviceModel;
    }

    /**
     * "1" on a learning machine, else "0".
     */
    public String getIsLearningMachine() {
        return isLearningMachine;
    }

    public void setIsLearningMachine(String isLearningMachine) {
        this.isLearningMachine = isLearningMachine;
    }

    /**
     * The learner's level code of English.
     */
    public String getEnglish() {
        return english;
    }

    public void setEnglish(String english) {
        this.english = english;
    }

    /**
     * The learner's level code of Chinese.
     */
    public String getChinese() {
        return chinese;
    }

    public void setChinese(String chinese) {
        this.chinese = chinese;
    }

    /**
     * The learner's level code of maths.
     */
    public String getMath() {
        return math;
    }

    public void setMath(String math) {
        this.math = math;
    }

    /**
     * The order to pay, as JSON.
     */
    public String getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    /**
     * True when the page handles the back key itself.
     */
    public boolean isShouldWebBack() {
        return shouldWebBack;
    }

    public void setShouldWebBack(boolean shouldWebBack) {
        this.shouldWebBack = shouldWebBack;
    }

    /**
     * The longest recording in ms.
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * The id that names a recording.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * A recording's path or uploaded address.
     */
    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    /**
     * The evaluation kind the engine is asked for.
     */
    public String getCoreType() {
        return coreType;
    }

    public void setCoreType(String coreType) {
        this.coreType = coreType;
    }

    /**
     * The text to evaluate.
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * An evaluation's overall score.
     */
    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    /**
     * An audio address.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The fields of a study event, as JSON.
     */
    public String getKv() {
        return kv;
    }

    public void setKv(String kv) {
        this.kv = kv;
    }

    /**
     * An event's time in ms.
     */
    public String getEnTime() {
        return enTime;
    }

    public void setEnTime(String enTime) {
        this.enTime = enTime;
    }

    /**
     * An event's name.
     */
    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    /**
     * True when the page is done and the screen may close.
     */
    public boolean isIsfinish() {
        return isfinish;
    }

    public void setIsfinish(boolean isfinish) {
        this.isfinish = isfinish;
    }

    /**
     * A picture in base64.
     */
    public String getImgData() {
        return imgData;
    }

    public void setImgData(String imgData) {
        this.imgData = imgData;
    }

    /**
     * The keyboard's height in dp.
     */
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
