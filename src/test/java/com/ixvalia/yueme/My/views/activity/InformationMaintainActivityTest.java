package com.ixvalia.yueme.My.views.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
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
     * dialog leads to the system settings. (Saving after the location upload is not reached here: see report.)
     */
    @Test
    public void hostInfoAsksForLocationPermissionBeforeSaving() {
        AppDriver driver = new AppDriver();
        MyTab.open(driver, "13806800001", "小丙");
        Application app = RuntimeEnvironment.getApplication();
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
    }
}
