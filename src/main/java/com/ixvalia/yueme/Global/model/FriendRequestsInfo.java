/*
 * Bean that fastjson fills through its setters from the friend-request list reply. A field the
 * reply lacks stays null, or 0 for count.
 */
package com.ixvalia.yueme.Global.model;

import java.util.List;

/**
 * One page of pending friend requests (GET_APPLYFRIENDLIST): the requests in data and the paging
 * info in pages, where count is the number of requests still waiting.
 */
public class FriendRequestsInfo {

    /**
     * FriendshipManagerPresenter takes the first element as the entry to show; a null or empty
     * list means no pending request.
     */
    private List<DataBean> data;
    /**
     * May be absent; the presenter then counts the rows in data instead.
     */
    private Pages pages;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public Pages getPages() {
        return pages;
    }

    public void setPages(Pages pages) {
        this.pages = pages;
    }

    public static class Pages {
        /**
         * An int, used as the number of pending requests, while totalPage stays text.
         */
        private int count;
        private String totalPage;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getTotalPage() {
            return totalPage;
        }

        public void setTotalPage(String totalPage) {
            this.totalPage = totalPage;
        }
    }

    /**
     * One request; every field is text as sent, including the ids and the amount in earning, so
     * numeric use needs parsing.
     */
    public static class DataBean {
        private String id;          // 申请记录id
        private String user_id;     // 申请人id
        private String user_name;   // 申请人昵称
        private String head_url;    // 申请人头像
        private String cdate;       // 申请时间
        private String earning;     // 附赠金额
        private String content;     // 附加消息

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getHead_url() {
            return head_url;
        }

        public void setHead_url(String head_url) {
            this.head_url = head_url;
        }

        public String getCdate() {
            return cdate;
        }

        public void setCdate(String cdate) {
            this.cdate = cdate;
        }

        public String getEarning() {
            return earning;
        }

        public void setEarning(String earning) {
            this.earning = earning;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
