/*
 * Receives the WeChat SDK's callback after a payment, turns the result into an app-internal
 * broadcast carrying the error code and the order id, and then closes itself. The order id is
 * static state: whoever starts the payment sets it beforehand with setOrder_id, and onResp clears
 * it afterwards.
 */
package com.ixvalia.yueme.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvalia.yueme.Global.utils.Constants;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调页
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = WXPayEntryActivity.class.getSimpleName();
    private static final String ACTION_PAY_RESULT = "发送广播";

    /**
     * The order being paid; -1 for a recharge.
     */
    private static int order_id = -1;

    private IWXAPI api;

    /**
     * Must be called before the payment starts; if it is left unset, the result is reported as a
     * recharge (-1).
     */
    public static void setOrder_id(int id) {
        order_id = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.WEIXIN_APP_ID);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() pointing at the newest callback when the activity is reused.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        JWLog.e(TAG, "pay result: order_id = " + order_id + ", errCode = " + resp.errCode);
        Intent intent = new Intent(ACTION_PAY_RESULT);
        // PayActivity registers its receiver as not exported, so the broadcast stays in this app.
        intent.setPackage(getPackageName());
        intent.putExtra("code", resp.errCode);
        intent.putExtra("order_id", order_id);
        sendBroadcast(intent);
        // Reset so that a later payment, if setOrder_id is not called, is not reported as this
        // order.
        order_id = -1;
        finish();
    }
}
