/*
 * Robolectric tests for the system-message list, SystemMessageActivity, reached from the message
 * centre's 系统消息 row. Messages come from having a peer book and then cancel an order with the
 * logged-in user, and the backend's state is also edited directly to befriend users or remove
 * messages. The tests cover a message pushed into the open centre and then marked read, paging 20
 * rows at a time with pull-up, an empty later page, a long-press delete that survives a list
 * reload, and turning push off so new messages show only after a pull-down.
 */
package com.ixvalia.yueme.Chat.view;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.Chat.Home;
import com.ixvalia.yueme.Global.views.HomeActivity;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.launcher.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SystemMessageActivityTest {

    @BeforeClass
    public static void backend() {
        AppDriver.backend();
    }

    /** The peer books the user and cancels: the stand-in makes a system message for the user. Answers its text. */
    private static String cancelledOrder(Peer p, String lessor) {
        // bookings are taken only between friends: the two are made friends in the stand-in's data
        backend.Backend.current().state().friendsOf(p.id()).add(Integer.parseInt(lessor));
        // Friendship is added in both directions, each list keyed by the other user's numeric id
        // parsed from the id string.
        backend.Backend.current().state().friendsOf(Integer.parseInt(lessor)).add(p.id());
        // The data of the booking answer carries both the order_id used to cancel it and the
        // order_number that appears in the message text.
        JSONObject o = p.post("order", "addorder", new JSONObject().fluentPut("another_id", lessor)
                .fluentPut("money", "100").fluentPut("address", "公园")).getJSONObject("data");
        p.post("order", "usercancelorder", new JSONObject().fluentPut("order_id", o.getIntValue("order_id")));
        return "订单 " + o.getString("order_number") + " 已取消";
    }

    /**
     * Counts the adapter's items, that is every loaded row, not only the children laid out on
     * screen.
     */
    private static int rows(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.system_pullableRecyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void anOrderChangeIsPushedIntoTheCentreAndListedThenRead() {
        AppDriver driver = new AppDriver();
        HomeActivity home = Home.enter(driver, "13800082001", "阿明");
        String me = Home.id("13800082001");
        Peer b = Home.peer("13800082002", "小红");
        home.findViewById(R.id.rl_message).performClick();
        Activity centre = driver.run(5000);
        // The centre starts with the empty system-message text since nothing has been booked yet.
        assertTrue(driver.texts().contains("暂无系统消息"));

        String text = cancelledOrder(b, me);
        driver.run(4000);
        assertTrue(driver.texts().toString(), driver.texts().contains(text));
        assertEquals(1, driver.texts().stream().filter("2"::equals).count());  // the booking and the cancel

        Home.tapRow(driver, (RecyclerView) centre.findViewById(R.id.rv_friendMessage), "系统消息", false);
        assertTrue(driver.current() instanceof SystemMessageActivity);
        assertTrue(driver.texts().contains(text));
        driver.back();
        // Opening the list marks its messages read, so after going back the badge of 2 is gone.
        assertEquals(0, driver.texts().stream().filter("2"::equals).count());
    }

    /** From home: the message centre, then its system-message row. */
    private static Activity systemMessages(AppDriver driver, Activity home) {
        home.findViewById(R.id.rl_message).performClick();
        Activity centre = driver.run(5000);
        Home.tapRow(driver, (RecyclerView) centre.findViewById(R.id.rv_friendMessage), "系统消息", false);
        assertTrue(String.valueOf(driver.current()), driver.current() instanceof SystemMessageActivity);
        return driver.current();
    }

    @Test
    public void anEmptyNextPageKeepsTheRowsShown() {
        AppDriver driver = new AppDriver();
        HomeActivity home = Home.enter(driver, "13800082005", "阿强");
        String me = Home.id("13800082005");
        Peer b = Home.peer("13800082006", "小芳");
        for (int i = 0; i < 11; i++) {
            cancelledOrder(b, me);  // 22 messages: two pages
        }
        Activity a = systemMessages(driver, home);
        // 22 messages exist but only the first page of 20 is loaded on opening.
        assertEquals(20, rows(a));
        // two messages go meanwhile (deleted elsewhere): the second page is now empty
        for (int i = 0; i < 2; i++) {
            // Removes this user's first two system messages straight from backend state; userId is
            // compared as a string because me is one. 20 remain, all already shown, so the next
            // page has nothing.
            Backend.current().state().sysInfos.remove(Backend.current().state().sysInfos.stream()
                    .filter(s -> ("" + s.userId).equals(me)).findFirst().get());
        }
        ((RecyclerView) a.findViewById(R.id.system_pullableRecyclerView)).scrollToPosition(19);
        // The scroll is given time to settle so the last row counts as reached; Home.pull with
        // false is the pull-up that asks for the next page.
        driver.run(500);
        Home.pull(driver, a.findViewById(R.id.ptrl), false);
        // The empty answer must not clear or shrink the list: the 20 rows shown stay.
        assertEquals(20, rows(a));
    }

    @Test
    public void aMessageArrivingWhileTheDeleteDialogIsOpenLeavesTheRowPressed() {
        AppDriver driver = new AppDriver();
        HomeActivity home = Home.enter(driver, "13800082007", "阿伟");
        String me = Home.id("13800082007");
        Peer b = Home.peer("13800082008", "小梅");
        String first = cancelledOrder(b, me);
        Activity a = systemMessages(driver, home);
        ((RecyclerView) a.findViewById(R.id.system_pullableRecyclerView)).getChildAt(0)
                .findViewById(R.id.linearLayout).performLongClick();  // the newest row: the first cancel
        // Lets the delete dialog open before a second booking and cancel is pushed.
        driver.run(1000);
        String second = cancelledOrder(b, me);  // pushed while the dialog is open: the list reloads
        driver.run(4000);
        // Confirming deletes the message that was pressed, the first cancel, even though the
        // reload shifted rows: the second cancel must remain and the first must be gone.
        driver.dialog().findViewById(R.id.right_button).performClick();
        driver.run(3000);
        assertTrue(driver.texts().toString(), driver.texts().contains(second) && !driver.texts().contains(first));
    }

    /** From home: My, settings, the push toggle; answers whether push is now on. Back to home. */
    private static boolean togglePush(AppDriver driver, HomeActivity home) {
        // Tab 2 is My; more_page_row5 opens the settings screen that holds tv_toggle.
        home.getHome_TabLayout().getTabAt(2).select();
        driver.run(2000).findViewById(R.id.more_page_row5).performClick();
        View toggle = driver.run(3000).findViewById(R.id.tv_toggle);
        toggle.performClick();
        driver.run(1000);
        driver.back();
        home.getHome_TabLayout().getTabAt(0).select();
        driver.run(1000);
        // The toggle view kept from the settings screen is read after returning, so its selected
        // state is the one the click left.
        return toggle.isSelected();
    }

    @Test
    public void pagesLoadByPullingUpALongPressDeletesAndPushOffLeavesTheListAlone() {
        AppDriver driver = new AppDriver();
        HomeActivity home = Home.enter(driver, "13800082003", "阿亮");
        String me = Home.id("13800082003");
        Peer b = Home.peer("13800082004", "小兰");
        String newest = null;
        for (int i = 0; i < 11; i++) {
            newest = cancelledOrder(b, me);  // two messages each: 22, more than the stand-in's page of 20
        }
        Activity a = systemMessages(driver, home);
        assertEquals(20, rows(a));
        RecyclerView list = a.findViewById(R.id.system_pullableRecyclerView);
        list.scrollToPosition(19);  // the user scrolls down to the last row
        driver.run(500);
        Home.pull(driver, a.findViewById(R.id.ptrl), false);
        // The pull-up added the remaining rows: 20 + 2 = 22.
        assertEquals(22, rows(a));
        list.scrollToPosition(0);
        driver.run(500);
        // Only laid-out children are searched, which is why the list was scrolled back to the top
        // where the newest cancel sits.
        for (int i = 0; i < list.getChildCount(); i++) {
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, newest, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                list.getChildAt(i).findViewById(R.id.linearLayout).performLongClick();
                break;
            }
        }
        driver.run(1000);
        driver.dialog().findViewById(R.id.right_button).performClick();
        driver.run(3000);
        // One row gone on screen and one message gone for this user in the backend: 22 - 1 = 21
        // both ways.
        assertEquals(21, rows(a));
        assertEquals(21, Backend.current().state().sysInfos.stream().filter(s -> ("" + s.userId).equals(me)).count());

        driver.back();
        // Two backs leave the list and the centre to reach home, where togglePush starts.
        driver.back();
        // Push was on, so one toggle turns it off.
        assertFalse("push off", togglePush(driver, home));
        // The finally toggles push back on even when an assertion inside fails.
        try {
            a = systemMessages(driver, home);
            String text = cancelledOrder(b, me);
            driver.run(4000);
            // With push off the new message is not added while the list is open.
            assertFalse(driver.texts().contains(text));
            // true is the pull-down refresh, which reloads the first page and brings the message
            // in.
            Home.pull(driver, a.findViewById(R.id.ptrl), true);
            assertTrue(driver.texts().toString(), driver.texts().contains(text));
            driver.back();
            driver.back();
        } finally {
            assertTrue("push on", togglePush(driver, home));
        }
    }
}
