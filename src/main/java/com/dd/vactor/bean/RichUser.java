/*
 * Serializable holder for one entry of the rich-users list: identity, avatar, display names, and a
 * numeric level next to a level name. Both level values are taken as sent.
 */
package com.dd.vactor.bean;

import java.io.Serializable;

/**
 * One user of the rich-users list; level 0..3.
 */
public class RichUser implements Serializable {
    private long uid;
    private String nick;
    private String avatar;
    private String freshName;
    private String levelName;
    /**
     * The setter does not clamp this value, so a level outside the documented range passes through
     * unchanged.
     */
    private int level;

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

    public String getFreshName() {
        return freshName;
    }

    public void setFreshName(String freshName) {
        this.freshName = freshName;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
