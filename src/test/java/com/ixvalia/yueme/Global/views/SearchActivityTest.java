/*
 * Exercises user search from home. Typing a name lists the matching users, filters narrow the
 * list, and pulling up loads more. Following works both from a row and from the profile that a row
 * opens. Other users are made straight on the backend through Peer with a nickname and sex, while
 * search logs in the user under test and opens the search screen. type and the waits use the
 * static driver that search sets, so search must come first in each test.
 */
package com.ixvalia.yueme.Global.views;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.Users;
import com.ixvalia.yueme.launcher.AppDriver;
import com.ixvalia.yueme.My.views.activity.UserInfoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.Peer;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @BeforeClass
    public static void backend() {
        AppDriver.backend();
    }

    /**
     * Set anew by search for each test; type runs this driver, so it is only valid after search
     * has run.
     */
    private static AppDriver driver;

    private static Activity search(String mobile) {
        driver = new AppDriver();
        // Registering a missing user first makes Users.logIn land on home rather than on the
        // profile form.
        if (Backend.current().state().userByMobile(mobile) == null) {
            Peer.logIn(mobile);
        }
        Activity home = Users.logIn(driver, mobile);
        home.findViewById(R.id.iv_search).performClick();
        Activity s = driver.run(3000);
        assertTrue(String.valueOf(s), s instanceof SearchActivity);
        return s;
    }

    private static RecyclerView list(Activity s) {
        return s.findViewById(R.id.Search_justUploadRecyclerView);
    }

    private static void type(Activity s, String text) {
        ((EditText) s.findViewById(R.id.et_content)).setText(text);
        // Gives the list 3 s to refresh after the text changes.
        driver.run(3000);
    }

    /** The names in the shown rows (a placeholder row has none). */
    private static java.util.List<String> names(Activity s) {
        RecyclerView rv = list(s);
        java.util.List<String> out = new java.util.ArrayList<>();
        // Only child views attached to the RecyclerView are read, so rows scrolled out of view are
        // not counted.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(R.id.item_name);
            if (name != null) {
                out.add(name.getText().toString());
            }
        }
        return out;
    }

    private static Peer user(String mobile, String nickname, int sex) {
        Peer p = Peer.logIn(mobile);
        // Sets the nickname and sex through the backend's user/edit call.
        p.post("user", "edit", new JSONObject().fluentPut("nickname", nickname).fluentPut("sex", sex));
        return p;
    }

    @Test
    public void typingFindsUsersAndFollowFromTheRowTogglesOnTheServer() {
        Peer star = user("13700000001", "星探小美", 2);
        Activity s = search("13700000002");
        type(s, "星探");
        assertEquals("[星探小美]", names(s).toString());
        // The follow button of the first row, which is the only match.
        TextView follow = list(s).getChildAt(0).findViewById(R.id.item_attention);
        assertEquals("关注", follow.getText().toString());
        State.User me = Backend.current().state().userByMobile("13700000002");
        follow.performClick();
        driver.run(2000);
        // The follow is stored on the server and the button text flips; a second tap undoes both.
        assertTrue(Backend.current().state().isFollowing(me.id, star.id()));
        assertEquals("取消关注", follow.getText().toString());
        follow.performClick();
        driver.run(2000);
        assertTrue(!Backend.current().state().isFollowing(me.id, star.id()));
        user("13700000003", "星探&阿强", 1);
        // Here the key is typed after the new user exists, so only that user's row is expected.
        type(s, "星探&阿");  // the whole text is the key, "&" included
        assertEquals("[星探&阿强]", names(s).toString());
    }

    @Test
    public void filtersNarrowTheResultAndNothingFoundShowsThePlaceholder() {
        user("13700000011", "筛选甲", 1);
        // Only 乙 gets the lease content 吃饭, which the later filter pair picks out.
        user("13700000012", "筛选乙", 2).post("user", "editleaseinfo", new JSONObject().fluentPut("content", "吃饭"));
        Activity s = search("13700000013");
        type(s, "筛选");
        assertEquals(2, names(s).size());
        // Search_nan leaves only the sex-1 user.
        s.findViewById(R.id.Search_nan).performClick();
        driver.run(2000);
        assertEquals("[筛选甲]", names(s).toString());
        // Search_bx and Search_ky together leave only 乙, and Search_qx then shows both users
        // again.
        s.findViewById(R.id.Search_bx).performClick();
        s.findViewById(R.id.Search_ky).performClick();
        driver.run(2000);
        assertEquals("[筛选乙]", names(s).toString());
        s.findViewById(R.id.Search_qx).performClick();
        driver.run(2000);
        assertEquals(2, names(s).size());

        type(s, "谁也不叫这个名字");
        // With no match, the adapter holds one placeholder item whose iv_title is shown.
        assertEquals(1, list(s).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list(s).getChildAt(0).findViewById(R.id.iv_title).getVisibility());
    }

    @Test
    public void pullingUpLoadsTheNextPage() {
        for (int i = 0; i < 21; i++) {
            // Mobiles 13700000110 to 13700000130, 21 users named 翻页0 to 翻页20, which is one more
            // than the first page holds.
            user("137000001" + (10 + i), "翻页" + i, 1);
        }
        Activity s = search("13700000200");
        type(s, "翻页");
        RecyclerView rv = list(s);
        // The first page holds 20 rows.
        assertEquals(20, rv.getAdapter().getItemCount());
        // Scrolls to the last row so the list is at its bottom before the drag.
        rv.scrollToPosition(19);
        driver.run(500);
        View ptrl = s.findViewById(R.id.ptrl);
        long t = SystemClock.uptimeMillis();
        int x = ptrl.getWidth() / 2;
        int y = ptrl.getHeight() - 10;
        // A finger goes down 10 px above ptrl's bottom edge, moves up 30 px in each of 20 steps
        // (600 px in all), then lifts. This pull-up must load the next page and bring the count to
        // 21.
        ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 20; step++) {
            ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, y - step * 30, 0));
        }
        ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y - 600, 0));
        driver.run(3000);
        assertEquals(21, rv.getAdapter().getItemCount());
    }

    @Test
    public void aProfileOpenedFromARowHandsItsFollowStateBack() {
        user("13700000301", "回传测试", 1);
        Activity s = search("13700000302");
        type(s, "回传测试");
        // linearLayout_jn opens that user's profile.
        list(s).getChildAt(0).findViewById(R.id.linearLayout_jn).performClick();
        Activity profile = driver.run(4000);
        assertTrue(String.valueOf(profile), profile instanceof UserInfoActivity);
        profile.findViewById(R.id.ll_attention).performClick();
        driver.run(2000);
        // Back returns to the same search activity, and after 1 s the row shows the follow that
        // was made on the profile.
        driver.back();
        assertTrue(driver.current() == s);
        driver.run(1000);
        TextView follow = list(s).getChildAt(0).findViewById(R.id.item_attention);
        assertEquals("取消关注", follow.getText().toString());
    }
}
