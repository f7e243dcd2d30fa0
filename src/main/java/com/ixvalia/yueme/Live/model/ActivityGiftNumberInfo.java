package com.ixvalia.yueme.Live.model;

/**
 * One entry of the activity gift list: how many of the gift with this id the user owns.
 */
public class ActivityGiftNumberInfo {
    private int gift_id;
    private int number;

    public int getGift_id() {
        return gift_id;
    }

    public void setGift_id(int gift_id) {
        this.gift_id = gift_id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
