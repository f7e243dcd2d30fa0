package com.ixvalia.yueme.My.views.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.My.MyTab;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.launcher.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AttentionAndFansActivityTest {

    @BeforeClass
    public static void backend() {
        AppDriver.backend();
    }

    static Activity openRow(AppDriver driver, int position) {
        ListView lv = (ListView) driver.current().findViewById(R.id.lv_content);
        lv.performItemClick(lv.getChildAt(position), position, position);
        return driver.run(4000);
    }

    /** Empty follows show the placeholder; a real fan is listed, opens a profile, is followed back and then listed in follows. */
    @Test
    public void fansAndFollowsListRealUsersAndRowsOpenProfiles() {
        AppDriver driver = new AppDriver();
        Peer fan = Peer.logIn("13806100002");
        fan.post("user", "edit", new JSONObject().fluentPut("nickname", "粉丝甲"));
        MyTab.open(driver, "13806100001", "小七");
        int me = Backend.current().state().userByMobile("13806100001").id;
        Activity follows = MyTab.tap(driver, R.id.left);
        assertTrue(follows instanceof AttentionAndFansActivity);
        assertEquals(View.VISIBLE, follows.findViewById(R.id.iv_title).getVisibility());
        assertTrue(openRow(driver, 0) == follows);
        driver.back();
        fan.post("user", "follow", new JSONObject().fluentPut("follow_id", me));
        MyTab.tap(driver, R.id.right);
        assertTrue(driver.texts().toString(), driver.texts().contains("粉丝甲"));
        assertTrue(openRow(driver, 0) instanceof UserInfoActivity);
        assertTrue(driver.texts().toString(), driver.texts().contains("粉丝甲"));
        MyTab.tap(driver, R.id.ll_attention);
        assertTrue(Backend.current().state().isFollowing(me, fan.id()));
        driver.back();
        driver.back();
        MyTab.tap(driver, R.id.left);
        assertTrue(driver.texts().toString(), driver.texts().contains("粉丝甲"));
    }
}
