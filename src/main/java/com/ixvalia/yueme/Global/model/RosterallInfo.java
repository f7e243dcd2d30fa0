/*
 * Filled by a JSON parser through its setters; data keeps the users in the order of the reply, and
 * a missing total_score reads as 0.
 */
package com.ixvalia.yueme.Global.model;

import java.util.List;

/**
 * Contribution ranking of one host (GET_ROSTERALL): the ranked users and the host's total score.
 */
public class RosterallInfo {

    /**
     * Null when the reply has no data list.
     */
    private List<DataBean> data;
    private int total_score;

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

    /**
     * One ranked user; sex uses text codes, not numbers.
     */
    public static class DataBean {
        private String head_url;
        private String nickname;
        private String sex;     // "1"：男  "2"：女
        /**
         * Kept as text while total_score is an int, so summing the rows needs each score parsed.
         */
        private String score;   // 贡献的魅值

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

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }
    }
}
