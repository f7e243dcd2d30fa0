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

    /** An element read from the server; a kind this stand-in does not model keeps its type only. */
    static TIMElem fromJson(JSONObject o) {
        String t = o.getString("type");
        if ("Text".equals(t)) {
            TIMTextElem e = new TIMTextElem();
            e.setText(o.getString("text"));
            return e;
        }
        if ("Face".equals(t)) {
            TIMFaceElem e = new TIMFaceElem();
            e.setIndex(o.getIntValue("index"));
            e.setData(TIMStandInClient.decode(o.getString("data")));
            return e;
        }
        if ("Custom".equals(t)) {
            TIMCustomElem e = new TIMCustomElem();
            e.setData(TIMStandInClient.decode(o.getString("data")));
            e.setDesc(o.getString("desc"));
            e.setExt(TIMStandInClient.decode(o.getString("ext")));
            return e;
        }
        final JSONObject raw = o;
        TIMElem other = new TIMElem() {
            @Override
            JSONObject toJson() {
                return raw;
            }
        };
        for (TIMElemType k : TIMElemType.values()) {
            if (k.name().equals(t)) {
                other.type = k;
            }
        }
        return other;
    }
}
