/*
 * Fills the host info form from the My tab and submits it under two location conditions. Each test
 * first sets the location permissions; the second also feeds the LocationManager a position. Both
 * then call fillAndSubmit, which returns the form activity. Without permission the submit stops at
 * a dialog whose confirm button starts an intent outside the app, counted through driver.external.
 * With a location, the form closes, the info is saved, and another user finds the host in the
 * lease market.
 */
package com.ixvalia.yueme.My.views.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvalia.yueme.My.MyTab;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.launcher.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Peer;
import backend.State;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InformationMaintainActivityTest {

    @BeforeClass
    public static void backend() {
        AppDriver.backend();
    }

    /**
     * Dates (ChooseDateActivity's result) and contents chosen, submitted: without location permission the
     * dialog leads to the system settings.
     */
    @Test
    public void hostInfoAsksForLocationPermissionBeforeSaving() {
        AppDriver driver = new AppDriver();
        MyTab.open(driver, "13806800001", "小丙");
        Application app = RuntimeEnvironment.getApplication();
        // Fine and coarse location are both denied, so the app is granted neither.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity maintain = fillAndSubmit(driver);
        assertNotNull(driver.dialog());
        assertTrue(driver.texts().toString(), driver.texts().contains(app.getString(R.string.maintain_without_address_hint)));
        // Counting the external intents before the tap shows that the confirm button itself
        // started a new one.
        int before = driver.external.size();
        driver.dialog().findViewById(R.id.right_button).performClick();
        driver.run(2000);
        assertTrue(driver.external.size() > before);
    }

    /** Opens the host info from the My tab, chooses Monday and Wednesday and two contents, agrees and submits. */
    private static Activity fillAndSubmit(AppDriver driver) {
        Activity maintain = MyTab.tap(driver, R.id.more_page_row1);
        assertTrue(maintain instanceof InformationMaintainActivity);
        assertTrue(MyTab.tap(driver, R.id.ll_choose_date) instanceof ChooseDateActivity);
        // On ChooseDateActivity the day rows are children of ll_choose_date: index 0 gives Monday
        // and index 2 Wednesday, as the expected text shows.
        ViewGroup rows = (ViewGroup) driver.current().findViewById(R.id.ll_choose_date);
        // Wednesday is tapped before Monday, yet the date text must list them in weekday order,
        // not tap order.
        rows.getChildAt(2).performClick();
        rows.getChildAt(0).performClick();
        // Back carries the chosen days to the same form instance as ChooseDateActivity's result.
        assertTrue(driver.back() == maintain);
        assertEquals("周一 周三", ((TextView) maintain.findViewById(R.id.tv_date)).getText().toString());
        GridView grid = (GridView) maintain.findViewById(R.id.gv_maintain_content);
        // Grid positions 0 and 1 choose two contents, which the second test finds as two
        // ;-separated parts of leaseContent.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 0);
        ((CheckBox) maintain.findViewById(R.id.checkbox_ima)).setChecked(true);
        MyTab.tap(driver, R.id.tv_maintain_submit);
        return maintain;
    }

    /** With a location on the device the info is saved, shown again on reopening, and the user is in the market. */
    @Test
    public void hostInfoIsSavedAndUserAppearsInMarket() {
        AppDriver driver = new AppDriver();
        MyTab.open(driver, "13806800002", "小庚");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.27);
        here.setLongitude(120.15);
        here.setTime(System.currentTimeMillis());
        // The simulated position at latitude 30.27, longitude 120.15 is stamped with the current
        // time before the form is filled.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Activity maintain = fillAndSubmit(driver);
        driver.run(3000);
        State.User u = Backend.current().state().userByMobile("13806800002");
        assertTrue(maintain.isFinishing());
        // isLease must be 1 after the save, and reopening the row must show the saved days.
        assertEquals(1, u.isLease);
        assertEquals(2, u.leaseContent.split(";").length);
        Activity again = MyTab.tap(driver, R.id.more_page_row1);
        assertEquals("周一 周三", ((TextView) again.findViewById(R.id.tv_date)).getText().toString());
        // A different user's lease market query for page 1 must contain the new host's nickname.
        Peer other = Peer.logIn("13806800003");
        assertTrue(other.get("user", "leasemarket", "page=1").toString().contains("小庚"));
    }
}
