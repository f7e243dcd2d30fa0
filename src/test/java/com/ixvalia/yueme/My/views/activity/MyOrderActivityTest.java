/*
 * Drives the order screen end to end against the test backend, with Peer objects acting as the
 * other users and AppDriver tapping through the real activities. Each test books orders through
 * Orders.book, opens the screen from the home page and then checks two things after every tap: the
 * stored order in Backend state and the texts the list shows. The tests cover paying, cancelling,
 * agreeing to pay, hiding, complaining, paging both lists and recreating the screen. The order
 * helper rereads the shared backend state on each call, so every assertion sees the status as it
 * is after the last action.
 */
package com.ixvalia.yueme.My.views.activity;

import android.app.Activity;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.Orders;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.Global.views.PayActivity;
import com.ixvalia.yueme.launcher.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Backend;
import backend.Peer;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The tall screen size matters for Orders.tap and d.texts(), which can only find rows that have
 * been laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")  // a tall screen: every row of the lists is laid out
public class MyOrderActivityTest {

    /**
     * Runs once for the whole class, before any test, so all tests share one backend state; each
     * test therefore uses its own mobile numbers so their orders don't mix.
     */
    @BeforeClass
    public static void backend() {
        AppDriver.backend();
    }

    /**
     * Reads the live backend record by id on every call, so a status checked after a tap reflects
     * what the server stored and not a copy.
     */
    private static State.Order order(int id) {
        return Backend.current().state().orders.get(id);
    }

    /** Orders I placed: pay (WeChat), cancel, agree to pay, hide, complain; the list follows each. */
    @Test
    public void ordersIPlacedArePaidCancelledFinishedHiddenAndComplainedAbout() {
        Peer peer = Orders.friends("13800007101", "13800007102");
        Peer me = Peer.logIn("13800007101");
        // Three orders by the same booker: the first is paid below, the second stays waiting and
        // is cancelled, the third is used for the complaint.
        int paid = Orders.book(me, peer, "me", 3600);
        int waiting = Orders.book(me, peer, "you", 3600);
        int accepted = Orders.book(me, peer, "you", 3600);
        // Only the third order is confirmed by the peer before the screen opens, which is why a
        // complain button is already listed next to the pay button.
        peer.post("order", "lessorconfirm", new JSONObject().fluentPut("order_id", accepted));
        AppDriver d = new AppDriver();
        Orders.home(d, "13800007101");
        Activity a = Orders.my(d, R.id.more_page_row2);
        assertTrue(String.valueOf(a), a instanceof MyOrderActivity);
        assertTrue(d.texts().toString(), d.texts().contains("去支付") && d.texts().contains("投诉"));

        // Index 0 is the first pay button in the list; the test expects it to belong to the order
        // it names paid.
        Orders.tap(d, "去支付", 0);
        assertTrue(d.current() instanceof PayActivity);
        d.current().findViewById(R.id.tv_pay).performClick();
        d.run(3000);
        // Marks the WeChat payment as paid on the backend before the app sees the WeChat result,
        // so the status check that follows the return finds a paid order.
        Peer.paid(Orders.payment(order(paid)));
        // Return code 0 is the success path; the screen must come back to the order list with a
        // success toast and without the pay button.
        Orders.wechatReturns(d, 0);
        assertTrue(String.valueOf(d.current()), d.current() instanceof MyOrderActivity);
        assertEquals("支付成功", Orders.toast());
        assertEquals(0, order(paid).status);
        assertFalse("list refreshed after paying", d.texts().contains("去支付"));
        // Asks the IM history of the peer's C2C conversation with me (last 5 messages) to prove
        // that paying also sent an order message to the other side.
        JSONObject h = peer.im("history", new JSONObject().fluentPut("conv_type", "C2C")
                .fluentPut("peer", me.identifier).fluentPut("count", 5));
        assertTrue(h.toJSONString(), h.toJSONString().contains("[订单消息]"));

        // The peer confirms the now paid order, which is what makes the agree-to-pay button appear
        // for it.
        peer.post("order", "lessorconfirm", new JSONObject().fluentPut("order_id", paid));
        // The cancel needs a confirm dialog, so each destructive tap is followed by tapping the
        // dialog's confirm button.
        Orders.tap(d, "取消", 0);
        Orders.tap(d, "确定", 0);
        assertEquals(4, order(waiting).status);
        assertTrue(d.texts().toString(), d.texts().contains("隐藏"));
        // The peer's earnings are read before agreeing so the credit can be checked as a
        // difference: earning + 100 after the order is finished.
        int earning = Backend.current().state().user(peer.id()).earning;
        // Index 1 picks the second agree-to-pay button; the assertion on the paid order shows
        // which row it is.
        Orders.tap(d, "同意付款", 1);
        Orders.tap(d, "确定", 0);
        assertEquals(6, order(paid).status);
        assertEquals(earning + 100, Backend.current().state().user(peer.id()).earning);

        Orders.tap(d, "隐藏", 0);
        Orders.tap(d, "确定", 0);
        // Either order may sit first in the list, so the test only requires that one of the two
        // was hidden by its booker.
        assertTrue(order(paid).hiddenByUser || order(waiting).hiddenByUser);

        // The complaint form rejects a reason under ten characters with a toast and stays open;
        // the three-character text triggers that check, the longer one passes it.
        Orders.tap(d, "投诉", 0);
        Activity c = d.current();
        ((EditText) c.findViewById(R.id.et_email)).setText("me@example.com");
        ((EditText) c.findViewById(R.id.et_content)).setText("太短了");
        c.findViewById(R.id.tv_submit).performClick();
        d.run(2000);
        assertEquals("投诉事由小于十字", Orders.toast());
        ((EditText) c.findViewById(R.id.et_content)).setText("对方没有按约定的时间到达约定地点");
        c.findViewById(R.id.tv_submit).performClick();
        d.run(3000);
        // A confirm dialog may or may not follow a successful submit, so it is dismissed only when
        // present.
        if (d.dialog() != null) {
            Orders.tap(d, "确定", 0);
        }
        // The complaint moves the confirmed order to status 5, and the list drops its complain
        // button.
        assertEquals(5, order(accepted).status);
        assertTrue(d.current() instanceof MyOrderActivity);
        assertFalse(d.texts().toString(), d.texts().contains("投诉"));
    }

