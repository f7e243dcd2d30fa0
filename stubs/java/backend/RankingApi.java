// Stand-in for the app's backend, written for local runs and tests.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** /yueme/ranking: contributors (gift senders) of a host, all time, past pages, today. */
public class RankingApi implements Area {

    @Override
    public Object handle(Call c) throws ApiException {
        State.User me = c.me();
        int hostId = c.integer("user_id", me.id);
        switch (c.action()) {
            case "rosterall": {
                List<JSONObject> rows = rank(c, hostId, 0);
                return Call.obj("data", rows, "total_score", total(rows));
            }
            case "rosterpastall": {
                List<JSONObject> rows = rank(c, hostId, 0);
                int from = Math.max(0, c.integer("anchor", 0));
                JSONArray page = new JSONArray();
                for (int i = from; i < Math.min(rows.size(), from + 20); i++) {
                    page.add(rows.get(i));
                }
                return Call.obj("data", page, "total_score", total(rows), "anchor", from + page.size());
            }
            case "rosterday": {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                JSONArray rows = new JSONArray();
                for (JSONObject r : rank(c, hostId, cal.getTimeInMillis() / 1000)) {
                    r.put("user_id", r.getIntValue("user_id"));
                    r.put("sex", r.getIntValue("sex"));
                    rows.add(r);
                }
                return rows;
            }
            default:
                throw new ApiException("未知的操作");
        }
    }

    private static long total(List<JSONObject> rows) {
        long t = 0;
        for (JSONObject r : rows) {
            t += r.getLongValue("score");
        }
        return t;
    }

    private static List<JSONObject> rank(Call c, int hostId, long since) {
        Map<Integer, Long> sum = new LinkedHashMap<>();
        for (State.GiftRecord g : c.state.giftRecords) {
            if (g.toId == hostId && g.time >= since) {
                sum.merge(g.fromId, (long) g.price, Long::sum);
            }
        }
        List<Map.Entry<Integer, Long>> entries = new ArrayList<>(sum.entrySet());
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<JSONObject> rows = new ArrayList<>();
        for (Map.Entry<Integer, Long> e : entries) {
            State.User u = c.state.user(e.getKey());
            rows.add(Call.obj("user_id", String.valueOf(u.id), "nickname", u.displayName(), "head_url", u.headUrl,
                    "sex", String.valueOf(u.sex), "score", e.getValue()));
        }
        return rows;
    }
}
