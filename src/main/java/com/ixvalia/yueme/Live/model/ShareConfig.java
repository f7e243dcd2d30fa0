package com.ixvalia.yueme.Live.model;

/**
 * What to share: title, text, link and picture. Title, picture and callback may hold the
 * placeholders ${nickname}, ${user_id} and ${head_url}. The callback, when not empty, is a url
 * asked after a successful share.
 */
public class ShareConfig {
    private String title;
    private String content;
    private String url;
    private String pic_url;
    private String callback;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    @Override
    public String toString() {
        return "ShareConfig{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", url='" + url + '\'' +
                ", pic_url='" + pic_url + '\'' +
                ", callback='" + callback + '\'' +
                '}';
    }
}
