// Stand-in for the app's backend in its role as the IM server, written for local runs and tests.
// This is the stand-in's own protocol, spoken by the com.tencent.TIM* stand-in.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * "/im/&lt;op&gt;", POST with a JSON body carrying identifier + usersig (from play?action=getsign) and
 * the op's fields; answers {"status":0,"data":...} or {"status":&lt;IM error code&gt;,"error":"..."}.
 * <pre>
 * login                                   -> {identifier, nickname, face_url}
 * logout                                  -> {}
 * send {conv_type C2C|Group, peer, elems:[{type:Text,text}|{type:Face,data}|{type:Custom,data,desc}], random}
 *                                         -> the stored message
 * poll {wait (ms, up to 30000)}           -> {messages:[...]} new messages for this user (C2C and joined groups)
 * conversations                           -> [{type, peer, unread, last}]
 * history {conv_type, peer, count, before (message id, 0 = newest)} -> [messages, newest first]
 * read {conv_type, peer}                  -> {}   (unread back to 0)
 * delete {conv_type, peer}                -> {}
 * group_create {type, group_id?, members?} -> {group_id}
 * group_join / group_quit / group_delete {group_id} -> {}
 * profile_set {nickname?, face_url?}      -> {}
 * profile_get {ids:[...]}                 -> [{identifier, nickname, face_url}]
 * av_enter / av_state / av_exit / av_poll -> AV rooms of the AV SDK stand-in (see AvApi)
 * </pre>
 * Error codes: 6206 sig not valid, 6208 signed in elsewhere (sig replaced), 10010 group not found,
 * 10007 not a group member / no right, 10021 group id taken, 20003 unknown receiver, 6014 not logged in.
 * A message: {id, conv_type, sender, receiver, group_id, time (s), random, elems, sender_nickname, sender_face}.
 */
public class ImApi {

    public Object handle(String op, Call c) throws ApiException {
        State st = c.state;
        if ("poll".equals(op)) {
            return poll(c);
        }
        if (op.startsWith("av_")) {
            return AvApi.handle(op, c);
        }
        synchronized (st) {
            String me = checkSig(c);
            State.ImUser iu = st.imUser(me);
            switch (op) {
                case "login":
                    iu.online = true;
                    st.notifyAll();
                    return profile(st, me);
                case "logout":
                    iu.online = false;
                    st.notifyAll();
                    return new JSONObject();
                case "send":
                    return toJson(st, send(c, me));
                case "conversations":
                    return conversations(st, iu);
                case "history":
                    return history(c, me);
                case "read": {
                    State.ImConv conv = iu.convs.get(convKey(c.str("conv_type", "C2C"), c.str("peer", "")));
                    if (conv != null) {
                        conv.unread = 0;
                    }
                    return new JSONObject();
                }
                case "delete": {
                    State.ImConv conv = iu.convs.get(convKey(c.str("conv_type", "C2C"), c.str("peer", "")));
                    if (conv != null) {
                        conv.deleted = true;
                        conv.unread = 0;
                    }
                    return new JSONObject();
                }
                case "group_create":
                    return groupCreate(c, me);
                case "group_join": {
                    State.ImGroup g = group(c);
                    g.members.add(me);
                    return new JSONObject();
                }
                case "group_quit": {
                    State.ImGroup g = group(c);
                    if (!g.members.remove(me)) {
                        throw new ApiException(10007, "not a group member");
                    }
                    return new JSONObject();
                }
                case "group_delete": {
                    State.ImGroup g = group(c);
                    if (!me.equals(g.owner)) {
                        throw new ApiException(10007, "only the owner can delete the group");
                    }
                    st.groups.remove(g.id);
                    return new JSONObject();
                }
                case "profile_set": {
                    State.User u = st.userByIdentifier(me);
                    if (c.body().containsKey("nickname")) {
                        u.imNick = c.str("nickname", "");
                    }
                    if (c.body().containsKey("face_url")) {
                        u.imFace = c.str("face_url", "");
                    }
                    return new JSONObject();
                }
                case "profile_get": {
                    JSONArray ids = c.body().getJSONArray("ids");
                    JSONArray out = new JSONArray();
                    if (ids != null) {
                        for (int i = 0; i < ids.size(); i++) {
                            if (st.userByIdentifier(ids.getString(i)) != null) {
                                out.add(profile(st, ids.getString(i)));
                            }
                        }
                    }
                    return out;
                }
                default:
                    throw new ApiException(1, "unknown IM operation " + op);
            }
        }
    }

