/*
 * Books a friend through the order form reached from their profile, then checks the stored order,
 * the IM message the friend gets, the form's refusals and the date picker. Orders helpers make the
 * two users friends, open home and the profile, and fill the form; the test then ticks the rules
 * box and submits. A friend-paid order is stored with status 0 and sends an order message. A
 * self-paid order gets status 1 and opens PayActivity showing the amount.
 */
package com.ixvalia.yueme.Global.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.Orders;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.launcher.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Peer;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OverbookingActivityTest {

    @BeforeClass
    public static void backend() {
        AppDriver.backend();
    }

    /** Book a friend from the profile, "you" pay: the order is stored and its message reaches the friend. */
    @Test
    public void bookingAFriendWhoPaysStoresTheOrderAndMessagesThem() {
        Peer peer = Orders.friends("13800007001", "13800007002");
        AppDriver d = new AppDriver();
        Orders.home(d, "13800007001");
        Activity profile = Orders.profile(d, peer);
        // Prints the profile and its shown texts to the test output, which helps when the next
        // step fails.
        System.out.println("PROFILE " + profile + " " + d.texts());
        profile.findViewById(R.id.ll_immediately).performClick();
        Activity a = d.run(4000);
        assertTrue(String.valueOf(a), a instanceof OverbookingActivity);
        // Three contents are picked, and the stored order joins them with semicolons in the order
        // asserted below.
        Orders.fill(d, 3, "200", false);
        // The rules box must be ticked before submitting, or the order is refused.
        a.findViewById(R.id.checkbox_aob).performClick();
        a.findViewById(R.id.overbooking).performClick();
        d.run(5000);
        assertEquals("订单发送成功！", ShadowToast.getTextOfLatestToast());
        State.Order o = Orders.last();
        assertEquals(peer.id(), o.lessorId);
        assertEquals("吃饭;看电影;逛街", o.content);
        assertEquals("人民公园", o.address);
        assertEquals(0, o.status);
        // On the friend's side, reads the last five C2C messages with the booker; one of them must
        // carry the order tag.
        JSONObject h = peer.im("history", new JSONObject().fluentPut("conv_type", "C2C")
                .fluentPut("peer", String.valueOf(o.userId)).fluentPut("count", 5));
        System.out.println("IM " + h);
        assertTrue(h.toJSONString(), h.toJSONString().contains("[订单消息]"));
    }

    /**
     * Swipes a picker wheel vertically by dy: a down at y 0, a move to dy, an up, then the main
     * looper idles for 1 s so the wheel can settle. For dy 0 the up lands at y 100000, so even a
     * zero drag ends in a long swipe.
     */
    private static void drag(View picker, float dy) {
        long t = android.os.SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, dy, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, dy == 0 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_UP,
                10, dy == 0 ? 100000 : dy, 0));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** The booking rules: a fourth content and an unticked rules box refused, a day the month lacks not kept; "me" pays next. */
    @Test
    public void bookingRulesAndPayingMyself() {
        Peer peer = Orders.friends("13800007011", "13800007012");
        AppDriver d = new AppDriver();
        Orders.home(d, "13800007011");
        Orders.profile(d, peer).findViewById(R.id.ll_immediately).performClick();
        Activity a = d.run(4000);
        // Four contents exceed the limit of three, which gives the toast; the last argument
        // differs from the first test, and this order is later paid by the booker.
        Orders.fill(d, 4, "150", true);
        assertEquals("最多只能选择三项哦", ShadowToast.getTextOfLatestToast());
        // The order count is taken before the refused submit and must be the same after it.
        int orders = backend.Backend.current().state().orders.size();
        a.findViewById(R.id.overbooking).performClick();
        d.run(2000);
        assertEquals("您没有同意约觅订单注意事项", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, backend.Backend.current().state().orders.size());

        a.findViewById(R.id.time).performClick();
        d.run(500);
        Dialog t = d.dialog();
        // The wheels move month, then day, then month again. The day reached is one the final
        // month lacks, and the form is expected to show February 28 instead.
        drag(t.findViewById(R.id.month_pv), 5000);
        drag(t.findViewById(R.id.day_pv), -5000);
        drag(t.findViewById(R.id.month_pv), 0);
        t.dismiss();
        d.run(500);
        String time = ((TextView) a.findViewById(R.id.time)).getText().toString();
        assertTrue(time, time.startsWith("2月28日-"));

        a.findViewById(R.id.checkbox_aob).performClick();
        a.findViewById(R.id.overbooking).performClick();
        // With the booker paying, submitting opens PayActivity showing the amount, and the order
        // is stored with status 1.
        Activity pay = d.run(5000);
        assertTrue(String.valueOf(pay), pay instanceof PayActivity);
        assertTrue(d.texts().toString(), d.texts().contains("￥150.0"));
        assertEquals(1, Orders.last().status);
        // The stored leaseDate keeps the clamped day, 02-28.
        assertTrue(Orders.last().leaseDate, Orders.last().leaseDate.endsWith("-02-28"));
    }
}
