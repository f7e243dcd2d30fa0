/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPIEventHandler). This is NOT the
 * vendor SDK: receives requests/responses that the WeChat client delivers (none in the stand-in).
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
