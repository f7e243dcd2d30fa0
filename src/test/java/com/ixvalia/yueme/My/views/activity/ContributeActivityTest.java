/*
 * Checks a host's contribution rankings, reached from the My tab's first row. giver sets up each
 * sender as a Peer outside the app: it names the user, recharges through a payment order that
 * Peer.paid confirms, and then sends one gift to the host a given number of times. The second test
 * replaces the ranking API for its duration and registers a new RankingApi in finally.
 */
package com.ixvalia.yueme.My.views.activity;

import android.support.design.widget.TabLayout;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.My.MyTab;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.launcher.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Backend;
import backend.Peer;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContributeActivityTest {

    @BeforeClass
    public static void backend() {
        AppDriver.backend();
    }

    /** A Peer with coins: a paid recharge (confirmed by the test) then gifts sent to the host. */
    private static Peer giver(String mobile, String name, int host, int giftId, int times) {
        Peer p = Peer.logIn(mobile);
        p.post("user", "edit", new JSONObject().fluentPut("nickname", name));
        // The order number taken from the recharge reply is the one Peer.paid confirms before any
        // gift is sent.
        String number = p.post("pay", "weixinrecharge", new JSONObject().fluentPut("money", "6"))
                .getJSONObject("data").getString("order_number");
        Peer.paid(number);
        for (int i = 0; i < times; i++) {
            p.post("play", "sendgift", new JSONObject().fluentPut("lease_id", host).fluentPut("gift_id", giftId));
        }
        return p;
    }

    /** Both tabs rank the users who really sent the host gifts, with scores and the total; the rules dialog opens. */
    @Test
    public void rankingsListRealGiftSenders() {
        AppDriver driver = new AppDriver();
        MyTab.open(driver, "13806900001", "小丁");
        int me = Backend.current().state().userByMobile("13806900001").id;
        // Gift 3 sent twice and gift 2 sent once are expected to score 20 and 5, which gives the
        // header total of 25.
        giver("13806900002", "送礼甲", me, 3, 2);
        giver("13806900003", "送礼乙", me, 2, 1);
        assertTrue(MyTab.tap(driver, R.id.more_page_row0) instanceof ContributeActivity);
        List<String> texts = driver.texts();
        System.out.println("TOTAL " + texts);
        assertTrue(texts.toString(), texts.contains("送礼甲") && texts.contains("20") && texts.contains("送礼乙")
                && texts.contains("5") && texts.contains("25魅值"));
        MyTab.tap(driver, R.id.iv_btn);
        assertTrue(driver.texts().toString(), driver.texts().toString().contains("7天不送礼物"));
        // Dismissed so that the tab tapped below belongs to the activity and not to the dialog.
        driver.dialog().dismiss();
        TabLayout tabs = (TabLayout) driver.current().findViewById(R.id.contribute_tablayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        driver.run(3000);
        texts = driver.texts();
        System.out.println("HISTORY " + texts);
        assertTrue(texts.toString(), texts.contains("送礼甲") && texts.contains("送礼乙"));
    }

    /** A ranking reply without its list, and a sender who never set a sex, leave the screen standing. */
    @Test
    public void oddRankingRepliesAreShownWithoutACrash() {
        AppDriver driver = new AppDriver();
        MyTab.open(driver, "13806900011", "小戊");
        // rosterall gets a reply with total_score and no data list; every other ranking action
        // gets one row whose sex is an empty string and whose user_id is a string.
        Backend.current().register("ranking", c -> "rosterall".equals(c.action()) ? backend.Call.obj("total_score", 0)
                : backend.Call.obj("data", new com.alibaba.fastjson.JSONArray().fluentAdd(backend.Call.obj("user_id", "1",
                "nickname", "无名氏", "head_url", "", "sex", "", "score", 5)), "total_score", 5, "anchor", 1));
        try {
            assertTrue(MyTab.tap(driver, R.id.more_page_row0) instanceof ContributeActivity);
            TabLayout tabs = (TabLayout) driver.current().findViewById(R.id.contribute_tablayout);
            ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
            driver.run(3000);
            assertTrue(driver.texts().toString(), driver.texts().contains("无名氏"));
        } finally {
            Backend.current().register("ranking", new backend.RankingApi());
        }
    }
}
