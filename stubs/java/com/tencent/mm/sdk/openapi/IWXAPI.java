/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI). This is NOT the vendor SDK:
 * no WeChat client is installed, so nothing is sent and no payment is made (see WXAPIFactory).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
