/*
 * Robolectric tests drive the app through AppDriver on one side of a live room while a Peer, using
 * the same Backend, plays the other side. Host-side tests log the app in and start a broadcast
 * with hostRoom, then let a Peer join with viewer. Viewer-side tests let a Peer open a room with
 * peerRoom and enter it from the hall with viewerRoom. Peers send chat and custom commands through
 * send, and results are read from the room's chat list (lines), dialog texts, the Peer's inbox and
 * the backend state. Waits go through until, which advances the driver in 700 ms steps.
 */
package com.ixvalia.yueme.Live.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.Users;
import com.ixvalia.yueme.launcher.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A host's room and a viewer in it: chat, gifts, counters, viewer list and user cards. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    /**
     * The backend is set up once per class, before any test's AppDriver or Peer reaches it.
     */
    @BeforeClass
    public static void backend() {
        AppDriver.backend();
    }

    // ---- jobs with the app as host and a Peer as viewer

    @Test
    public void chatGoesBothWaysThroughTheRoomGroup() {
        AppDriver d = new AppDriver();
        Peer host = user("13900000601", "主播一");
        Activity room = hostRoom(d, "13900000601");
        // The room id comes from the backend's record of the host's open room, which hostRoom has
        // already waited for.
        int play = playId(host);
        Peer viewer = viewer("13900000602", "观众一", play);
        say(viewer, play, "主播好");
        cmd(viewer, play, 7, "");
        // until waits only for the viewer's text line; the enter and follow notices are checked
        // right after it without waiting, so they must already be in the list by then.
        assertTrue(until(d, () -> lines(room).contains("观众一: 主播好")));
        List<String> lines = lines(room);
        assertTrue(lines.toString(), lines.contains("观众一 进入了直播间"));
        assertTrue(lines.toString(), lines.toString().contains("关注了主播"));

        // The chat icon opens an input dialog, which d.dialog() returns once the driver has run
        // for a second.
        room.findViewById(R.id.iv_chat).performClick();
        d.run(1000);
        Dialog input = d.dialog();
        EditText et = input.findViewById(R.id.et_input);
        // Enter on an empty field must be refused with a toast before anything is sent.
        enter(et);
        assertEquals("输入框不得为空", ShadowToast.getTextOfLatestToast());
        et.setText(repeat("长", 54));     // 162 bytes
        enter(et);
        assertEquals("消息过长", ShadowToast.getTextOfLatestToast());
        et.setText("欢迎观众一");
        enter(et);
        assertTrue(until(d, () -> lines(room).contains("主播一: 欢迎观众一")));
        // The viewer's inbox must hold the host's message but none of the rejected long text, so a
        // refused message never reaches the group.
        List<String> got = inbox(viewer);
        assertTrue(got.toString(), got.contains("欢迎观众一"));
        assertFalse(got.toString(), got.toString().contains("长长长"));
    }

    @Test
    public void hostMutesAViewerFromTheirChatLine() {
        AppDriver d = new AppDriver();
        Peer host = user("13900000611", "主播二");
        Activity room = hostRoom(d, "13900000611");
        int play = playId(host);
        Peer viewer = viewer("13900000612", "观众二", play);
        say(viewer, play, "吵一吵");
        assertTrue(until(d, () -> lines(room).contains("观众二: 吵一吵")));
        android.widget.ListView list = room.findViewById(R.id.im_msg_listview);
        // The row index from lines is used both as the child index and as the adapter position,
        // which matches only while every row up to it is laid out as a child of the list.
        int row = lines(room).indexOf("观众二: 吵一吵");
        list.performItemClick(list.getChildAt(row), row, 0);
        assertTrue(until(d, () -> d.texts().contains("禁言")));
        // The first 禁言 is on the user card opened by the chat line.
        click(d.dialog(), "禁言");
        d.run(1000);
        click(d.dialog(), "禁言");       // the confirm dialog's button
        // The mute is checked in three places: the backend's banned set for the room, the host's
        // chat list, and a custom message the viewer got whose decoded text holds its id and
        // nickname joined by a semicolon.
        assertTrue(until(d, () -> Backend.current().state().rooms.get(play).banned.contains(viewer.id())));
        assertTrue(until(d, () -> lines(room).toString().contains("被主播禁言了")));
        assertTrue(inbox(viewer).toString().contains(viewer.id() + ";观众二"));
        // checkbanned answers is_banned as the string 1 for a muted user.
        JSONObject banned = viewer.post("play", "checkbanned",
                new JSONObject().fluentPut("play_id", play).fluentPut("user_id", viewer.id()));
        assertEquals("1", banned.getJSONObject("data").getString("is_banned"));
    }

    @Test
    public void giftsFromAViewerAddUpInTheBannerAndOddEffectsDoNotCrash() {
        AppDriver d = new AppDriver();
        Peer host = user("13900000621", "主播三");
        Activity room = hostRoom(d, "13900000621");
        int play = playId(host);
        Peer viewer = viewer("13900000622", "观众三", play);
        // Gift parameters are semicolon-separated fields: name, picture URL, then the effect value
        // that the later sends vary (0, 7, 2).
        String rose = "玫瑰;" + AppDriver.backend() + "files/static/gift_rose.png;0;;0";
        // Two identical gifts from the same viewer must merge into one banner entry showing the
        // viewer's name and a count of 2.
        cmd(viewer, play, 6, rose);
        cmd(viewer, play, 6, rose);
        assertTrue(until(d, () -> texts(room.findViewById(R.id.ll_gift)).toString().contains("观众三")));
        assertTrue(until(d, () -> texts(room.findViewById(R.id.ll_gift)).toString().contains("2")));
        assertTrue(lines(room).toString(), lines(room).toString().contains("送出了"));
        // an effect value the app has no controller for, then a picture that never loads
        cmd(viewer, play, 6, "怪礼物;" + AppDriver.backend() + "files/static/gift_rose.png;7;;0");
        cmd(viewer, play, 6, "坏礼物;http://127.0.0.1:1/none.png;2;;0");
        // Four seconds give both odd gifts time to play or fail; the room must stay open and the
        // broken gift must still get its chat line.
        d.run(4000);
        assertFalse(room.isFinishing());
        assertTrue(until(d, () -> lines(room).toString().contains("坏礼物")));
    }

    @Test
    public void countersContributorsHeartsAndViewerList() {
        AppDriver d = new AppDriver();
        Peer host = user("13900000631", "主播四");
        Activity room = hostRoom(d, "13900000631");
        int play = playId(host);
        Peer viewer = viewer("13900000632", "观众四", play);
        // The viewer buys credit and sends gift 3 straight through the backend, so the counters
        // change without any gift dialog.
        recharge(viewer);
        viewer.post("play", "sendgift", new JSONObject().fluentPut("lease_id", host.id()).fluentPut("gift_id", 3));
        TextView people = room.findViewById(R.id.tv_people);
        TextView meizhi = room.findViewById(R.id.tv_meizhi);
        RecyclerView strip = room.findViewById(R.id.rv_user_icon);
        // One poll waits for all three values: 1 in tv_people, 10 in tv_meizhi and one avatar in
        // the contributor strip; the failure message lists the values last seen.
        check(until(d, () -> "1".equals(people.getText().toString()) && "10".equals(meizhi.getText().toString())
                && strip.getChildCount() == 1), people.getText() + "/" + meizhi.getText() + "/" + strip.getChildCount());
        // atmosphere hearts rise while the looper still idles
        ViewGroup hearts = room.findViewById(R.id.heart_layout);
        // Up to ten rounds of 700 ms on the main looper plus 300 ms of the driver, stopping as
        // soon as a heart view appears.
        for (int i = 0; i < 10 && hearts.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            d.run(300);
        }
        assertTrue(hearts.getChildCount() > 0);

        // The avatar opens the viewer's card; tapping view_blank closes it before the viewer list
        // is opened.
        strip.getChildAt(0).performClick();
        assertTrue(until(d, () -> d.texts().toString().contains("观众四")));
        d.dialog().findViewById(R.id.view_blank).performClick();
        d.run(1000);

        people.performClick();
        assertTrue(until(d, () -> d.dialog() != null && d.texts().toString().contains("观众四")));
        RecyclerView watchers = d.dialog().findViewById(R.id.rv_watch_list);
        assertEquals(1, watchers.getAdapter().getItemCount());
        // Tapping a watcher row moves the dialog's pager to page 1, where the viewer's id must
        // show.
        watchers.getChildAt(0).performClick();
        ViewPager pager = d.dialog().findViewById(R.id.vp_content);
        assertTrue(until(d, () -> pager.getCurrentItem() == 1));
        assertTrue(d.texts().toString(), d.texts().toString().contains("" + viewer.id()));
        // The first viewer quits and a second joins, so on reopening the list must be replaced,
        // not appended to.
        viewer.post("play", "quitplay", new JSONObject().fluentPut("play_id", play));
        viewer("13900000633", "观众七", play);
        d.dialog().findViewById(R.id.view_blank).performClick();
        people.performClick();   // opened again: the row shows who watches now
        // watchers is the RecyclerView found in the first opening, so this check reads the
        // reopened dialog through that same view.
        check(until(d, () -> texts(watchers).contains("观众七") && !texts(watchers).contains("观众四")), texts(watchers).toString());
    }

    @Test
    public void hostToolsGuideRankingCameraFlashAndBeauty() {
        AppDriver d = new AppDriver();
        Peer host = user("13900000661", "主播七");
        Activity room = hostRoom(d, "13900000661");
        Peer viewer = viewer("13900000662", "观众七", playId(host));
        recharge(viewer);
        viewer.post("play", "sendgift", new JSONObject().fluentPut("lease_id", host.id()).fluentPut("gift_id", 3));
        // the first-use guide: four taps through its pictures, then gone
        View guide = room.findViewById(R.id.iv_zy);
        for (int i = 0; i < 4; i++) {
            assertEquals(View.VISIBLE, guide.getVisibility());
            guide.performClick();
        }
        assertEquals(View.GONE, guide.getVisibility());

        // The charm counter must open ContributionDialog whose ranking holds exactly the one
        // contributor before the dialog is used.
        room.findViewById(R.id.ll_meizhi).performClick();
        assertTrue(until(d, () -> d.dialog() instanceof com.ixvalia.yueme.Live.view.customdialogs.ContributionDialog
                && d.dialog().findViewById(R.id.idcontribute_jurv) != null
                && ((RecyclerView) d.dialog().findViewById(R.id.idcontribute_jurv)).getAdapter().getItemCount() == 1));
        Dialog rank = d.dialog();
        assertTrue(d.texts().toString(), d.texts().contains("观众七"));
        ViewPager pages = rank.findViewById(R.id.vp_contribution);
        // iv_btn switches the ranking pager to page 1 and iv_btns back to page 0.
        rank.findViewById(R.id.iv_btn).performClick();
        d.run(1000);
        assertEquals(1, pages.getCurrentItem());
        rank.findViewById(R.id.iv_btns).performClick();
        d.run(1000);
        assertEquals(0, pages.getCurrentItem());
        rank.dismiss();

        android.widget.ImageView light = room.findViewById(R.id.iv_light);
        // On the front camera the flash is refused with a toast; device() reports which camera is
        // open after each switch.
        light.performClick();
        assertEquals("请切换至后置摄像头再打开闪光灯！", ShadowToast.getTextOfLatestToast());
        room.findViewById(R.id.iv_change_camera).performClick();
        d.run(1000);
        assertTrue(device().contains("camera id 1"));
        light.performClick();
        d.run(1000);
        assertEquals(R.mipmap.live_light_on, shadowOf(light.getDrawable()).getCreatedFromResId());
        // Switching back to camera 0 must also reset the flash icon to its off picture.
        room.findViewById(R.id.iv_change_camera).performClick();
        d.run(1000);
        assertTrue(device().contains("camera id 0"));
        assertEquals(R.mipmap.live_light, shadowOf(light.getDrawable()).getCreatedFromResId());

        room.findViewById(R.id.iv_beauty).performClick();
        d.run(1000);
        ((android.widget.SeekBar) d.dialog().findViewById(R.id.sb_beauty)).setProgress(50);
        assertTrue(device(), device().contains("beauty 4.5"));
    }

    /** What the AV stand-in's device reports (camera, beauty level). */
    private static String device() {
        // Reads the quality tips string of the AV context's video control, which the tests search
        // for camera and beauty values.
        return com.ixvalia.yueme.Live.control.QavsdkControl.getInstance().getAVContext().getVideoCtrl().getQualityTips();
    }

    // ---- jobs with the app as viewer and a Peer as host

    @Test
    public void viewerSendsAGiftThatChargesThemAndRaisesTheHostsCharm() {
        AppDriver d = new AppDriver();
        Peer host = user("13900000641", "主播五");
        // The Peer opens the room before the app logs in, so the hall list already contains it
        // when viewerRoom taps it.
        int play = peerRoom(host);
        Peer me = user("13900000642", "观众五");
        recharge(me);
        Activity room = viewerRoom(d, "13900000642");
        Dialog gifts = twentyPraiseGifts(d, room);
        ViewPager pager = gifts.findViewById(R.id.vp_gift);
        GridView grid = pager.getChildAt(0).findViewById(R.id.gv_gift_container);
        // getView with a null convert view builds an item from the grid's adapter; clicking it
        // chooses that gift.
        grid.getAdapter().getView(2, null, grid).performClick();   // 么么哒, 10
        gifts.findViewById(R.id.tv_send).performClick();
        // The shown balance must fall to 50, matching the backend's recharge field, while the
        // host's score gets the gift's 10 and the host receives a custom message naming the gift.
        assertTrue(until(d, () -> d.texts().contains("50")));
        assertEquals(50, Backend.current().state().user(me.id()).recharge);
        assertEquals(10, Backend.current().state().user(host.id()).score);
        assertTrue(inbox(host).toString().contains("么么哒;"));
        assertTrue(until(d, () -> lines(room).toString().contains("么么哒")));
        pager.setCurrentItem(2);   // the first page's view leaves the pager
        pager.setCurrentItem(0);

        // The same grid is used after paging away and back, so its adapter must still answer for
        // the first page.
        grid.getAdapter().getView(4, null, grid).performClick();   // 跑车, 520
        gifts.findViewById(R.id.tv_send).performClick();
        d.run(1500);
        // A gift costing more than the balance is refused with a toast; the recharge link opens
        // the account screen, and back must return to the same room with the balance unchanged.
        assertEquals("您的余额不足，请充值", ShadowToast.getTextOfLatestToast());
        gifts.findViewById(R.id.tv_recharge).performClick();
        Activity account = d.run(4000);
        assertEquals("MyaccountActivity", account.getClass().getSimpleName());
        d.back();
        assertTrue(until(d, () -> d.current() == room));
        assertEquals("50", ((TextView) gifts.findViewById(R.id.tv_balance)).getText().toString());
    }

    @Test
    public void aMutedViewerIsToldAndCannotSend() {
        AppDriver d = new AppDriver();
        Peer host = user("13900000651", "主播六");
        int play = peerRoom(host);
        Peer me = user("13900000652", "观众六");
        Activity room = viewerRoom(d, "13900000652");
        // The host mutes through the backend, then announces it with command 8 carrying id and
        // nickname, the same text the viewer receives in the mute test.
        host.post("play", "bannedspeak", new JSONObject().fluentPut("play_id", play).fluentPut("user_id", me.id()));
        cmd(host, play, 8, me.id() + ";观众六");
        assertTrue(until(d, () -> lines(room).toString().contains("被主播禁言了")));
        room.findViewById(R.id.iv_chat).performClick();
        d.run(1000);
        EditText et = d.dialog().findViewById(R.id.et_input);
        et.setText("我还想说");
        enter(et);
        // The app refuses locally with a toast; 1.5 s later the host's inbox still lacks the text.
        assertEquals("你已被禁言", ShadowToast.getTextOfLatestToast());
        d.run(1500);
        assertFalse(inbox(host).contains("我还想说"));
    }

    // ---- helpers

    public static Peer user(String mobile, String nickname) {
        // Logs the Peer in, sets nickname and sex through the user API, then logs into IM and sets
        // the IM nickname, so chat lines show that name.
        Peer p = Peer.logIn(mobile);
        p.post("user", "edit", new JSONObject().fluentPut("nickname", nickname).fluentPut("sex", 1));
        p.im("login", null);
        p.im("profile_set", new JSONObject().fluentPut("nickname", nickname));
        return p;
    }

    /** Logs in through the screens; a user left logged in by an earlier test in this JVM logs out first. */
    public static Activity logIn(AppDriver d, String mobile) {
        Activity a = d.launch();
        // an earlier test's host is taken back into their open room: leave it (confirm, end screen)
        for (int i = 0; i < 4 && (a instanceof LiveActivity || a instanceof EndLiveActivity); i++) {
            a = d.back();
            if (d.dialog() != null) {
                click(d.dialog(), "确定");
                a = d.run(3000);
            }
            if (a instanceof EndLiveActivity) {
                a.findViewById(R.id.end_btn).performClick();
                a = d.run(3000);
            }
        }
        // more_page_row5 is present only on a logged-in home: its page leads to logout, which is
        // confirmed so Users.logIn starts from the login screen.
        if (a.findViewById(R.id.more_page_row5) != null) {
            a.findViewById(R.id.more_page_row5).performClick();
            d.run(2000).findViewById(R.id.rl_logout).performClick();
            d.run(1000);
            click(d.dialog(), "确定");
            d.run(3000);
        }
        return Users.logIn(d, mobile);
    }

    /** The app logged in as this (existing) user starts a broadcast from the centre button. */
    public static Activity hostRoom(AppDriver d, String mobile) {
        Activity home = logIn(d, mobile);
        // The centre button shows the start panel and live_btn starts the broadcast; the room
        // counts as ready once its chat list shows an enter line.
        home.findViewById(R.id.main_image_center).performClick();
        d.run(1500);
        home.findViewById(R.id.live_btn).performClick();
        assertTrue(until(d, () -> d.current() instanceof LiveActivity
                && lines(d.current()).toString().contains("进入了直播间")));
        return d.current();
    }

    /** The app logged in as this user taps the first room of the hall's live list. */
    public static Activity viewerRoom(AppDriver d, String mobile) {
        Activity home = logIn(d, mobile);
        RecyclerView rooms = home.findViewById(R.id.live_pullableRecyclerView);
        // Taps the relativeLayout inside the list's child at index 1.
        rooms.getChildAt(1).findViewById(R.id.relativeLayout).performClick();
        assertTrue(until(d, () -> d.current() instanceof LiveActivity
                && lines(d.current()).toString().contains("进入了直播间")));
        return d.current();
    }

    /** A Peer host opens a room as its app would: room, start, chat group. */
    public static int peerRoom(Peer host) {
        int play = host.get("play", "create", null).getJSONObject("data").getIntValue("play_id");
        host.post("play", "startplay", new JSONObject().fluentPut("play_id", play));
        host.im("group_create", new JSONObject().fluentPut("type", "AVChatRoom").fluentPut("group_id", "" + play)
                .fluentPut("name", "room"));
        return play;
    }

    public static int playId(Peer host) {
        return Backend.current().state().openRoomOf(host.id()).id;
    }

    public static Peer viewer(String mobile, String nickname, int play) {
        Peer v = user(mobile, nickname);
        // The viewer joins on the backend and in the IM group, then sends command 1 with an empty
        // parameter into the group.
        v.post("play", "joinplay", new JSONObject().fluentPut("play_id", play));
        v.im("group_join", new JSONObject().fluentPut("group_id", "" + play));
        cmd(v, play, 1, "");
        return v;
    }

    public static void recharge(Peer p) {
        // the pay provider's confirmation, made by test code (the pay stand-ins never pay)
        Peer.paid(p.post("pay", "alipayrecharge", new JSONObject().fluentPut("money", "6"))
                .getString("data").replaceAll(".*out_trade_no=([^&]*).*", "$1"));
    }

    public static void cmd(Peer p, int play, int cmd, String param) {
        // The custom payload is the JSON of userAction and actionParam as UTF-8 Base64; inbox
        // decodes it back to that JSON text, which is why tests search it for parameter text.
        String data = java.util.Base64.getEncoder().encodeToString(new JSONObject().fluentPut("userAction", cmd)
                .fluentPut("actionParam", param).toJSONString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        send(p, play, new JSONObject().fluentPut("type", "Custom").fluentPut("data", data).fluentPut("desc", ""));
    }

    public static void say(Peer p, int play, String text) {
        send(p, play, new JSONObject().fluentPut("type", "Text").fluentPut("text", text));
    }

    private static void send(Peer p, int play, JSONObject elem) {
        JSONObject r = p.im("send", new JSONObject().fluentPut("conv_type", "Group").fluentPut("peer", "" + play)
                .fluentPut("elems", new JSONArray().fluentAdd(elem)));
        // A nonzero status fails the test with the whole reply as its message.
        assertEquals(r.toJSONString(), 0, r.getIntValue("status"));
    }

    /** The elements the Peer received so far, custom ones decoded. */
    public static List<String> inbox(Peer p) {
        List<String> out = new ArrayList<>();
        // Polls with wait 0; Text elements give their text, every other type is Base64-decoded
        // from its data field as UTF-8.
        JSONArray msgs = p.im("poll", new JSONObject().fluentPut("wait", 0)).getJSONObject("data").getJSONArray("messages");
        for (int i = 0; i < msgs.size(); i++) {
            JSONArray elems = msgs.getJSONObject(i).getJSONArray("elems");
            for (int j = 0; j < elems.size(); j++) {
                JSONObject e = elems.getJSONObject(j);
                out.add("Text".equals(e.getString("type")) ? e.getString("text")
                        : new String(java.util.Base64.getDecoder().decode(e.getString("data")), java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    public static List<String> lines(Activity room) {
        android.widget.ListView list = room.findViewById(R.id.im_msg_listview);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built anew with a null convert view and flattened to its visible texts
            // joined without separator, so a row reads like 观众一: 主播好.
            out.add(String.join("", texts(list.getAdapter().getView(i, null, list))));
        }
        return out;
    }

    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Only visible TextViews with nonempty text count; children are visited depth first in
        // child order, and a hidden ViewGroup's children are still visited.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    public static void click(Dialog dialog, String label) {
        List<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List<?>) found, label,
                View.FIND_VIEWS_WITH_TEXT);
        // The last match is taken, so where a dialog shows the label twice the later view wins; it
        // then climbs to the nearest ancestor with a click listener. No match makes get throw
        // IndexOutOfBoundsException.
        View v = found.get(found.size() - 1);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    public static void enter(EditText et) {
        // Down then up, as a real key press sends them.
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    static String repeat(String s, int n) {
        // n NUL characters each replaced by s, so repeat("长", 3) gives 长长长.
        return new String(new char[n]).replace("\0", s);
    }

    public static void check(boolean ok, String state) {
        org.junit.Assert.assertTrue(state, ok);
    }

    /**
     * Polls for up to 40 s of wall-clock time, running the driver 700 ms between checks, and
     * checks once more after the deadline.
     */
    public static boolean until(AppDriver d, BooleanSupplier ok) {
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end) {
            if (ok.getAsBoolean()) {
                return true;
            }
            d.run(700);
        }
        return ok.getAsBoolean();
    }

    // ---- the gift pages rebuilt (fewer gifts) after a gift of a later page was chosen

    @Test
    public void giftPagesRebuiltWithFewerGiftsStartWithNothingChosen() {
        AppDriver d = new AppDriver();
        peerRoom(user("13900000697", "主播九"));
        recharge(user("13900000698", "观众九"));
        Activity room = viewerRoom(d, "13900000698");
        Dialog gifts = twentyPraiseGifts(d, room);
        ViewPager pager = gifts.findViewById(R.id.vp_gift);
        // Jumps without animation to page 2, the third page, and chooses its first gift.
        pager.setCurrentItem(2, false);
        d.run(500);
        shownGifts(pager).getAdapter().getView(0, null, shownGifts(pager)).performClick();
        // Back closes the dialog with that gift still chosen; the server's own list is back, so
        // reopening builds two pages.
        gifts.onBackPressed();
        room.findViewById(R.id.iv_gift_show).performClick();   // two pages now (赞, 踩)
        // pager is the view from the first opening, so the check reads the reopened dialog through
        // it.
        check(until(d, () -> d.dialog() != null && pager.getAdapter().getCount() == 2), "" + pager.getAdapter().getCount());
        // Choosing and sending item 2 must charge the balance down to 50, with no choice left over
        // from the vanished third page.
        shownGifts(pager).getAdapter().getView(2, null, shownGifts(pager)).performClick();   // 么么哒, 10
        gifts.findViewById(R.id.tv_send).performClick();
        assertTrue(until(d, () -> d.texts().contains("50")));
    }

    /** Opens the gift dialog on 20 赞 gifts (three pages); the server's gifts are put back once it shows. */
    private static Dialog twentyPraiseGifts(AppDriver d, Activity room) {
        // saved is set back afterwards, while many gets 14 clones of the first praise gift with
        // ids 100 to 113.
        JSONObject saved = Backend.current().settings().getObject("gifts");
        JSONObject many = Backend.current().settings().getObject("gifts");
        for (int i = 0; i < 14; i++) {   // 20 赞 gifts: three pages
            many.getJSONArray("praise").add(((JSONObject) many.getJSONArray("praise").getJSONObject(0).clone()).fluentPut("id", 100 + i));
        }
        Backend.current().settings().set("gifts", many);
        room.findViewById(R.id.iv_gift_show).performClick();
        // The list is restored only after the dialog shows 60, so the dialog is built from the
        // enlarged list and later requests see the server's.
        check(until(d, () -> d.dialog() != null && d.texts().contains("60")), d.texts() + " " + ShadowToast.getTextOfLatestToast());
        Backend.current().settings().set("gifts", saved);
        return d.dialog();
    }

    /** The grid of the gift page the pager shows. */
    private static GridView shownGifts(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown page is the child whose left edge equals the pager's scroll offset; null
            // is returned if none matches.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i).findViewById(R.id.gv_gift_container);
            }
        }
        return null;
    }
}
