package com.ixvalia.yueme.My.model;

/**
 * One recharge option from GET_CONVERSION: the price in yuan and the diamonds it buys. Both arrive
 * as strings and are passed on to PayActivity as strings.
 */
public class Conversion {

    /**
     * 充值金额（元）
     */
    private String money;
    /**
     * 可得钻石数
     */
    private String coin;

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
