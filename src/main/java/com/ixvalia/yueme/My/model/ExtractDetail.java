package com.ixvalia.yueme.My.model;

/**
 * One withdrawal record from GET_EXTRACT_DETAIL: when it was asked for, the Alipay account paid
 * to and the amount.
 */
public class ExtractDetail {

    /**
     * 申请时间
     */
    private String cdate;
    /**
     * 提现到的支付宝账号
     */
    private String alipay;
    /**
     * 提现金额
     */
    private String money;

    public String getCdate() {
        return cdate;
    }

    public void setCdate(String cdate) {
        this.cdate = cdate;
    }

    public String getAlipay() {
        return alipay;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
