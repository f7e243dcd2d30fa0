/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.modelbase.BaseReq). This is NOT the vendor
 * SDK: the base of a request sent to the WeChat client.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();

    public abstract boolean checkArgs();
}
