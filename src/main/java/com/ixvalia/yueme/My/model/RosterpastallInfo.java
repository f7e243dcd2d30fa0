package com.ixvalia.yueme.My.model;

import java.util.List;

/**
 * The history contribution ranking (GET_ROSTERPASTALL): the contributors in rank order, the total
 * score and the anchor the server hands back for the next page.
 */
public class RosterpastallInfo {

    private List<DataBean> data;
    /**
     * 总魅值
     */
    private int total_score;
    /**
     * 下一页的锚点
     */
    private int anchor;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public int getTotal_score() {
        return total_score;
    }

    public void setTotal_score(int total_score) {
        this.total_score = total_score;
    }

    public int getAnchor() {
        return anchor;
    }

    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public static class DataBean {

        private String head_url;
        private String nickname;
        /**
         * "1" 男，"2" 女
         */
        private String sex;
        /**
         * 贡献的魅值
         */
        private long score;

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

        public long getScore() {
            return score;
        }

        public void setScore(long score) {
            this.score = score;
        }
    }
}
