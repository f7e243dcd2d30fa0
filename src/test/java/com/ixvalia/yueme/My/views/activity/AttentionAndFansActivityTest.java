/*
 * Checks the follows and fans lists reached from the My tab against users created in the backend
 * state or by a Peer. openRow taps a row by position and returns the activity shown afterwards,
 * which lets a test tell a row that opens a profile from one that leaves the list in place. The
 * second test swaps the user API for a handler that fails once, to check that paging recovers.
 */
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
        // position serves both as the index among the list's child views and as the item id, so
        // only rows currently on screen can be tapped this way.
        lv.performItemClick(lv.getChildAt(position), position, position);
        return driver.run(4000);
    }

    /** Empty follows show the placeholder; a real fan is listed, opens a profile, is followed back and then listed in follows. */
    @Test
    public void fansAndFollowsListRealUsersAndRowsOpenProfiles() {
        AppDriver driver = new AppDriver();
        // The fan is named before the tested user logs in, so the nickname is already set when the
        // fan appears in the list.
        Peer fan = Peer.logIn("13806100002");
        fan.post("user", "edit", new JSONObject().fluentPut("nickname", "粉丝甲"));
        MyTab.open(driver, "13806100001", "小七");
        int me = Backend.current().state().userByMobile("13806100001").id;
        Activity follows = MyTab.tap(driver, R.id.left);
        assertTrue(follows instanceof AttentionAndFansActivity);
        assertEquals(View.VISIBLE, follows.findViewById(R.id.iv_title).getVisibility());
        // With no follows the list holds only the placeholder row, and tapping it must not leave
        // the follows screen.
        assertTrue(openRow(driver, 0) == follows);
        driver.back();
        // The fan follows the user while no list is shown, so the fans tab opened next loads it
        // from the backend.
        fan.post("user", "follow", new JSONObject().fluentPut("follow_id", me));
        MyTab.tap(driver, R.id.right);
        assertTrue(driver.texts().toString(), driver.texts().contains("粉丝甲"));
        assertTrue(openRow(driver, 0) instanceof UserInfoActivity);
        assertTrue(driver.texts().toString(), driver.texts().contains("粉丝甲"));
        // The follow-back is checked in the backend state; the two backs then return to the My
        // tab, so the follows list is loaded again and must now show the fan.
        MyTab.tap(driver, R.id.ll_attention);
        assertTrue(Backend.current().state().isFollowing(me, fan.id()));
        driver.back();
        driver.back();
        MyTab.tap(driver, R.id.left);
        assertTrue(driver.texts().toString(), driver.texts().contains("粉丝甲"));
    }

    /** A load-more that fails (no network) is asked for again by the next pull-up. */
    @Test
    public void aFailedLoadMoreIsAskedForAgain() {
        AppDriver driver = new AppDriver();
        MyTab.open(driver, "13806100003", "小八");
        backend.State st = Backend.current().state();
        int me = st.userByMobile("13806100003").id;
        // 21 follows are one more than the first page's 20 rows, so the 21st row can only arrive
        // through a load-more.
        for (int i = 0; i < 21; i++) {
            st.followsOf(me).add(st.newUser().id);
        }
        ListView list = (ListView) MyTab.tap(driver, R.id.left).findViewById(R.id.lv_content);
        assertEquals(20, list.getAdapter().getCount());
        // The handler registers a new UserApi before throwing, so only the first user call after
        // this fails: the first pull-up's load-more gets the error, and the second pull-up must
        // bring the list from 20 to 21 rows.
        Backend.current().register("user", c -> {
            Backend.current().register("user", new backend.UserApi());
            throw new backend.ApiException("网络不通");
        });
        for (int pull = 0; pull < 2; pull++) {
            // Selecting the last row and idling lets the list reach its end before the pull
            // gesture is made on the list's parent.
            list.setSelection(list.getAdapter().getCount() - 1);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
            driver.run(1000);
            com.ixvalia.yueme.Chat.Home.pull(driver, (View) list.getParent(), false);
        }
        assertEquals(21, list.getAdapter().getCount());
    }
}
