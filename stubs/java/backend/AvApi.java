// Stand-in for the AV SDK's room server, written for local runs and tests: who is in which AV room and
// whose camera / microphone is on. No media passes here; the com.tencent.av.sdk stand-in asks it.
package backend;

import com.alibaba.fastjson.JSONArray;

import java.util.Map;

/**
 * "/im/av_*", signed like the IM ops (identifier + usersig):
 * <pre>
 * av_enter {room, camera, audio}     -> the room, with the caller in it
 * av_state {room, camera?, audio?}   -> the room (error 1201 when the caller is not in it)
 * av_exit  {room}                    -> the room, without the caller
 * av_poll  {room, version, wait (ms, up to 30000)} -> the room once its version passed the given one,
 *                                       or as it is when wait ran out
 * </pre>
 * A room: {version, endpoints:[{id, camera, audio}]}, in order of entering.
 */
final class AvApi {

    private AvApi() {
    }

    static Object handle(String op, Call c) throws ApiException {
        State st = c.state;
        int id = c.integer("room", -1);
        synchronized (st) {
            String me = ImApi.checkSig(c);
            State.AvRoom r = st.avRooms.get(id);
            if (r == null) {
                r = new State.AvRoom();
                st.avRooms.put(id, r);
            }
            boolean[] e = r.endpoints.get(me);
            switch (op) {
                case "av_enter":
                    r.endpoints.put(me, new boolean[]{"true".equals(c.str("camera")), "true".equals(c.str("audio"))});
                    break;
                case "av_state":
                    if (e == null) {
                        throw new ApiException(1201, "not in the AV room");
                    }
                    e[0] = c.has("camera") ? "true".equals(c.str("camera")) : e[0];
                    e[1] = c.has("audio") ? "true".equals(c.str("audio")) : e[1];
                    break;
                case "av_exit":
                    r.endpoints.remove(me);
                    break;
                case "av_poll":
                    return poll(st, r, c);
                default:
                    throw new ApiException(1, "unknown AV operation " + op);
            }
            r.version++;
            st.notifyAll();
            return snapshot(r);
        }
    }

    private static Object poll(State st, State.AvRoom r, Call c) {
        long since = c.number("version", 0);
        long deadline = System.currentTimeMillis() + Math.min(30000, Math.max(0, c.number("wait", 0)));
        while (r.version <= since && st.awaitChange(deadline)) {
            // a change of the room's members, or the deadline
        }
        return snapshot(r);
    }

    private static Object snapshot(State.AvRoom r) {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, boolean[]> e : r.endpoints.entrySet()) {
            list.add(Call.obj("id", e.getKey(), "camera", e.getValue()[0], "audio", e.getValue()[1]));
        }
        return Call.obj("version", r.version, "endpoints", list);
    }
}
