/*
 * Types one page of recharge history; the rows come in through Page, typed as DataBean.
 */
package com.ixvalia.yueme.My.model;

import com.ixvalia.yueme.Global.model.Page;

/**
 * One page of recharge records (GET_RECHARGE) with the paging info.
 */
public class PayRecord extends Page<PayRecord.DataBean> {

    /**
     * One recharge row; all three values stay strings, so amounts and diamond counts must be
     * parsed before any arithmetic and are null when never set.
     */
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
