/*
 * Plain data holder for one row of a daily contribution ranking, set and read field by field with
 * no checks or derived values.
 */
package com.ixvalia.yueme.Live.model;

/**
 * One user of the host's daily contribution list, with the score given today.
 */
public class DayContribution {
    private int user_id;
    private String nickname;
    private String head_url;
    private int sex;
    /**
     * Kept as a long; nothing here sorts or totals rows, so ranking by score is left to whoever
     * holds the list.
     */
    private long score;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHead_url() {
        return head_url;
    }

    public void setHead_url(String head_url) {
        this.head_url = head_url;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }
}
