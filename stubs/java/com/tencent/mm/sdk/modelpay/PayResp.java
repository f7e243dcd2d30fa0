/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.modelpay.PayResp). This is NOT the vendor SDK:
 * the pay result the WeChat client hands back to the app's WXPayEntryActivity.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
}
