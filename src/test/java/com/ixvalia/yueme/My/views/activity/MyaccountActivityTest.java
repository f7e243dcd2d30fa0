/*
 * Checks the account page against the backend's recharge records and settings. One Alipay recharge
 * is marked paid and a second is left unpaid, and the recharge options are swapped for one known
 * entry and put back afterwards. The page and its history must show only the paid recharge and the
 * option from the settings.
 */
package com.ixvalia.yueme.My.views.activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.Orders;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.launcher.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.Peer;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyaccountActivityTest {

    /**
     * Runs once before the class's test so it shares the backend that holds the settings changed
     * below.
     */
    @BeforeClass
    public static void backend() {
        AppDriver.backend();
    }

    /** Balance, the recharge options of the backend settings, and the history of the recharges really paid. */
    @Test
    public void accountShowsBalanceOptionsAndPaidRecharges() {
        Peer me = Peer.logIn("13800007301");
        // The recharge answer is an order string; the regex keeps only the out_trade_no value so
        // that exact payment can be marked paid.
        Peer.paid(me.post("pay", "alipayrecharge", new JSONObject().fluentPut("money", "30")).getString("data")
                .replaceAll(".*out_trade_no=([^&]*).*", "$1"));
        // This recharge is never paid: neither its 60 diamonds nor its history row may appear.
        me.post("pay", "alipayrecharge", new JSONObject().fluentPut("money", "6"));
        // The backend settings are shared by every test on this backend, so the old options are
        // saved here and restored in the finally block even if an assertion fails.
        JSONArray options = Backend.current().settings().getArray("recharge_options");
        Backend.current().settings().set("recharge_options", JSON.parseArray("[{\"money\":\"12\",\"coin\":\"125\"}]"));
        try {
            AppDriver d = new AppDriver();
            Orders.home(d, "13800007301");
            Orders.my(d, R.id.ll_account);
            // Traced: the paid recharge of 30 shows as a balance of 300, and the only option
            // listed is the 125 coins set above; the unpaid 6 would have shown as 60.
            assertTrue(d.texts().toString(), d.texts().contains("300") && d.texts().contains("125"));
            assertTrue(d.texts().toString(), !d.texts().contains("60"));
            Orders.tap(d, "充值记录", 0);
            // The history lists the paid recharge as 300 diamonds for ￥30 and leaves out the
            // unpaid one.
            assertTrue(d.texts().toString(), d.texts().contains("充值300钻石") && d.texts().contains("￥30"));
            assertTrue(d.texts().toString(), !d.texts().contains("充值60钻石"));
        } finally {
            Backend.current().settings().set("recharge_options", options);
        }
    }
}
