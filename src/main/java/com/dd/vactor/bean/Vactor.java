package com.dd.vactor.bean;

import java.io.Serializable;

/**
 * A user's vactor profile ("vactor" object of the login and verify-info responses).
 */
public class Vactor implements Serializable {
    private String cover;
    private String introduction;
    /**
     * Played for voiceLength seconds.
     */
    private String voiceUrl;
    private int voiceLength;      //秒
    private int voiceLabel;       //声音标签的UserTag value
    private int verifyStatus;     //0 审核中

    /**
     * True when the user is of the vactor type and has a vactor profile; a null user or vactor
     * gives false.
     */
    public static boolean isValidVactor(User user, Vactor vactor) {
        // Having a Vactor object is not enough. The user's type must also be 1, and a null on
        // either side fails the check.
        return user != null && vactor != null && user.getUserType() == User.USER_TYPE_VACTOR;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public int getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(int voiceLength) {
        this.voiceLength = voiceLength;
    }

    public int getVoiceLabel() {
        return voiceLabel;
    }

    public void setVoiceLabel(int voiceLabel) {
        this.voiceLabel = voiceLabel;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }
}
