package com.ixvalia.yueme.Global.views;

import android.app.Activity;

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
        System.out.println("PROFILE " + profile + " " + d.texts());
        profile.findViewById(R.id.ll_immediately).performClick();
        Activity a = d.run(4000);
        assertTrue(String.valueOf(a), a instanceof OverbookingActivity);
        Orders.fill(d, 3, "200", false);
        a.findViewById(R.id.checkbox_aob).performClick();
        a.findViewById(R.id.overbooking).performClick();
        d.run(5000);
        assertEquals("订单发送成功！", ShadowToast.getTextOfLatestToast());
        State.Order o = Orders.last();
        assertEquals(peer.id(), o.lessorId);
        assertEquals("吃饭;看电影;逛街", o.content);
        assertEquals("人民公园", o.address);
        assertEquals(0, o.status);
        JSONObject h = peer.im("history", new JSONObject().fluentPut("conv_type", "C2C")
                .fluentPut("peer", String.valueOf(o.userId)).fluentPut("count", 5));
        System.out.println("IM " + h);
        assertTrue(h.toJSONString(), h.toJSONString().contains("order"));
    }
}
