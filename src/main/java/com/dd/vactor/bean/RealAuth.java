/*
 * Serializable holder for a vactor's real-name authentication form. It carries the name, ID
 * number, Alipay account and three ID-card image strings, plus the review state that decides
 * whether the form may still be edited.
 */
package com.dd.vactor.bean;

import java.io.Serializable;

/**
 * Real-name authentication of a vactor. verifyStatus: 0 under review, 1 approved, anything else
 * (a new one too) editable.
 */
public class RealAuth implements Serializable {
    /**
     * Starts at -1 so a freshly created object, before any response fills it, falls into the
     * editable case instead of looking under review (0) or approved (1).
     */
    private int verifyStatus = -1;
    private String realName;
    private String idCard;
    private String alipay;
    private String idCardFront;
    private String idCardBack;
    private String idCardHand;

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getAlipay() {
        return alipay;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }

    public String getIdCardFront() {
        return idCardFront;
    }

    public void setIdCardFront(String idCardFront) {
        this.idCardFront = idCardFront;
    }

    public String getIdCardBack() {
        return idCardBack;
    }

    public void setIdCardBack(String idCardBack) {
        this.idCardBack = idCardBack;
    }

    public String getIdCardHand() {
        return idCardHand;
    }

    public void setIdCardHand(String idCardHand) {
        this.idCardHand = idCardHand;
    }
}
