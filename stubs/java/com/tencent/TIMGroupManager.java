// Stand-in for the Tencent IM SDK (a small working replacement), written for local runs and tests of this app.
// Its server is the app's backend stand-in (stubs/java/backend, "/im/..."), found at System property yueme.host.
package com.tencent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Groups (a live room's chat group is an "AVChatRoom" whose id is the room id). Creating a group
 * whose id this user already owns succeeds again; an id owned by someone else fails with 10021.
 * Joining a group one is in succeeds; a missing group fails with 10010.
 */
public class TIMGroupManager {

    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    private TIMGroupManager() {
    }

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    /** groupId null or empty: the server picks one. */
    public void createGroup(final String type, final List<String> members, String name, final String groupId,
                            TIMValueCallBack<String> cb) {
        TIMStandInClient.async(() -> {
            JSONObject body = new JSONObject();
            body.put("type", type == null ? "AVChatRoom" : type);
            if (groupId != null && !groupId.isEmpty()) {
                body.put("group_id", groupId);
            }
            if (members != null) {
                body.put("members", new JSONArray(new java.util.ArrayList<Object>(members)));
            }
            JSONObject data = (JSONObject) TIMStandInClient.call("group_create", body);
            return data.getString("group_id");
        }, cb);
    }

    public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
        groupOp("group_join", groupId, cb);
    }

    public void quitGroup(String groupId, TIMCallBack cb) {
        groupOp("group_quit", groupId, cb);
    }

    public void deleteGroup(String groupId, TIMCallBack cb) {
        groupOp("group_delete", groupId, cb);
    }

    private void groupOp(final String op, final String groupId, TIMCallBack cb) {
        TIMStandInClient.async(() -> {
            JSONObject body = new JSONObject();
            body.put("group_id", groupId == null ? "" : groupId);
            return TIMStandInClient.call(op, body);
        }, cb);
    }
}
