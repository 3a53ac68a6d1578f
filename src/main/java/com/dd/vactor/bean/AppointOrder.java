/*
 * Serializable holder for one appointment as the grab-orders list returns it. GrabOrderFragment
 * builds these from the response JSON by property name, so the property names must keep matching
 * the response keys. Of all the fields, only hold and match change what that fragment does: held
 * orders are counted for the adapter, and a held order with match set opens a dialog.
 */
package com.dd.vactor.bean;

import java.io.Serializable;

/**
 * An appointment offered to vactors to grab; hold and seconds also track this vactor's grab.
 */
public class AppointOrder implements Serializable {
    /**
     * GrabOrderFragment uses this id to open the match dialog at most once per fragment instance,
     * so orders that share an id count as one.
     */
    private long appointId;
    private long uid;
    private String nick;
    private String requirement;
    private int type;             //0 按分钟 1 按局
    private int duration;
    private String category;
    private boolean hold;         //已抢单，等待用户选择
    private int seconds;          //等待用户选择的剩余秒数
    /**
     * Only read together with hold: a match on an order that is not held opens no dialog.
     */
    private boolean match;

    public long getAppointId() {
        return appointId;
    }

    public void setAppointId(long appointId) {
        this.appointId = appointId;
    }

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

    public String getRequirement() {
        return requirement;
    }

    public void setRequirement(String requirement) {
        this.requirement = requirement;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isHold() {
        return hold;
    }

    public void setHold(boolean hold) {
        this.hold = hold;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public boolean isMatch() {
        return match;
    }

    public void setMatch(boolean match) {
        this.match = match;
    }
}
