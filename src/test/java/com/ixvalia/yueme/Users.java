package com.ixvalia.yueme;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import android.support.design.widget.TabLayout;

import com.ixvalia.yueme.Global.views.GuideActivity;
import com.ixvalia.yueme.Global.views.HomeActivity;
import com.ixvalia.yueme.launcher.AppDriver;

import backend.Backend;

/** The app's own user, logged in through its screens as a person would. */
public final class Users {

    private Users() {
    }

    /**
     * Starts the app and logs in with the phone number through LoginActivity (the SMS code read as the phone
     * would receive it: from the stand-in's console record). Answers the screen shown after the log-in.
     */
    public static Activity logIn(AppDriver driver, String mobile) {
        Activity a = loginScreen(driver);
        ((EditText) a.findViewById(R.id.et_phone)).setText(mobile);
        a.findViewById(R.id.tv_getAuthCode).performClick();
        driver.run(3000);
        ((EditText) a.findViewById(R.id.et_authCode)).setText(Backend.current().state().smsCodes.get(mobile));
        ((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
        a.findViewById(R.id.iv_enter).performClick();
        return driver.run(10000);
    }

    /** Starts the app and goes to the login screen: past the guide, or out of a stored log-in. */
    public static Activity loginScreen(AppDriver driver) {
        Activity a = driver.launch();
        for (int i = 0; i < 20 && a instanceof com.ixvalia.yueme.Global.views.SplashActivity; i++) {
            a = driver.run(3000);  // a slow machine: the start screen still waits for its replies
        }
        if (a instanceof HomeActivity) {
            a = logOut(driver);
        }
        if (a instanceof GuideActivity) {
            a.findViewById(R.id.tv_skip).performClick();
            a = driver.run(3000);
        }
        return a;
    }

    /**
     * Logs out of the app shown at home (a stored log-in of an earlier run) as a person would: the "my" tab,
     * settings, log out, confirm. Answers the screen shown after it (the login screen).
     */
    public static Activity logOut(AppDriver driver) {
        Activity home = driver.current();
        ((TabLayout) home.findViewById(R.id.Home_TabLayout)).getTabAt(2).select();
        driver.run(2000);
        home.findViewById(R.id.more_page_row5).performClick();
        driver.run(3000).findViewById(R.id.rl_logout).performClick();
        driver.dialog().findViewById(R.id.right_button).performClick();
        return driver.run(5000);
    }
}
