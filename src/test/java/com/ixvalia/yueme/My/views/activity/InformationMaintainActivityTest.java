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

import com.alibaba.fastjson.JSONObject;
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
     * Dates and contents chosen, submitted: without location permission the settings dialog comes first; once
     * allowed, the location and the info are saved, shown again, and the user is in the 约觅 market.
     */
    @Test
    public void hostInfoIsSavedAfterLocationAndShownAgain() {
        AppDriver driver = new AppDriver();
        MyTab.open(driver, "13806800001", "小丙");
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity maintain = MyTab.tap(driver, R.id.more_page_row1);
        assertTrue(maintain instanceof InformationMaintainActivity);
        assertTrue(MyTab.tap(driver, R.id.ll_choose_date) instanceof ChooseDateActivity);
        ViewGroup rows = (ViewGroup) driver.current().findViewById(R.id.ll_choose_date);
        rows.getChildAt(2).performClick();
        rows.getChildAt(0).performClick();
        assertTrue(driver.back() == maintain);
        assertEquals("周一 周三", ((TextView) maintain.findViewById(R.id.tv_date)).getText().toString());
        GridView grid = (GridView) maintain.findViewById(R.id.gv_maintain_content);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 0);
        ((CheckBox) maintain.findViewById(R.id.checkbox_ima)).setChecked(true);
        MyTab.tap(driver, R.id.tv_maintain_submit);
        assertNotNull(driver.dialog());
        assertTrue(driver.texts().toString(), driver.texts().contains(app.getString(R.string.maintain_without_address_hint)));
        int before = driver.external.size();
        driver.dialog().findViewById(R.id.right_button).performClick();
        driver.run(2000);
        assertTrue(driver.external.size() > before);
        MyTab.tap(driver, R.id.tv_maintain_submit);
        assertTrue(String.valueOf(driver.current()), driver.current() != maintain);
        State.User u = Backend.current().state().userByMobile("13806800001");
        assertEquals("周一;周三|吃饭;看电影|1", u.leaseDate + "|" + u.leaseContent + "|" + u.isLease);
        assertTrue(u.lat, u.lat.startsWith("31.23"));
        Activity again = MyTab.tap(driver, R.id.more_page_row1);
        assertEquals("周一 周三", ((TextView) again.findViewById(R.id.tv_date)).getText().toString());
        Peer viewer = Peer.logIn("13806800002");
        assertTrue(viewer.get("user", "leasemarket", "page=1").toString().contains("小丙"));
    }
}
