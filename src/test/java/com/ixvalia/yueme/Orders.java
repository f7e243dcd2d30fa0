package com.ixvalia.yueme;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.Global.views.HomeActivity;
import com.ixvalia.yueme.Global.views.WriteInformationActivity;
import com.ixvalia.yueme.launcher.AppDriver;

import backend.Backend;
import backend.Peer;
import backend.State;

/** Bookings between the app's user and a friend (a Peer), made as the two would make them. */
public final class Orders {

    private Orders() {
    }

    /**
     * Makes the app's user (before its log-in in the app) and the peer friends through the friend URLs: the
     * peer buys its request coins (the payment confirmed by test code in place of the pay provider) and
     * applies, the user agrees. Answers the peer.
     */
    public static Peer friends(String appMobile, String peerMobile) {
        Peer me = Peer.logIn(appMobile);
        Peer peer = Peer.logIn(peerMobile);
        Peer.paid(peer.post("pay", "alipayrecharge", new JSONObject().fluentPut("money", "6")).getString("data")
                .replaceAll(".*out_trade_no=([^&]*).*", "$1"));
        JSONObject r = peer.post("friend", "applyfriend", new JSONObject().fluentPut("friend_id", me.id()));
        me.post("friend", "agreefriendapply", new JSONObject().fluentPut("id", r.getJSONObject("data").get("id")));
        return peer;
    }

    /** The newest payment of the order (null when none was made). */
    public static String payment(State.Order o) {
        String n = null;
        for (State.Payment p : Backend.current().state().payments.values()) {
            if (p.orderId == o.id && "order".equals(p.kind)) {
                n = p.number;
            }
        }
        return n;
    }

    /** Logs the app's user in and answers the home screen. */
    public static Activity home(AppDriver d, String mobile) {
        Activity a = d.launch();
        for (int i = 0; i < 20 && !(a instanceof com.ixvalia.yueme.Global.views.LoginActivity); i++) {
            if (a instanceof com.ixvalia.yueme.Global.views.GuideActivity) {
                a.findViewById(R.id.tv_skip).performClick();
            } else if (a instanceof HomeActivity) {
                // The user of an earlier run is still logged in on this device: log out in the settings.
                my(d, R.id.more_page_row5).findViewById(R.id.rl_logout).performClick();
                d.run(1000);
                tap(d, "确定", 0);
            }
            a = d.run(3000);
        }
        ((EditText) a.findViewById(R.id.et_phone)).setText(mobile);
        a.findViewById(R.id.tv_getAuthCode).performClick();
        d.run(3000);
        ((EditText) a.findViewById(R.id.et_authCode)).setText(Backend.current().state().smsCodes.get(mobile));
        ((android.widget.CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
        a.findViewById(R.id.iv_enter).performClick();
        for (int i = 0; i < 10 && a instanceof com.ixvalia.yueme.Global.views.LoginActivity; i++) {
            a = d.run(3000);
        }
        if (a instanceof WriteInformationActivity) {
            a.findViewById(R.id.tv_enter).performClick();
            a = d.run(5000);
        }
        if (!(a instanceof HomeActivity)) {
            throw new AssertionError("not home: " + a);
        }
        return a;
    }

    /** From home: search the peer's id and open its profile. */
    public static Activity profile(AppDriver d, Peer peer) {
        d.current().findViewById(R.id.iv_search).performClick();
        Activity s = d.run(4000);
        ((EditText) s.findViewById(R.id.et_content)).setText(peer.identifier);
        d.run(4000);
        s.findViewById(R.id.linearLayout_jn).performClick();
        return d.run(5000);
    }

    /** On the booking screen: picks contents 0..n-1, the dialog's time, a place, a price and the payer. */
    public static void fill(AppDriver d, int contents, String price, boolean mePay) {
        Activity a = d.current();
        GridView grid = a.findViewById(R.id.overbooking_gridview);
        for (int i = 0; i < contents; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
        }
        a.findViewById(R.id.time).performClick();
        d.run(500);
        d.dialog().dismiss();
        ((EditText) a.findViewById(R.id.place)).setText("人民公园");
        ((EditText) a.findViewById(R.id.total_price)).setText(price);
        a.findViewById(mePay ? R.id.rb_mepay : R.id.rb_hepay).performClick();
    }

    public static State.Order last() {
        State.Order o = null;
        for (State.Order x : Backend.current().state().orders.values()) {
            o = x;
        }
        return o;
    }

    /** An order the booker adds as it would through the app's URL (before its log-in in the app). */
    public static int book(Peer booker, Peer lessor, String payer, long startAgo) {
        long start = State.now() - startAgo;
        return booker.post("order", "addorder", new JSONObject().fluentPut("another_id", lessor.id())
                .fluentPut("address", "人民公园").fluentPut("money", "100").fluentPut("content", "吃饭;唱歌")
                .fluentPut("start_time", start).fluentPut("stop_time", start + 3600).fluentPut("lease_date", start)
                .fluentPut("payer", payer)).getJSONObject("data").getIntValue("order_id");
    }

    /** From home: the My tab, then the row with the given id; answers the screen opened. */
    public static Activity my(AppDriver d, int rowId) {
        ((android.support.design.widget.TabLayout) d.current().findViewById(R.id.Home_TabLayout)).getTabAt(2).select();
        d.run(3000);
        d.current().findViewById(rowId).performClick();
        return d.run(4000);
    }

    /** Taps the nth (0 = first) shown text view with exactly this text, on the dialog if one is shown. */
    public static void tap(AppDriver d, String text, int nth) {
        View root = d.dialog() != null ? d.dialog().getWindow().getDecorView() : d.current().getWindow().getDecorView();
        java.util.List<View> found = new java.util.ArrayList<>();
        find(root, text, found);
        if (found.size() <= nth) {
            throw new AssertionError("no " + text + " #" + nth + " in " + d.texts());
        }
        found.get(nth).performClick();
        d.run(3000);
    }

    private static void find(View v, String text, java.util.List<View> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            out.add(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                find(((android.view.ViewGroup) v).getChildAt(i), text, out);
            }
        }
    }

    /** The WeChat client returning to the app with a pay result (its WXPayEntryActivity). */
    public static void wechatReturns(AppDriver d, int errCode) {
        android.content.Intent i = new android.content.Intent().setClassName("com.ixvalia.yueme",
                "com.ixvalia.yueme.wxapi.WXPayEntryActivity").addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", errCode);
        org.robolectric.RuntimeEnvironment.getApplication().startActivity(i);
        d.run(5000);
    }

    public static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }
}
