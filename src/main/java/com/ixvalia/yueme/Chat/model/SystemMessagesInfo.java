/*
 * Holds one reply of the system-message list, with the paging figures in pages and the messages in
 * data, filled by a JSON parser through the setters.
 */
package com.ixvalia.yueme.Chat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息列表（GET_SYSTEMINFO 返回的 data）
 */
public class SystemMessagesInfo {

    private PagesBean pages;
    /**
     * Starts as an empty list, so getData returns non-null unless setData is given null.
     */
    private List<DataBean> data = new ArrayList<>();

    public PagesBean getPages() {
        return pages;
    }

    public void setPages(PagesBean pages) {
        this.pages = pages;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class PagesBean {
        /**
         * count : 系统消息总数
         * totalPage : 总页数
         */
        private String count;
        /**
         * Both paging figures are kept as the text received, so any arithmetic on them needs them
         * parsed first.
         */
        private String totalPage;

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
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
     * One system message; cdate stays the text the server sends rather than a date type.
     */
    public static class DataBean {
        /**
         * id : 消息id
         * cdate : 2017-05-01 12:00:00
         * content : 消息内容
         */
        private int id;
        private String cdate;
        private String content;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCdate() {
            return cdate;
        }

        public void setCdate(String cdate) {
            this.cdate = cdate;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
