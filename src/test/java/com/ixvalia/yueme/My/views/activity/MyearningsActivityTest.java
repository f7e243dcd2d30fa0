/*
 * Builds earnings in the backend and checks how the app shows them and lets them be withdrawn. The
 * first test finishes a paid order to earn 100 and then goes through the withdrawal gates in the
 * order the app asks for them: real-name authentication, then a bound Alipay account. It then
 * checks that an amount above the earnings fails and a smaller one is deducted. The second test
 * fills the ledger directly and checks that a failed load-more of either record list is asked for
 * again.
 */
package com.ixvalia.yueme.My.views.activity;

import android.widget.EditText;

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
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyearningsActivityTest {

    /**
     * Runs once before the class's tests to set up the shared backend they both use.
     */
    @BeforeClass
    public static void backend() {
        AppDriver.backend();
    }

    /** Earnings of a finished paid order; withdrawal only past the auth and Alipay gates, never above the earnings. */
    @Test
    public void withdrawalPassesTheGatesAndIsLimitedToTheEarnings() {
        Peer booker = Orders.friends("13800007401", "13800007402");
        Peer me = Peer.logIn("13800007401");
        int id = Orders.book(booker, me, "me", 3600);
        // The Alipay order string carries out_trade_no; the regex keeps only that value so the
        // payment can be marked paid.
        Peer.paid(booker.post("pay", "alipay", new JSONObject().fluentPut("order_id", id)).getJSONObject("data")
                .getString("string").replaceAll(".*out_trade_no=([^&]*).*", "$1"));
        // The order must be confirmed by me and then finished by the booker before the earning of
        // 100 is credited.
        me.post("order", "lessorconfirm", new JSONObject().fluentPut("order_id", id));
        booker.post("order", "finishorder", new JSONObject().fluentPut("order_id", id));
        State.User u = Backend.current().state().userByMobile("13800007401");
        assertEquals(100, u.earning);

        AppDriver d = new AppDriver();
        Orders.home(d, "13800007401");
        Orders.my(d, R.id.ll_earning);
        assertTrue(d.texts().toString(), d.texts().contains("100"));
        Orders.tap(d, "收益明细", 0);
        assertTrue(d.texts().toString(), d.texts().toString().contains("订单 "));
        d.back();
        // Without real-name authentication the withdraw button only shows a prompt, which is
        // cancelled here.
        d.current().findViewById(R.id.tv_extract).performClick();
        d.run(3000);
        assertTrue(d.texts().toString(), d.texts().contains("您还未实名认证"));
        Orders.tap(d, "取消", 0);
        // Written directly into the shared state, so the next tap sees the user as approved
        // without going through any review screen.
        u.authenticate = "2";  // the operator approves the review
        d.current().findViewById(R.id.tv_extract).performClick();
        d.run(3000);
        // The next gate asks to bind an account; confirming opens the binding form, and saving it
        // leads on to the withdrawal form.
        assertTrue(d.texts().toString(), d.texts().contains("您还未绑定账号"));
        Orders.tap(d, "确定", 0);
        ((EditText) d.current().findViewById(R.id.et_account)).setText("me@alipay.example");
        ((EditText) d.current().findViewById(R.id.et_name)).setText("张三");
        d.current().findViewById(R.id.save).performClick();
        d.run(4000);
        assertTrue(String.valueOf(d.current()), d.current() instanceof ExtractApplyActivity);
        ((EditText) d.current().findViewById(R.id.et_monty)).setText("500");
        d.current().findViewById(R.id.tv_extract).performClick();
        d.run(3000);
        assertEquals("提现失败", Orders.toast());
        assertEquals(100, u.earning);
        ((EditText) d.current().findViewById(R.id.et_monty)).setText("60");
        d.current().findViewById(R.id.tv_extract).performClick();
        d.run(4000);
        assertEquals("提现成功", Orders.toast());
        assertEquals(40, u.earning);
        // The withdrawal record must list the account bound above.
        Orders.my(d, R.id.ll_earning);
        Orders.tap(d, "领取记录", 0);
        assertTrue(d.texts().toString(), d.texts().toString().contains("me@alipay.example"));
    }

    /** Earnings and withdrawals of two pages each: a load-more that fails (no network) is asked for again. */
    @Test
    public void aFailedLoadMoreOfEitherRecordIsAskedForAgain() {
        Peer.logIn("13800007411");
        State st = Backend.current().state();
        // Entries 0 to 20 are earnings and 21 to 41 withdrawals, 21 of each, one more than fits on
        // the first page of each list.
        for (int i = 0; i < 42; i++) {
            State.LedgerEntry e = new State.LedgerEntry();
            e.userId = st.userByMobile("13800007411").id;
            e.kind = i < 21 ? "earning" : "withdrawal";
            e.money = "1";
            // Each entry is one day older than the one before, so no two share a date.
            e.time = State.now() - i * 86400L;  // one day each: a row each
            e.cdate = State.date(e.time) + " 10:00:00";
            st.ledger.add(e);
        }
        AppDriver d = new AppDriver();
        Orders.home(d, "13800007411");
        // The same checks run for the earnings record and then for the withdrawal record.
        for (String row : new String[]{"收益明细", "领取记录"}) {
            Orders.my(d, R.id.ll_earning);
            Orders.tap(d, row, 0);
            android.widget.ListView list = d.current().findViewById(R.id.lv_content);
            int before = list.getAdapter().getCount();
            // The handler puts the real FundApi back before throwing, so only the first fund
            // request fails.
            Backend.current().register("fund", c -> {
                Backend.current().register("fund", new backend.FundApi());
                throw new backend.ApiException("网络不通");
            });
            // The first pull-up fails and the second asks for the same page, which holds the one
            // remaining entry; that gives before + 1.
            for (int pull = 0; pull < 2; pull++) {
                list.setSelection(list.getAdapter().getCount() - 1);
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
                d.run(1000);
                com.ixvalia.yueme.Chat.Home.pull(d, (android.view.View) list.getParent(), false);
            }
            assertEquals(row, before + 1, list.getAdapter().getCount());
            // Two backs leave the record list and the earnings page, so the next round opens the
            // earnings page again.
            d.back();
            d.back();
        }
    }
}