    static String checkSig(Call c) throws ApiException {
        String id = c.str("identifier", "");
        String sig = c.str("usersig", "");
        State.User u = c.state.userByIdentifier(id);
        if (u == null || (u.sig == null && u.apiKey == null)) {
            throw new ApiException(6206, "userSig is not valid");
        }
        if (u.sig == null) {
            // a new log-in (another device) replaced the session this sig belonged to
            throw new ApiException(6208, "this account signed in elsewhere");
        }
        if (!u.sig.equals(sig)) {
            throw new ApiException(6208, "this account signed in elsewhere");
        }
        return id;
    }

    static JSONObject profile(State st, String identifier) {
        State.User u = st.userByIdentifier(identifier);
        String nick = u == null ? "" : u.imNick != null ? u.imNick : u.nickname;
        String face = u == null ? "" : u.imFace != null ? u.imFace : u.headUrl;
        return Call.obj("identifier", identifier, "nickname", nick, "face_url", face);
    }

    static String convKey(String type, String peer) {
        return type + ":" + peer;
    }

    private static State.ImConv conv(State.ImUser iu, String type, String peer) {
        return iu.convs.computeIfAbsent(convKey(type, peer), k -> {
            State.ImConv cv = new State.ImConv();
            cv.type = type;
            cv.peer = peer;
            return cv;
        });
    }

    private static State.ImGroup group(Call c) throws ApiException {
        State.ImGroup g = c.state.groups.get(c.str("group_id", ""));
        if (g == null) {
            throw new ApiException(10010, "group not found");
        }
        return g;
    }

    private Object groupCreate(Call c, String me) throws ApiException {
        State st = c.state;
        String id = c.str("group_id", "");
        if (id.isEmpty()) {
            do {
                id = "@TGS#" + st.token(10);
            } while (st.groups.containsKey(id));
        }
        State.ImGroup g = st.groups.get(id);
        if (g != null) {
            if (!me.equals(g.owner)) {
                throw new ApiException(10021, "group id is used by another group");
            }
        } else {
            g = new State.ImGroup();
            g.id = id;
            g.owner = me;
            st.groups.put(id, g);
        }
        g.type = c.str("type", "AVChatRoom");
        g.members.add(me);
        JSONArray members = c.body().getJSONArray("members");
        if (members != null) {
            for (int i = 0; i < members.size(); i++) {
                if (st.userByIdentifier(members.getString(i)) != null) {
                    g.members.add(members.getString(i));
                }
            }
        }
        return Call.obj("group_id", id);
    }

