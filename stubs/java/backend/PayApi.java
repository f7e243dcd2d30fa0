// Stand-in for the app's backend, written for local runs and tests.
package backend;

import com.alibaba.fastjson.JSONObject;

/**
 * /yueme/pay: WeChat / Alipay payments of orders and recharges. The pay stand-ins answer unpaid; only
 * tests confirm a payment (markPaid, in place of the provider's confirmation). A paid recharge adds
 * its coins; a paid order moves from 1 (unpaid) to 0 (waiting for the lessor).
 */
public class PayApi implements Area {

    @Override
    public Object handle(Call c) throws ApiException {
        switch (c.action()) {
            case "weixinpay":
                return wechatParams(c, createOrderPayment(c, c.me(), "weixin"));
            case "alipay":
                return Call.obj("string", alipayInfo(c, createOrderPayment(c, c.me(), "alipay")));
            case "weixinrecharge":
                return wechatParams(c, createRecharge(c, c.me(), "weixin"));
            case "alipayrecharge":
                return alipayInfo(c, createRecharge(c, c.me(), "alipay"));
            case "weixinquery":
                return query(c, c.str("order_no", c.str("order_number")));
            case "alipayquery":
                return query(c, c.str("order_number", c.str("order_no")));
            default:
                throw new ApiException("未知的操作");
        }
    }

    static State.Payment createRecharge(Call c, State.User me, String way) throws ApiException {
        String money = c.required("money", "请选择充值金额");
        int coin = -1;
        com.alibaba.fastjson.JSONArray options = c.settings.getArray("recharge_options");
        for (int i = 0; i < options.size(); i++) {
            if (money.equals(options.getJSONObject(i).getString("money"))) {
                coin = options.getJSONObject(i).getIntValue("coin");
            }
        }
        if (coin < 0) {
            throw new ApiException("充值金额不正确");
        }
        State.Payment p = c.state.newPayment(me.id, "recharge");
        p.money = money;
        p.coin = coin;
        p.way = way;
        return p;
    }

    private static State.Payment createOrderPayment(Call c, State.User me, String way) throws ApiException {
        State.Order o = c.state.orders.get(c.integer("order_id", -1));
        if (o == null || o.userId != me.id) {
            throw new ApiException("订单不存在");
        }
        if (o.status != 1) {
            throw new ApiException(o.paid ? "订单已支付" : "订单当前状态不能支付");
        }
        State.Payment p = c.state.newPayment(me.id, "order");
        p.money = o.money;
        p.orderId = o.id;
        p.way = way;
        return p;
    }

    private static JSONObject wechatParams(Call c, State.Payment p) {
        String ts = String.valueOf(State.now());
        String nonce = c.state.token(16);
        // The sign is an uppercase MD5 of the payment number, timestamp and nonce, with a fixed
        // partnerid and no merchant key; WeChat Pay instead signs the sorted request fields with
        // the merchant's API key.
        String sign = Call.md5Upper(p.number + "&" + ts + "&" + nonce);
        return Call.obj("appid", c.settings.getString("weixin_app_id", "wx-stand-in"),
                "partnerid", "stand-in", "noncestr", nonce, "prepayid", p.number, "timestamp", ts,
                "package", "Sign=WXPay", "sign", sign, "order_number", p.number);
    }

    private static String alipayInfo(Call c, State.Payment p) {
        // A fixed app_id and an uppercase MD5 of number plus amount stand in for the order string;
        // Alipay's app-pay order strings put out_trade_no, total_amount and subject inside
        // biz_content and carry an RSA signature named by sign_type.
        return "app_id=stand-in&method=alipay.trade.app.pay&out_trade_no=" + p.number
                + "&total_amount=" + p.money + "&subject=" + ("order".equals(p.kind) ? "约觅订单" : "充值")
                + "&sign=" + Call.md5Upper(p.number + p.money);
    }

    private static Object query(Call c, String number) throws ApiException {
        State.Payment p = number == null ? null : c.state.payments.get(number);
        if (p == null) {
            // The app passes the order number here; find the newest payment of that order.
            for (State.Payment x : c.state.payments.values()) {
                State.Order o = c.state.orders.get(x.orderId);
                if (o != null && o.number.equals(number)) {
                    p = x;
                }
            }
        }
        if (p == null) {
            throw new ApiException("订单不存在");
        }
        if (!p.paid) {
            throw new ApiException("支付未完成");
        }
        return Call.obj("number", p.number, "paid", true);
    }

    static void markPaid(State st, State.Payment p) {
        if (p.paid) {
            return;
        }
        p.paid = true;
        State.User u = st.user(p.userId);
        if ("recharge".equals(p.kind)) {
            u.recharge += p.coin;
            st.addLedger(u.id, "recharge", p.money, p.coin, "充值");
        } else {
            State.Order o = st.orders.get(p.orderId);
            if (o != null && o.status == 1) {
                o.status = 0;
                o.paid = true;
            }
        }
    }
}
