/*
 * Robolectric tests that drive the message centre, SystemActivity, through AppDriver while Peer
 * objects act as other users sending chats and friend requests to the backend. Each test logs in
 * with Home.enter, lets pushes arrive with driver.run, opens the centre from the home message row
 * and asserts on the texts in the order driver.texts returns them. One test covers row order,
 * unread badges and opening a chat; the other covers long-press deletion, fixed rows that refuse
 * it, and a message kind the list ignores.
 */
package com.ixvalia.yueme.Chat.view;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.Chat.Home;
import com.ixvalia.yueme.Global.views.HomeActivity;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.launcher.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import backend.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SystemActivityTest {

    /**
     * Runs once before any test of the class, so each AppDriver and Peer created below finds what
     * AppDriver.backend sets up.
     */
    @BeforeClass
    public static void backend() {
        AppDriver.backend();
    }

    @Test
    public void centreShowsFriendRequestSystemAndChatRowsAndOpensTheChat() {
        AppDriver driver = new AppDriver();
        HomeActivity home = Home.enter(driver, "13800080001", "阿明");
        String me = Home.id("13800080001");
        Peer b = Home.peer("13800080002", "小红");
        Home.text(b, me, "你好呀");
        b.post("friend", "applyfriend", new JSONObject().fluentPut("friend_id", me).fluentPut("content", "交个朋友"));
        // Gives the pushed text and friend request time to reach the app; the unread dot on the
        // home message row shows they did.
        driver.run(3000);
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_message).getVisibility());

        home.findViewById(R.id.rl_message).performClick();
        Activity centre = driver.run(5000);
        assertTrue(String.valueOf(centre), centre instanceof SystemActivity);
        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("好友申请", "小红请求添加你为好友", "系统消息", "小红", "你好呀")));
        // Texts come in screen order, so these index checks put the friend-request row above the
        // system row and both above the chat with 小红.
        assertTrue(texts.toString(), texts.indexOf("好友申请") < texts.indexOf("系统消息")
                && texts.indexOf("系统消息") < texts.indexOf("小红"));
        // Two badges read 1 before anything is opened; after the chat is read only one is left, so
        // one of the two belonged to that chat.
        assertEquals(texts.toString(), 2, texts.stream().filter("1"::equals).count());

        // false makes a plain tap that opens the chat, unlike the true passed in the other test
        // where a delete dialog is expected.
        Home.tapRow(driver, (RecyclerView) centre.findViewById(R.id.rv_friendMessage), "你好呀", false);
        assertTrue(driver.current() instanceof ChatActivity);
        assertEquals("小红", Home.text(driver.current(), R.id.titlebar_title));
        // back in the centre (a second load of the list): the special rows stay, the chat is read
        assertTrue(driver.back() instanceof SystemActivity);
        texts = driver.texts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("好友申请", "系统消息", "你好呀")));
        assertEquals(texts.toString(), 1, texts.stream().filter("1"::equals).count());
    }

    @Test
    public void longPressDeletesAChatButNotTheFixedRowsAndUnknownMessagesAreIgnored() {
        AppDriver driver = new AppDriver();
        HomeActivity home = Home.enter(driver, "13800080011", "阿杰");
        String me = Home.id("13800080011");
        Peer w = Home.peer("13800080012", "老王");
        Home.text(w, me, "老王来了");
        Peer c = Home.peer("13800080013", "小李");
        Home.text(c, me, "小李来了");
        home.findViewById(R.id.rl_message).performClick();
        Activity centre = driver.run(5000);
        RecyclerView list = centre.findViewById(R.id.rv_friendMessage);

        // Long-pressing a fixed row must not offer deletion, so no dialog is open afterwards.
        Home.tapRow(driver, list, "系统消息", true);
        assertNull(driver.dialog());
        Home.tapRow(driver, list, "老王来了", true);
        assertTrue(driver.texts().contains("确定删除此会话"));
        Home.text(w, me, "老王又来了");  // arrives while the dialog is open: 老王's row moves to the top
        driver.run(3000);
        // right_button confirms; the deletion still hits 老王's conversation after his row moved, so
        // even his newest text disappears while 小李's row stays.
        driver.dialog().findViewById(R.id.right_button).performClick();
        driver.run(3000);
        List<String> texts = driver.texts();
        assertFalse(texts.toString(), texts.contains("老王又来了"));
        assertTrue(texts.toString(), texts.contains("小李来了"));

        // a message of a kind the app does not show (a voice message) leaves the list as it was
        JSONArray elems = new JSONArray();
        elems.add(new JSONObject().fluentPut("type", "Sound").fluentPut("uuid", "v1"));
        // Same send shape as a text message but with a Sound element; the screen stays on the
        // centre and 小李's last text still shows.
        c.im("send", new JSONObject().fluentPut("conv_type", "C2C").fluentPut("peer", me).fluentPut("elems", elems));
        driver.run(3000);
        assertTrue(driver.current() instanceof SystemActivity);
        assertTrue(driver.texts().contains("小李来了"));
    }
}
