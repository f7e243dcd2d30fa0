// Stand-in for the app's backend, written for local runs and tests.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * /yueme/push: the push registration id of the user's device (one user a device). Also the push server's side
 * of the JPush stand-in: "/jpush/poll" {registration_id, wait (ms, up to 30000)} -> {notices:[{type, content}]},
 * the notices State.notice queued for that device.
 */
public class PushApi implements Area {

    @Override
    public Object handle(Call c) throws ApiException {
        State.User me = c.me();
        switch (c.action()) {
            case "uploaddevice":
                me.device = c.str("device", "");
                for (State.User u : c.state.users.values()) {
                    if (u != me && u.device.equals(me.device)) {
                        u.device = "";
                    }
                }
                return new JSONObject();
            case "clear":
                me.device = "";
                return new JSONObject();
            default:
                throw new ApiException("未知的操作");
        }
    }

    static Object poll(Call c) {
        State st = c.state;
        String device = c.str("registration_id", "");
        long deadline = System.currentTimeMillis() + Math.min(30000, Math.max(0, c.number("wait", 0)));
        synchronized (st) {
            List<JSONObject> q;
            while (((q = st.notices.get(device)) == null || q.isEmpty()) && st.awaitChange(deadline)) {
                // a notice for this device, or the deadline
            }
            JSONArray out = new JSONArray();
            if (q != null) {
                out.addAll(q);
                q.clear();
            }
            return Call.obj("notices", out);
        }
    }
}
