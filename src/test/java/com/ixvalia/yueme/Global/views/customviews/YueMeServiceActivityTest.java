/*
 * Opens the hall banner's picture page and the two rule pages shown in web views, and checks the
 * destination activity, its content and the loaded asset. tappable searches the view tree for the
 * banner page to click. assertPage checks both the URL the WebView loaded and that the asset
 * exists with content. The order-rules test first makes two backend users friends, so the
 * logged-in one can reach the order form through search and the friend's profile.
 */
package com.ixvalia.yueme.Global.views.customviews;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.Users;
import com.ixvalia.yueme.Global.views.BannerDetailActivity;
import com.ixvalia.yueme.Global.views.OverbookingActivity;
import com.ixvalia.yueme.Global.views.YueMeOverbookingActivity;
import com.ixvalia.yueme.launcher.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

import backend.Backend;
import backend.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YueMeServiceActivityTest {

    @BeforeClass
    public static void backend() {
        AppDriver.backend();
    }

    /** The first shown view with a click listener under v. */
    private static View tappable(View v) {
        // Depth-first, parent before children: the view itself wins if it is shown and has a
        // listener. Otherwise the result comes from the first child subtree that yields one, or
        // null if none does.
        if (v.hasOnClickListeners() && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tappable(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aBannerInTheHallOpensItsPictures() {
        AppDriver driver = new AppDriver();
        Peer.logIn("13500000001");
        Activity home = Users.logIn(driver, "13500000001");
        // The banners head the hall's live list (its second tab; a Home left by an earlier log-out may show another tab).
        ((TabLayout) home.findViewById(R.id.Home_TabLayout)).getTabAt(0).select();
        ((TabLayout) home.findViewById(R.id.My_Tablayout)).getTabAt(1).select();
        driver.run(3000);
        View page = tappable(home.findViewById(R.id.item_live_MyViewpager));
        assertTrue("a tappable banner page", page != null);
        page.performClick();
        Activity detail = driver.run(3000);
        assertTrue(String.valueOf(detail), detail instanceof BannerDetailActivity);
        assertTrue(driver.texts().toString(), driver.texts().contains("约觅新人指南"));
        // The guide banner's detail page lists two pictures.
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.rv_content)).getAdapter().getItemCount());
    }

    private static void assertPage(Activity a, int webView, String asset) throws Exception {
        // Robolectric's shadow records the last URL the WebView loaded, and it must be that
        // asset's file URL.
        assertEquals("file:///android_asset/" + asset, shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl());
        try (InputStream in = a.getAssets().open(asset)) {
            // read() returns -1 only on an empty stream, so the asset holds at least one byte.
            assertTrue(asset, in.read() >= 0);
        }
    }

    @Test
    public void agreementAndOrderRulesPagesShowTheirContent() throws Exception {
        AppDriver driver = new AppDriver();
        Activity login = Users.loginScreen(driver);
        // tv_protocol opens the user agreement page.
        login.findViewById(R.id.tv_protocol).performClick();
        Activity agreement = driver.run(2000);
        assertTrue(String.valueOf(agreement), agreement instanceof YueMeServiceActivity);
        assertPage(agreement, R.id.wv_yms, "agreement_ym/xy_login.html");

        // Friends can book each other: the order page carries the order rules.
        Peer me = Peer.logIn("13500000002");
        Peer friend = Peer.logIn("13500000003");
        friend.post("user", "edit", new JSONObject().fluentPut("nickname", "约会好友"));
        synchronized (Backend.current().state()) {
            // The friend's recharge is set directly in the state, under its lock.
            Backend.current().state().userByMobile("13500000003").recharge = 30;
        }
        // The friend sends a request, and me accepts it using the id of the first entry on page 1
        // of my application list; after that the two are friends.
        friend.post("friend", "applyfriend", new JSONObject().fluentPut("friend_id", me.id()).fluentPut("content", "hi"));
        int id = me.get("friend", "getapplyfriendlist", "page=1").getJSONObject("data").getJSONArray("data")
                .getJSONObject(0).getIntValue("id");
        me.post("friend", "agreefriendapply", new JSONObject().fluentPut("id", id));
        // A fresh driver for logging in as me.
        driver = new AppDriver();
        Activity home = Users.logIn(driver, "13500000002");
        home.findViewById(R.id.iv_search).performClick();
        Activity search = driver.run(3000);
        ((EditText) search.findViewById(R.id.et_content)).setText("约会好友");
        driver.run(3000);
        ((RecyclerView) search.findViewById(R.id.Search_justUploadRecyclerView)).getChildAt(0)
                .findViewById(R.id.linearLayout_jn).performClick();
        // The friend's profile; its ll_immediately opens the order form.
        driver.run(4000).findViewById(R.id.ll_immediately).performClick();
        Activity order = driver.run(3000);
        assertTrue(String.valueOf(order), order instanceof OverbookingActivity);
        // tv_cont opens the order rules page.
        order.findViewById(R.id.tv_cont).performClick();
        Activity rules = driver.run(2000);
        assertTrue(String.valueOf(rules), rules instanceof YueMeOverbookingActivity);
        assertPage(rules, R.id.wv_ymob, "agreement_ym/rules_order.html");
    }
}
