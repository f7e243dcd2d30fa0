/*
 * Plain data holder for one hall list entry: room id, host profile fields, viewer count, score,
 * room name and address. It is filled and read through setters and getters with no checks, so
 * unset strings stay null and unset numbers stay 0.
 */
package com.ixvalia.yueme.Live.model;

/**
 * One live room of the hall list: the room, its host and the viewer count.
 */
public class LiveInfo {
    private int play_id;
    private int user_id;
    private int number;
    private String nickname;
    private String head_url;
    /**
     * is_follow and is_lease stay raw ints; no method here turns them into booleans, so callers
     * compare the numbers themselves.
     */
    private int is_follow;
    private int is_lease;
    /**
     * A long, unlike the int counters beside it; nothing here formats or sorts by it.
     */
    private long score;
    private String play_name;
    private String address;

    public int getPlay_id() {
        return play_id;
    }

    public void setPlay_id(int play_id) {
        this.play_id = play_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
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

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public int getIs_lease() {
        return is_lease;
    }

    public void setIs_lease(int is_lease) {
        this.is_lease = is_lease;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public String getPlay_name() {
        return play_name;
    }

    public void setPlay_name(String play_name) {
        this.play_name = play_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