    private State.ImMsg send(Call c, String me) throws ApiException {
        State st = c.state;
        String type = c.str("conv_type", "C2C");
        String peer = c.str("peer", "");
        State.ImMsg m = new State.ImMsg();
        m.id = st.nextMsgId();
        m.convType = type;
        m.sender = me;
        m.time = State.now();
        m.random = c.number("random", 0);
        m.elems = c.body().getJSONArray("elems");
        if (m.elems == null || m.elems.isEmpty()) {
            throw new ApiException(6011, "message has no elements");
        }
        if ("Group".equals(type)) {
            State.ImGroup g = st.groups.get(peer);
            if (g == null) {
                throw new ApiException(10010, "group not found");
            }
            if (!g.members.contains(me)) {
                throw new ApiException(10007, "not a group member");
            }
            m.groupId = g.id;
            g.messages.add(m);
            boolean listed = !"AVChatRoom".equals(g.type);
            for (String member : g.members) {
                State.ImUser iu = st.imUser(member);
                if (listed) {
                    State.ImConv cv = conv(iu, "Group", g.id);
                    cv.deleted = false;
                    if (!member.equals(me)) {
                        cv.unread++;
                    }
                }
                if (!member.equals(me)) {
                    iu.inbox.add(m);
                }
            }
        } else {
            if (st.userByIdentifier(peer) == null) {
                throw new ApiException(20003, "unknown receiver " + peer);
            }
            m.convType = "C2C";
            m.receiver = peer;
            List<State.ImMsg> list = st.c2c.computeIfAbsent(State.pairKey(me, peer), k -> new ArrayList<>());
            list.add(m);
            conv(st.imUser(me), "C2C", peer).deleted = false;
            State.ImUser other = st.imUser(peer);
            State.ImConv theirs = conv(other, "C2C", me);
            theirs.deleted = false;
            if (!peer.equals(me)) {
                theirs.unread++;
                other.inbox.add(m);
            }
        }
        st.notifyAll();
        return m;
    }

    private Object poll(Call c) throws ApiException {
        State st = c.state;
        long wait = Math.min(30000, Math.max(0, c.number("wait", 0)));
        long deadline = System.currentTimeMillis() + wait;
        synchronized (st) {
            String me = checkSig(c);
            State.ImUser iu = st.imUser(me);
            while (iu.inbox.isEmpty() && st.awaitChange(deadline)) {
                checkSig(c);
            }
            JSONArray out = new JSONArray();
            for (State.ImMsg m : iu.inbox) {
                out.add(toJson(st, m));
            }
            iu.inbox.clear();
            return Call.obj("messages", out);
        }
    }

    private Object conversations(State st, State.ImUser iu) {
        JSONArray out = new JSONArray();
        for (State.ImConv cv : iu.convs.values()) {
            if (cv.deleted) {
                continue;
            }
            State.ImMsg last = null;
            List<State.ImMsg> msgs = messages(st, iu.identifier, cv.type, cv.peer);
            if (msgs != null && !msgs.isEmpty()) {
                last = msgs.get(msgs.size() - 1);
            }
            out.add(Call.obj("type", cv.type, "peer", cv.peer, "unread", cv.unread,
                    "last", last == null ? null : toJson(st, last)));
        }
        return out;
    }

    private static List<State.ImMsg> messages(State st, String me, String type, String peer) {
        if ("Group".equals(type)) {
            State.ImGroup g = st.groups.get(peer);
            return g == null ? null : g.messages;
        }
        return st.c2c.get(State.pairKey(me, peer));
    }

    private Object history(Call c, String me) {
        String type = c.str("conv_type", "C2C");
        String peer = c.str("peer", "");
        int count = Math.max(1, c.integer("count", 20));
        long before = c.number("before", 0);
        JSONArray out = new JSONArray();
        List<State.ImMsg> msgs = messages(c.state, me, type, peer);
        if (msgs != null) {
            for (int i = msgs.size() - 1; i >= 0 && out.size() < count; i--) {
                State.ImMsg m = msgs.get(i);
                if (before > 0 && m.id >= before) {
                    continue;
                }
                out.add(toJson(c.state, m));
            }
        }
        return out;
    }

    static JSONObject toJson(State st, State.ImMsg m) {
        JSONObject p = profile(st, m.sender);
        return Call.obj("id", m.id, "conv_type", m.convType, "sender", m.sender,
                "receiver", m.receiver, "group_id", m.groupId, "time", m.time, "random", m.random,
                "elems", m.elems, "sender_nickname", p.getString("nickname"), "sender_face", p.getString("face_url"));
    }
}
