package com.ixvalia.yueme.Live.model;

import com.ixvalia.yueme.Global.model.Page;

/**
 * One page of a user list (follows, friends, the yueme market); ids and sex come as text.
 */
public class UserPage<T extends UserPage.User> extends Page<T> {
    /**
     * The fields every row shows; each list adds the id it is keyed by.
     */
    public static class User {
        private String head_url;
        private String sex;
        private String nickname;
        private String address;
        private int is_play;
        private int play_number;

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

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        /**
         * 1 while the user is broadcasting.
         */
        public int getIs_play() {
            return is_play;
        }

        public void setIs_play(int is_play) {
            this.is_play = is_play;
        }

        public int getPlay_number() {
            return play_number;
        }

        public void setPlay_number(int play_number) {
            this.play_number = play_number;
        }
    }
}
