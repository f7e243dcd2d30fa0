/*
 * Tests the home screen's hall tabs against a backend filled by peers: the market grid and its
 * search filter, the city picker's side bar, the follows and friends grids, and the paged live
 * list. leaser() registers a peer on the market, tab() switches the home TabLayout, pull()
 * performs a pull and waits out its animation, and tapItem() clicks the AdapterView row whose
 * views show a text. Backend settings changed by a test are restored in finally blocks, because
 * the backend and its settings outlive each test.
 */
package com.ixvalia.yueme.Live.view.fragment;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.Chat.Home;
import com.ixvalia.yueme.Live.Steps;
import com.ixvalia.yueme.Live.presenters.SideBar;
import com.ixvalia.yueme.Live.view.activity.SelectCityActivity;
import com.ixvalia.yueme.Live.view.activity.YuemeSearchActivity;
import com.ixvalia.yueme.My.views.activity.UserInfoActivity;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.launcher.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.Peer;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hall: the 约me market and its filter, the follows and friends grids, the live list's pages. */
@RunWith(RobolectricTestRunner.class)
public class HallFragmentTest {

    @BeforeClass
    public static void backend() {
        AppDriver.backend();
    }

    private static State state() {
        // The backend's live state, read and written directly by the tests.
        return Backend.current().state();
    }

    /** A Peer offering itself on the market: name, sex, birth year, lease contents, city. */
    private static Peer leaser(String mobile, String name, int sex, String born, String contents, String city) {
        Peer p = Peer.logIn(mobile);
        // Profile first, then lease info (contents separated by ";"), then the city through
        // sendgis; the market filter works on all three.
        p.post("user", "edit", new JSONObject().fluentPut("nickname", name).fluentPut("sex", sex).fluentPut("birthday", born));
        p.post("user", "editleaseinfo", new JSONObject().fluentPut("start_time", "9:00").fluentPut("stop_time", "18:00")
                .fluentPut("date", "周六").fluentPut("content", contents));
        p.post("play", "sendgis", new JSONObject().fluentPut("city", city));
        return p;
    }

    private static Activity tab(AppDriver d, Activity home, int i) {
        ((TabLayout) home.findViewById(R.id.My_Tablayout)).getTabAt(i).select();
        // Returns the activity that is current once the tab switch has settled.
        return d.run(2000);
    }

    /** A pull (down or up) and the time its spring-back animation takes. */
    private static void pull(AppDriver d, View layout, boolean down) {
        Home.pull(d, layout, down);
        // Idles the main looper for 2 seconds so the spring-back ends before anything else touches
        // the layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        d.run(1500);
    }

