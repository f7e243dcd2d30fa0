// Stand-in for the app's backend, written for local runs and tests.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** /yueme/fund: balance, 魅值 score, Alipay binding, withdrawal, recharge / withdrawal / earning logs. */
public class FundApi implements Area {

    @Override
    public Object handle(Call c) throws ApiException {
        State.User me = c.me();
        State st = c.state;
        switch (c.action()) {
            case "remain":
                return Call.obj("recharge", String.valueOf(me.recharge), "earning", me.earning);
            case "score": {
                State.User u = st.user(c.integer("player_id", c.integer("user_id", me.id)));
                if (u == null) {
                    throw new ApiException("用户不存在");
                }
                return Call.obj("score", u.score);
            }
            case "checkbind":
                return Call.obj("is_bind", me.alipay.isEmpty() ? 0 : 1, "alipay", me.alipay, "pay_name", me.payName);
            case "bindalipay":
                me.alipay = c.required("alipay", "请输入支付宝账号");
                me.payName = c.str("pay_name", "");
                return new JSONObject();
            case "withdrawal": {
                if (me.alipay.isEmpty()) {
                    throw new ApiException("请先绑定支付宝");
                }
                int money = c.integer("money", 0);
                if (money <= 0) {
                    throw new ApiException("请输入提现金额");
                }
                if (money > me.earning) {
                    throw new ApiException("可提现金额不足");
                }
                me.earning -= money;
                st.addLedger(me.id, "withdrawal", String.valueOf(money), 0, "提现到 " + me.alipay);
                return Call.obj("earning", me.earning);
            }
            case "rechargelog":
                return c.page(rows(st, me, "recharge"), 20, true);
            case "withdrawallog":
                return c.page(rows(st, me, "withdrawal"), 20, true);
            case "earninglog":
                return earningLog(c, me);
            case "recharge":
                return PayApi.createRecharge(c, me, "alipay");
            default:
                throw new ApiException("未知的操作");
        }
    }

    private static List<JSONObject> rows(State st, State.User me, String kind) {
        List<JSONObject> rows = new ArrayList<>();
        for (State.LedgerEntry e : st.ledger) {
            if (e.userId == me.id && kind.equals(e.kind)) {
                rows.add(Call.obj("cdate", e.cdate, "money", e.money, "coin", String.valueOf(e.coin),
                        "alipay", me.alipay, "content", e.desc));
            }
        }
        Collections.reverse(rows);
        return rows;
    }

    /** Earnings grouped by day: {data:{"yyyy-MM-dd":[{content, cdate, earning}]}, pages}. */
    private static Object earningLog(Call c, State.User me) {
        List<State.LedgerEntry> mine = new ArrayList<>();
        for (State.LedgerEntry e : c.state.ledger) {
            if (e.userId == me.id && "earning".equals(e.kind)) {
                mine.add(e);
            }
        }
        Collections.reverse(mine);
        int pageSize = 20;
        int page = Math.max(1, c.integer("page", 1));
        int totalPage = (mine.size() + pageSize - 1) / pageSize;
        Map<String, JSONArray> groups = new LinkedHashMap<>();
        for (int i = (page - 1) * pageSize; i < Math.min(mine.size(), page * pageSize); i++) {
            State.LedgerEntry e = mine.get(i);
            groups.computeIfAbsent(State.date(e.time), k -> new JSONArray())
                    .add(Call.obj("content", e.desc, "cdate", e.cdate, "earning", e.money));
        }
        if (groups.isEmpty()) {
            return new JSONArray();
        }
        JSONObject data = new JSONObject(true);
        data.putAll(groups);
        return Call.obj("data", data, "pages", Call.obj("count", mine.size(), "totalPage", String.valueOf(totalPage)));
    }
}
