/*
 * Singleton that holds the basic details of the live room currently shown: play id and name, host,
 * member count, follow and lease flags, a request counter and a meizhi total. Fields are plain
 * values set and read by callers. Nothing here resets them, so values from a previous room stay
 * until they are overwritten. getChatRoomId derives the chat room id from play_id.
 */
package com.ixvalia.yueme.Live.model;

//此单例类用来保存正在直播的房间的基本信息
public class CurLiveInfo {

    private static CurLiveInfo curLiveInfo = null;

    private CurLiveInfo() {
    }

    public static CurLiveInfo getInstance() {
        // Lazy creation with no locking; later calls return the same object.
        if (curLiveInfo == null) {
            curLiveInfo = new CurLiveInfo();
        }
        return curLiveInfo;
    }

    private int is_follow;
    private int play_id;
    private int is_lease;
    private String play_name;
    private int host_id;
    private int member;
    private String head_url;
    private String nickname;
    /**
     * Public as well as having a getter and setter, so it can be changed either way.
     */
    public int currentRequestCount = 0;
    private long meizhi;

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public int getPlay_id() {
        return play_id;
    }

    public void setPlay_id(int play_id) {
        this.play_id = play_id;
    }

    public int getIs_lease() {
        return is_lease;
    }

    public void setIs_lease(int is_lease) {
        this.is_lease = is_lease;
    }

    public String getPlay_name() {
        return play_name;
    }

    public void setPlay_name(String play_name) {
        this.play_name = play_name;
    }

    public int getHost_id() {
        return host_id;
    }

    public void setHost_id(int host_id) {
        this.host_id = host_id;
    }

    public int getMember() {
        return member;
    }

    public void setMember(int member) {
        this.member = member;
    }

    public String getHead_url() {
        return head_url;
    }

    public void setHead_url(String head_url) {
        this.head_url = head_url;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getCurrentRequestCount() {
        return currentRequestCount;
    }

    public void setCurrentRequestCount(int currentRequestCount) {
        this.currentRequestCount = currentRequestCount;
    }

    public String getChatRoomId() {
        // The chat room id is the decimal text of play_id, e.g. 1024 becomes "1024"; an unset id
        // gives "0".
        return play_id + "";
    }
    public long getMeizhi() {
        return meizhi;
    }

    public void setMeizhi(long meizhi) {
        this.meizhi = meizhi;
    }

}