    /** An order paid by Alipay stays unpaid (the stand-in answers cancelled): nothing moves, the user is told. */
    @Test
    public void unpaidAlipayPaymentLeavesTheOrderUnpaid() {
        Peer peer = Orders.friends("13800007111", "13800007112");
        // A single order, so the first pay button is certainly this order's.
        int id = Orders.book(Peer.logIn("13800007111"), peer, "me", -86400);
        AppDriver d = new AppDriver();
        Orders.home(d, "13800007111");
        Orders.my(d, R.id.more_page_row2);
        Orders.tap(d, "去支付", 0);
        Activity pay = d.current();
        // Clicks the first payment option, which per the test's name selects Alipay instead of the
        // default before paying.
        pay.findViewById(R.id.LinearLayout_1).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        d.run(4000);
        // The Alipay result comes back as not paid, so the status stays 1 and the pay screen stays
        // on top.
        assertEquals(1, order(id).status);
        assertTrue(d.current() instanceof PayActivity);
        // Leaving the pay screen reports the failure and returns to a list that still offers to
        // pay.
        d.back();
        assertEquals("支付失败", Orders.toast());
        assertTrue(d.texts().contains("去支付"));
    }

    /** Both lists hold more orders than one page: pulling up loads the next page, then the end is told. */
    @Test
    public void bothOrderListsLoadTheNextPageOnPullUp() {
        Peer peer = Orders.friends("13800007131", "13800007132");
        Peer me = Peer.logIn("13800007131");
        // 21 orders in each direction, one more than the page of 20 the first load shows, so each
        // tab has exactly one extra row to load.
        for (int i = 0; i < 21; i++) {
            Orders.book(me, peer, "you", -86400);
            Orders.book(peer, me, "you", -86400);
        }
        AppDriver d = new AppDriver();
        Orders.home(d, "13800007131");
        Orders.my(d, R.id.more_page_row2);
        for (int tab = 0; tab < 2; tab++) {
            ((android.support.design.widget.TabLayout) d.current().findViewById(R.id.order_tablayout)).getTabAt(tab).select();
            d.run(3000);
            // Both tabs' fragments contain a list with the id lv_content, so findViewById could
            // return the hidden one; shown picks the list that is on screen.
            android.widget.ListView list = (android.widget.ListView) shown(d.current().getWindow().getDecorView(), R.id.lv_content);
            // 20 orders plus the list's header and footer give 22 adapter items.
            assertEquals(20 + 2, list.getAdapter().getCount());   // with the list's header and footer
            // Traced: more = 20 fails and the count stays 22; more = 21 loads the 21st order,
            // giving 23; more = 22 finds no more rows and stays at 23, which is min(more, 21) + 2
            // each time.
            for (int more = 20; more <= 22; more++) {
                if (more == 20) {  // the first pull-up fails (no network): the next one asks for the same page
                    // The handler puts the real OrderApi back before throwing, so exactly one
                    // order request fails and the retry reaches the real API.
                    Backend.current().register("order", c -> {
                        Backend.current().register("order", new backend.OrderApi());
                        throw new backend.ApiException("网络不通");
                    });
                }
                // Scrolling to the last item, letting the main looper idle and then pulling up is
                // what starts a load-more.
                list.setSelection(list.getAdapter().getCount() - 1);
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
                d.run(1000);
                com.ixvalia.yueme.Chat.Home.pull(d, (android.view.View) list.getParent(), false);
                assertEquals(Math.min(more, 21) + 2, list.getAdapter().getCount());
            }
            // After the final empty pull the screen tells the user that the last page has been
            // reached.
            assertEquals("已到最底页", Orders.toast());
        }
    }

