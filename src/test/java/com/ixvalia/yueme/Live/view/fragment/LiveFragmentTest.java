/*
 * Drives the host's side of a live room through the app screens with an AppDriver, while checking
 * the backend state directly and acting as a second user through Peer. Each test logs in its own
 * mobile number through Steps.home, so the tests share neither a user nor a room. liveRoomOf
 * serves as the polling condition that tells a test its start request has gone through. The two
 * tests that change a backend setting put it back in a finally block, whether or not their
 * assertions pass.
 */
package com.ixvalia.yueme.Live.view.fragment;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.Global.views.HomeActivity;
import com.ixvalia.yueme.Live.Steps;
import com.ixvalia.yueme.Live.view.activity.EndLiveActivity;
import com.ixvalia.yueme.Live.view.activity.LiveActivity;
import com.ixvalia.yueme.My.views.activity.IdentifyAuthActivity;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.Users;
import com.ixvalia.yueme.launcher.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Peer;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The host's part: the start-live page, the room as host, its end. */
@RunWith(RobolectricTestRunner.class)
public class LiveFragmentTest {

    @BeforeClass
    public static void backend() {
        // Runs once before any test of the class; every test below then reads Backend.current().
        AppDriver.backend();
    }

    private static State.Room liveRoomOf(String mobile) {
        // Yields null both when the user has no open room and when that room's status is anything
        // but 1, so a caller polling for non-null waits until the room is counted live.
        State.Room r = Backend.current().state().openRoomOf(Backend.current().state().userByMobile(mobile).id);
        return r != null && r.status == 1 ? r : null;
    }

    /** Centre button -> start: a room others list and whose camera they see; back, confirm -> end page -> home. */
    @Test
    public void hostStartsALiveOthersSeeAndEndsItWithItsDuration() {
        AppDriver d = new AppDriver();
        Activity a = Steps.home(d, "13800000501", "Hana");
        // The centre bottom button opens the start-live page, and the short run lets it settle
        // before the title is typed.
        a.findViewById(R.id.main_image_center).performClick();
        d.run(1500);
        ((EditText) a.findViewById(R.id.live_et)).setText("Hana live");
        a.findViewById(R.id.live_btn).performClick();
        // Polls the backend rather than the screen, for up to 60 seconds, and returns the activity
        // shown when it stops; the check after it catches a room that went live without the app
        // switching to LiveActivity.
        a = Steps.until(d, () -> liveRoomOf("13800000501") != null, 60000);
        assertTrue(String.valueOf(a), a instanceof LiveActivity);
        int room = liveRoomOf("13800000501").id;
        // Built as a string because the endpoint id comes back from the JSON reply as a string.
        String hostId = "" + Backend.current().state().userByMobile("13800000501").id;

        Peer viewer = Peer.logIn("13900000501");
        // The second user lists rooms as a client would and expects the new room first on page 1,
        // under the title typed above.
        JSONArray rows = viewer.get("play", "playlist", "page=1").getJSONObject("data").getJSONArray("data");
        assertEquals("Hana live", rows.getJSONObject(0).getString("play_name"));
        // Entering the room's audio-video session must report the host as the first endpoint with
        // its camera on, and leaving again must not remove the room's group from the backend
        // state.
        JSONArray av = viewer.im("av_enter", new JSONObject().fluentPut("room", room))
                .getJSONObject("data").getJSONArray("endpoints");
        assertEquals(hostId, av.getJSONObject(0).getString("id"));
        assertTrue(av.getJSONObject(0).getBooleanValue("camera"));
        viewer.im("av_exit", new JSONObject().fluentPut("room", room));
        assertTrue(Backend.current().state().groups.containsKey("" + room));

        // Back from the host view only asks for confirmation; the live ends when the dialog's
        // right button is pressed.
        a.findViewById(R.id.iv_host_back).performClick();
        d.run(1500);
        assertTrue(d.texts().toString(), d.texts().contains("您确定退出直播吗？"));
        d.dialog().findViewById(R.id.right_button).performClick();
        a = Steps.until(d, () -> d.current() instanceof EndLiveActivity, 60000);
        assertTrue(String.valueOf(a), a instanceof EndLiveActivity);
        // Any elapsed time other than zero shows that the end page measured the live's duration.
        assertNotEquals("00:00:00", ((TextView) a.findViewById(R.id.time_live)).getText().toString());
        // Status 2 is what the backend holds for the room once the host has ended it, where the
        // live room had 1.
        assertEquals(2, Backend.current().state().rooms.get(room).status);
        a.findViewById(R.id.end_btn).performClick();
        a = Steps.until(d, () -> d.current() instanceof HomeActivity, 30000);
        assertTrue(String.valueOf(a), a instanceof HomeActivity);
    }

