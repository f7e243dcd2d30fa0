package com.ixvalia.yueme;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixvalia.yueme.Global.views.GuideActivity;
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
        Activity a = driver.launch();
        for (int i = 0; i < 20 && a instanceof com.ixvalia.yueme.Global.views.SplashActivity; i++) {
            a = driver.run(3000);  // a slow machine: the start screen still waits for its replies
        }
        if (a instanceof GuideActivity) {
            a.findViewById(R.id.tv_skip).performClick();
            a = driver.run(3000);
        }
        ((EditText) a.findViewById(R.id.et_phone)).setText(mobile);
        a.findViewById(R.id.tv_getAuthCode).performClick();
        driver.run(3000);
        ((EditText) a.findViewById(R.id.et_authCode)).setText(Backend.current().state().smsCodes.get(mobile));
        ((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
        a.findViewById(R.id.iv_enter).performClick();
        return driver.run(10000);
    }
}
