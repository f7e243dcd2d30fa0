/*
 * Page of followed users whose rows add a follow_id to the shared user fields, with one lazily
 * created shared instance.
 */
package com.ixvalia.yueme.Live.model;

/**
 * One page of the users I follow.
 */
public class FollowInfo extends UserPage<FollowInfo.DataBean> {
    private static FollowInfo instance;

    public static FollowInfo getInstance() {
        // Created on first call; every later call returns the same object.
        if (instance == null) {
            instance = new FollowInfo();
        }
        return instance;
    }

    public static class DataBean extends UserPage.User {
        private String follow_id;

        public String getFollow_id() {
            return follow_id;
        }

        public void setFollow_id(String follow_id) {
            this.follow_id = follow_id;
        }
    }
}
