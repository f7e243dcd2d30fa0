/*
 * Holds one user's profile and relation to the viewer as plain fields with getters and setters
 * that neither check nor convert values. Flags and counts are ints whose meaning is fixed by the
 * codes in the field comments. A field never set reads 0, which for is_follow, is_friend and
 * is_lease means no and for sex means 保密. Because the object travels as a Serializable extra,
 * every field is a String or an int.
 */
package com.ixvalia.yueme.My.model;

import java.io.Serializable;

/**
 * A user as shown in lists and on the profile page (USER_DETAIL_INFO, follow/fans lists, watcher
 * lists). It is passed between screens as a Serializable extra.
 */
public class UserInfo implements Serializable {

    /**
     * Fixed so that an instance serialized before a field is added still reads back; the new field
     * then takes its default value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Id of the user this object describes; follow lists also carry the other party's id in
     * follow_id.
     */
    private int user_id;
    /**
     * 关注列表中对方的 id
     */
    private int follow_id;
    /**
     * 关注数
     */
    private int follow;
    /**
     * 粉丝数
     */
    private int fans;
    /**
     * 出生年份，如 "1990"，未填为空
     */
    private String birthday;
    /**
     * Free-text profile fields, null when never set.
     */
    private String constellation;
    private String hobby;
    private String profession;
    /**
     * 是否为约觅用户：0 否，1 是
     */
    private int is_lease;
    /**
     * 约觅时间段
     */
    private String lease_time;
    /**
     * 约觅日期，以 ';' 分隔
     */
    private String lease_date;
    /**
     * 约觅内容，以 ';' 分隔
     */
    private String lease_content;
    /**
     * 是否正在直播：1 是
     */
    private int is_play;
    /**
     * 直播 id
     */
    private int play_id;
    /**
     * Avatar URL, held as a string and not loaded here.
     */
    private String head_url;
    /**
     * 实名认证状态：2 已认证
     */
    private int is_authenticate;
    /**
     * 0 保密，1 男，2 女
     */
    private int sex;
    private String nickname;
    /**
     * 是否已关注：0 否，1 是
     */
    private int is_follow;
    /**
     * 0 非好友，1 好友，2 申请中
     */
    private int is_friend;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getFollow_id() {
        return follow_id;
    }

    public void setFollow_id(int follow_id) {
        this.follow_id = follow_id;
    }

    public int getFollow() {
        return follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    /**
     * Returns the year string unparsed; code that computes an age must parse it and handle the
     * empty value.
     */
    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getHobby() {
        return hobby;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public int getIs_lease() {
        return is_lease;
    }

    public void setIs_lease(int is_lease) {
        this.is_lease = is_lease;
    }

    public String getLease_time() {
        return lease_time;
    }

    public void setLease_time(String lease_time) {
        this.lease_time = lease_time;
    }

    public String getLease_date() {
        return lease_date;
    }

    public void setLease_date(String lease_date) {
        this.lease_date = lease_date;
    }

    public String getLease_content() {
        return lease_content;
    }

    public void setLease_content(String lease_content) {
        this.lease_content = lease_content;
    }

    public int getIs_play() {
        return is_play;
    }

    public void setIs_play(int is_play) {
        this.is_play = is_play;
    }

    public int getPlay_id() {
        return play_id;
    }

    public void setPlay_id(int play_id) {
        this.play_id = play_id;
    }

    public String getHead_url() {
        return head_url;
    }

    public void setHead_url(String head_url) {
        this.head_url = head_url;
    }

    /**
     * Compare with 2 rather than testing for nonzero, since only 2 means authenticated.
     */
    public int getIs_authenticate() {
        return is_authenticate;
    }

    public void setIs_authenticate(int is_authenticate) {
        this.is_authenticate = is_authenticate;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    /**
     * Three-state value: 2 (申请中) is neither friend nor stranger, so a test of is_friend != 0 would
     * count a pending request as a friend.
     */
    public int getIs_friend() {
        return is_friend;
    }

    public void setIs_friend(int is_friend) {
        this.is_friend = is_friend;
    }
}
