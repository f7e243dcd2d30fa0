/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.modelbase.BaseResp). This is NOT the vendor
 * SDK: the base of a response from the WeChat client.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_COMM = -1;
    }

    public int errCode;
}
