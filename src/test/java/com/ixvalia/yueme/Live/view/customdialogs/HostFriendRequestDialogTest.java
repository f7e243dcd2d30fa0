/*
 * Checks the host's friend-request inbox in a live room against requests that peers post to the
 * backend. Twenty-one requests exist before the host enters, so the badge shows, the list pages 20
 * and then 1, and a third pull reports the end. Agree and reject then change both the list and the
 * backend's friendRequests; a request pushed while the inbox is open reloads the first page;
 * closing the inbox hides the badge until another request arrives. Every count assumes the steps
 * before it, so the order of steps cannot change.
 */
package com.ixvalia.yueme.Live.view.customdialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.Chat.Home;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.launcher.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.Peer;
import backend.State;

import static com.ixvalia.yueme.Live.view.activity.LiveActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The host's friend-request inbox in the room: badge, pages, agree and reject stored by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HostFriendRequestDialogTest {

    @BeforeClass
    public static void backend() {
        AppDriver.backend();
    }

    @Test
    public void badgePagesAgreeAndReject() {
        Peer host = user("13900000731", "主播丁");
        // Twenty-one applicants on mobiles 13900000800 to 13900000820; "申请人" plus i, so 申请人20 is
        // the newest and 申请人0 the oldest.
        for (int i = 0; i < 21; i++) {
            Peer p = Home.peer(String.valueOf(13900000800L + i), "申请人" + i);
            p.post("friend", "applyfriend", new JSONObject().fluentPut("friend_id", host.id()).fluentPut("content", "认识一下"));
        }
        AppDriver d = new AppDriver();
        Activity room = hostRoom(d, "13900000731");
        // The badge appears once the room has loaded the pending requests.
        assertTrue(until(d, () -> room.findViewById(R.id.tv_yueme_count).getVisibility() == View.VISIBLE));

        room.findViewById(R.id.rl_yueme).performClick();
        assertTrue(until(d, () -> d.dialog() instanceof HostFriendRequestDialog));
        Dialog dialog = d.dialog();
        ListView list = dialog.findViewById(R.id.lv_friendApply);
        // The first page holds 20 of the 21 requests.
        assertEquals(20, list.getAdapter().getCount());
        list.setSelection(19);
        d.run(1000);
        // A pull up from the last row loads page two, which adds only the oldest request, 申请人0, at
        // position 20.
        Home.pull(d, dialog.findViewById(R.id.refresh_view), false);
        assertEquals(21, list.getAdapter().getCount());
        assertTrue(texts(list.getAdapter().getView(20, null, list)).contains("申请人0"));
        list.setSelection(20);
        // Idles the main looper for 3 seconds so the list's spring-back finishes before the next
        // pull.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        d.run(1000);
        Home.pull(d, dialog.findViewById(R.id.refresh_view), false);
        // Page three is empty, so the inbox toasts the end and keeps 21 rows.
        assertEquals("已到最底页", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(21, list.getAdapter().getCount());

        // agree to the newest, reject the next one
        list.setSelection(0);
        d.run(1000);
        String newest = texts(list.getChildAt(0)).get(0);
        list.getChildAt(0).findViewById(R.id.tv_agree).performClick();
        d.run(2000);
        // Each answer removes its row: agreeing takes 21 to 20, and the reject below takes 20 to
        // 19.
        assertEquals(20, list.getAdapter().getCount());
        list.getChildAt(0).findViewById(R.id.tv_reject).performClick();
        d.run(2000);
        assertEquals(19, list.getAdapter().getCount());
        State st = Backend.current().state();
        assertEquals("申请人20", newest);
        // Mobile 13900000820 is 申请人20, the agreed one; 13900000819 is 申请人19, the next row, which
        // is rejected.
        assertTrue(st.isFriend(host.id(), st.userByMobile("13900000820").id));
        int rejected = st.userByMobile("13900000819").id;
        // Status 2 marks the rejected request in the backend.
        assertTrue(st.friendRequests.stream().anyMatch(f -> f.fromId == rejected && f.status == 2));
        // 19 pending: the 21 posted minus one agreed and one rejected.
        assertEquals(19, st.friendRequests.stream().filter(f -> f.toId == host.id() && f.status == 0).count());

        // a request pushed while the inbox is open reloads its first page
        Home.peer("13900000830", "新申请人").post("friend", "applyfriend", new JSONObject().fluentPut("friend_id", host.id()));
        // The reload puts the first 20 of the now 20 pending requests back, newest first, so 新申请人
        // is at the top.
        assertTrue(until(d, () -> list.getAdapter().getCount() == 20 && texts(list.getAdapter().getView(0, null, list)).contains("新申请人")));

        // agree on one row and reject the next before either answer: each answer removes its own row
        list.getChildAt(0).findViewById(R.id.tv_agree).performClick();
        // Both taps happen before the driver runs, so the two answers are in flight together.
        list.getChildAt(1).findViewById(R.id.tv_reject).performClick();
        d.run(2000);
        // Rows 新申请人 and 申请人18 both go, leaving 申请人17 on top: each answer removed its own row, not
        // whatever row was first.
        assertEquals(18, list.getAdapter().getCount());
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("申请人17"));

        dialog.dismiss();
        d.run(500);
        // Dismissing the inbox clears the badge.
        assertEquals(View.GONE, room.findViewById(R.id.tv_yueme_count).getVisibility());
        Home.peer("13900000831", "又一个").post("friend", "applyfriend", new JSONObject().fluentPut("friend_id", host.id()));
        assertTrue(until(d, () -> room.findViewById(R.id.tv_yueme_count).getVisibility() == View.VISIBLE));
    }
}
