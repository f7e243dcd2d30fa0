package com.ixvalia.yueme.My.views.fragment;

import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.My.MyTab;
import com.ixvalia.yueme.My.views.activity.MyyuefenActivity;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.launcher.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Backend;
import backend.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    @BeforeClass
    public static void backend() {
        AppDriver.backend();
    }

    /** The My tab shows the stand-in's pageinfo (a real fan included), pushes the name to IM, opens the charm page. */
    @Test
    public void myPageShowsPageInfoAndCharm() {
        AppDriver driver = new AppDriver();
        Peer fan = Peer.logIn("13806000002");
        MyTab.open(driver, "13806000001", "小六");
        int me = Backend.current().state().userByMobile("13806000001").id;
        List<String> texts = driver.texts();
        System.out.println("MY " + texts);
        assertTrue(texts.toString(), texts.contains("" + me) && texts.contains("小六") && texts.contains("13806000001"));
        assertTrue(texts.toString(), texts.contains("未认证") && texts.contains("未绑定"));
        // The IM profile is read as another user, so finding 小六 shows the app pushed the nickname
        // to IM.
        JSONArray profile = fan.im("profile_get", new JSONObject().fluentPut("ids", new JSONArray().fluentAdd("" + me)))
                .getJSONArray("data");
        assertTrue(profile.toString(), profile.toString().contains("小六"));
        fan.post("user", "follow", new JSONObject().fluentPut("follow_id", me));
        Backend.current().state().userByMobile("13806000001").authenticate = "1";  // under review
        // The trip to the charm page and back is what makes the My tab show the changed
        // authenticate value and the new follower.
        assertTrue(MyTab.tap(driver, R.id.ll_yuefen) instanceof MyyuefenActivity);
        assertTrue(driver.texts().toString(), driver.texts().contains("0.0小时"));
        driver.back();
        // Under review ("1"), the real-name row takes no taps.
        assertFalse(driver.current().findViewById(R.id.more_page_row_rz).isClickable());
        Backend.current().state().userByMobile("13806000001").authenticate = "3";  // review failed: may retry
        MyTab.tap(driver, R.id.ll_yuefen);
        driver.back();
        // A failed review ("3") shows 认证失败 and makes the row tappable again.
        assertTrue(driver.texts().contains("认证失败") && driver.current().findViewById(R.id.more_page_row_rz).isClickable());
        assertEquals("1", ((TextView) driver.current().findViewById(R.id.followersCount)).getText().toString());
    }
}
