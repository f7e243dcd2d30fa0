/*
 * Checks the user card a host opens in a live room: from a chat line, from the contributor strip
 * and from the viewer list. Peers are set up directly through backend posts and the IM channel,
 * card() waits for a chat line and opens its card, and text() reads one of the card's TextViews.
 * Each test then compares the card's labels with the backend's follow, friend, order and ban
 * state. The first test covers a stranger (follow toggle, friend request, avatar), the second a
 * contributor and a viewer with no nickname (mute, watch-list card), and the third a friend
 * (booking from the card and from chat, then deletion).
 */
package com.ixvalia.yueme.Live.view.customdialogs;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.Chat.view.ChatActivity;
import com.ixvalia.yueme.Global.views.FriendRequestsActivity;
import com.ixvalia.yueme.Global.views.OverbookingActivity;
import com.ixvalia.yueme.Live.view.activity.LiveActivity;
import com.ixvalia.yueme.Orders;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The user card in a room (host's view of a viewer who spoke): follow, friend request, booking, chat, delete. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoDialogNewTest {

    @BeforeClass
    public static void backend() {
        AppDriver.backend();
    }

    /** Taps the chat line of the viewer and answers the card that opens. */
    static Dialog card(AppDriver d, Activity room, String line) {
        // Waits until the line reaches the chat list; its index in lines(room) is then used as
        // both the child index and the adapter position.
        assertTrue(until(d, () -> lines(room).contains(line)));
        ListView list = room.findViewById(R.id.im_msg_listview);
        int row = lines(room).indexOf(line);
        list.performItemClick(list.getChildAt(row), row, 0);
        // The card counts as open only once its ll_menu is shown, not merely once a dialog exists.
        assertTrue(until(d, () -> d.dialog() != null && d.dialog().findViewById(R.id.ll_menu) != null
                && d.dialog().findViewById(R.id.ll_menu).isShown()));
        return d.dialog();
    }

    static String text(Dialog c, int id) {
        // The view with this id must be a TextView, or the cast throws.
        return ((TextView) c.findViewById(id)).getText().toString();
    }

    @Test
    public void strangersCardShowsDetailsFollowsAndSendsAFriendRequest() {
        AppDriver d = new AppDriver();
        Peer host = user("13900000701", "主播甲");
        recharge(host);
        Peer fan = user("13900000703", "粉丝");
        Activity room = hostRoom(d, "13900000701");
        int play = playId(host);
        Peer viewer = viewer("13900000702", "路人甲", play);
        // The viewer follows the fan and the fan follows back, so the viewer's card shows one
        // follow and one fan; the fan's follow of the host does not touch those counts.
        viewer.post("user", "follow", new JSONObject().fluentPut("follow_id", fan.id()));
        fan.post("user", "follow", new JSONObject().fluentPut("follow_id", viewer.id()));
        fan.post("user", "follow", new JSONObject().fluentPut("follow_id", host.id()));
        Peer leased = viewer("13900000704", "有约", play);
        // The lease content "吃饭;唱歌" is split into two items, hence the two grid entries checked
        // below.
        leased.post("user", "editleaseinfo", new JSONObject().fluentPut("start_time", "10:00")
                .fluentPut("stop_time", "18:00").fluentPut("date", "周六").fluentPut("content", "吃饭;唱歌"));
        say(leased, play, "在吗");
        GridView lease = card(d, room, "有约: 在吗").findViewById(R.id.gv_content);
        assertEquals(2, lease.getAdapter().getCount());
        d.dialog().dismiss();
        say(viewer, play, "你好");
        Dialog c = card(d, room, "路人甲: 你好");
        lease = c.findViewById(R.id.gv_content);
        assertTrue(lease.getAdapter() == null || lease.getAdapter().isEmpty());   // no lease: the last card's items go
        assertEquals("路人甲", text(c, R.id.tv_name));
        assertEquals("" + viewer.id(), text(c, R.id.tv_id));
        assertEquals("1", text(c, R.id.tv_attention_count));
        assertEquals("1", text(c, R.id.tv_fans_count));
        assertEquals("关注", text(c, R.id.tv_attention_text));
        // A stranger's card offers 关注 and 加好友.
        assertEquals("加好友", text(c, R.id.tv_immediately));

        // ll_attention toggles the follow: the first tap stores it, the second removes it, and the
        // backend state is read after each tap.
        c.findViewById(R.id.ll_attention).performClick();
        d.run(2000);
        State st = Backend.current().state();
        assertTrue(st.isFollowing(host.id(), viewer.id()));
        c.findViewById(R.id.ll_attention).performClick();
        d.run(2000);
        assertFalse(st.isFollowing(host.id(), viewer.id()));

        // 加好友 opens FriendRequestsActivity instead of sending the request directly.
        c.findViewById(R.id.ll_immediately).performClick();
        Activity req = d.run(3000);
        assertTrue(String.valueOf(req), req instanceof FriendRequestsActivity);
        ((EditText) req.findViewById(R.id.et_message)).setText("交个朋友");
        req.findViewById(R.id.tv_requests).performClick();
        d.run(3000);
        // A "继续" prompt may or may not appear; its right_button continues the request.
        if (d.dialog() != null && d.texts().contains("继续")) {
            d.dialog().findViewById(R.id.right_button).performClick();   // the viewer keeps no lease info
        }
        assertTrue(until(d, () -> d.current() == room));
        assertEquals("申请中", text(c, R.id.tv_immediately));
        // While the request is pending, the card shows "申请中" and disables the button.
        assertFalse(c.findViewById(R.id.ll_immediately).isEnabled());
        // Exactly one request is waiting in the viewer's apply list.
        assertEquals(1, viewer.get("friend", "getapplyfriendlist", "page=1").getJSONObject("data")
                .getJSONArray("data").size());

        // the big avatar
        c.findViewById(R.id.civ_icon).performClick();
        d.run(1000);
        assertTrue(String.valueOf(d.dialog()), d.dialog() instanceof com.ixvalia.yueme.Global.views.customviews.ShowHeadIconDialog);
    }

    /**
     * A contributor's card asks the server for counts, follow state and lease before the request; a card in the
     * viewer list gets its "申请中" back there; muting a viewer who never gave a nickname.
     */
    @Test
    public void contributorViewerListAndUnnamedViewerCards() {
        AppDriver d = new AppDriver();
        Peer host = user("13900000751", "主播己");
        recharge(host);
        // The host follows 金主 before the room opens; user() creates the account that viewer() then
        // reuses with the same mobile.
        host.post("user", "follow", new JSONObject().fluentPut("follow_id", user("13900000752", "金主").id()));
        Activity room = hostRoom(d, "13900000751");
        int play = playId(host);
        Peer rich = viewer("13900000752", "金主", play);
        recharge(rich);
        // The gift puts 金主 into the contributor strip, which must then hold exactly one icon.
        rich.post("play", "sendgift", new JSONObject().fluentPut("lease_id", host.id()).fluentPut("gift_id", 3));
        android.support.v7.widget.RecyclerView strip = room.findViewById(R.id.rv_user_icon);
        assertTrue(until(d, () -> strip.getChildCount() == 1));
        strip.getChildAt(0).performClick();
        // The wait also requires the server's fan count (the host's follow) to appear, so the card
        // has loaded its counts; the result is kept so that check() can report the dialog and
        // texts on failure.
        boolean shown = until(d, () -> d.dialog() != null && d.dialog().findViewById(R.id.ll_menu).isShown()
                && "1".equals(text(d.dialog(), R.id.tv_fans_count)));
        Dialog c = d.dialog();
        check(shown, c + " " + d.texts() + " menu " + (c == null ? null : c.findViewById(R.id.ll_menu).isShown()));
        assertEquals("0", text(c, R.id.tv_attention_count));
        // The attention icon is identified by the resource it was created from, read through
        // Robolectric's shadow.
        assertEquals(R.mipmap.attention_normal, org.robolectric.Shadows.shadowOf(
                ((android.widget.ImageView) c.findViewById(R.id.iv_attention)).getDrawable()).getCreatedFromResId());
        c.findViewById(R.id.ll_immediately).performClick();
        Activity req = d.run(4000);
        assertTrue(String.valueOf(req), req instanceof FriendRequestsActivity);
        // The request screen receives the contributor's id as a string extra.
        assertEquals("" + rich.id(), req.getIntent().getStringExtra("friend_id"));
        req.findViewById(R.id.tv_requests).performClick();
        d.run(3000);
        if (d.dialog() != null && d.texts().contains("继续")) {
            d.dialog().findViewById(R.id.right_button).performClick();
        }
        assertTrue(until(d, () -> d.current() == room));
        assertEquals("申请中", text(c, R.id.tv_immediately));
        c.dismiss();

        // This peer never sets a nickname; it logs in, joins the room and its IM group, then
        // speaks.
        Peer nameless = Peer.logIn("13900000753");
        nameless.im("login", null);
        nameless.post("play", "joinplay", new JSONObject().fluentPut("play_id", play));
        nameless.im("group_join", new JSONObject().fluentPut("group_id", "" + play));
        say(nameless, play, "无名");
        assertTrue(until(d, () -> lines(room).toString().contains(": 无名")));
        ListView list = room.findViewById(R.id.im_msg_listview);
        int row = -1;
        // Keeps the last row ending in ": 无名", since the loop overwrites row on every match.
        for (int i = 0; i < lines(room).size(); i++) {
            row = lines(room).get(i).endsWith(": 无名") ? i : row;
        }
        list.performItemClick(list.getChildAt(row), row, 0);
        assertTrue(until(d, () -> d.texts().contains("禁言")));
        // Tapped twice: once on the card, and once more, 1000 ms later, in whatever dialog is
        // current then.
        click(d.dialog(), "禁言");
        d.run(1000);
        click(d.dialog(), "禁言");
        // The mute is stored in the room's banned set, a system line announces it, and the room
        // itself stays open.
        assertTrue(until(d, () -> Backend.current().state().rooms.get(play).banned.contains(nameless.id())));
        assertTrue(until(d, () -> lines(room).toString().contains("被主播禁言了")));
        assertFalse(room.isFinishing());
        if (d.dialog() != null) {
            d.dialog().dismiss();
        }

        room.findViewById(R.id.tv_people).performClick();
        // The watch list must show both viewers, 金主 and the unnamed one.
        assertTrue(until(d, () -> d.dialog() != null && d.dialog().findViewById(R.id.rv_watch_list) != null
                && ((android.support.v7.widget.RecyclerView) d.dialog().findViewById(R.id.rv_watch_list)).getChildCount() == 2));
        Dialog watch = d.dialog();
        android.support.v7.widget.RecyclerView watchers = watch.findViewById(R.id.rv_watch_list);
        for (int i = 0; i < 2; i++) {
            // Picks the unnamed viewer's row: the one showing its id, or failing that the one not
            // showing 金主.
            if (texts(watchers.getChildAt(i)).toString().contains("" + nameless.id()) || !texts(watchers.getChildAt(i)).contains("金主")) {
                watchers.getChildAt(i).performClick();
                break;
            }
        }
        android.support.v4.view.ViewPager pager = watch.findViewById(R.id.vp_content);
        // Tapping a viewer turns the dialog's pager to page 1, where the card is shown.
        assertTrue(until(d, () -> pager.getCurrentItem() == 1 && watch.findViewById(R.id.ll_menu).isShown()));
        assertEquals("" + nameless.id(), text(watch, R.id.tv_id));
        watch.findViewById(R.id.ll_immediately).performClick();
        req = d.run(4000);
        assertTrue(String.valueOf(req), req instanceof FriendRequestsActivity);
        req.findViewById(R.id.tv_requests).performClick();
        d.run(3000);
        if (d.dialog() != null && d.texts().contains("继续")) {
            d.dialog().findViewById(R.id.right_button).performClick();
        }
        assertTrue(until(d, () -> d.current() == room));
        // The request state shows on the card inside the watch dialog as well.
        assertEquals("申请中", text(watch, R.id.tv_immediately));
        watch.findViewById(R.id.tv_menu).performClick();    // the back arrow
        assertTrue(until(d, () -> pager.getCurrentItem() == 0));
    }

    @Test
    public void friendsCardBooksChatsBooksFromTheChatAndDeletes() {
        // Makes the two mobiles friends before either one enters the room.
        Orders.friends("13900000711", "13900000712");
        AppDriver d = new AppDriver();
        Peer host = user("13900000711", "主播乙");
        Activity room = hostRoom(d, "13900000711");
        int play = playId(host);
        Peer friend = viewer("13900000712", "好友乙", play);
        say(friend, play, "约吗");
        Dialog c = card(d, room, "好友乙: 约吗");
        assertEquals("聊天", text(c, R.id.tv_attention_text));
        // A friend's card swaps its buttons to 聊天 and 立即约觅.
        assertEquals("立即约觅", text(c, R.id.tv_immediately));

        // book from the card: "you" pay, the order is stored with the friend as lessor
        int orders = Backend.current().state().orders.size();
        c.findViewById(R.id.ll_immediately).performClick();
        Activity book = d.run(4000);
        assertTrue(String.valueOf(book), book instanceof OverbookingActivity);
        // The booking form is filled through the Orders helper; checkbox_aob is ticked before
        // overbooking submits.
        Orders.fill(d, 2, "120", false);
        book.findViewById(R.id.checkbox_aob).performClick();
        book.findViewById(R.id.overbooking).performClick();
        assertTrue(until(d, () -> d.current() == room));
        assertEquals(orders + 1, Backend.current().state().orders.size());
        // The friend is stored as lessor and the host, who booked, as user.
        assertEquals(friend.id(), Orders.last().lessorId);
        assertEquals(host.id(), Orders.last().userId);
        // The friend is told through its IM inbox about the order.
        assertTrue(until(d, () -> inbox(friend).toString().contains("order")));

        // chat with the friend, and book from the chat
        c.findViewById(R.id.ll_attention).performClick();
        Activity chat = d.run(4000);
        assertTrue(String.valueOf(chat), chat instanceof ChatActivity);
        chat.findViewById(R.id.tv_send_order).performClick();
        book = d.run(4000);
        assertTrue(String.valueOf(book), book instanceof OverbookingActivity);
        Orders.fill(d, 1, "80", false);
        book.findViewById(R.id.checkbox_aob).performClick();
        book.findViewById(R.id.overbooking).performClick();
        // A booking started from chat returns to the chat, not to the room.
        assertTrue(until(d, () -> d.current() == chat));
        assertEquals(orders + 2, Backend.current().state().orders.size());
        assertEquals(friend.id(), Orders.last().lessorId);
        // The second order keeps the amount entered, "80".
        assertEquals("80", Orders.last().money);
        d.back();
        assertTrue(until(d, () -> d.current() == room));

        // delete the friend: the card falls back to follow / friend request
        c.findViewById(R.id.ll_chat).performClick();
        d.run(2000);
        assertFalse(Backend.current().state().isFriend(host.id(), friend.id()));
        assertEquals("关注", text(c, R.id.tv_attention_text));
        assertEquals("加好友", text(c, R.id.tv_immediately));
    }
}
