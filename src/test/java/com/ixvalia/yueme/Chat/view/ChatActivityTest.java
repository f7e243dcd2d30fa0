package com.ixvalia.yueme.Chat.view;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.Chat.Home;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.launcher.AppDriver;
import com.sqk.emojirelease.EmojiUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @BeforeClass
    public static void backend() {
        // Starts the backend once for the whole class, before any AppDriver is created.
        AppDriver.backend();
    }

    /** From home through the message centre into the chat whose row shows text. */
    private static Activity openChat(AppDriver driver, String text) {
        driver.current().findViewById(R.id.rl_message).performClick();
        Activity centre = driver.run(5000);
        Home.tapRow(driver, (RecyclerView) centre.findViewById(R.id.rv_friendMessage), text, false);
        assertTrue(String.valueOf(driver.current()), driver.current() instanceof ChatActivity);
        return driver.current();
    }

    private static void type(AppDriver driver, Activity chat, String text) {
        EditText et = chat.findViewById(R.id.et_chat_input);
        et.setText(text);
        // Sends the text with the Enter key instead of a send button; both the down and the up
        // event are dispatched, as in a real key press.
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        driver.run(3000);
    }

    private static int rows(Activity chat) {
        // Counts adapter items rather than laid-out children, so messages scrolled off screen
        // still count.
        return ((RecyclerView) chat.findViewById(R.id.lv_content)).getAdapter().getItemCount();
    }

    @Test
    public void friendsChatThroughImAndTheHistoryShowsOnReopen() {
        AppDriver driver = new AppDriver();
        Home.enter(driver, "13800081001", "阿明");
        String me = Home.id("13800081001");
        Peer b = Home.peer("13800081002", "小红");
        // The peer asks for friendship and texts before the app user agrees, so the first message
        // arrives while the two are still strangers.
        b.post("friend", "applyfriend", new JSONObject().fluentPut("friend_id", me));
        Home.text(b, me, "在吗");
        // become friends: agree in the friend-request inbox
        driver.current().findViewById(R.id.rl_message).performClick();
        Home.tapRow(driver, (RecyclerView) driver.run(5000).findViewById(R.id.rv_friendMessage), "好友申请", false);
        ((RecyclerView) driver.current().findViewById(R.id.frm_pullableRecyclerView)).getChildAt(0)
                .findViewById(R.id.tv_agree).performClick();
        driver.run(3000);
        // Back to the message centre, where the peer's conversation row now shows its last text.
        driver.back();
        Home.tapRow(driver, (RecyclerView) driver.current().findViewById(R.id.rv_friendMessage), "在吗", false);
        Activity chat = driver.current();

        type(driver, chat, "好的");
        // History is newest first, so the reply 好的 comes before 在吗; finding it there proves the
        // reply went out over IM.
        assertEquals(Arrays.asList("好的", "在吗"), Home.history(b, me));
        Home.text(b, me, "再见");
        driver.run(3000);
        List<String> texts = driver.texts();
        // On screen the order is oldest to newest: 在吗, then 好的, then the later 再见.
        assertTrue(texts.toString(), texts.indexOf("在吗") < texts.indexOf("好的") && texts.indexOf("好的") < texts.indexOf("再见"));

        driver.back();
        Home.tapRow(driver, (RecyclerView) driver.current().findViewById(R.id.rv_friendMessage), "再见", false);
        texts = driver.texts();
        // The indexOf >= 0 check matters here, because a missing 在吗 gives -1, which would
        // otherwise pass the ordering test.
        assertTrue(texts.toString(), texts.indexOf("在吗") >= 0 && texts.indexOf("在吗") < texts.indexOf("好的")
                && texts.indexOf("好的") < texts.indexOf("再见"));
    }

    @Test
    public void toAStrangerTextStaysUnsentWithTheHintAndEmptyTextIsRefused() {
        AppDriver driver = new AppDriver();
        Home.enter(driver, "13800081011", "阿杰");
        String me = Home.id("13800081011");
        Peer c = Home.peer("13800081012", "路人");
        Home.text(c, me, "hi there");
        Activity chat = openChat(driver, "hi there");

        type(driver, chat, "");
        assertEquals("输入框不得为空", ShadowToast.getTextOfLatestToast());
        // Only the peer's message is listed, since the empty send added no row.
        assertEquals(1, rows(chat));

        type(driver, chat, "在吗");
        // The text is still added as a row, but the history below holds only the peer's message,
        // so nothing was delivered to a non-friend.
        assertEquals(2, rows(chat));
        assertTrue(driver.texts().contains(chat.getString(R.string.is_not_friend_hint)));
        assertEquals(Arrays.asList("hi there"), Home.history(c, me));
    }

    @Test
    public void emojiPanelTypesAndDeletesAndPullingDownLoadsOlderMessages() {
        AppDriver driver = new AppDriver();
        Home.enter(driver, "13800081021", "阿花");
        String me = Home.id("13800081021");
        Peer d = Home.peer("13800081022", "话痨");
        for (int i = 1; i <= 25; i++) {
            Home.text(d, me, "m" + i);
        }
        Activity chat = openChat(driver, "m25");
        // 25 messages were sent but the first load shows 20; the pull below must bring in the
        // remaining 5 to reach 25.
        assertEquals(20, rows(chat));
        ((RecyclerView) chat.findViewById(R.id.lv_content)).scrollToPosition(0);  // the user scrolls up to the oldest
        driver.run(1000);
        Home.pull(driver, chat.findViewById(R.id.refresh_view), true);
        assertEquals(25, rows(chat));

        chat.findViewById(R.id.iv_emoji).performClick();
        View panel = chat.findViewById(R.id.Container);
        assertEquals(View.VISIBLE, panel.getVisibility());
        String emoji = EmojiUtil.getEmojiList().get(0).getContent();
        ArrayList<View> cells = new ArrayList<>();
        // Emoji cells are found by content description, which holds the emoji text.
        panel.findViewsWithText(cells, emoji, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        cells.get(0).performClick();
        cells.get(0).performClick();
        EditText et = chat.findViewById(R.id.et_chat_input);
        assertEquals(emoji + emoji, et.getText().toString());
        cells.clear();
        panel.findViewsWithText(cells, "删除", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The delete cell removes one whole emoji, so two emojis become one rather than losing a
        // single char.
        cells.get(0).performClick();
        assertEquals(emoji, et.getText().toString());
    }
}
