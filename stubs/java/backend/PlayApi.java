// Stand-in for the app's backend, written for local runs and tests.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * /yueme/play: IM sign, live rooms (create, start, stop, heartbeat, join, quit, lists, counts),
 * gifts, bans, reports, location.
 */
public class PlayApi implements Area {

    @Override
    public Object handle(Call c) throws ApiException {
        State.User me = c.me();
        State st = c.state;
        expire(st, c.settings.getInt("live_heartbeat_timeout", 60));
        switch (c.action()) {
            case "getsign":
                // The IM identifier is the user id as text; the sig is checked by the /im/ endpoints.
                return Call.obj("identifier", String.valueOf(me.id), "user_id", me.id,
                        "user_sig", st.sigFor(me), "nickname", me.nickname, "head_url", me.headUrl);
            case "unclosedplay": {
                State.Room r = st.openRoomOf(me.id);
                return Call.obj("play_id", r != null && r.status == 1 ? r.id : 0);
            }
            case "sendgis":
                me.lng = c.str("lng", c.str("longitude", me.lng));
                me.lat = c.str("lat", c.str("latitude", me.lat));
                me.address = c.str("address", me.address);
                me.city = c.str("city", me.city);
                return new JSONObject();
            case "create": {
                State.Room r = st.openRoomOf(me.id);
                if (r == null) {
                    r = st.newRoom(me.id);
                }
                r.name = c.str("play_name", r.name.isEmpty() ? me.displayName() + "的直播间" : r.name);
                r.address = me.city.isEmpty() ? me.address : me.city;
                return Call.obj("play_id", r.id, "play_name", r.name);
            }
            case "startplay": {
                State.Room r = ownRoom(c, me);
                if (c.has("play_name")) {
                    r.name = c.str("play_name");
                }
                if (r.status != 1) {
                    r.status = 1;
                    r.startedAt = State.now();
                }
                r.lastHeartbeat = State.now();
                return Call.obj("play_id", r.id);
            }
            case "stopplay": {
                State.Room r = ownRoom(c, me);
                long seconds = r.status == 1 ? State.now() - r.startedAt : 0;
                close(r, me);
                return Call.obj("play_id", r.id, "duration", seconds / 3600.0,
                        "play_time", seconds, "number", r.allViewers.size(), "score", r.score);
            }
            case "heartbeat": {
                State.Room r = room(c);
                if (r.hostId == me.id) {
                    r.lastHeartbeat = State.now();
                }
                return Call.obj("play_status", r.status != 2);
            }
            case "joinplay": {
                State.Room r = st.rooms.get(c.integer("play_id", -1));
                if (r == null || r.status == 2) {
                    throw new ApiException("主播已经离开了");
                }
                if (r.hostId != me.id) {
                    r.viewers.add(me.id);
                    r.allViewers.add(me.id);
                }
                return Call.obj("play_id", r.id, "host_id", r.hostId);
            }
            case "quitplay": {
                State.Room r = room(c);
                r.viewers.remove(me.id);
                return new JSONObject();
            }
            case "reportliveerror":
            case "report": {
                JSONObject rec = (JSONObject) c.body().clone();
                rec.put("kind", c.action());
                rec.put("user_id", me.id);
                rec.put("cdate", State.dateTime(State.now()));
                st.reports.add(rec);
                return new JSONObject();
            }
            case "reportpic":  // the report's picture is optional: none gives an empty URL
                return c.fileData() == null ? "" : UserApi.upload(c);
            case "playlist":
                return playList(c, me);
            case "countplaytime": {
                State.Room r = st.openRoomOf(me.id);
                long live = r != null && r.status == 1 ? State.now() - r.startedAt : 0;
                long total = me.playSeconds + live;
                return Call.obj("play_time", total, "hours", Math.round(total / 36.0) / 100.0, "current", live);
            }
            case "seeplayuserlist":
                return viewers(c, room(c));
            case "countpeople": {
                State.Room r = room(c);
                return Call.obj("number", r.viewers.size(), "total", r.allViewers.size());
            }
            case "sendgift":
                return sendGift(c, me);
            case "checkbanned": {
                State.Room r = room(c);
                int uid = c.integer("user_id", me.id);
                return Call.obj("is_banned", r.banned.contains(uid) ? "1" : "0");
            }
            case "bannedspeak": {
                State.Room r = room(c);
                if (r.hostId != me.id) {
                    throw new ApiException("只有主播可以禁言");
                }
                r.banned.add(c.integer("user_id", -1));
                return new JSONObject();
            }
            default:
                throw new ApiException("未知的操作");
        }
    }

