package com.ixvalia.yueme.Live;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.Global.views.HomeActivity;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.Users;
import com.ixvalia.yueme.launcher.AppDriver;

import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import backend.Peer;

/** Steps of the live jobs, done as the user (the app) and the other party (a Peer) would. */
public final class Steps {

    private Steps() {
    }

    /** Logs a new user in through the screens, gives the nickname on the profile screen: the home screen. */
    public static Activity home(AppDriver d, String mobile, String nickname) {
        Activity a = Users.logIn(d, mobile);
        ((EditText) a.findViewById(R.id.et_nickname)).setText(nickname);
        a.findViewById(R.id.tv_enter).performClick();
        return until(d, () -> d.current() instanceof HomeActivity && find(d.current(), "LIVE") != null, 60000);
    }

    /** Runs the app until ok holds (a slow machine may need several quiet spells) or ms passed. */
    public static Activity until(AppDriver d, BooleanSupplier ok, long ms) {
        long end = System.currentTimeMillis() + ms;
        Activity a = d.run(1500);
        while (!ok.getAsBoolean() && System.currentTimeMillis() < end) {
            a = d.run(1500);
        }
        return a;
    }

    /** The shown view of the activity with exactly this text, or null. */
    public static View find(Activity a, String text) {
        return a == null ? null : find(a.getWindow().getDecorView(), text);
    }

    private static View find(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Taps the row or button that holds this text. */
    public static void tap(Activity a, String text) {
        View v = find(a, text);
        while (v != null && !v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        if (v == null) {
            throw new AssertionError("nothing to tap with " + text);
        }
        v.performClick();
    }

    /**
     * The peer opens a live as a host's app does: its name, play?action=create, the room's IM group, the AV
     * room with its camera on, startplay, then a heartbeat every 5 s on beat. Answers the play id.
     */
    public static int host(Peer p, String nickname, String title, Timer beat) {
        p.post("user", "edit", new JSONObject().fluentPut("nickname", nickname));
        int room = p.post("play", "create", new JSONObject().fluentPut("play_name", title))
                .getJSONObject("data").getIntValue("play_id");
        p.im("group_create", new JSONObject().fluentPut("type", "AVChatRoom").fluentPut("name", title)
                .fluentPut("group_id", "" + room));
        p.im("av_enter", new JSONObject().fluentPut("room", room).fluentPut("camera", true).fluentPut("audio", true));
        p.post("play", "startplay", new JSONObject().fluentPut("play_id", room));
        beat.schedule(new TimerTask() {
            @Override
            public void run() {
                p.post("play", "heartbeat", new JSONObject().fluentPut("play_id", room));
            }
        }, 5000, 5000);
        return room;
    }
}
