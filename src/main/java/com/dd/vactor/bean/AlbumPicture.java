/*
 * Plain serializable holder that pairs a picture's numeric id with its image URL; it has no
 * behaviour beyond its getters and setters.
 */
package com.dd.vactor.bean;

import java.io.Serializable;

/**
 * One picture of a user's album.
 */
public class AlbumPicture implements Serializable {
    private long picId;
    private String url;

    public long getPicId() {
        return picId;
    }

    public void setPicId(long picId) {
        this.picId = picId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
