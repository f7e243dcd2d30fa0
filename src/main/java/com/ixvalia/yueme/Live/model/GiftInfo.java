package com.ixvalia.yueme.Live.model;

/**
 * One gift of the gift list. Category 0 is bought from the balance at price; other categories
 * are owned gifts, sent while number is above 0. is_serial is "1" for gifts that can be sent
 * in a row. effect ("0" to "3") picks the big animation; gif_url and gif_time (ms) describe an
 * optional GIF effect.
 * Two gifts are equal when their ids are equal, so a gift can be found in a list by id alone.
 */
public class GiftInfo {
    private int id;
    private String name;
    private String url;
    private int price;
    private int category;
    private int number;
    private String is_serial;
    private String effect;
    private String gif_url;
    private int gif_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getIs_serial() {
        return is_serial;
    }

    public void setIs_serial(String is_serial) {
        this.is_serial = is_serial;
    }

    public String getEffect() {
        return effect;
    }

    public void setEffect(String effect) {
        this.effect = effect;
    }

    public String getGif_url() {
        return gif_url;
    }

    public void setGif_url(String gif_url) {
        this.gif_url = gif_url;
    }

    public int getGif_time() {
        return gif_time;
    }

    public void setGif_time(int gif_time) {
        this.gif_time = gif_time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GiftInfo)) {
            return false;
        }
        return id == ((GiftInfo) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
