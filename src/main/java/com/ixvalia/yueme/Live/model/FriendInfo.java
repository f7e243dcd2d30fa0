/*
 * Page of friends whose rows add a friend_id to the shared user fields, with one lazily created
 * shared instance.
 */
package com.ixvalia.yueme.Live.model;

/**
 * One page of my friends.
 */
public class FriendInfo extends UserPage<FriendInfo.DataBean> {
    private static FriendInfo instance;

    public static FriendInfo getInstance() {
        // Created on first call; every later call returns the same object.
        if (instance == null) {
            instance = new FriendInfo();
        }
        return instance;
    }

    public static class DataBean extends UserPage.User {
        private String friend_id;

        public String getFriend_id() {
            return friend_id;
        }

        public void setFriend_id(String friend_id) {
            this.friend_id = friend_id;
        }
    }
}