    /**
     * Depth-first search for the first view with the given id that is shown; a view that is not
     * shown returns null at once, which skips its whole subtree, and null also means no match.
     */
    private static android.view.View shown(android.view.View v, int id) {
        if (!v.isShown()) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.view.View f = shown(((android.view.ViewGroup) v).getChildAt(i), id);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Orders placed with me: accept, hide, cancel, each stored and seen by the booker. */
    @Test
    public void ordersPlacedWithMeAreAcceptedHiddenAndCancelled() {
        Peer booker = Orders.friends("13800007121", "13800007122");
        Peer me = Peer.logIn("13800007121");
        // The booker places both orders with me, so they appear in the second tab, the list of
        // orders placed with me.
        int first = Orders.book(booker, me, "you", -86400);
        int second = Orders.book(booker, me, "you", -86400);
        AppDriver d = new AppDriver();
        Orders.home(d, "13800007121");
        Orders.my(d, R.id.more_page_row2);
        ((android.support.design.widget.TabLayout) d.current().findViewById(R.id.order_tablayout)).getTabAt(1).select();
        d.run(3000);
        // The second accept button is the first order's; the booker's own list from the API must
        // show it as accepted, at index 1 of page 1.
        Orders.tap(d, "接受", 1);
        assertEquals(2, order(first).status);
        assertEquals("已接受", booker.get("order", "userorderlist", "page=1").getJSONObject("data")
                .getJSONArray("data").getJSONObject(1).getString("status_title"));
        // Hiding from this side sets only the lessor flag, so the booker still sees the order.
        Orders.tap(d, "隐藏", 0);
        Orders.tap(d, "确定", 0);
        assertTrue(order(second).hiddenByLessor);
        assertFalse(order(second).hiddenByUser);
        // After the hide the first remaining cancel button is the first order's, which ends at
        // status 7 and gets a hide button.
        Orders.tap(d, "取消", 0);
        Orders.tap(d, "确定", 0);
        assertEquals(7, order(first).status);
        assertTrue(d.texts().toString(), d.texts().contains("隐藏"));
    }

    /** Recreated (a rotation): the screen keeps its two order lists, restored, not added again. */
    @Test
    public void aRecreatedScreenKeepsTwoLists() {
        Peer.logIn("13800007141");
        Orders.home(new AppDriver(), "13800007141");
        // Builds the screen directly instead of through AppDriver, so recreate can be called on
        // its controller.
        org.robolectric.android.controller.ActivityController<MyOrderActivity> c =
                org.robolectric.Robolectric.buildActivity(MyOrderActivity.class).setup();
        c.recreate();
        // The recreate posts work to the main looper; idling it lets the fragment manager finish
        // restoring before the count is checked.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // Exactly two fragments means the restored lists were reused; adding them again on
        // recreate would give four.
        assertEquals(2, c.get().getSupportFragmentManager().getFragments().size());
    }
}
