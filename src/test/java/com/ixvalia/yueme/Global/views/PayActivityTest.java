/*
 * Drives a coin recharge from My account into PayActivity and checks the backend's payment
 * records: which pay way was used, and that nothing is credited when the payment fails or is
 * cancelled. lastRecharge finds the user's recharge record. One test switches WeChat off in the
 * shared backend settings and switches it back on in finally, so the other tests see both ways.
 */
package com.ixvalia.yueme.Global.views;

import android.app.Activity;
import android.view.View;

import com.ixvalia.yueme.Orders;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.launcher.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    @BeforeClass
    public static void backend() {
        AppDriver.backend();
    }

    /**
     * Scans all payments and keeps the last recharge by this mobile's user that the iteration
     * yields, or null if there is none. The mobile must already have a user, since its id is read
     * on each pass.
     */
    private static State.Payment lastRecharge(String mobile) {
        State.Payment p = null;
        for (State.Payment x : Backend.current().state().payments.values()) {
            if ("recharge".equals(x.kind) && x.userId == Backend.current().state().userByMobile(mobile).id) {
                p = x;
            }
        }
        return p;
    }

    /** Recharge from My account: Alipay answers unpaid, "支付失败" shows and nothing is credited. */
    @Test
    public void alipayRechargeIsNotPaidAndCreditsNothing() {
        AppDriver d = new AppDriver();
        Orders.home(d, "13800007201");
        Orders.my(d, R.id.ll_account);
        d.current().findViewById(R.id.tv_money).performClick();
        Activity pay = d.run(4000);
        assertTrue(String.valueOf(pay), pay instanceof PayActivity);
        assertTrue(d.texts().toString(), d.texts().contains("￥6"));
        // LinearLayout_1 picks Alipay; in the next test, paying without a pick goes to WeChat.
        pay.findViewById(R.id.LinearLayout_1).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        d.run(4000);
        assertEquals("支付失败", Orders.toast());
        State.Payment p = lastRecharge("13800007201");
        assertEquals("alipay", p.way);
        assertFalse(p.paid);
        // recharge stays 0 because an unpaid Alipay answer credits nothing.
        assertEquals(0, Backend.current().state().userByMobile("13800007201").recharge);
    }

    /** WeChat recharge left in WeChat: its result reaches PayActivity through WXPayEntryActivity; no coins. */
    @Test
    public void wechatRechargeCancelledInWeChatIsReported() {
        AppDriver d = new AppDriver();
        Orders.home(d, "13800007211");
        Orders.my(d, R.id.ll_account);
        d.current().findViewById(R.id.tv_money).performClick();
        // Paying without picking a way goes to WeChat, as the record's way shows.
        d.run(4000).findViewById(R.id.tv_pay).performClick();
        d.run(3000);
        assertEquals("weixin", lastRecharge("13800007211").way);
        // -2 is the result handed back from WeChat here; PayActivity answers it with 取消支付 and
        // stays shown.
        Orders.wechatReturns(d, -2);
        assertEquals("取消支付", Orders.toast());
        assertTrue(d.current() instanceof PayActivity);
        assertEquals(0, Backend.current().state().userByMobile("13800007211").recharge);
    }

    /** The pay ways come from the backend: WeChat switched off leaves Alipay only, and paying goes there. */
    @Test
    public void payWaysFollowTheBackendSetting() {
        Backend.current().settings().set("pay_way_weixin", false);
        try {
            AppDriver d = new AppDriver();
            Orders.home(d, "13800007221");
            Orders.my(d, R.id.ll_account);
            d.current().findViewById(R.id.tv_money).performClick();
            Activity pay = d.run(4000);
            // LinearLayout_2 is hidden while WeChat is off, and paying then records Alipay.
            assertEquals(View.GONE, pay.findViewById(R.id.LinearLayout_2).getVisibility());
            pay.findViewById(R.id.tv_pay).performClick();
            d.run(4000);
            assertEquals("alipay", lastRecharge("13800007221").way);
        } finally {
            Backend.current().settings().set("pay_way_weixin", true);
        }
    }
}
