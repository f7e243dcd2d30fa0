/*
 * Keeps one lazily created YuemeInfo, shared through getInstance, whose UserPage is typed with
 * DataBean, a UserPage.User that adds a user_id string.
 */
package com.ixvalia.yueme.Live.model;

/**
 * One page of the yueme market: users who can be booked.
 */
public class YuemeInfo extends UserPage<YuemeInfo.DataBean> {
    private static YuemeInfo instance;

    public static YuemeInfo getInstance() {
        if (instance == null) {
            instance = new YuemeInfo();
        }
        return instance;
    }

    public static class DataBean extends UserPage.User {
        private String user_id;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }
}
