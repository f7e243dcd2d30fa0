/*
 * Robolectric tests for HomeActivity, the screen a logged-in user lands on, driven through
 * AppDriver against the backend. The home helper creates the server user when missing so that
 * Users.logIn reaches Home, and shown finds the single visible tab fragment. Tests cover tab
 * switching with the guide overlays and the centre live button, the unread dot and its broadcasts,
 * resuming an open room as host, the authentication check before going live, uploading the
 * position once permission exists, maintenance and log-in elsewhere, and recovery when the network
 * returns after an offline start or log-in.
 */
package com.ixvalia.yueme.Global.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.Users;
import com.ixvalia.yueme.Live.Steps;
import com.ixvalia.yueme.Live.view.activity.LiveActivity;
import com.ixvalia.yueme.My.views.fragment.MyFragment;
import com.ixvalia.yueme.launcher.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Peer;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @BeforeClass
    public static void backend() {
        AppDriver.backend();
    }

    /** Logs in as a user known to the server (so straight to Home). */
    private static Activity home(AppDriver driver, String mobile) {
        // Only an unknown mobile gets a Peer log-in first, so a user kept from an earlier test is
        // reused as it is.
        if (Backend.current().state().userByMobile(mobile) == null) {
            Peer.logIn(mobile);
        }
        Activity a = Users.logIn(driver, mobile);
        assertTrue(String.valueOf(a), a instanceof HomeActivity);
        return a;
    }

    /** The one tab fragment shown. */
    private static android.support.v4.app.Fragment shown(Activity a) {
        android.support.v4.app.Fragment only = null;
        for (android.support.v4.app.Fragment f : ((HomeActivity) a).getSupportFragmentManager().getFragments()) {
            // Tab fragments sit in realtabcontent; the assertion fails if more than one of them is
            // not hidden.
            if (f.getId() == R.id.realtabcontent && !f.isHidden()) {
                assertTrue("one tab shown", only == null);
                only = f;
            }
        }
        return only;
    }

    private static State.User user(String mobile) {
        return Backend.current().state().userByMobile(mobile);
    }

    @Test
    public void tabsCentreButtonBackAndGuideOverlays() {
        AppDriver driver = new AppDriver();
        Activity a = home(driver, "13900000001");
        TabLayout tabs = a.findViewById(R.id.Home_TabLayout);
        View zy = a.findViewById(R.id.iv_zy);
        tabs.getTabAt(0).select();  // the hall (a Home left by an earlier log-out may show another tab)
        // The guide is clicked while it is visible, at most three times, and must then be GONE.
        for (int i = 0; i < 3 && zy.getVisibility() == View.VISIBLE; i++) {
            zy.performClick();
        }
        assertEquals(View.GONE, zy.getVisibility());

        // Tab 2 is My, whose guide is dismissed the same way before the fragment check.
        tabs.getTabAt(2).select();
        driver.run(1500);
        for (int i = 0; i < 3 && zy.getVisibility() == View.VISIBLE; i++) {
            zy.performClick();
        }
        assertEquals(View.GONE, zy.getVisibility());
        assertTrue(shown(a) instanceof MyFragment);

        // The centre button selects tab 1, which hides the tab bar and the title bar.
        a.findViewById(R.id.main_image_center).performClick();
        driver.run(1500);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(View.GONE, tabs.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tb_title).getVisibility());
        // Back from there returns to tab 2 with the bar shown, still in the same activity.
        driver.back();
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertTrue(driver.current() == a);
        // The guide seen once stays away when its tab comes back (back from the live tab selected it again).
        assertEquals(View.GONE, zy.getVisibility());
    }

    @Test
    public void unreadDotShowsForAMessageAndGoesWhenTheMessagesAreRead() {
        AppDriver driver = new AppDriver();
        Activity a = home(driver, "13900000002");
        View dot = a.findViewById(R.id.iv_message);
        assertEquals(View.GONE, dot.getVisibility());
        Peer friend = Peer.logIn("13900000003");
        // A C2C text sent through the IM API to this user's id as a string.
        friend.im("send", new JSONObject().fluentPut("conv_type", "C2C").fluentPut("peer", "" + user("13900000002").id)
                .fluentPut("elems", new JSONArray().fluentAdd(new JSONObject().fluentPut("type", "Text").fluentPut("text", "在吗")))
                .fluentPut("random", 7));
        driver.run(4000);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // CLEAR_MESSAGE hides the dot and NEED_REFRESH_MESSAGE shows it again, each within half a
        // second.
        a.sendBroadcast(new Intent("com.ixvalia.yueme.CLEAR_MESSAGE"));
        driver.run(500);
        assertEquals(View.GONE, dot.getVisibility());
        a.sendBroadcast(new Intent("com.ixvalia.yueme.NEED_REFRESH_MESSAGE"));
        driver.run(500);
        assertEquals(View.VISIBLE, dot.getVisibility());
    }

    @Test
    public void aRoomLeftOpenOnTheServerIsResumedAsHost() {
        Peer me = Peer.logIn("13900000004");
        // Creating and starting a play leaves a room open on the server for this user.
        int play = me.post("play", "create", null).getJSONObject("data").getIntValue("play_id");
        me.post("play", "startplay", new JSONObject().fluentPut("play_id", play));
        AppDriver driver = new AppDriver();
        try {
            // Logging in (as after a crash while live) finds the open room and enters it again as its host.
            Users.logIn(driver, "13900000004");
            // Polls for up to 30000 ms until LiveActivity is current.
            Activity a = Steps.until(driver, () -> driver.current() instanceof LiveActivity, 30000);
            assertTrue(String.valueOf(a), a instanceof LiveActivity);
            assertEquals(1, a.getIntent().getIntExtra("requestCode", 0));
            a.finish();
            driver.run(1000);
        } finally {
            // Runs even when an assertion fails, writing status 2 to the room under the state
            // lock.
            synchronized (Backend.current().state()) {
                Backend.current().state().rooms.get(play).status = 2;
            }
        }
    }

    @Test
    public void goingLiveChecksTheAuthenticationWithTheServer() {
        // Auto approval is on only for this one authenticate call, so 13900000006 stays
        // unauthenticated.
        Backend.current().settings().set("auto_approve_authentication", true);
        try {
            Peer.logIn("13900000005").post("user", "authenticate", new JSONObject().fluentPut("name", "王五"));
        } finally {
            Backend.current().settings().set("auto_approve_authentication", false);
        }
        // Each case pairs a mobile with the visibility expected for authentication_btn: GONE for
        // the approved user, VISIBLE for the other.
        String[][] cases = {{"13900000005", "" + View.GONE}, {"13900000006", "" + View.VISIBLE}};
        for (String[] c : cases) {
            AppDriver driver = new AppDriver();
            Activity a = home(driver, c[0]);
            // Going live shows the authentication button to the user who has none and hides it
            // from the approved one.
            a.findViewById(R.id.main_image_center).performClick();
            driver.run(3000);
            assertEquals(c[0], Integer.parseInt(c[1]), a.findViewById(R.id.authentication_btn).getVisibility());
        }
    }

    @Test
    public void homeUploadsThePositionOnceLocationIsAllowed() {
        // Reaching the login screen first ends any earlier log-in, so the next log-in is a fresh
        // first start.
        Users.loginScreen(new AppDriver());  // a log-in left by an earlier test ends here, then as on a first start:
        // Location permissions are denied while location and GPS are both enabled.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        // This first log-in lands on Home without uploading a position.
        home(new AppDriver(), "13900000007");
        // The first start only asks for the permission (no fix may be read without it).
        assertEquals("", user("13900000007").lng);
        AppDriver driver = new AppDriver();
        // A second launch with the stored log-in goes straight to Home.
        Activity again = driver.launch();
        assertTrue(String.valueOf(again), again instanceof HomeActivity);
        shadowOf(lm).simulateLocation(fix);  // no stored fix: the one the app asked for arrives
        driver.run(3000);
        // The position is stored on the user as strings: 121.47 longitude and 31.23 latitude.
        assertEquals("121.47", user("13900000007").lng);
        assertEquals("31.23", user("13900000007").lat);
    }

    @Test
    public void maintenanceShowsItsMessageAndLogInElsewhereEndsAtTheLoginScreen() {
        home(new AppDriver(), "13900000008");
        // Maintenance is on only for one launch; the finally turns it off even on failure.
        Backend.current().settings().set("maintenance", true);
        try {
            AppDriver driver = new AppDriver();
            // A launch during maintenance shows the toast and stays on the splash screen.
            Activity a = driver.launch();
            assertEquals("系统维护中，请稍后再试", ShadowToast.getTextOfLatestToast());
            assertTrue(String.valueOf(a), a instanceof SplashActivity);
        } finally {
            Backend.current().settings().set("maintenance", false);
        }
        // A Peer log-in with the same mobile takes the session elsewhere, so the next launch ends
        // on LoginActivity with a toast about another device.
        Peer.logIn("13900000008");
        Activity again = new AppDriver().launch();
        assertTrue(String.valueOf(again), again instanceof LoginActivity);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("其他设备登录"));
    }

    @Test
    public void anOfflineStartWarnsAndTheNetworkComingBackAllowsRequestsAgain() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        home(new AppDriver(), "13900000009");
        // With no active network the next launch still reaches Home but warns by toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppDriver driver = new AppDriver();
        Activity a = driver.launch();
        assertTrue(String.valueOf(a), a instanceof HomeActivity);
        assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
        // A connected Wi-Fi network plus the connectivity broadcast tells the app the network is
        // back.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        driver.run(3000);
        a.findViewById(R.id.iv_search).performClick();
        Activity s = driver.run(3000);
        ((android.widget.EditText) s.findViewById(R.id.et_content)).setText("" + user("13900000009").id);
        driver.run(3000);
        // The check passes only when a result row with item_name is found.
        assertEquals(1, ((android.support.v7.widget.RecyclerView) s.findViewById(R.id.Search_justUploadRecyclerView))
                .findViewById(R.id.item_name) == null ? 0 : 1);
    }

    @Test
    public void theImAndAvLogInIsRetriedWhenTheNetworkComesBack() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        String mobile = "13900000010";
        Peer.logIn(mobile);
        AppDriver driver = new AppDriver();
        Activity login = Users.loginScreen(driver);
        ((android.widget.EditText) login.findViewById(R.id.et_phone)).setText(mobile);
        // Asks for an SMS code, which the backend records in smsCodes under the entered mobile.
        login.findViewById(R.id.tv_getAuthCode).performClick();
        driver.run(3000);
        ((android.widget.EditText) login.findViewById(R.id.et_authCode)).setText(Backend.current().state().smsCodes.get(mobile));
        ((android.widget.CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        // The network drops as the log-in is sent (the change is handled after the tap): Home comes without IM and AV.
        shadowOf(cm).setActiveNetworkInfo(null);
        login.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        login.findViewById(R.id.iv_enter).performClick();
        Activity a = driver.run(8000);
        assertTrue(String.valueOf(a), a instanceof HomeActivity);
        // im is the backend's IM record for the user; its online flag is read again after the
        // network returns.
        State.ImUser im = Backend.current().state().imUser("" + user(mobile).id);
        assertTrue("no IM log-in while offline", !im.online);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // The reconnect broadcast has the app retry the IM log-in, after which online is true.
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        driver.run(5000);
        assertTrue("IM log-in retried", im.online);
    }
}
