// Stand-in for the Tencent IM SDK (a small working replacement), written for local runs and tests of this app.
// Its server is the app's backend stand-in (stubs/java/backend, "/im/..."), found at System property yueme.host.
package com.tencent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/** A message: elements, sender, time (seconds), status, ids; and the conversation it belongs to. */
public class TIMMessage {

    private static final AtomicLong LOCAL_IDS = new AtomicLong(System.currentTimeMillis() * 1000);

    private final List<TIMElem> elems = new ArrayList<>();
    private TIMConversation conversation;
    private String sender;
    private long timestamp;
    private TIMMessageStatus status = TIMMessageStatus.Sending;
    private long uniqueId;
    private long serverId;
    private String senderNickName = "";
    private String senderFaceUrl = "";

    public TIMMessage() {
        uniqueId = LOCAL_IDS.incrementAndGet();
        timestamp = System.currentTimeMillis() / 1000;
        conversation = new TIMConversation(TIMConversationType.Invalid, "");
    }

    /** Adds an element; 0 = added, 1 = no element given. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elems.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return i >= 0 && i < elems.size() ? elems.get(i) : null;
    }

    public long getElementCount() {
        return elems.size();
    }

    /** True for a message this user sent (or has not sent yet). */
    public boolean isSelf() {
        String me = TIMManager.getInstance().getLoginUser();
        return sender == null || sender.equals(me);
    }

    /** Removes the message from this device's view of the conversation (status HasDeleted). */
    public boolean remove() {
        status = TIMMessageStatus.HasDeleted;
        return true;
    }

    public long timestamp() {
        return timestamp;
    }

    public TIMMessageStatus status() {
        return status;
    }

    public String getSender() {
        return sender == null ? TIMManager.getInstance().getLoginUser() : sender;
    }

    public TIMUserProfile getSenderProfile() {
        return TIMUserProfile.of(getSender(), senderNickName, senderFaceUrl);
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public long getMsgUniqueId() {
        return uniqueId;
    }

    // ------------------------------------------------------------------ stand-in internals

    long serverId() {
        return serverId;
    }

    void setConversation(TIMConversation conversation) {
        this.conversation = conversation;
    }

    void setStatus(TIMMessageStatus status) {
        this.status = status;
    }

    JSONArray elemsJson() {
        JSONArray a = new JSONArray();
        for (TIMElem e : elems) {
            a.add(e.toJson());
        }
        return a;
    }

    /** Fills the server's fields after a send: id, time, sender. */
    void applySent(JSONObject o) {
        serverId = o.getLongValue("id");
        timestamp = o.getLongValue("time");
        sender = o.getString("sender");
        senderNickName = o.getString("sender_nickname");
        senderFaceUrl = o.getString("sender_face");
        status = TIMMessageStatus.SendSucc;
    }

    static TIMMessage fromJson(JSONObject o, TIMConversation conversation) {
        TIMMessage m = new TIMMessage();
        m.applySent(o);
        long random = o.getLongValue("random");
        m.uniqueId = random != 0 ? random : m.serverId;
        m.conversation = conversation;
        JSONArray a = o.getJSONArray("elems");
        if (a != null) {
            for (int i = 0; i < a.size(); i++) {
                TIMElem e = TIMElem.fromJson(a.getJSONObject(i));
                if (e != null) {
                    m.elems.add(e);
                }
            }
        }
        return m;
    }
}
