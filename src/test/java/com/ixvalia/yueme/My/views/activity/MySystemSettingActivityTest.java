/*
 * Walks the system settings page reached from the My tab, checking each effect where it lands: the
 * push service state, the files on disk, the shared backend state and the activity that ends on
 * top. Two 1 MiB files are written before the page opens so that the shown cache size has
 * something to count and clearing has files to delete. The single test runs its steps in order,
 * because log-out at the end leaves the app on the login screen.
 */
package com.ixvalia.yueme.My.views.activity;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvalia.yueme.Global.views.LoginActivity;
import com.ixvalia.yueme.My.MyTab;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.launcher.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import backend.Backend;
import backend.State;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MySystemSettingActivityTest {

    /**
     * Runs once before the class's test to set up the shared backend.
     */
    @BeforeClass
    public static void backend() {
        AppDriver.backend();
    }

    /** Push off/on, version, cache size and clearing, feedback, about page, and log-out to the login screen. */
    @Test
    public void settingsWork() throws IOException {
        AppDriver driver = new AppDriver();
        MyTab.open(driver, "13806900001", "小丁");
        // Kept to check afterwards the device value the backend stores for this user, which
        // log-out must clear.
        State.User u = Backend.current().state().userByMobile("13806900001");
        Application app = RuntimeEnvironment.getApplication();
        File cached = new File(app.getFilesDir(), "cached.bin");
        // One file in the files directory and one in the cache directory, 1 MiB each, so the shown
        // size must be at least 2.0 and clearing must delete both.
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[1024 * 1024]);
        }
        File cachedToo = new File(app.getCacheDir(), "cached.bin");
        try (FileOutputStream out = new FileOutputStream(cachedToo)) {
            out.write(new byte[1024 * 1024]);
        }
        Activity s = MyTab.tap(driver, R.id.more_page_row5);
        assertTrue(s instanceof MySystemSettingActivity);
        // The version label must start with "Version" followed by a digit.
        assertTrue(((TextView) s.findViewById(R.id.tv_version)).getText().toString().matches("Version\\d.*"));
        // The first tap stops push delivery and the toggle turns it back on; JPushInterface
        // reports the real push state after each.
        MyTab.tap(driver, R.id.rl_pushManager);
        assertTrue(JPushInterface.isPushStopped(app));
        MyTab.tap(driver, R.id.tv_toggle);
        assertFalse(JPushInterface.isPushStopped(app));
        TextView cache = (TextView) s.findViewById(R.id.tv_cache);
        // The size is shown with an "M" suffix, so the suffix is removed and the number parsed; 2
        // MiB written gives a value of at least 2.0.
        assertTrue(cache.getText().toString(), Double.parseDouble(cache.getText().toString().replace("M", "")) >= 2.0);
        MyTab.tap(driver, R.id.rl_clearCache);
        // Clearing runs in the background, so the driver waits before reading the label.
        driver.run(2000);
        assertEquals("0.00M", cache.getText().toString());
        assertFalse(cached.exists() || cachedToo.exists());
        // Clearing again with nothing left shows a toast instead of deleting anything.
        MyTab.tap(driver, R.id.rl_clearCache);
        assertEquals("您的应用很干净哦！", ShadowToast.getTextOfLatestToast());
        MyTab.tap(driver, R.id.rl_userFeedback);
        ((EditText) driver.dialog().findViewById(R.id.et_custom_content)).setText("很好用");
        driver.dialog().findViewById(R.id.tv_custom_confirm).performClick();
        driver.run(3000);
        // The feedback text is only checked as part of the backend's report list, by its text.
        assertTrue(Backend.current().state().reports.toString(), Backend.current().state().reports.toString().contains("很好用"));
        assertTrue(MyTab.tap(driver, R.id.rl_aboutUs) instanceof AboutUsActivity);
        // Back from the about page must return the same settings instance, not a new one.
        assertTrue(driver.back() == s);
        assertTrue(!u.device.isEmpty());
        // Log-out needs the dialog's right button; the driver then waits up to five seconds for
        // the login screen.
        MyTab.tap(driver, R.id.rl_logout);
        driver.dialog().findViewById(R.id.right_button).performClick();
        assertTrue(driver.run(5000) instanceof LoginActivity);
        // Log-out clears the device value the backend stored for this user.
        assertEquals("", u.device);
    }
}
