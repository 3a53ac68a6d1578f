/*
 * Serializable value object for one listed user card: identity, avatar, voice sample, rating,
 * price and call count, each with a plain getter and setter. The only logic is in
 * setPriceInMinute, which keeps the textual per-minute price and its numeric form price in step.
 * setPrice writes the number alone, so whichever of the two setters runs last decides price. The
 * two string constants sit beside extType, which the class stores without checking.
 */
package com.dd.vactor.bean;

import java.io.Serializable;
import java.util.Date;

public class SquareItem implements Serializable {
    public static final String ROBOT_EXT_TYPE="robot";

    public static final String DISABLE_EXT_TYPE="disable";

    private long uid;                            //uid
    private String nick;                      //nick
    private int sex;                             //sex
    private int age;                             //age
    private String avatar;                       //头像
    private String voiceUrl;                     //声音Url
    private int voiceLabel;
    private Date lastHbTime;                     //最后心跳
    private String voiceLabelStr;
    /**
     * Kept as text; the class neither parses nor formats it.
     */
    private String lastRefreshTime;
    private int voiceLen;
    private String priceInMinute;
    private double starLevel;
    private int corner;

    /** 个人主页的的简介 */
    private String introduction;

    /** 标签 */
    private String label;

    private int orderTimes;  //被呼叫次数

    /** 设置priceInMinute时由其解析得到 */
    private double price;
    /**
     * Free-form string; nothing here restricts it to ROBOT_EXT_TYPE or DISABLE_EXT_TYPE.
     */
    private String extType;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }


    public int getVoiceLabel() {
        return voiceLabel;
    }

    public void setVoiceLabel(int voiceLabel) {
        this.voiceLabel = voiceLabel;
    }

    /**
     * Returns the stored Date itself, so a caller that mutates it also changes this item;
     * setLastHbTime likewise keeps the caller's instance.
     */
    public Date getLastHbTime() {
        return lastHbTime;
    }

    public double getStarLevel() {
        return starLevel;
    }

    public void setStarLevel(double starLevel) {
        this.starLevel = starLevel;
    }

    public void setLastHbTime(Date lastHbTime) {
        this.lastHbTime = lastHbTime;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Sets only the number; priceInMinute is left as it was and may no longer match.
     */
    public void setPrice(double price) {
        this.price = price;
    }

    public int getOrderTimes() {
        return orderTimes;
    }

    public void setOrderTimes(int orderTimes) {
        this.orderTimes = orderTimes;
    }

    public String getVoiceLabelStr() {
        return voiceLabelStr;
    }

    public void setVoiceLabelStr(String voiceLabelStr) {
        this.voiceLabelStr = voiceLabelStr;
    }

    public String getLastRefreshTime() {
        return lastRefreshTime;
    }

    public void setLastRefreshTime(String lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }

    public String getPriceInMinute() {
        return priceInMinute;
    }

    /**
     * Stores the text first, then tries to parse it into price: "1.5" gives price 1.5.
     */
    public void setPriceInMinute(String priceInMinute) {
        this.priceInMinute = priceInMinute;
        // A null or non-numeric value makes parseDouble throw; the exception is swallowed, so
        // priceInMinute takes the new text while price keeps whatever it held before (0.0 on a
        // fresh item).
        try {
            price = Double.parseDouble(priceInMinute);
        } catch (Exception e) {

        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel(){
        return label;
    }

    public int getVoiceLen() {
        return voiceLen;
    }

    public void setVoiceLen(int voiceLen) {
        this.voiceLen = voiceLen;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getExtType() {
        return extType;
    }

    public void setExtType(String extType) {
        this.extType = extType;
    }

    public int getCorner() {
        return corner;
    }

    public void setCorner(int corner) {
        this.corner = corner;
    }
}
