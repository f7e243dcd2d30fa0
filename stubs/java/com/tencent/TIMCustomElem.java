// Stand-in for the Tencent IM SDK (a small working replacement), written for local runs and tests of this app.
// Its server is the app's backend stand-in (stubs/java/backend, "/im/..."), found at System property yueme.host.
package com.tencent;

import com.alibaba.fastjson.JSONObject;

/** Free-form data (carried as base64 by the server), with a description. */
public class TIMCustomElem extends TIMElem {

    private byte[] data;
    private String desc = "";

    public TIMCustomElem() {
        type = TIMElemType.Custom;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void setDesc(String desc) {
        this.desc = desc == null ? "" : desc;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    JSONObject toJson() {
        JSONObject o = new JSONObject();
        o.put("type", "Custom");
        o.put("data", TIMStandInClient.encode(data));
        o.put("desc", desc);
        return o;
    }
}
