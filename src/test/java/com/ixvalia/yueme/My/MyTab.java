package com.ixvalia.yueme.My;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixvalia.yueme.Global.views.HomeActivity;
import com.ixvalia.yueme.Global.views.WriteInformationActivity;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.Users;
import com.ixvalia.yueme.launcher.AppDriver;

/** Test steps shared by the My-area tests: a new user logged in, named, and on the My tab. */
public final class MyTab {

    private MyTab() {
    }

    /** Logs in a new user through the screens, names it, and taps the third bottom tab (My). */
    public static HomeActivity open(AppDriver driver, String mobile, String nickname) {
        Activity a = driver.launch();
        if (a instanceof HomeActivity) {
            // The user of an earlier test is still logged in (static state): log out in the settings.
            myTab(a);
            tap(driver, R.id.more_page_row5);
            tap(driver, R.id.rl_logout);
            driver.dialog().findViewById(R.id.right_button).performClick();
            driver.run(5000);
        }
        a = Users.logIn(driver, mobile);
        if (a instanceof WriteInformationActivity) {
            ((EditText) a.findViewById(R.id.et_nickname)).setText(nickname);
            a.findViewById(R.id.tv_male).performClick();
            a.findViewById(R.id.tv_enter).performClick();
            a = driver.run(8000);
        }
        myTab(a);
        driver.run(3000);
        return (HomeActivity) a;
    }

    private static void myTab(Activity home) {
        TabLayout tabs = (TabLayout) home.findViewById(R.id.Home_TabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
    }

    /** Taps a view of the shown activity by id and runs until the app is idle. */
    public static Activity tap(AppDriver driver, int id) {
        driver.current().findViewById(id).performClick();
        return driver.run(4000);
    }
}
