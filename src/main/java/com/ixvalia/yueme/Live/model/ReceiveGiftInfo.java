/*
 * Plain data holder for one received gift. It carries the sender's id, nickname and avatar URL,
 * the gift name, image URL and count, an animation URL with its time value, a show flag and an
 * effect code. Each field has a getter and a setter with no checks. Unset fields keep Java's
 * defaults of 0, false or null.
 */
package com.ixvalia.yueme.Live.model;

public class ReceiveGiftInfo {
    private int send_id;
    private boolean is_show;
    private int gift_count;
    private String send_headurl;
    private String gift_name;
    private String gift_url;
    private String GIF_url;
    private int GIF_time;
    private int effect;
    private String send_nickname;

    public int getSend_id() {
        return send_id;
    }

    public void setSend_id(int send_id) {
        this.send_id = send_id;
    }

    /**
     * The getter keeps the field name, is_show(), while the setter is named setIs_show.
     */
    public boolean is_show() {
        return is_show;
    }

    public void setIs_show(boolean is_show) {
        this.is_show = is_show;
    }

    public int getGift_count() {
        return gift_count;
    }

    public void setGift_count(int gift_count) {
        this.gift_count = gift_count;
    }

    public String getSend_headurl() {
        return send_headurl;
    }

    public void setSend_headurl(String send_headurl) {
        this.send_headurl = send_headurl;
    }

    public String getGift_name() {
        return gift_name;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    public String getGift_url() {
        return gift_url;
    }

    public void setGift_url(String gift_url) {
        this.gift_url = gift_url;
    }

    public int getEffect() {
        return effect;
    }

    public void setEffect(int effect) {
        this.effect = effect;
    }

    public String getSend_nickname() {
        return send_nickname;
    }

    public void setSend_nickname(String send_nickname) {
        this.send_nickname = send_nickname;
    }

    public int getGIF_time() {
        return GIF_time;
    }

    public void setGIF_time(int GIF_time) {
        this.GIF_time = GIF_time;
    }

    public String getGIF_url() {
        return GIF_url;
    }

    public void setGIF_url(String GIF_url) {
        this.GIF_url = GIF_url;
    }
}
