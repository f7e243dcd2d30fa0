// Stand-in for the Tencent IM SDK (a small working replacement), written for local runs and tests of this app.
// Its server is the app's backend stand-in (stubs/java/backend, "/im/..."), found at System property yueme.host.
package com.tencent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A C2C conversation (peer = the other user's identifier) or a group one (peer = group id). */
public class TIMConversation {

    private final TIMConversationType type;
    private final String peer;
    private volatile long unread;
    private volatile TIMMessage lastMsg;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer == null ? "" : peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /** Sends msg here; cb.onSuccess(msg) once the server stored it, after which the peer gets it. */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        msg.setConversation(this);
        msg.setStatus(TIMMessageStatus.Sending);
        TIMStandInClient.async(() -> {
            JSONObject body = new JSONObject();
            body.put("conv_type", type == TIMConversationType.Group ? "Group" : "C2C");
            body.put("peer", peer);
            body.put("elems", msg.elemsJson());
            body.put("random", msg.getMsgUniqueId());
            try {
                JSONObject stored = (JSONObject) TIMStandInClient.call("send", body);
                msg.applySent(stored);
                TIMManager.getInstance().noteMessage(this, msg, false);
                return msg;
            } catch (TIMStandInClient.ImError e) {
                msg.setStatus(TIMMessageStatus.SendFail);
                throw e;
            }
        }, cb);
    }

    /** Up to count messages older than lastMsg (null = the newest), newest first. */
    public void getMessage(final int count, final TIMMessage lastMsg, final TIMValueCallBack<List<TIMMessage>> cb) {
        TIMStandInClient.async(() -> {
            JSONObject body = new JSONObject();
            body.put("conv_type", type == TIMConversationType.Group ? "Group" : "C2C");
            body.put("peer", peer);
            body.put("count", count);
            body.put("before", lastMsg == null ? 0 : lastMsg.serverId());
            JSONArray rows = (JSONArray) TIMStandInClient.call("history", body);
            List<TIMMessage> out = new ArrayList<>();
            for (int i = 0; i < rows.size(); i++) {
                out.add(TIMMessage.fromJson(rows.getJSONObject(i), this));
            }
            return out;
        }, cb);
    }

    /** The newest message known here, as a list of at most one (count is not exceeded). */
    public List<TIMMessage> getLastMsgs(long count) {
        TIMMessage m = lastMsg;
        if (m == null || count <= 0) {
            return Collections.emptyList();
        }
        List<TIMMessage> l = new ArrayList<>();
        l.add(m);
        return l;
    }

    public TIMMessage getLastMsg() {
        return lastMsg;
    }

    public long getUnreadMessageNum() {
        return unread;
    }

    /** Marks everything here read (locally now, on the server in the background). */
    public void setReadMessage() {
        unread = 0;
        TIMStandInClient.background(() -> {
            JSONObject body = new JSONObject();
            body.put("conv_type", type == TIMConversationType.Group ? "Group" : "C2C");
            body.put("peer", peer);
            try {
                TIMStandInClient.call("read", body);
            } catch (TIMStandInClient.ImError ignored) {
                // the local count is already 0; the server keeps its count until the next read
            }
        });
    }

    // ------------------------------------------------------------------ stand-in internals

    void setLastMsg(TIMMessage m) {
        if (m != null && (lastMsg == null || m.serverId() >= lastMsg.serverId())) {
            lastMsg = m;
        }
    }

    void clearLastMsg() {
        lastMsg = null;
    }

    void setUnread(long unread) {
        this.unread = unread;
    }

    void addUnread() {
        unread++;
    }
}
