package com.ixvalia.yueme.My.model;

/**
 * Holds the real-name authentication being filled in: the certificate type ("0" ID card, "1"
 * passport; null until one is chosen) and the URL of the uploaded certificate photo. One instance
 * lives for the whole process.
 */
public class MyRealInformation {

    private static MyRealInformation instance;

    private String type;
    private String pic_url;

    private MyRealInformation() {
    }

    public static synchronized MyRealInformation getInstance() {
        if (instance == null) {
            instance = new MyRealInformation();
        }
        return instance;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }
}
