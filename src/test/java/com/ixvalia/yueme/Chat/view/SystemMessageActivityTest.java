package com.ixvalia.yueme.Chat.view;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.Chat.Home;
import com.ixvalia.yueme.Global.views.HomeActivity;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.launcher.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SystemMessageActivityTest {

    @BeforeClass
    public static void backend() {
        AppDriver.backend();
    }

    /** The peer books the user and cancels: the stand-in makes a system message for the user. Answers its text. */
    private static String cancelledOrder(Peer p, String lessor) {
        // bookings are taken only between friends: the two are made friends in the stand-in's data
        backend.Backend.current().state().friendsOf(p.id()).add(Integer.parseInt(lessor));
        backend.Backend.current().state().friendsOf(Integer.parseInt(lessor)).add(p.id());
        JSONObject o = p.post("order", "addorder", new JSONObject().fluentPut("another_id", lessor)
                .fluentPut("money", "100").fluentPut("address", "公园")).getJSONObject("data");
        p.post("order", "usercancelorder", new JSONObject().fluentPut("order_id", o.getIntValue("order_id")));
        return "订单 " + o.getString("order_number") + " 已取消";
    }

    private static int rows(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.system_pullableRecyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void anOrderChangeIsPushedIntoTheCentreAndListedThenRead() {
        AppDriver driver = new AppDriver();
        HomeActivity home = Home.enter(driver, "13800082001", "阿明");
        String me = Home.id("13800082001");
        Peer b = Home.peer("13800082002", "小红");
        home.findViewById(R.id.rl_message).performClick();
        Activity centre = driver.run(5000);
        assertTrue(driver.texts().contains("暂无系统消息"));

        String text = cancelledOrder(b, me);
        driver.run(4000);
        assertTrue(driver.texts().toString(), driver.texts().contains(text));
        assertEquals(1, driver.texts().stream().filter("2"::equals).count());  // the booking and the cancel

        Home.tapRow(driver, (RecyclerView) centre.findViewById(R.id.rv_friendMessage), "系统消息", false);
        assertTrue(driver.current() instanceof SystemMessageActivity);
        assertTrue(driver.texts().contains(text));
        driver.back();
        assertEquals(0, driver.texts().stream().filter("2"::equals).count());
    }
}