    /** Closes the live rooms whose host sent no heartbeat (nor start) for timeout seconds. */
    private static void expire(State st, int timeout) {
        for (State.Room r : st.rooms.values()) {
            if (r.status == 1 && State.now() - r.lastHeartbeat > timeout) {
                close(r, st.user(r.hostId));
            }
        }
    }

    private static void close(State.Room r, State.User host) {
        if (r.status == 1) {
            host.playSeconds += State.now() - r.startedAt;
        }
        r.status = 2;
        r.viewers.clear();
    }

    static State.Room room(Call c) throws ApiException {
        State.Room r = c.state.rooms.get(c.integer("play_id", c.integer("room", -1)));
        if (r == null) {
            throw new ApiException("直播间不存在");
        }
        return r;
    }

    private static State.Room ownRoom(Call c, State.User me) throws ApiException {
        State.Room r = c.has("play_id") ? room(c) : c.state.openRoomOf(me.id);
        if (r == null || r.hostId != me.id) {
            throw new ApiException("直播间不存在");
        }
        return r;
    }

    private Object playList(Call c, State.User me) {
        List<JSONObject> rows = new ArrayList<>();
        List<State.Room> rooms = new ArrayList<>(c.state.rooms.values());
        java.util.Collections.reverse(rooms);
        for (State.Room r : rooms) {
            if (r.status != 1) {
                continue;
            }
            State.User h = c.state.user(r.hostId);
            rows.add(Call.obj("play_id", r.id, "user_id", h.id, "number", r.viewers.size(),
                    "nickname", h.nickname, "head_url", h.headUrl,
                    "is_follow", c.state.isFollowing(me.id, h.id) ? 1 : 0, "is_lease", h.isLease,
                    "score", h.score, "play_name", r.name, "address", r.address));
        }
        return c.page(rows, 20, true);
    }

    /** Viewers from the cursor "anchor" (an index), 20 at a time; [] when none are left. */
    private Object viewers(Call c, State.Room r) {
        List<Integer> ids = new ArrayList<>(r.viewers);
        int from = Math.max(0, c.integer("anchor", 0));
        JSONArray rows = new JSONArray();
        for (int i = from; i < Math.min(ids.size(), from + 20); i++) {
            State.User u = c.state.user(ids.get(i));
            JSONObject row = UserApi.detail(c.state, c.userOrNull() == null ? u : c.userOrNull(), u);
            rows.add(row);
        }
        if (rows.isEmpty()) {
            return new JSONArray();
        }
        return Call.obj("data", rows, "anchor", String.valueOf(from + rows.size()));
    }

    static JSONObject findGift(Settings s, int id) {
        JSONObject gifts = s.getObject("gifts");
        for (String group : new String[]{"praise", "tread"}) {
            JSONArray a = gifts.getJSONArray(group);
            if (a == null) {
                continue;
            }
            for (int i = 0; i < a.size(); i++) {
                if (a.getJSONObject(i).getIntValue("id") == id) {
                    return a.getJSONObject(i);
                }
            }
        }
        return null;
    }

    private Object sendGift(Call c, State.User me) throws ApiException {
        State.User host = UserApi.target(c, "lease_id");
        JSONObject gift = findGift(c.settings, c.integer("gift_id", -1));
        if (gift == null) {
            throw new ApiException("礼物不存在");
        }
        int price = gift.getIntValue("price");
        if (gift.getIntValue("category") == 0) {
            if (me.recharge < price) {
                throw new ApiException("余额不足，请先充值");
            }
            me.recharge -= price;
            c.state.addLedger(me.id, "spend", "0", price, "送出礼物 " + gift.getString("name"));
        } else {
            int left = ActivityApi.remaining(c, me, gift.getIntValue("id"));
            if (left <= 0) {
                throw new ApiException("该礼物已用完");
            }
            ActivityApi.use(c, me, gift.getIntValue("id"));
        }
        host.score += price;
        host.unusedScore += price;
        host.earning += price;
        State.GiftRecord g = new State.GiftRecord();
        g.fromId = me.id;
        g.toId = host.id;
        g.price = price;
        g.time = State.now();
        State.Room r = c.state.openRoomOf(host.id);
        if (r != null) {
            r.score += price;
        }
        c.state.giftRecords.add(g);
        if (price > 0) {
            c.state.addLedger(host.id, "earning", String.valueOf(price), price, me.displayName() + " 送出 " + gift.getString("name"));
        }
        return Call.obj("recharge", me.recharge, "score", host.score);
    }
}
