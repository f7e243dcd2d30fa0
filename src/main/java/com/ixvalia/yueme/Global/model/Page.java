package com.ixvalia.yueme.Global.model;

import java.util.List;

/**
 * One page of a list as the server sends it: the rows and the page count (as text).
 */
public class Page<T> {
    private List<T> data;
    private PagesBean pages;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public PagesBean getPages() {
        return pages;
    }

    public void setPages(PagesBean pages) {
        this.pages = pages;
    }

    public static class PagesBean {
        private String totalPage;

        public String getTotalPage() {
            return totalPage;
        }

        public void setTotalPage(String totalPage) {
            this.totalPage = totalPage;
        }
    }
}
