// Stand-in for the Tencent IM SDK (a small working replacement), written for local runs and tests of this app.
// Its server is the app's backend stand-in (stubs/java/backend, "/im/..."), found at System property yueme.host.
package com.tencent;

import com.alibaba.fastjson.JSONObject;

/** One element of a message (text, face, custom data). */
public abstract class TIMElem {

    protected TIMElemType type = TIMElemType.Invalid;

    public TIMElemType getType() {
        return type;
    }

    /** The element as the IM server stores it: {type, ...}. */
    abstract JSONObject toJson();

    /** An element read from the server; a kind this stand-in does not model has type Invalid. */
    static TIMElem fromJson(JSONObject o) {
        String t = o.getString("type");
        if ("Text".equals(t)) {
            TIMTextElem e = new TIMTextElem();
            e.setText(o.getString("text"));
            return e;
        }
        if ("Face".equals(t)) {
            TIMFaceElem e = new TIMFaceElem();
            e.setData(TIMStandInClient.decode(o.getString("data")));
            return e;
        }
        if ("Custom".equals(t)) {
            TIMCustomElem e = new TIMCustomElem();
            e.setData(TIMStandInClient.decode(o.getString("data")));
            e.setDesc(o.getString("desc"));
            return e;
        }
        return new TIMElem() {
            @Override
            JSONObject toJson() {
                return o;
            }
        };
    }
}
