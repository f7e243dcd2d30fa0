// Stand-in for the Tencent IM SDK (a small working replacement), written for local runs and tests of this app.
// Its server is the app's backend stand-in (stubs/java/backend, "/im/..."), found at System property yueme.host.
package com.tencent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Profiles. A user's nickname / face URL default to those of the app's server (user?action=edit,
 * updatehead) until set here.
 */
public class TIMFriendshipManager {

    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    private TIMFriendshipManager() {
    }

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    /** One profile per known identifier (unknown ones are left out). */
    public void getUsersProfile(final List<String> identifiers, TIMValueCallBack<List<TIMUserProfile>> cb) {
        TIMStandInClient.async(() -> {
            JSONObject body = new JSONObject();
            body.put("ids", new JSONArray(new ArrayList<Object>(identifiers == null ? new ArrayList<String>() : identifiers)));
            JSONArray rows = (JSONArray) TIMStandInClient.call("profile_get", body);
            List<TIMUserProfile> out = new ArrayList<>();
            for (int i = 0; i < rows.size(); i++) {
                out.add(TIMUserProfile.fromJson(rows.getJSONObject(i)));
            }
            return out;
        }, cb);
    }

    public void getSelfProfile(TIMValueCallBack<TIMUserProfile> cb) {
        TIMStandInClient.async(() -> {
            String me = TIMManager.getInstance().getLoginUser();
            JSONObject body = new JSONObject();
            JSONArray ids = new JSONArray();
            ids.add(me);
            body.put("ids", ids);
            JSONArray rows = (JSONArray) TIMStandInClient.call("profile_get", body);
            if (rows.isEmpty()) {
                throw new TIMStandInClient.ImError(6017, "no profile for " + me);
            }
            return TIMUserProfile.fromJson(rows.getJSONObject(0));
        }, cb);
    }

    public void setNickName(String nickName, TIMCallBack cb) {
        set("nickname", nickName, cb);
    }

    public void setFaceUrl(String faceUrl, TIMCallBack cb) {
        set("face_url", faceUrl, cb);
    }

    private void set(final String key, final String value, TIMCallBack cb) {
        TIMStandInClient.async(() -> {
            JSONObject body = new JSONObject();
            body.put(key, value == null ? "" : value);
            return TIMStandInClient.call("profile_set", body);
        }, cb);
    }
}
