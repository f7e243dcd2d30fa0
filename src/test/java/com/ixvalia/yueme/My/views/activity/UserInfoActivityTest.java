/*
 * Opens other users' profile pages through the fans list and checks what the page shows and what
 * its buttons do. Each Peer edits its profile and follows the app user, so it becomes the first
 * row of the fans list. The tests check the profile of a stranger, the profile of a friend, and
 * the live badge of a host who is broadcasting. The same views change role with the friendship:
 * for a stranger they follow and ask for friendship, for a friend they open chat, booking and
 * delete. Every check is made against the shared backend state.
 */
package com.ixvalia.yueme.My.views.activity;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.Global.views.FriendRequestsActivity;
import com.ixvalia.yueme.Global.views.HomeActivity;
import com.ixvalia.yueme.Live.Steps;
import com.ixvalia.yueme.Live.view.activity.LiveActivity;
import com.ixvalia.yueme.My.MyTab;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.launcher.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

import backend.Backend;
import backend.Peer;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    /**
     * Runs once before the class's tests; they share one backend, so each test uses its own mobile
     * numbers.
     */
    @BeforeClass
    public static void backend() {
        AppDriver.backend();
    }

    /** A Peer who follows the app user, named; its profile is opened from the fans list. */
    private static Peer fanProfile(AppDriver driver, String myMobile, String peerMobile, String name) {
        Peer p = Peer.logIn(peerMobile);
        // Fixed profile values that profileShowsDetailsFollowsAndAsksFriendship then looks for on
        // the page.
        p.post("user", "edit", new JSONObject().fluentPut("nickname", name).fluentPut("birthday", "1995")
                .fluentPut("constellation", "白羊座").fluentPut("profession", "设计师").fluentPut("hobby", "跑步"));
        p.post("user", "editleaseinfo", new JSONObject().fluentPut("start_time", "9:00").fluentPut("stop_time", "18:00")
                .fluentPut("date", "周一;周三").fluentPut("content", "吃饭;看电影"));
        MyTab.open(driver, myMobile, "我" + name);
        // The follow is made after the app user exists, so it needs that user's id.
        p.post("user", "follow", new JSONObject().fluentPut("follow_id", me(myMobile)));
        // Opens the fans list, whose first row is this Peer.
        MyTab.tap(driver, R.id.right);
        assertTrue(AttentionAndFansActivityTest.openRow(driver, 0) instanceof UserInfoActivity);
        return p;
    }

    /**
     * Looks up the backend id of the user with the given mobile number.
     */
    private static int me(String mobile) {
        return Backend.current().state().userByMobile(mobile).id;
    }

    /** Details and lease info shown; follow toggles both ways; a friend request without coins asks to recharge; big avatar. */
    @Test
    public void profileShowsDetailsFollowsAndAsksFriendship() {
        AppDriver driver = new AppDriver();
        Peer p = fanProfile(driver, "13806200001", "13806200002", "阿花");
        List<String> texts = driver.texts();
        // Prints the profile texts to the test output, which helps when one of the checks below
        // fails.
        System.out.println("PROFILE " + texts);
        // Worked the same way as the page is expected to: the current year minus the birth year
        // 1995.
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1995;
        // The lease days, stored as "周一;周三", are expected shown separated by two spaces; the start
        // and stop times are joined with "-".
        for (String t : new String[]{"阿花", age + "岁", "白羊座", "设计师", "跑步", "9:00-18:00", "周一  周三", "吃饭", "看电影",
                "" + p.id(), "加好友"}) {
            assertTrue(t + " in " + texts, texts.contains(t));
        }
        State st = Backend.current().state();
        // For a non-friend this view toggles following: the first tap follows, the second
        // unfollows.
        MyTab.tap(driver, R.id.ll_attention);
        assertTrue(st.isFollowing(me("13806200001"), p.id()));
        MyTab.tap(driver, R.id.ll_attention);
        assertFalse(st.isFollowing(me("13806200001"), p.id()));
        // For a non-friend this view opens the friend request page; sending a request without
        // enough balance opens a dialog asking for a recharge.
        assertTrue(MyTab.tap(driver, R.id.ll_immediately) instanceof FriendRequestsActivity);
        MyTab.tap(driver, R.id.tv_requests);
        assertNotNull(driver.dialog());
        assertTrue(driver.texts().toString(), driver.texts().toString().contains("余额不足"));
        driver.dialog().dismiss();
        driver.back();
        // Tapping the avatar opens a dialog.
        MyTab.tap(driver, R.id.circleimageview);
        assertNotNull(driver.dialog());
    }

    /** For a friend: chat opens the conversation, booking opens the order form, delete ends the friendship. */
    @Test
    public void friendGetsChatBookingAndCanBeDeleted() {
        AppDriver driver = new AppDriver();
        State st = Backend.current().state();
        Peer p = Peer.logIn("13806300002");
        MyTab.open(driver, "13806300001", "小八");
        // They became friends earlier (the server's record of an accepted request).
        st.friendsOf(p.id()).add(me("13806300001"));
        st.friendsOf(me("13806300001")).add(p.id());
        // The follow puts the Peer in the fans list that the profile is opened from.
        p.post("user", "follow", new JSONObject().fluentPut("follow_id", me("13806300001")));
        MyTab.tap(driver, R.id.right);
        Activity profile = AttentionAndFansActivityTest.openRow(driver, 0);
        assertTrue(driver.texts().toString(), driver.texts().contains("聊天") && driver.texts().contains("立即约觅"));
        // For a friend the same views open the chat and the order form instead of following and
        // asking for friendship.
        Activity chat = MyTab.tap(driver, R.id.ll_attention);
        assertTrue(String.valueOf(chat), chat.getClass().getSimpleName().equals("ChatActivity"));
        driver.back();
        Activity order = MyTab.tap(driver, R.id.ll_immediately);
        assertTrue(String.valueOf(order), order.getClass().getSimpleName().equals("OverbookingActivity"));
        driver.back();
        // Deleting keeps the same profile page on top, ends the friendship in the backend, hides
        // the delete view and offers friendship again.
        assertTrue(MyTab.tap(driver, R.id.ll_chat) == profile);
        assertFalse(st.isFriend(me("13806300001"), p.id()));
        assertEquals(View.GONE, profile.findViewById(R.id.ll_chat).getVisibility());
        assertTrue(driver.texts().toString(), driver.texts().contains("加好友"));
    }

    /** The live badge joins the host's room as a viewer (back quits home); once the host has left, a tap hides it. */
    @Test
    public void liveBadgeJoinsAndHidesWhenHostLeft() {
        AppDriver driver = new AppDriver();
        Peer host = Peer.logIn("13806400002");
        // A daemon timer, so it cannot keep the test JVM alive; Steps.host uses it for the host's
        // room, and it is cancelled before the host stops.
        java.util.Timer beat = new java.util.Timer(true);
        // The setting is saved here so the finally block can put it back for the other tests.
        String atmosphere = Backend.current().settings().getString("atmosphere", "");
        // the room's atmosphere hearts animate without end (see LiveFragmentTest)
        Backend.current().settings().set("atmosphere", "");
        try {
            int room = Steps.host(host, "小九的主播", "九号房", beat);
            MyTab.open(driver, "13806400001", "小九");
            host.post("user", "follow", new JSONObject().fluentPut("follow_id", me("13806400001")));
            // Round 0 joins the room through the badge; round 1 stops the broadcast first and then
            // taps the badge.
            for (int round = 0; round < 2; round++) {
                MyTab.tap(driver, R.id.right);
                Activity profile = AttentionAndFansActivityTest.openRow(driver, 0);
                assertEquals(View.VISIBLE, profile.findViewById(R.id.iv_living).getVisibility());
                if (round == 0) {
                    MyTab.tap(driver, R.id.iv_living);
                    // Waits up to 60 seconds for the view labelled with the host's id to appear in
                    // the live screen.
                    Activity live = Steps.until(driver, () -> Steps.find(driver.current(), "画面 " + host.id()) != null, 60000);
                    assertTrue(String.valueOf(live), live instanceof LiveActivity);
                    assertNotNull(Steps.find(live, "小九的主播"));
                    assertTrue(Backend.current().state().rooms.get(room).viewers.contains(me("13806400001")));
                    driver.back();
                    Activity home = Steps.until(driver, () -> driver.current() instanceof HomeActivity, 30000);
                    assertTrue(String.valueOf(home), home instanceof HomeActivity);
                    // Going back home must also leave the room, so this user is no longer among
                    // its viewers.
                    assertFalse(Backend.current().state().rooms.get(room).viewers.contains(me("13806400001")));
                    ((TabLayout) home.findViewById(R.id.Home_TabLayout)).getTabAt(2).select();
                    driver.run(2000);
                } else {
                    beat.cancel();
                    // With the heartbeat stopped and the room ended, the badge is still shown
                    // until tapped; the tap finds the host gone and hides it.
                    host.post("play", "stopplay", new JSONObject().fluentPut("play_id", room));
                    MyTab.tap(driver, R.id.iv_living);
                    assertEquals(View.GONE, profile.findViewById(R.id.iv_living).getVisibility());
                }
            }
        } finally {
            // Cancelling a Timer a second time has no effect, so this is harmless after the cancel
            // in round 1 and stops the timer when an assertion failed earlier.
            beat.cancel();
            Backend.current().settings().set("atmosphere", atmosphere);
        }
    }
}
