// Stand-in for the app's backend, written for local runs and tests.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** /yueme/info: the user's system messages (newest first) and deleting one. */
public class InfoApi implements Area {

    @Override
    public Object handle(Call c) throws ApiException {
        State.User me = c.me();
        switch (c.action()) {
            case "systeminfo": {
                List<JSONObject> rows = new ArrayList<>();
                for (State.SysInfo s : c.state.sysInfos) {
                    if (s.userId == me.id) {
                        rows.add(Call.obj("id", s.id, "cdate", s.cdate, "content", s.content));
                    }
                }
                Collections.reverse(rows);
                return c.page(rows, 20, false);
            }
            case "del": {
                int id = c.integer("id", -1);
                for (Iterator<State.SysInfo> it = c.state.sysInfos.iterator(); it.hasNext(); ) {
                    State.SysInfo s = it.next();
                    if (s.id == id && s.userId == me.id) {
                        it.remove();
                        return new JSONObject();
                    }
                }
                throw new ApiException("消息不存在");
            }
            default:
                throw new ApiException("未知的操作");
        }
    }
}
