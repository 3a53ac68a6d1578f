/*
 * Serializable holder for one row of the order lists. The display values (creation time, status
 * text and cost) arrive as finished strings, so nothing here formats, converts or computes them.
 */
package com.dd.vactor.bean;

import java.io.Serializable;

/**
 * One order of the order lists; cost is the RMB amount as text.
 */
public class Order implements Serializable {
    private long orderId;
    private String vactorNick;
    private String vactorAvatar;
    /**
     * This is text rather than a date, so comparing two orders by this field compares strings, not
     * times.
     */
    private String createTime;
    private String statusDesc;
    private int duration;         //分钟
    /**
     * A string rather than a number, so it keeps the response's formatting; any arithmetic needs
     * it parsed first.
     */
    private String cost;          //元
    /**
     * Free text carried with the order; it stays null when never set.
     */
    private String memo;

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getVactorNick() {
        return vactorNick;
    }

    public void setVactorNick(String vactorNick) {
        this.vactorNick = vactorNick;
    }

    public String getVactorAvatar() {
        return vactorAvatar;
    }

    public void setVactorAvatar(String vactorAvatar) {
        this.vactorAvatar = vactorAvatar;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
