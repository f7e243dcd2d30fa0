/*
 * Robolectric tests follow the app as a viewer of a room that a Peer hosts through Steps.host,
 * entering from the hall with Steps.home and Steps.tap. They check each way out: back, a host who
 * already stopped, a host stopping while watched, and the same mobile logging in elsewhere. Each
 * test waits with Steps.until and reads the outcome from the current screen, toasts and the
 * backend State. The beat timer is handed to Steps.host and cancelled when the test is done.
 */
package com.ixvalia.yueme.Live.view.activity;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.Global.views.HomeActivity;
import com.ixvalia.yueme.Global.views.LoginActivity;
import com.ixvalia.yueme.Live.Steps;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.launcher.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.Timer;

import backend.Backend;
import backend.Peer;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A viewer in the app joins a room a Peer hosts, from the hall; leaves it, or is left by the host. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityViewerTest {

    /**
     * A daemon Timer handed to Steps.host; JUnit builds a new instance for each test, so each test
     * cancels its own timer.
     */
    private final Timer beat = new Timer(true);

    @BeforeClass
    public static void backend() {
        AppDriver.backend();
    }

    private static State state() {
        return Backend.current().state();
    }

    /** Hall -> room: the host's camera view arrives from the other device, so no 10 s failure; back quits home. */
    @Test
    public void viewerJoinsFromTheHallSeesTheHostAndBackQuitsHome() {
        Peer host = Peer.logIn("13900000401");
        int room = Steps.host(host, "Bella", "Bella live", beat);
        try {
            AppDriver d = new AppDriver();
            Steps.home(d, "13800000401", "Vic");
            // Counts GiftClassifyThread threads before entering, a baseline the count after
            // leaving must return to.
            long gifts = threads("GiftClassifyThread");
            Steps.tap(Steps.until(d, () -> Steps.find(d.current(), "Bella live") != null, 30000), "Bella live");
            // The room is ready once a view reads 画面 followed by the host id.
            Activity a = Steps.until(d, () -> Steps.find(d.current(), "画面 " + host.id()) != null, 60000);
            assertTrue(String.valueOf(a), a instanceof LiveActivity);
            assertNotNull(Steps.find(a, "Bella"));
            assertNotNull(Steps.find(a, "关注"));
            int me = state().userByMobile("13800000401").id;
            assertTrue(state().rooms.get(room).viewers.contains(me));

            // Eleven seconds on the main looper pass the 10 s mark, after which neither the 请求画面失败
            // toast nor a reportliveerror report may exist.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            d.run(1500);
            assertFalse("请求画面失败".equals(ShadowToast.getTextOfLatestToast()));
            for (Map<String, Object> r : state().reports) {
                assertFalse(r.toString(), "reportliveerror".equals(r.get("kind")));
            }

            d.back();
            a = Steps.until(d, () -> d.current() instanceof HomeActivity, 30000);
            assertTrue(String.valueOf(a), a instanceof HomeActivity);
            // Back must take the app home and remove the viewer's id from the room's viewer set.
            assertFalse(state().rooms.get(room).viewers.contains(me));
            // the closed room leaves no gift-merging thread running
            Steps.until(d, () -> threads("GiftClassifyThread") == gifts, 10000);
            assertEquals(gifts, threads("GiftClassifyThread"));
        } finally {
            beat.cancel();
        }
    }

    private static long threads(String cls) {
        // Counts live threads whose class name ends with cls.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().endsWith(cls)).count();
    }

    /** A row whose host stopped meanwhile answers "主播已经离开了" and leaves the list. */
    @Test
    public void roomWhoseHostLeftAnswersHostLeftAndLeavesTheList() {
        Peer host = Peer.logIn("13900000402");
        int room = Steps.host(host, "Cora", "Cora live", beat);
        AppDriver d = new AppDriver();
        Steps.home(d, "13800000402", "Wes");
        Activity a = Steps.until(d, () -> Steps.find(d.current(), "Cora live") != null, 30000);
        // The timer is cancelled and the room stopped only after the row is seen, so the list
        // still shows it when tapped.
        beat.cancel();
        host.post("play", "stopplay", new JSONObject().fluentPut("play_id", room));
        // Row count before the taps; after two taps exactly one row must be gone.
        int rows = ((RecyclerView) a.findViewById(R.id.live_pullableRecyclerView)).getAdapter().getItemCount();
        shadowOf(a.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");   // allowed before
        Steps.tap(a, "Cora live");
        Steps.tap(a, "Cora live");   // tapped again before the first answer: the list loses this row only
        Steps.until(d, () -> "主播已经离开了".equals(ShadowToast.getTextOfLatestToast()), 30000);
        assertEquals(rows - 1, ((RecyclerView) a.findViewById(R.id.live_pullableRecyclerView)).getAdapter().getItemCount());
        assertEquals("主播已经离开了", ShadowToast.getTextOfLatestToast());
        assertTrue(d.current() instanceof HomeActivity);
        assertNull(Steps.find(d.current(), "Cora live"));
    }

    /** The host leaves while the viewer watches: "主播退出直播间" and back home, without a quit notice. */
    @Test
    public void hostLeavingSendsTheViewerHome() {
        Peer host = Peer.logIn("13900000403");
        int room = Steps.host(host, "Dora", "Dora live", beat);
        try {
            AppDriver d = new AppDriver();
            Steps.home(d, "13800000403", "Xia");
            Steps.tap(Steps.until(d, () -> Steps.find(d.current(), "Dora live") != null, 30000), "Dora live");
            Steps.until(d, () -> Steps.find(d.current(), "画面 " + host.id()) != null, 60000);
            assertTrue(d.current() instanceof LiveActivity);
            // The host leaves the AV room and then stops the room; the app must return home with
            // the toast and without the row.
            host.im("av_exit", new JSONObject().fluentPut("room", room));
            host.post("play", "stopplay", new JSONObject().fluentPut("play_id", room));
            Activity a = Steps.until(d, () -> d.current() instanceof HomeActivity, 60000);
            assertTrue(String.valueOf(a), a instanceof HomeActivity);
            assertTrue(ShadowToast.showedToast("主播退出直播间"));
            assertNull(Steps.find(a, "Dora live"));
        } finally {
            beat.cancel();
        }
    }

    /** Logged in elsewhere while watching: the stand-ins tell the old session, the room quits, the login screen. */
    @Test
    public void logInElsewhereWhileWatchingQuitsTheRoomToTheLoginScreen() {
        Peer host = Peer.logIn("13900000404");
        int room = Steps.host(host, "Eva", "Eva live", beat);
        try {
            AppDriver d = new AppDriver();
            Steps.home(d, "13800000404", "Yan");
            Steps.tap(Steps.until(d, () -> Steps.find(d.current(), "Eva live") != null, 30000), "Eva live");
            Steps.until(d, () -> Steps.find(d.current(), "画面 " + host.id()) != null, 60000);
            assertTrue(d.current() instanceof LiveActivity);
            // Logging the same mobile in from a Peer must send the app to LoginActivity with 退出成功
            // and one of the two other-device wordings.
            Peer.logIn("13800000404");
            Activity a = Steps.until(d, () -> d.current() instanceof LoginActivity, 60000);
            assertTrue(String.valueOf(a), a instanceof LoginActivity);
            assertTrue(ShadowToast.showedToast("退出成功"));
            assertTrue(ShadowToast.showedToast("您的帐号已在其他设备登录")
                    || ShadowToast.showedToast("您的账号已在其他设备登录或登录已过期，请重新登录"));
        } finally {
            beat.cancel();
        }
    }
}
