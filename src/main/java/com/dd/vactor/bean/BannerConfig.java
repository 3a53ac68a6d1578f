/*
 * Serializable holder for one banner entry of the ad/banner response. Every field is plain text or
 * a flag, and nothing here parses or validates it, so the colour and time formats are whatever the
 * response sends.
 */
package com.dd.vactor.bean;

import java.io.Serializable;

/**
 * One banner of the ad/banner response. An empty gotoUrl leads to the room gotoRoom, open daily
 * from startTime to endTime ("HH:mm:ss").
 */
public class BannerConfig implements Serializable {
    private String url;           //图片
    private String color;         //#RRGGBB
    private String title;
    private String gotoUrl;
    private String gotoRoom;
    /**
     * Kept as raw text: nothing here checks that startTime comes before endTime or that either one
     * parses, so code that compares them must handle malformed values.
     */
    private String startTime;
    private String endTime;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean forceGoto;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGotoUrl() {
        return gotoUrl;
    }

    public void setGotoUrl(String gotoUrl) {
        this.gotoUrl = gotoUrl;
    }

    public String getGotoRoom() {
        return gotoRoom;
    }

    public void setGotoRoom(String gotoRoom) {
        this.gotoRoom = gotoRoom;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean isForceGoto() {
        return forceGoto;
    }

    public void setForceGoto(boolean forceGoto) {
        this.forceGoto = forceGoto;
    }
}
