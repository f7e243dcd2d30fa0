package com.ixvalia.yueme.My.model;

import java.util.List;

/**
 * One page of recharge records (GET_RECHARGE) with the paging info.
 */
public class PayRecord {

    private List<DataBean> data;
    private PagesBean pages;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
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

    public static class DataBean {

        /**
         * 充值时间
         */
        private String cdate;
        /**
         * 支付金额（元）
         */
        private String money;
        /**
         * 获得钻石数
         */
        private String coin;

        public String getCdate() {
            return cdate;
        }

        public void setCdate(String cdate) {
            this.cdate = cdate;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getCoin() {
            return coin;
        }

        public void setCoin(String coin) {
            this.coin = coin;
        }
    }
}
