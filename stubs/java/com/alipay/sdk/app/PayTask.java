/*
 * Stand-in for the Alipay client SDK (com.alipay.sdk.app.PayTask). This is NOT the vendor SDK: no
 * payment is made and none is ever reported as paid. payV2 answers at once, as the SDK does when
 * the user leaves the payment: resultStatus "6001" (cancelled), or "4000" for an empty order.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * Pays orderInfo. Blocking in the SDK (call it off the main thread); returns the result map
     * with keys resultStatus, memo and result.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        if (TextUtils.isEmpty(orderInfo)) {
            result.put("resultStatus", "4000");
            result.put("memo", "订单参数错误");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
        }
        result.put("result", "");
        return result;
    }
}
