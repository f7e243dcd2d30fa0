// Stand-in for the Tencent IM SDK (a small working replacement), written for local runs and tests of this app.
// Its server is the app's backend stand-in (stubs/java/backend, "/im/..."), found at System property yueme.host.
package com.tencent;

import com.alibaba.fastjson.JSONObject;

/** A user's IM profile: identifier, nickname, face (avatar) URL. */
public class TIMUserProfile {

    private String identifier = "";
    private String nickName = "";
    private String faceUrl = "";

    TIMUserProfile() {
    }

    static TIMUserProfile fromJson(JSONObject o) {
        TIMUserProfile p = new TIMUserProfile();
        p.identifier = o.getString("identifier") == null ? "" : o.getString("identifier");
        p.nickName = o.getString("nickname") == null ? "" : o.getString("nickname");
        p.faceUrl = o.getString("face_url") == null ? "" : o.getString("face_url");
        return p;
    }

    static TIMUserProfile of(String identifier, String nickName, String faceUrl) {
        TIMUserProfile p = new TIMUserProfile();
        p.identifier = identifier == null ? "" : identifier;
        p.nickName = nickName == null ? "" : nickName;
        p.faceUrl = faceUrl == null ? "" : faceUrl;
        return p;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
