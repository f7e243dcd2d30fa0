/*
 * Plain getters and setters over one lazily created instance. String fields start as empty text
 * and numbers as 0, and clearCache puts them back to exactly those values. Code that reads a field
 * after logout therefore gets empty text or zeros rather than null.
 */
package com.ixvalia.yueme.Global.model;

/**
 * The logged-in user's own data, shared by the whole app.
 * Keys and signature are loaded from SharedPreferences at start (SplashActivity.loadCache) and
 * after login; the profile fields are filled from the "my" page (MyFragment) and the edit screens.
 * isAllowRequest gates every HttpAsyncTask: it follows the network state (OkHttpHelper) and is
 * cleared when the version check fails.
 */
public class MySelfInfo {

    /**
     * Created on the first getInstance call and never replaced afterwards, so every caller shares
     * the same object.
     */
    private static MySelfInfo instance;

    /**
     * True by default, so requests may run before any network state has been recorded.
     */
    private boolean isAllowRequest = true;

    private String api_key = "";
    /**
     * BaiduLocationHelper reads an empty api_security as logged out, so the reset to empty text in
     * clearCache also stops location uploads.
     */
    private String api_security = "";
    private String userSig = "";
    private int user_id;
    private int id_status; // 0：主播  1：观众

    private String nickname = "";
    private String head_url = "";
    private String sex = "";
    private String birthday = "";
    private String constellation = "";
    private String profession = "";
    private String hobby = "";

    private int follow;
    private int fans;
    private int earning;
    private int recharge;
    private int score;
    private int unused_score;
    private String play_time = "";

    private String mobile = "";
    private int is_mobile;
    private String alipay = "";
    private int is_alipay;
    private String authentic = "";

    /**
     * Private, so instances come only from getInstance.
     */
    private MySelfInfo() {
    }

    public static MySelfInfo getInstance() {
        if (instance == null) {
            instance = new MySelfInfo();
        }
        return instance;
    }

    /**
     * 退出登录时清空当前用户的数据，网络状态保持不变。
     * Fields are reset in place, because screens keep a reference to this instance.
     */
    public void clearCache() {
        // Each reset value matches the field's initialiser, so a cleared instance reads like a
        // fresh one apart from isAllowRequest.
        api_key = "";
        api_security = "";
        userSig = "";
        user_id = 0;
        id_status = 0;
        nickname = "";
        head_url = "";
        sex = "";
        birthday = "";
        constellation = "";
        profession = "";
        hobby = "";
        follow = 0;
        fans = 0;
        earning = 0;
        recharge = 0;
        score = 0;
        unused_score = 0;
        play_time = "";
        mobile = "";
        is_mobile = 0;
        alipay = "";
        is_alipay = 0;
        authentic = "";
    }

    /**
     * When false, BaiduLocationHelper reports a failed upload without sending any request.
     */
    public boolean isAllowRequest() {
        return isAllowRequest;
    }

    public void setIsAllowRequest(boolean isAllowRequest) {
        this.isAllowRequest = isAllowRequest;
    }

    public String getApi_key() {
        return api_key;
    }

    /**
     * The setters store the given value as is, so passing null replaces the empty-string default
     * with null.
     */
    public void setApi_key(String api_key) {
        this.api_key = api_key;
    }

    public String getApi_security() {
        return api_security;
    }

    public void setApi_security(String api_security) {
        this.api_security = api_security;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }

    /**
     * Reads 0 both before login and after clearCache.
     */
    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getId_status() {
        return id_status;
    }

    public void setId_status(int id_status) {
        this.id_status = id_status;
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

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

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

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getHobby() {
        return hobby;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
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

    public int getEarning() {
        return earning;
    }

    public void setEarning(int earning) {
        this.earning = earning;
    }

    public int getRecharge() {
        return recharge;
    }

    public void setRecharge(int recharge) {
        this.recharge = recharge;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getUnused_score() {
        return unused_score;
    }

    public void setUnused_score(int unused_score) {
        this.unused_score = unused_score;
    }

    public String getPlay_time() {
        return play_time;
    }

    public void setPlay_time(String play_time) {
        this.play_time = play_time;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getIs_mobile() {
        return is_mobile;
    }

    public void setIs_mobile(int is_mobile) {
        this.is_mobile = is_mobile;
    }

    public String getAlipay() {
        return alipay;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }

    public int getIs_alipay() {
        return is_alipay;
    }

    public void setIs_alipay(int is_alipay) {
        this.is_alipay = is_alipay;
    }

    public String getAuthentic() {
        return authentic;
    }

    public void setAuthentic(String authentic) {
        this.authentic = authentic;
    }
}
