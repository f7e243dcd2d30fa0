package com.ixvalia.yueme.Chat;

import android.app.Activity;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.ixvalia.yueme.Global.views.HomeActivity;
import com.ixvalia.yueme.Global.views.WriteInformationActivity;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.Users;
import com.ixvalia.yueme.launcher.AppDriver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import backend.Backend;
import backend.Peer;

import static org.junit.Assert.assertTrue;

/** Test steps shared by the message tests: the app user on the home screen, a peer with a name. */
public final class Home {

    private Home() {
    }

    /** The peer sends a text to the user over IM. */
    public static void text(Peer from, String toId, String text) {
        JSONArray elems = new JSONArray();
        elems.add(new JSONObject().fluentPut("type", "Text").fluentPut("text", text));
        from.im("send", new JSONObject().fluentPut("conv_type", "C2C").fluentPut("peer", toId).fluentPut("elems", elems));
    }

    /** Logs in with mobile through the screens, names a new user, and answers the home screen. */
    public static HomeActivity enter(AppDriver driver, String mobile, String nickname) {
        Activity a = driver.launch();
        if (a instanceof HomeActivity) {
            // the user of an earlier test is still signed in on this install: sign out (My > settings)
            ((TabLayout) a.findViewById(R.id.Home_TabLayout)).getTabAt(2).select();
            driver.run(3000).findViewById(R.id.more_page_row5).performClick();
            driver.run(3000).findViewById(R.id.rl_logout).performClick();
            driver.dialog().findViewById(R.id.right_button).performClick();
            driver.run(8000);
        }
        a = Users.logIn(driver, mobile);
        if (a instanceof WriteInformationActivity) {
            ((EditText) a.findViewById(R.id.et_nickname)).setText(nickname);
            a.findViewById(R.id.tv_enter).performClick();
            a = driver.run(8000);
        }
        assertTrue(String.valueOf(a), a instanceof HomeActivity);
        return (HomeActivity) a;
    }

    /** The IM identifier (user id) of the app's user with this mobile, as the other party knows it. */
    public static String id(String mobile) {
        return String.valueOf(Backend.current().state().userByMobile(mobile).id);
    }

    /** A peer with a nickname (set through its own user URL) and coins enough for friend requests. */
    public static Peer peer(String mobile, String nickname) {
        Peer p = Peer.logIn(mobile);
        p.post("user", "edit", new JSONObject().fluentPut("nickname", nickname));
        Backend.current().state().user(p.id()).recharge = 1000;
        return p;
    }

    /** The other party's IM history with peer, newest first, as texts. */
    public static List<String> history(Peer p, String peer) {
        JSONArray rows = p.im("history", new JSONObject().fluentPut("conv_type", "C2C").fluentPut("peer", peer)
                .fluentPut("count", 100)).getJSONArray("data");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            out.add(rows.getJSONObject(i).getJSONArray("elems").getJSONObject(0).getString("text"));
        }
        return out;
    }

    /** Taps (or long-presses) the row of list that shows text. */
    public static void tapRow(AppDriver driver, RecyclerView list, String text, boolean longPress) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ArrayList<View> found = new ArrayList<>();
            row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                if (longPress) {
                    row.performLongClick();
                } else {
                    row.performClick();
                }
                driver.run(5000);
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Drags a finger down (or up) over a pull-to-refresh layout and lets go. */
    public static void pull(AppDriver driver, View layout, boolean down) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 30; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x,
                    y + (down ? 20 : -20) * i, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + (down ? 600 : -600), 0));
        driver.run(4000);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
