// Stand-in for the Tencent IM SDK (a small working replacement), written for local runs and tests of this app.
// Its server is the app's backend stand-in (stubs/java/backend, "/im/..."), found at System property yueme.host.
package com.tencent;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IM entry point: init, login / logout, listeners, conversations. After login a polling thread
 * fetches new messages (C2C and the groups joined) and hands them to the message listeners on the
 * main thread; it stops at logout, or when the server says the sig was replaced (onForceOffline) or
 * is not valid (onUserSigExpired).
 */
public class TIMManager {

    private static final TIMManager INSTANCE = new TIMManager();

    private volatile String identifier;
    private volatile String userSig;
    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private volatile TIMUserStatusListener userStatusListener;
    private volatile TIMRefreshListener refreshListener;
    private final Map<String, TIMConversation> conversations = new LinkedHashMap<>();
    private final List<TIMConversation> listed = new ArrayList<>();
    private Poller poller;

    private TIMManager() {
    }

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
    }

    public void setRefreshListener(TIMRefreshListener listener) {
        refreshListener = listener;
    }

    // ------------------------------------------------------------------ login

    public void login(int sdkAppId, TIMUser user, String userSig, TIMCallBack cb) {
        // sdkAppId is ignored here; the real SDK logs in to the app that this id names.
        login(user == null ? null : user.getIdentifier(), userSig, cb);
    }

    /** Logs in with the identifier and sig from the app's server (play?action=getsign). */
    public void login(final String identifier, final String userSig, final TIMCallBack cb) {
        if (identifier == null || identifier.isEmpty() || userSig == null || userSig.isEmpty()) {
            TIMStandInClient.onMain(() -> {
                if (cb != null) {
                    cb.onError(6017, "identifier or userSig is empty");
                }
            });
            return;
        }
        TIMStandInClient.async(() -> {
            TIMStandInClient.call(identifier, userSig, "login", new JSONObject(), 15000);
            stopPolling();
            synchronized (this) {
                this.identifier = identifier;
                this.userSig = userSig;
                conversations.clear();
                listed.clear();
            }
            syncConversations();
            startPolling(identifier, userSig);
            return null;
        }, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (cb != null) {
                    cb.onError(code, desc);
                }
            }

            @Override
            public void onSuccess() {
                if (cb != null) {
                    cb.onSuccess();
                }
                TIMRefreshListener l = refreshListener;
                if (l != null) {
                    l.onRefresh();
                    l.onRefreshConversation(getConversionList());
                }
            }
        });
    }

    public void logout(final TIMCallBack cb) {
        final String id = identifier;
        final String sig = userSig;
        stopPolling();
        synchronized (this) {
            identifier = null;
            userSig = null;
            conversations.clear();
            listed.clear();
        }
        TIMStandInClient.async(() -> {
            if (id != null) {
                try {
                    TIMStandInClient.call(id, sig, "logout", new JSONObject(), 5000);
                } catch (TIMStandInClient.ImError ignored) {
                    // logged out here in any case
                }
            }
            return null;
        }, cb);
    }

    /** The logged-in identifier, "" when nobody is logged in. */
    public String getLoginUser() {
        String id = identifier;
        return id == null ? "" : id;
    }

    String identifier() {
        return identifier;
    }

    String userSig() {
        return userSig;
    }

    // ------------------------------------------------------------------ conversations

    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        return conversation(type, peer == null ? "" : peer);
    }

    private synchronized TIMConversation conversation(TIMConversationType type, String peer) {
        String key = type + ":" + peer;
        TIMConversation c = conversations.get(key);
        if (c == null) {
            c = new TIMConversation(type, peer);
            conversations.put(key, c);
        }
        return c;
    }

    /** Conversations with messages, newest activity first. */
    public synchronized List<TIMConversation> getConversionList() {
        List<TIMConversation> out = new ArrayList<>(listed);
        Collections.sort(out, (a, b) -> Long.compare(time(b), time(a)));
        return out;
    }

    private static long time(TIMConversation c) {
        TIMMessage m = c.getLastMsg();
        return m == null ? 0 : m.serverId();
    }

    public synchronized long getConversationCount() {
        return listed.size();
    }

    public synchronized TIMConversation getConversationByIndex(long index) {
        List<TIMConversation> l = getConversionList();
        return index >= 0 && index < l.size() ? l.get((int) index) : null;
    }

    /** Removes the conversation from the list (its messages stay in the history). */
    public boolean deleteConversation(final TIMConversationType type, final String peer) {
        if (identifier == null) {
            return false;
        }
        synchronized (this) {
            TIMConversation c = conversation(type, peer == null ? "" : peer);
            listed.remove(c);
            c.setUnread(0);
            c.clearLastMsg();
        }
        TIMStandInClient.background(() -> {
            JSONObject body = new JSONObject();
            body.put("conv_type", type == TIMConversationType.Group ? "Group" : "C2C");
            body.put("peer", peer == null ? "" : peer);
            try {
                TIMStandInClient.call("delete", body);
            } catch (TIMStandInClient.ImError ignored) {
                // removed locally; the server lists it again at the next login
            }
        });
        return true;
    }

    /** A message sent or received in c: it becomes the last one and c is listed. */
    synchronized void noteMessage(TIMConversation c, TIMMessage m, boolean incoming) {
        TIMMessage last = c.getLastMsg();
        // Messages up to the last one seen at log-in are already in the synchronised unread count.
        if (incoming && !m.isSelf() && (last == null || m.serverId() > last.serverId())) {
            c.addUnread();
        }
        c.setLastMsg(m);
        if (!listed.contains(c)) {
            listed.add(c);
        }
    }

    private TIMConversation conversationOf(JSONObject msg) {
        if ("Group".equals(msg.getString("conv_type"))) {
            return conversation(TIMConversationType.Group, msg.getString("group_id"));
        }
        String sender = msg.getString("sender");
        String peer = sender.equals(identifier) ? msg.getString("receiver") : sender;
        return conversation(TIMConversationType.C2C, peer);
    }

    private void syncConversations() throws TIMStandInClient.ImError {
        JSONArray rows = (JSONArray) TIMStandInClient.call("conversations", new JSONObject());
        synchronized (this) {
            for (int i = 0; i < rows.size(); i++) {
                JSONObject row = rows.getJSONObject(i);
                TIMConversationType type = "Group".equals(row.getString("type"))
                        ? TIMConversationType.Group : TIMConversationType.C2C;
                TIMConversation c = conversation(type, row.getString("peer"));
                JSONObject last = row.getJSONObject("last");
                if (last != null) {
                    TIMMessage m = TIMMessage.fromJson(last, c);
                    c.setLastMsg(m);
                }
                c.setUnread(row.getLongValue("unread"));
                if (!listed.contains(c)) {
                    listed.add(c);
                }
            }
        }
    }

    // ------------------------------------------------------------------ polling

    private synchronized void startPolling(String id, String sig) {
        poller = new Poller(id, sig);
        poller.start();
    }

    private synchronized void stopPolling() {
        if (poller != null) {
            poller.running = false;
            poller.interrupt();
            poller = null;
        }
    }

    private void deliver(JSONArray rows) {
        final List<TIMMessage> msgs = new ArrayList<>();
        synchronized (this) {
            for (int i = 0; i < rows.size(); i++) {
                JSONObject row = rows.getJSONObject(i);
                TIMConversation c = conversationOf(row);
                TIMMessage m = TIMMessage.fromJson(row, c);
                noteMessage(c, m, true);
                msgs.add(m);
            }
        }
        TIMStandInClient.onMain(() -> {
            for (TIMMessageListener l : messageListeners) {
                if (l.onNewMessages(new ArrayList<>(msgs))) {
                    break;
                }
            }
        });
    }

    private final class Poller extends Thread {
        volatile boolean running = true;
        private final String id;
        private final String sig;

        Poller(String id, String sig) {
            super("TIM-stand-in-poll-" + id);
            setDaemon(true);
            this.id = id;
            this.sig = sig;
        }

        @Override
        public void run() {
            // The real SDK gets new messages pushed over its own connection. Here each request is
            // a long poll that asks the server to wait up to 20 s, with a 35 s read timeout, and
            // any other error brings a 2 s pause before the next poll.
            while (running) {
                try {
                    JSONObject body = new JSONObject();
                    body.put("wait", 20000);
                    JSONObject data = (JSONObject) TIMStandInClient.call(id, sig, "poll", body, 35000);
                    if (!running) {
                        break;
                    }
                    JSONArray rows = data.getJSONArray("messages");
                    if (rows != null && !rows.isEmpty()) {
                        deliver(rows);
                    }
                } catch (final TIMStandInClient.ImError e) {
                    if (!running) {
                        break;
                    }
                    if (e.code == 6208 || e.code == 6206) {
                        kicked(e.code);
                        break;
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException ie) {
                        break;
                    }
                }
            }
        }

        private void kicked(int code) {
            synchronized (TIMManager.this) {
                if (poller == this) {
                    poller = null;
                }
                if (id.equals(identifier)) {
                    identifier = null;
                    userSig = null;
                }
            }
            final TIMUserStatusListener l = userStatusListener;
            if (l != null) {
                TIMStandInClient.onMain(code == 6208 ? l::onForceOffline : l::onUserSigExpired);
            }
        }
    }
}
