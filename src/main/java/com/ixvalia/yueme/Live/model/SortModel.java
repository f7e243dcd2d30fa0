package com.ixvalia.yueme.Live.model;

/**
 * One row of the city list. Type 0 hot city, 1 the "全部城市" entry, 2 a city sorted by the
 * first letter of its pinyin (sortLetters, null when it is not a letter), 3 "其他城市".
 */
public class SortModel {
    private String name;
    private String sortLetters;
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