    /** Taps the row of an AdapterView (ListView, GridView) that shows text. */
    private static void tapItem(AppDriver d, AdapterView<?> list, String text) {
        // Only laid-out children are searched, so the row must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                // A child's adapter position is the first visible position plus its child index,
                // e.g. child 2 with the first visible at 5 is position 7.
                int pos = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), pos, list.getItemIdAtPosition(pos));
                d.run(3000);
                return;
            }
        }
        // Fails the test when no laid-out row shows the text.
        throw new AssertionError("no row shows " + text);
    }

    /** Filter: female, 25-30, 吃饭, 上海 leaves only the host matching all four; kept when reopened. */
    @Test
    @Config(qualifiers = "w400dp-h2000dp")  // a tall screen: every row of the grids is laid out
    public void marketFilterNarrowsTheGridAndIsKept() {
        String born = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 27);  // 27 years old
        // Each of the other four differs from 市甲 in exactly one criterion: sex 1, city 北京, content
        // 唱歌, or born 18 years earlier (45 years old).
        Peer match = leaser("13800000701", "市甲", 2, born, "吃饭;看电影", "上海");
        leaser("13800000702", "市乙", 1, born, "吃饭", "上海");
        leaser("13800000703", "市丙", 2, born, "吃饭", "北京");
        leaser("13800000704", "市丁", 2, born, "唱歌", "上海");
        leaser("13800000705", "市戊", 2, String.valueOf(Integer.parseInt(born) - 18), "吃饭", "上海");
        AppDriver d = new AppDriver();
        Activity home = tab(d, Steps.home(d, "13800000700", "Mia"), 0);
        String[] all = {"市甲", "市乙", "市丙", "市丁", "市戊"};
        for (String n : all) {
            assertNotNull(n, Steps.find(home, n));
        }
        // Round 0 sets the filter; round 1 reopens the search and confirms the stored filter
        // unchanged.
        for (int round = 0; round < 2; round++) {
            home.findViewById(R.id.iv_yuemesearch).performClick();
            Activity s = d.run(3000);
            assertTrue(String.valueOf(s), s instanceof YuemeSearchActivity);
            if (round == 0) {
                s.findViewById(R.id.Search_nv).performClick();
                Steps.tap(s, "25-30岁");
                tapItem(d, s.findViewById(R.id.overbooking_gridview), "吃饭");
                s.findViewById(R.id.tv_ctiy).performClick();
                Activity c = d.run(3000);
                assertTrue(String.valueOf(c), c instanceof SelectCityActivity);
                tapItem(d, c.findViewById(R.id.country_lvcountry), "上海");
            } else {
                // the stored filter is shown again and sent again as it is
                assertTrue(((RadioButton) s.findViewById(R.id.Search_nv)).isChecked());
            }
            assertEquals("上海", ((TextView) s.findViewById(R.id.tv_ctiy)).getText().toString());
            s.findViewById(R.id.countersign).performClick();
            assertTrue(d.run(3000) == home);
            for (String n : all) {
                // In both rounds only 市甲 is left in the grid.
                assertEquals(n, n.equals("市甲"), Steps.find(home, n) != null);
            }
        }
        // a content name holding "&" goes as one value ("K歌" alone is no match); then the content list
        // shrinks below the stored choice: confirming sends no content
        JSONArray contents = Backend.current().settings().getArray("lease_contents");
        // Adds a content to a clone of the list, so the original can be restored in finally even
        // if an assertion fails.
        Backend.current().settings().set("lease_contents", ((JSONArray) contents.clone())
                .fluentAdd(new JSONObject().fluentPut("id", 9).fluentPut("name", "K歌&宵夜")));
        leaser("13800000706", "市己", 2, born, "K歌&宵夜", "上海");
        leaser("13800000707", "市庚", 2, born, "K歌", "上海");
        try {
            home.findViewById(R.id.iv_yuemesearch).performClick();
            tapItem(d, d.run(3000).findViewById(R.id.overbooking_gridview), "K歌&宵夜");
            d.current().findViewById(R.id.countersign).performClick();
            assertTrue(d.run(3000) == home);
            // 市己 matches and 市庚 ("K歌" alone) does not, so "&" did not split the value.
            assertTrue(Steps.find(home, "市己") != null && Steps.find(home, "市庚") == null);
            // With the original list back, the stored choice is no longer offered; confirming then
            // filters without content, so 市庚 and 市丁 (唱歌) both appear.
            Backend.current().settings().set("lease_contents", contents);
            home.findViewById(R.id.iv_yuemesearch).performClick();
            d.run(3000).findViewById(R.id.countersign).performClick();
            assertTrue(d.run(3000) == home);
            assertTrue(Steps.find(home, "市庚") != null && Steps.find(home, "市丁") != null);
        } finally {
            Backend.current().settings().set("lease_contents", contents);
        }
        Steps.tap(home, "市甲");
        Activity p = d.run(5000);
        assertTrue(String.valueOf(p), p instanceof UserInfoActivity);
        // The profile opened from the grid shows the matching peer's id.
        assertTrue(d.texts().toString(), d.texts().contains("" + match.id()));
    }

    /** The side bar jumps to a letter's first city; cities sort by their place-name reading (长沙 C, 厦门 X). */
    @Test
    public void cityListSortsByPinyinAndTheSideBarJumps() {
        AppDriver d = new AppDriver();
        Activity home = tab(d, Steps.home(d, "13800000710", "Noa"), 0);
        home.findViewById(R.id.iv_yuemesearch).performClick();
        d.run(3000).findViewById(R.id.tv_ctiy).performClick();
        Activity c = d.run(3000);
        SideBar bar = c.findViewById(R.id.sidrbar);
        AdapterView<?> list = c.findViewById(R.id.country_lvcountry);
        // the default screen shows a part of the list: each row is looked for after its jump
        String[][] jumps = {{"X", "X", "厦门"}, {"C", "C", "长沙"}, {"热门", "热门城市", "北京"}};
        for (String[] j : jumps) {
            // Position of the label in SideBar.LABELS, used to find its slot on the bar.
            int i = java.util.Arrays.asList(SideBar.LABELS).indexOf(j[0]);
            // Centre of that label's slot: top padding plus (i + 0.5) slot heights, e.g. 20 labels
            // over 400 px of content put i = 3 at paddingTop + 70.
            float y = bar.getPaddingTop() + (i + 0.5f) * (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom())
                    / SideBar.LABELS.length;
            long t = SystemClock.uptimeMillis();
            // A down and an up 50 ms apart at x = 5, the same y, make one tap on the bar.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y, 0));
            d.run(1000);
            String first = null;
            // Takes the first laid-out row whose visible catalog header equals the expected
            // header; its title must be the expected first city.
            for (int k = 0; k < list.getChildCount() && first == null; k++) {
                TextView catalog = list.getChildAt(k).findViewById(R.id.tv_catalog);
                if (catalog != null && catalog.isShown() && j[1].equals(catalog.getText().toString())) {
                    first = ((TextView) list.getChildAt(k).findViewById(R.id.tv_title)).getText().toString();
                }
            }
            assertEquals(j[0], j[2], first);
        }
    }

    /** 约like: a followed user and a friend, each grid refreshed by a pull, each row opens the profile. */
    @Test
    @Config(qualifiers = "w400dp-h2000dp")  // a tall screen: every row of the grids is laid out
    public void followsAndFriendsGridsOpenTheProfile() {
        Peer followed = Peer.logIn("13800000721");
        followed.post("user", "edit", new JSONObject().fluentPut("nickname", "关注者乙"));
        Peer friend = Peer.logIn("13800000722");
        friend.post("user", "edit", new JSONObject().fluentPut("nickname", "好友者丙"));
        AppDriver d = new AppDriver();
        Activity home = tab(d, Steps.home(d, "13800000720", "Ola"), 2);
        // The backend id of the logged-in home user.
        int me = state().userByMobile("13800000720").id;
        // the server's record of a follow and an accepted friend request made earlier
        state().followsOf(me).add(followed.id());
        state().friendsOf(me).add(friend.id());
        state().friendsOf(friend.id()).add(me);
        Object[][] grids = {{R.id.MW_pullableRecyclerView, "关注者乙", followed}, {R.id.MGF_pullableRecyclerView, "好友者丙", friend}};
        for (int g = 0; g < grids.length; g++) {
            ((TabLayout) home.findViewById(R.id.like_TabLayout)).getTabAt(g).select();
            d.run(1500);
            // The pull layout is the parent of each grid's RecyclerView; the pull down reloads the
            // grid so the new rows appear.
            pull(d, (View) home.findViewById((Integer) grids[g][0]).getParent(), true);
            Steps.tap(home, (String) grids[g][1]);
            Activity p = d.run(5000);
            assertTrue(String.valueOf(p), p instanceof UserInfoActivity);
            assertTrue(d.texts().toString(), d.texts().contains("" + ((Peer) grids[g][2]).id()));
            // Going back from the profile must land on the same home activity.
            assertTrue(d.back() == home);
        }
    }

    /** 21 rooms: a pull down shows the first 20, a pull up the 21st, then the end; none live: the empty picture. */
    @Test
    @Config(qualifiers = "w400dp-h2000dp")  // a tall screen: every row of the grids is laid out
    public void liveListPagesRefreshesAndShowsTheEmptyPictureWhenNoneIsLive() {
        AppDriver d = new AppDriver();
        Activity home = tab(d, Steps.home(d, "13800000730", "Pia"), 1);
        RecyclerView rows = home.findViewById(R.id.live_pullableRecyclerView);
        View ptrl = (View) rows.getParent();
        List<Peer> hosts = new ArrayList<>();
        // A long heartbeat timeout keeps the 21 rooms live while the test runs; finally sets it
        // back to 60.
        Backend.current().settings().set("live_heartbeat_timeout", 100000);
        try {
            for (int i = 1; i <= 21; i++) {
                // Hosts on mobiles 13800000741 to 13800000761, with rooms 房间101 to 房间121.
                Peer h = Peer.logIn("138000007" + (40 + i));
                hosts.add(h);
                // The create call returns the play_id that startplay needs.
                int room = h.post("play", "create", new JSONObject().fluentPut("play_name", "房间" + (100 + i)))
                        .getJSONObject("data").getIntValue("play_id");
                h.post("play", "startplay", new JSONObject().fluentPut("play_id", room));
            }
            pull(d, ptrl, true);
            // The first page is newest first: 房间121 down to 房间102, with 房间101 left for page two.
            assertNotNull(Steps.find(home, "房间121"));
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            d.run(1500);
            assertNotNull(Steps.find(home, "房间102"));
            assertNull(Steps.find(home, "房间101"));
            // A pull up at the bottom loads the 21st room.
            pull(d, ptrl, false);
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            d.run(1500);
            assertNotNull(Steps.find(home, "房间101"));
            pull(d, ptrl, false);
            // One more pull up finds no further page and toasts the end.
            assertEquals("已到最底页", ShadowToast.getTextOfLatestToast());

            for (Peer h : hosts) {
                // Each host's open room is stopped, so none is live.
                h.post("play", "stopplay", new JSONObject().fluentPut("play_id", state().openRoomOf(h.id()).id));
            }
            rows.scrollToPosition(0);
            d.run(1500);
            pull(d, ptrl, true);
            assertNull(Steps.find(home, "房间121"));
            // A pull down with no live room clears the list and shows the empty picture.
            assertEquals(View.VISIBLE, home.findViewById(R.id.not_datas_tupian).getVisibility());
        } finally {
            Backend.current().settings().set("live_heartbeat_timeout", 60);
        }
    }
}
