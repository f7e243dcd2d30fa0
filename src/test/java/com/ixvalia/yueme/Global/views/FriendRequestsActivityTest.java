/*
 * Robolectric tests for sending a paid friend request from another user's profile. requestScreen
 * gives the sender a coin balance in backend state, finds the target by nickname through search
 * and opens FriendRequestsActivity from the profile. One test sends a request and checks the
 * confirmation dialog, the charge and the target's inbox; the other runs short of coins, follows
 * the recharge offer and then opens the rules page.
 */
package com.ixvalia.yueme.Global.views;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.Users;
import com.ixvalia.yueme.launcher.AppDriver;
import com.ixvalia.yueme.My.views.activity.MyaccountActivity;
import com.ixvalia.yueme.My.views.activity.UserInfoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Peer;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestsActivityTest {

    @BeforeClass
    public static void backend() {
        AppDriver.backend();
    }

    /** Logs in with coins, finds the other user by name and opens the friend request from the profile. */
    static Activity requestScreen(AppDriver driver, String mobile, int coins, String otherName) {
        // Makes sure the user exists on the server before the balance is set on its record.
        Peer.logIn(mobile);
        // The write to the shared state is made under its lock, as other edits of that state in
        // these tests are.
        synchronized (Backend.current().state()) {
            Backend.current().state().userByMobile(mobile).recharge = coins;  // what a paid recharge leaves
        }
        // Users.logIn answers the activity shown after logging in, used here as home.
        Activity home = Users.logIn(driver, mobile);
        home.findViewById(R.id.iv_search).performClick();
        Activity search = driver.run(3000);
        ((EditText) search.findViewById(R.id.et_content)).setText(otherName);
        driver.run(3000);
        android.support.v7.widget.RecyclerView rv = search.findViewById(R.id.Search_justUploadRecyclerView);
        // The first search result is opened, so the nickname searched for must bring the target up
        // first.
        rv.getChildAt(0).findViewById(R.id.linearLayout_jn).performClick();
        Activity profile = driver.run(4000);
        assertTrue(String.valueOf(profile), profile instanceof UserInfoActivity);
        profile.findViewById(R.id.ll_immediately).performClick();
        Activity req = driver.run(3000);
        assertTrue(String.valueOf(req), req instanceof FriendRequestsActivity);
        return req;
    }

    @Test
    public void requestIsPaidStoredAndShownInTheOtherUsersInbox() {
        Peer friend = Peer.logIn("13600000001");
        // Gives the target the nickname that the search looks for.
        friend.post("user", "edit", new JSONObject().fluentPut("nickname", "好友候选"));
        AppDriver driver = new AppDriver();
        Activity req = requestScreen(driver, "13600000002", 100, "好友候选");
        ((EditText) req.findViewById(R.id.et_message)).setText("你好，交个朋友");
        ((EditText) req.findViewById(R.id.et_money)).setText("5");
        // The message 你好，交个朋友 is 7 characters long, shown against a limit of 30.
        assertEquals("7/30", ((TextView) req.findViewById(R.id.tv_quantity)).getText().toString());
        // The total of 35 is what leaves the balance: 100 coins become 65 after sending.
        assertEquals("35", ((TextView) req.findViewById(R.id.tv_sum)).getText().toString());
        req.findViewById(R.id.tv_requests).performClick();
        driver.run(3000);
        // The other user keeps no lease info: the app asks first.
        assertTrue(driver.texts().toString(), driver.texts().contains("继续"));
        // right_button is the 继续 choice; the request is then sent, the toast confirms it and the
        // profile is shown again.
        driver.dialog().findViewById(R.id.right_button).performClick();
        Activity back = driver.run(4000);
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
        assertTrue(String.valueOf(back), back instanceof UserInfoActivity);
        assertEquals(65, Backend.current().state().userByMobile("13600000002").recharge);

        // The target reads page 1 of its received requests; the list sits under data.data.
        JSONArray inbox = friend.get("friend", "getapplyfriendlist", "page=1").getJSONObject("data").getJSONArray("data");
        assertEquals(1, inbox.size());
        assertEquals("你好，交个朋友", inbox.getJSONObject(0).getString("content"));
        // earning is the 5 entered as money, while the sender paid the total of 35.
        assertEquals(5, inbox.getJSONObject(0).getIntValue("earning"));
    }

    @Test
    public void tooFewCoinsOffersTheRechargeAndTheRulesPageOpens() {
        Peer.logIn("13600000011").post("user", "edit", new JSONObject().fluentPut("nickname", "没钱加我"));
        AppDriver driver = new AppDriver();
        // With 30 coins and 1 entered as money, sending is refused for the balance.
        Activity req = requestScreen(driver, "13600000012", 30, "没钱加我");
        ((EditText) req.findViewById(R.id.et_money)).setText("1");
        req.findViewById(R.id.tv_requests).performClick();
        driver.run(3000);
        assertTrue(driver.texts().toString(), driver.texts().contains("余额不足，请前去充值~"));
        driver.dialog().findViewById(R.id.right_button).performClick();
        // The dialog's right button leads to the account screen for recharging.
        assertTrue(String.valueOf(driver.run(3000)), driver.current() instanceof MyaccountActivity);
        State.User other = Backend.current().state().userByMobile("13600000011");
        // Nothing was stored: no friend request in backend state targets the other user.
        assertTrue(Backend.current().state().friendRequests.stream().noneMatch(f -> f.toId == other.id));

        driver.back();
        // Back from the account screen returns to the same request screen instance.
        assertTrue(driver.current() == req);
        req.findViewById(R.id.tv_regular).performClick();
        Activity rules = driver.run(2000);
        assertTrue(String.valueOf(rules), rules instanceof FriendRequestsRegularActivity);
        // The rules page loads its HTML from the app's assets into the WebView.
        assertEquals("file:///android_asset/agreement_ym/rules_friend_apply.html",
                shadowOf((WebView) rules.findViewById(R.id.wv_frr)).getLastLoadedUrl());
    }
}
