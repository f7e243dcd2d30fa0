package com.ixvalia.yueme.Live.model;

import java.io.Serializable;

/**
 * One hall banner. The cover is shown in the carousel; name and picture (image urls joined by ';')
 * are shown by the banner detail screen, which receives the whole object as a Serializable extra.
 */
public class Banner implements Serializable {
    private String name;
    private String cover;
    private String picture;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
