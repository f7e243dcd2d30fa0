/*
 * Checks where a cold start leads: the guide on the very first start, the login screen after that,
 * home when a log-in is stored, and an update dialog when the backend reports a newer version.
 * Each launch uses a new AppDriver in the same process, so what one test leaves stored carries
 * into the next. Settings changed for a test are put back in finally.
 */
package com.ixvalia.yueme.Global.views;

import android.app.Activity;

import com.ixvalia.yueme.launcher.AppDriver;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Name order runs firstStart before laterStart and before both newerVersion tests.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)  // the first start must come before a stored log-in in this process
public class SplashActivityTest {

    @BeforeClass
    public static void backend() {
        AppDriver.backend();
    }

    @Test
    public void firstStartShowsGuideThenLoginAndLaterStartGoesStraightToLogin() {
        AppDriver first = new AppDriver();
        Activity shown = first.launch();
        assertTrue(String.valueOf(shown), shown instanceof GuideActivity);
        // The guide shows with no dialog in front of it.
        assertNull(first.dialog());
        shown.findViewById(com.ixvalia.yueme.R.id.tv_skip).performClick();
        assertTrue(String.valueOf(first.run(3000)), first.current() instanceof LoginActivity);

        // A second launch skips the guide because the first start was remembered.
        Activity again = new AppDriver().launch();
        assertTrue(String.valueOf(again), again instanceof LoginActivity);
    }

    @Test
    public void newerVersionOnTheServerShowsTheUpdateDialog() {
        com.ixvalia.yueme.Users.loginScreen(new AppDriver());  // no stored log-in: 确定 enters at the login screen
        // Set above the usual 1.0.0, so the splash stops at the update dialog.
        Backend.current().settings().set("version", "1.0.1");
        try {
            AppDriver driver = new AppDriver();
            Activity shown = driver.launch();
            assertTrue(String.valueOf(shown), shown instanceof SplashActivity);
            assertTrue(driver.texts().toString(), driver.texts().contains("检测到新版本，是否更新"));
            driver.dialog().findViewById(com.ixvalia.yueme.R.id.right_button).performClick();  // 确定
            assertTrue(String.valueOf(driver.run(3000)), driver.current() instanceof LoginActivity);
            // back() gives null because the splash did not stay under the login screen, so the
            // login screen was entered once.
            assertNull("entered once", driver.back());
        } finally {
            Backend.current().settings().set("version", "1.0.0");
        }
    }

    /** 10.0.0 is newer than 1.0.0 part by part, and a link without ".apk" still names the file to fetch. */
    @Test
    public void newerVersionCountsWholeNumbersAndALinkWithoutApkStillAsks() {
        com.ixvalia.yueme.Users.loginScreen(new AppDriver());
        // Compared part by part as numbers, 10 in the first part beats 1.
        Backend.current().settings().set("version", "10.0.0");
        // The download link has no .apk name, and the dialog must still appear.
        Backend.current().settings().set("android_url", "${host}files/static/download?app=yueme");
        try {
            AppDriver driver = new AppDriver();
            driver.launch();
            assertTrue(driver.texts().toString(), driver.texts().contains("检测到新版本，是否更新"));
        } finally {
            Backend.current().settings().set("version", "1.0.0");
            Backend.current().settings().set("android_url", "${host}files/static/yueme-1.0.0.apk");
        }
    }

    @Test
    public void laterStartWithAStoredLogInGoesStraightToHomeWithImLoggedIn() {
        backend.Peer.logIn("13800000101");
        // One log-in through the screens, so that a log-in is stored for the relaunch below.
        Activity first = com.ixvalia.yueme.Users.logIn(new AppDriver(), "13800000101");
        assertTrue(String.valueOf(first), first instanceof HomeActivity);
        backend.State.ImUser im = Backend.current().state().imUser("" + Backend.current().state().userByMobile("13800000101").id);
        // The flag is cleared under the state's lock, so the true checked after the relaunch can
        // only come from the relaunch's own IM log-in.
        synchronized (Backend.current().state()) {
            im.online = false;
        }
        Activity again = new AppDriver().launch();
        assertTrue(String.valueOf(again), again instanceof HomeActivity);
        assertTrue("IM log-in with the stored session", im.online);
    }
}
