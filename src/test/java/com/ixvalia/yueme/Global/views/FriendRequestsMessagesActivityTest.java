/*
 * Robolectric tests for the received-friend-request inbox, FriendRequestsMessagesActivity, opened
 * from the message centre's 好友申请 row. Peers send requests through the friend API and the tests
 * answer them on screen, then check through the same API that agreeing makes friends and rejecting
 * leaves a system message for the sender. Paging loads 20 requests first and more on pull-up, and
 * a newly pushed request reloads the first page.
 */
package com.ixvalia.yueme.Global.views;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.Chat.Home;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.launcher.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import backend.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestsMessagesActivityTest {

    @BeforeClass
    public static void backend() {
        AppDriver.backend();
    }

    private static Activity openInbox(AppDriver driver) {
        // Works from whatever activity is current, so the caller must be on home, the screen with
        // the message row.
        driver.current().findViewById(R.id.rl_message).performClick();
        Home.tapRow(driver, (RecyclerView) driver.run(5000).findViewById(R.id.rv_friendMessage), "好友申请", false);
        assertTrue(driver.current() instanceof FriendRequestsMessagesActivity);
        return driver.current();
    }

    private static void apply(Peer p, String to) {
        p.post("friend", "applyfriend", new JSONObject().fluentPut("friend_id", to).fluentPut("content", "认识一下"));
    }

    /** Taps agree (or reject) on the row that shows name. */
    private static void answer(AppDriver driver, Activity inbox, String name, int button) {
        // Only rows laid out on screen are searched; a name scrolled out of view ends in the
        // AssertionError.
        RecyclerView list = inbox.findViewById(R.id.frm_pullableRecyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                list.getChildAt(i).findViewById(button).performClick();
                // Waits for the answer's request to finish before the next step or assertion.
                driver.run(3000);
                return;
            }
        }
        throw new AssertionError("no request from " + name);
    }

    @Test
    public void requestsArrivePushedAndAgreeMakesFriendsRejectTellsTheSender() {
        AppDriver driver = new AppDriver();
        HomeActivity home = Home.enter(driver, "13800083001", "阿明");
        String me = Home.id("13800083001");
        Peer b = Home.peer("13800083002", "小红");
        Peer c = Home.peer("13800083003", "小蓝");
        apply(b, me);
        apply(c, me);
        driver.run(3000);
        // The two pushed requests light the unread dot on home.
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_message).getVisibility());
        home.findViewById(R.id.rl_message).performClick();
        driver.run(5000);
        // The centre's friend-request row shows the latest sender and a count of 2.
        assertTrue(driver.texts().toString(), driver.texts().contains("小蓝请求添加你为好友") && driver.texts().contains("2"));
        driver.back();

        Activity inbox = openInbox(driver);
        assertEquals(2, ((RecyclerView) inbox.findViewById(R.id.frm_pullableRecyclerView)).getAdapter().getItemCount());
        answer(driver, inbox, "小红", R.id.tv_agree);
        answer(driver, inbox, "小蓝", R.id.tv_reject);
        // Checked from each sender's side: is_friend is 1 after agree and 0 after reject.
        assertEquals(1, b.post("friend", "checkfriend", new JSONObject().fluentPut("friend_id", me))
                .getJSONObject("data").getIntValue("is_friend"));
        assertEquals(0, c.post("friend", "checkfriend", new JSONObject().fluentPut("friend_id", me))
                .getJSONObject("data").getIntValue("is_friend"));
        // The rejected sender receives a system message naming the user who declined.
        assertTrue(c.get("info", "systeminfo", null).toJSONString().contains("阿明 拒绝了你的好友申请"));
        assertTrue(b.get("friend", "friendlist", null).toJSONString().contains(me));
        driver.back();
        // With both answered, the centre shows the no-request text and neither badge.
        assertTrue(driver.texts().toString(), driver.texts().contains(driver.current().getString(R.string.have_not_friend_apply_message)));
        assertTrue(driver.texts().toString(), !driver.texts().contains("1") && !driver.texts().contains("2"));
    }

    @Test
    public void pagesLoadMoreAndAPushedRequestReloadsTheFirstPage() {
        AppDriver driver = new AppDriver();
        Home.enter(driver, "13800083011", "阿杰");
        String me = Home.id("13800083011");
        // 21 requests from 21 separate peers, one more than the first page holds.
        for (int i = 0; i < 21; i++) {
            apply(Home.peer(String.valueOf(13800083100L + i), "申请人" + i), me);
        }
        Activity inbox = openInbox(driver);
        RecyclerView list = inbox.findViewById(R.id.frm_pullableRecyclerView);
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollToPosition(19);  // the user scrolls down to the last row
        driver.run(1000);
        Home.pull(driver, inbox.findViewById(R.id.ptrl), false);
        // The pull-up loads the 21st request.
        assertEquals(21, list.getAdapter().getItemCount());

        apply(Home.peer("13800083199", "新来的"), me);
        driver.run(4000);
        // A request pushed while the inbox is open replaces the loaded rows with the first page
        // again, so the count falls back from 21 to 20.
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollToPosition(0);
        driver.run(1000);
        // The newest request shows at the top once the list is back at position 0.
        assertTrue(driver.texts().toString(), driver.texts().contains("新来的"));
    }
}
