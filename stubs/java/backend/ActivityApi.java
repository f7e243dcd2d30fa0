// Stand-in for the app's backend, written for local runs and tests.
package backend;

import com.alibaba.fastjson.JSONArray;

import java.util.LinkedHashMap;
import java.util.Map;

/** /yueme/activity: free activity gifts (gift category other than 0) each user still has. */
public class ActivityApi implements Area {

    @Override
    public Object handle(Call c) throws ApiException {
        State.User me = c.me();
        switch (c.action()) {
            case "activitygiftnumber": {
                JSONArray rows = new JSONArray();
                for (Map.Entry<Integer, Integer> e : counts(c, me).entrySet()) {
                    rows.add(Call.obj("gift_id", e.getKey(), "number", e.getValue()));
                }
                return rows;
            }
            default:
                throw new ApiException("未知的操作");
        }
    }

    private static Map<Integer, Integer> counts(Call c, State.User me) {
        return c.state.activityGifts.computeIfAbsent(me.id, k -> {
            Map<Integer, Integer> m = new LinkedHashMap<>();
            JSONArray init = c.settings.getArray("activity_gifts");
            for (int i = 0; i < init.size(); i++) {
                m.put(init.getJSONObject(i).getIntValue("gift_id"), init.getJSONObject(i).getIntValue("number"));
            }
            return m;
        });
    }

    static int remaining(Call c, State.User me, int giftId) {
        Integer n = counts(c, me).get(giftId);
        return n == null ? 0 : n;
    }

    static void use(Call c, State.User me, int giftId) {
        counts(c, me).put(giftId, remaining(c, me, giftId) - 1);
    }
}