    /** Not authenticated: the prompt opens the auth screen. A room the stand-in closed (no heartbeat in time) asks to end. */
    @Test
    public void authPromptAndARoomNoLongerCountedLiveShowsTheAbnormalDialog() {
        AppDriver d = new AppDriver();
        Activity a = Steps.home(d, "13800000502", "Iris");
        a.findViewById(R.id.main_image_center).performClick();
        d.run(1500);
        // Iris has not been authenticated, so the start page shows the 去认证 prompt.
        assertTrue(d.texts().contains("去认证"));
        a.findViewById(R.id.authentication_btn).performClick();
        assertTrue(String.valueOf(d.current()), Steps.until(d, () -> d.current() instanceof IdentifyAuthActivity, 30000)
                instanceof IdentifyAuthActivity);
        d.back();
        // Set before the live is started, so the room opened by the next tap is already past its
        // heartbeat limit.
        Backend.current().settings().set("live_heartbeat_timeout", 0);
        try {
            a = Steps.until(d, () -> d.current() instanceof HomeActivity, 30000);
            a.findViewById(R.id.live_btn).performClick();
            // The 90-second limit gives the app time to notice that the backend no longer counts
            // the room as live; the assertions after it check that the dialog sits on the live
            // screen.
            Steps.until(d, () -> d.texts().contains("直播异常，是否结束直播？"), 90000);
            assertTrue(d.current() instanceof LiveActivity);
            assertTrue(d.texts().toString(), d.texts().contains("直播异常，是否结束直播？"));
            d.dialog().findViewById(R.id.right_button).performClick();
            assertTrue(Steps.until(d, () -> d.current() instanceof EndLiveActivity, 60000) instanceof EndLiveActivity);
        } finally {
            // Runs even when an assertion fails, so the tests that follow find a timeout of 60
            // rather than 0.
            Backend.current().settings().set("live_heartbeat_timeout", 60);
        }
    }

    /** Maintenance while live: the room's next request shows the message; the room closes home without a stop notice. */
    @Test
    public void maintenanceWhileLiveClosesTheRoomToHome() {
        AppDriver d = new AppDriver();
        Activity a = Steps.home(d, "13800000503", "Jade");
        a.findViewById(R.id.main_image_center).performClick();
        d.run(1500);
        ((EditText) a.findViewById(R.id.live_et)).setText("Jade live");
        a.findViewById(R.id.live_btn).performClick();
        Steps.until(d, () -> liveRoomOf("13800000503") != null, 60000);
        assertTrue(String.valueOf(d.current()), d.current() instanceof LiveActivity);
        int room = liveRoomOf("13800000503").id;
        // Switched on while the host is live, with no tap by the test; the app must notice it on
        // its own next request and leave for the home screen.
        Backend.current().settings().set("maintenance", true);
        try {
            a = Steps.until(d, () -> d.current() instanceof HomeActivity, 60000);
            assertTrue(String.valueOf(a), a instanceof HomeActivity);
            assertTrue(ShadowToast.showedToast("系统维护中，请稍后再试"));
            // The room's status is still 1 because no stop request reached the backend, yet its
            // group is gone.
            assertEquals(1, Backend.current().state().rooms.get(room).status);
            assertFalse(Backend.current().state().groups.containsKey("" + room));
        } finally {
            Backend.current().settings().set("maintenance", false);
        }
        Users.logOut(d);  // else the next start rejoins the room the stand-in still counts open
    }
}
