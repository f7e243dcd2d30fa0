// Stand-in for the app's backend, written for local runs and tests.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * /yueme/order: bookings (约觅订单). The booker ("user") adds and pays an order; the lessor (the booked
 * host) confirms, refuses or cancels it; the booker finishes it, which pays the lessor.
 * Status: 0 待支付, 1 待确认, 2 已确认, 3 已拒绝, 4 用户已取消, 5 对方已取消, 6 已完成, 7 申诉中.
 */
public class OrderApi implements Area {

    static final String[] TITLES = {"待支付", "待确认", "已确认", "已拒绝", "已取消", "对方已取消", "已完成", "申诉中"};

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
                return move(c, me, false, new int[]{1}, 2);
            case "lessorrefuse":
                return move(c, me, false, new int[]{1}, 3);
            case "lessorcancelorder":
                return move(c, me, false, new int[]{1, 2}, 5);
            case "usercancelorder":
                return move(c, me, true, new int[]{0, 1, 2}, 4);
            case "finishorder": {
                State.Order o = order(c, me, true);
                if (o.status != 2) {
                    throw new ApiException("订单当前状态不能完成");
                }
                o.status = 6;
                State.User lessor = st.user(o.lessorId);
                int money = (int) Math.round(Double.parseDouble(o.money));
                lessor.earning += money;
                st.addLedger(lessor.id, "earning", o.money, 0, "订单 " + o.number);
                return new JSONObject();
            }
            case "complain": {
                State.Order o = order(c, me, null);
                o.complaint = c.str("email", "") + " " + c.required("content", "请输入申诉内容");
                o.status = 7;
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
        o.startTime = hhmm(c.number("start_time", 0));
        o.stopTime = hhmm(c.number("stop_time", 0));
        o.leaseDate = State.date(c.number("lease_date", c.number("start_time", State.now())));
        o.payer = c.str("payer", "me");
        return Call.obj("order_id", o.id, "order_number", o.number);
    }

    private static String hhmm(long seconds) {
        return new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(seconds * 1000));
    }

    private static State.Order order(Call c, State.User me, Boolean asUser) throws ApiException {
        State.Order o = c.state.orders.get(c.integer("order_id", -1));
        if (o == null
                || (asUser == null && o.userId != me.id && o.lessorId != me.id)
                || (asUser != null && (asUser ? o.userId : o.lessorId) != me.id)) {
            throw new ApiException("订单不存在");
        }
        return o;
    }

    private static Object move(Call c, State.User me, boolean asUser, int[] from, int to) throws ApiException {
        State.Order o = order(c, me, asUser);
        for (int f : from) {
            if (o.status == f) {
                o.status = to;
                State.User other = c.state.user(asUser ? o.lessorId : o.userId);
                c.state.addSysInfo(other.id, "订单 " + o.number + " " + TITLES[to], "order");
                return new JSONObject();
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
            if (onlyStatus >= 0 ? o.status != onlyStatus : (!asUser && o.status == 0)) {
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
