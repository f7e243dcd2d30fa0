package com.ixvalia.yueme.My;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixvalia.yueme.Global.views.HomeActivity;
import com.ixvalia.yueme.Global.views.WriteInformationActivity;
import com.ixvalia.yueme.Global.views.customviews.ClipPictureActivity;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.Users;
import com.ixvalia.yueme.launcher.AppDriver;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    /**
     * On ChangeHeadIconActivity, the device having a mounted SD card: picks from the gallery, the host answering with a 400x300 picture file of the
     * test's own, and taps "确定" on the crop screen. Returns the shown activity.
     */
    public static Activity pickAndCrop(AppDriver driver) throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity change = tap(driver, R.id.tv_fromAlbum);
        Intent pick = driver.external.get(driver.external.size() - 1);
        assertTrue(Intent.ACTION_PICK.equals(pick.getAction()));
        File png = File.createTempFile("pick", ".png");
        Bitmap bm = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(change).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(driver.run(3000) instanceof ClipPictureActivity);
        return tap(driver, R.id.titlebar_menu);
    }
}
