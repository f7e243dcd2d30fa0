package com.ixvalia.yueme.Global.model;

/**
 * One page of user search results (GET_SEARCH). getInstance gives the empty result a search
 * screen starts with; each reply is parsed into a new instance.
 */
public class SearchInfo extends Page<SearchInfo.DataBean> {

    private static SearchInfo instance;

    public SearchInfo() {
    }

    public static SearchInfo getInstance() {
        if (instance == null) {
            instance = new SearchInfo();
        }
        return instance;
    }

    public static class DataBean {
        private String user_id;
        private String head_url;
        private String nickname;
        private String sex;         // "1"：男  "2"：女
        private String is_follow;   // "0"：未关注  "1"：已关注

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getHead_url() {
            return head_url;
        }

        public void setHead_url(String head_url) {
            this.head_url = head_url;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getIs_follow() {
            return is_follow;
        }

        public void setIs_follow(String is_follow) {
            this.is_follow = is_follow;
        }
    }
}
