/*
 * Serializable holder for the signed-in user's profile. The constants name the codes stored in
 * userType and sex, and Vactor.isValidVactor compares userType against USER_TYPE_VACTOR.
 */
package com.dd.vactor.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * The signed-in user as the login and user-info responses give it ("user" object); passed to
 * RegisterActivity as an Intent extra.
 */
public class User implements Serializable {
    /**
     * This is the only userType that Vactor.isValidVactor accepts; a user of any other type gives
     * false even when a vactor profile exists.
     */
    public static final int USER_TYPE_VACTOR = 1;

    public static final int USER_SEX_MALE = 0;

    public static final int USER_SEX_FEMALE = 1;

    private long uid;
    private String nick;
    private String avatar;
    private int userType;      //1 主播
    private int sex;           //0 男 1 女
    private String intro;
    /** 标签，UserTag的value以逗号分隔 */
    private String label;
    /**
     * A java.util.Date is mutable, and getBirthday returns the stored instance itself, so changing
     * that Date changes this user's birthday.
     */
    private Date birthday;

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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }
}
