package com.ixvalia.yueme.My.model;

/**
 * One selectable 约觅 content item (a tag such as a kind of date) from GET_YUEME_CONTENT.
 */
public class YueMeContent {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
