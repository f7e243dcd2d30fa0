// Stand-in for the app's backend, written for local runs and tests.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * /yueme/order: bookings (约觅订单). The booker ("user") adds an order (payer "me": unpaid until paid;
 * payer "you": no payment, straight to the lessor) and may cancel it before the date; the lessor (the
 * booked friend) accepts or cancels it; once the booked start time has come, the booker agrees to pay
 * (finishorder, which credits a paid order's money to the lessor's earnings) or complains.
 * Status, as both order lists of the app show it: 0 待确认 (waiting for the lessor), 1 待支付,
 * 2 已接受, 3 待确认付款 (accepted, the start time has come), 4 已取消 (by the booker), 5 投诉中,
 * 6 已完成, 7 对方已取消 (cancelled or refused by the lessor).
 */
public class OrderApi implements Area {

    static final String[] TITLES = {"待确认", "待支付", "已接受", "待确认付款", "已取消", "投诉中", "已完成", "对方已取消"};

    @Override
    public Object handle(Call c) throws ApiException {
        State.User me = c.me();
        State st = c.state;
        switch (c.action()) {
            case "addorder":
                return add(c, me);
            case "userorderlist":
                return list(c, me, true, -1);
            case "lessororderlist":
                return list(c, me, false, -1);
            case "confirmorderlist":
                return list(c, me, false, 2);
            case "countconfirmorder": {
                int n = 0;
                for (State.Order o : st.orders.values()) {
                    if (o.lessorId == me.id && o.status == 2) {
                        n++;
                    }
                }
                return Call.obj("number", n, "count", n);
            }
            case "lessorconfirm":
                move(c, me, false, new int[]{0}, 2);
                return new JSONObject();
            case "lessorrefuse":
                move(c, me, false, new int[]{0}, 7);
                return new JSONObject();
            case "lessorcancelorder":
                move(c, me, false, new int[]{0, 2}, 7);
                return new JSONObject();
            case "usercancelorder":
                move(c, me, true, new int[]{0, 1, 2}, 4);
                return new JSONObject();
            case "finishorder": {
                State.Order o = move(c, me, true, new int[]{3}, 6);
                if (o.paid) {
                    State.User lessor = st.user(o.lessorId);
                    lessor.earning += (int) Math.round(Double.parseDouble(o.money));
                    st.addLedger(lessor.id, "earning", o.money, 0, "订单 " + o.number);
                }
                return new JSONObject();
            }
            case "complain": {
                c.required("content", "请输入投诉内容");
                move(c, me, true, new int[]{3}, 5);
                return new JSONObject();
            }
            case "userhideorder":
                order(c, me, true).hiddenByUser = true;
                return new JSONObject();
            case "lessorhideorder":
                order(c, me, false).hiddenByLessor = true;
                return new JSONObject();
            default:
                throw new ApiException("未知的操作");
        }
    }

    private Object add(Call c, State.User me) throws ApiException {
        State st = c.state;
        int lessorId = c.integer("another_id", c.integer("lessor_id", -1));
        State.User lessor = st.user(lessorId);
        if (lessor == null) {
            throw new ApiException("用户不存在");
        }
        if (lessor.id == me.id) {
            throw new ApiException("不能预定自己");
        }
        if (!st.isFriend(me.id, lessor.id)) {
            throw new ApiException("只能预约好友");
        }
        String money = c.required("money", "请输入金额");
        try {
            if (Double.parseDouble(money) <= 0) {
                throw new ApiException("请输入正确的金额");
            }
        } catch (NumberFormatException e) {
            throw new ApiException("请输入正确的金额");
        }
        State.Order o = st.newOrder();
        o.userId = me.id;
        o.lessorId = lessor.id;
        o.address = c.required("address", "请输入地点");
        o.money = money;
        o.content = c.str("content", "");
        o.startAt = c.number("start_time", 0);
        o.startTime = hhmm(o.startAt);
        o.stopTime = hhmm(c.number("stop_time", 0));
        o.leaseDate = State.date(c.number("lease_date", c.number("start_time", State.now())));
        o.payer = c.str("payer", "me");
        o.status = "you".equals(o.payer) ? 0 : 1;
        c.state.addSysInfo(lessor.id, "订单 " + o.number + " " + TITLES[o.status]);
        return Call.obj("order_id", o.id, "order_number", o.number);
    }

    private static String hhmm(long seconds) {
        return new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(seconds * 1000));
    }

    private static State.Order order(Call c, State.User me, Boolean asUser) throws ApiException {
        State.Order o = c.state.orders.get(c.integer("order_id", -1));
        if (o != null && o.status == 2 && o.startAt <= State.now()) {
            o.status = 3;
        }
        if (o == null
                || (asUser == null && o.userId != me.id && o.lessorId != me.id)
                || (asUser != null && (asUser ? o.userId : o.lessorId) != me.id)) {
            throw new ApiException("订单不存在");
        }
        return o;
    }

    /** Moves the order from one of the from statuses to to, telling the other side; else refuses. */
    private static State.Order move(Call c, State.User me, boolean asUser, int[] from, int to) throws ApiException {
        State.Order o = order(c, me, asUser);
        for (int f : from) {
            if (o.status == f) {
                o.status = to;
                State.User other = c.state.user(asUser ? o.lessorId : o.userId);
                c.state.addSysInfo(other.id, "订单 " + o.number + " " + TITLES[to], "order");
                return o;
            }
        }
        throw new ApiException("订单当前状态不能进行此操作");
    }

    private static Object list(Call c, State.User me, boolean asUser, int onlyStatus) {
        List<JSONObject> rows = new ArrayList<>();
        for (State.Order o : c.state.orders.values()) {
            if (asUser ? (o.userId != me.id || o.hiddenByUser) : (o.lessorId != me.id || o.hiddenByLessor)) {
                continue;
            }
            if (o.status == 2 && o.startAt <= State.now()) {
                o.status = 3;
            }
            if (onlyStatus >= 0 ? o.status != onlyStatus : (!asUser && o.status == 1)) {
                continue;
            }
            State.User other = c.state.user(asUser ? o.lessorId : o.userId);
            rows.add(Call.obj("order_id", o.id, "order_number", o.number, "cdate", o.cdate, "status", o.status,
                    "status_title", TITLES[o.status], "nickname", other.displayName(), "head_url", other.headUrl,
                    "user_id", other.id, "content", o.content, "address", o.address,
                    "money", Double.parseDouble(o.money), "lease_date", o.leaseDate,
                    "start_time", o.startTime, "stop_time", o.stopTime, "payer", o.payer));
        }
        Collections.reverse(rows);
        return c.page(rows, 20, true);
    }
}
