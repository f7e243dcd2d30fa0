// Stand-in for the Tencent IM SDK (a small working replacement), written for local runs and tests of this app.
// Its server is the app's backend stand-in (stubs/java/backend, "/im/..."), found at System property yueme.host.
package com.tencent;

import com.alibaba.fastjson.JSONObject;

public class TIMFaceElem extends TIMElem {

    private byte[] data;

    public TIMFaceElem() {
        type = TIMElemType.Face;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    JSONObject toJson() {
        JSONObject o = new JSONObject();
        o.put("type", "Face");
        o.put("data", TIMStandInClient.encode(data));
        return o;
    }
}
