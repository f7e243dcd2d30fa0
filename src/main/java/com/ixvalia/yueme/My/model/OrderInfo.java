/*
 * Carries one order row as plain values: each field has a getter and setter that store or return
 * it unchanged, with no checks or conversions. Fields never set keep Java defaults, so ints read
 * 0, money reads 0.0 and strings read null. status is the number to branch on and status_title the
 * text shown, and nothing here keeps the two in step.
 */
package com.ixvalia.yueme.My.model;

/**
 * One 约见 order row from GET_ORDER_LIST, GET_OTHER_ORDER_LIST or GET_CONFIRM_ORDER. The other
 * party's name and avatar are those of the user on the opposite side of the order.
 */
public class OrderInfo {

    /**
     * Numeric id of the order, separate from the order_number string; it stays 0 if the row
     * carried none.
     */
    private int order_id;
    /**
     * 订单号
     */
    private String order_number;
    /**
     * 下单时间
     */
    private String cdate;
    /**
     * 订单状态，0 待确认 ... 99 待同意付款，文字见 status_title
     */
    private int status;
    /**
     * Server-supplied label for status; a row with status 0 and no title reads as 待确认 with a null
     * label.
     */
    private String status_title;
    /**
     * 对方昵称
     */
    private String nickname;
    /**
     * 对方头像
     */
    private String head_url;
    /**
     * 约见内容，以 ';' 分隔
     */
    private String content;
    /**
     * 约见地点
     */
    private String address;
    /**
     * 订单金额（元）
     */
    private double money;
    /**
     * 约见日期 Y-M-D
     */
    private String lease_date;
    /**
     * 开始时间 HH:mm
     */
    private String start_time;
    /**
     * 结束时间 HH:mm，"23:59" 显示为 24:00
     */
    private String stop_time;
    /**
     * 对方的用户id
     */
    private int user_id;

    /**
     * Id of the user on the other side of the order, the same person that nickname and head_url
     * describe, not the viewer's own id.
     */
    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public String getCdate() {
        return cdate;
    }

    public void setCdate(String cdate) {
        this.cdate = cdate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatus_title() {
        return status_title;
    }

    public void setStatus_title(String status_title) {
        this.status_title = status_title;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHead_url() {
        return head_url;
    }

    public void setHead_url(String head_url) {
        this.head_url = head_url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Amount in yuan as a double, so a value such as 0.1 is held only approximately; format it
     * before showing it.
     */
    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getLease_date() {
        return lease_date;
    }

    public void setLease_date(String lease_date) {
        this.lease_date = lease_date;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getStop_time() {
        return stop_time;
    }

    public void setStop_time(String stop_time) {
        this.stop_time = stop_time;
    }
}
