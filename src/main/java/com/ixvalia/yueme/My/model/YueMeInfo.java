package com.ixvalia.yueme.My.model;

/**
 * The host's 约觅 settings: the daily time window ("H:00" start and stop), the days offered
 * (';'-joined items of R.array.date) and the content offered (';'-joined content names). It is
 * sent whole to UPDATE_YUEME_INFORMATION and cached by SharedPreferencesHelper.
 */
public class YueMeInfo {

    private String start_time;
    private String stop_time;
    private String date;
    private String content;

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getStop_time() {
        return stop_time;
    }

    public void setStop_time(String stop_time) {
        this.stop_time = stop_time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
