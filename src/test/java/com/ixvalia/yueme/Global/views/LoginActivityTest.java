package com.ixvalia.yueme.Global.views;

import android.app.Activity;

import com.ixvalia.yueme.Users;
import com.ixvalia.yueme.launcher.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void backend() {
        AppDriver.backend();
    }

    @Test
    public void newUserLogsInWithPhoneAndCodeAndIsAskedForAProfile() {
        AppDriver driver = new AppDriver();
        Activity shown = Users.logIn(driver, "13800000001");
        System.out.println("TEXTS " + driver.texts());
        assertTrue(String.valueOf(shown), shown instanceof WriteInformationActivity);
    }
}
