/*
 * Drives the phone-number log-in through the app's screens under Robolectric and checks each
 * outcome both on screen and in the backend's state. Every test builds its own AppDriver, acts on
 * views by id, and lets the driver run for some milliseconds so that requests and screen changes
 * can finish. It then reads the latest toast, the current activity or the backend's records. The
 * backend is set up once and shared by the class, so the tests that create users each use a
 * different mobile number to keep their records apart.
 */
package com.ixvalia.yueme.Global.views;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixvalia.yueme.My.MyTab;
import com.ixvalia.yueme.My.views.activity.ChangeHeadIconActivity;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.Users;
import com.ixvalia.yueme.launcher.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Peer;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void backend() {
        // Set up once for the whole class; every test then reads the same Backend.current() for
        // its checks.
        AppDriver.backend();
    }

    @Test
    public void newUserLogsInWithPhoneAndCodeAndIsAskedForAProfile() throws Exception {
        AppDriver driver = new AppDriver();
        // The backend has no user for this mobile yet, so the log-in ends on the profile form
        // rather than on home.
        Activity shown = Users.logIn(driver, "13800000001");
        assertTrue(String.valueOf(shown), shown instanceof WriteInformationActivity);
        State.User u = Backend.current().state().userByMobile("13800000001");
        // The IM account is keyed by the user id as a string and must be online once the log-in is
        // done.
        assertTrue("IM log-in", Backend.current().state().imUser("" + u.id).online);
        assertTrue("device uploaded", u.device.length() > 0);

        // The avatar: picked and cropped on ChangeHeadIconActivity, uploaded on its way back.
        assertTrue(MyTab.tap(driver, R.id.civ_headIcon) instanceof ChangeHeadIconActivity);
        MyTab.pickAndCrop(driver);
        // Going back must return the very same profile activity, and by then the cropped avatar
        // must be uploaded.
        assertTrue(MyTab.tap(driver, R.id.iv_back) == shown);
        assertTrue(u.headUrl, u.headUrl.contains("/files/"));
        ((EditText) shown.findViewById(R.id.et_nickname)).setText(" 小觅 ");
        // The female choice is stored as sex 2.
        shown.findViewById(R.id.tv_female).performClick();
        shown.findViewById(R.id.tv_enter).performClick();
        // Allows up to 8 s for the submit to finish; if home is not reached, the failure message
        // shows the activity that run() returned.
        assertTrue(String.valueOf(driver.run(8000)), driver.current() instanceof HomeActivity);
        assertEquals("小觅", u.nickname);
        assertEquals(2, u.sex);
    }

    @Test
    public void knownUserGoesStraightToHome() {
        // Registering the user on the backend first makes it a known user, so the app skips the
        // profile form.
        Peer.logIn("13800000002");
        Activity shown = Users.logIn(new AppDriver(), "13800000002");
        assertTrue(String.valueOf(shown), shown instanceof HomeActivity);
    }

    @Test
    public void harmlessMistakesKeepTheLoginScreenWithTheirMessage() {
        AppDriver driver = new AppDriver();
        Activity a = Users.loginScreen(driver);
        EditText phone = a.findViewById(R.id.et_phone);
        EditText code = a.findViewById(R.id.et_authCode);
        CheckBox box = a.findViewById(R.id.checkbox);
        String mobile = "13800000003";

        // Five digits fail the phone-format check, so no code is requested and the backend stores
        // nothing under "12345".
        phone.setText("12345");
        a.findViewById(R.id.tv_getAuthCode).performClick();
        driver.run(2000);
        assertEquals("手机号格式有误", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.current().state().smsCodes.get("12345"));

        phone.setText(mobile);
        a.findViewById(R.id.tv_getAuthCode).performClick();
        driver.run(3000);
        String sms = Backend.current().state().smsCodes.get(mobile);
        box.setChecked(true);
        // Each pair is the code to type and the toast expected. Three digits fail the format
        // check, and a six-digit code that differs from the one sent is simply wrong: if the sent
        // code is 000000 the wrong try uses 111111, and otherwise it uses 000000.
        String[][] tries = {{"123", "验证码格式有误"}, {sms.equals("000000") ? "111111" : "000000", "验证码错误"}};
        for (String[] t : tries) {
            code.setText(t[0]);
            a.findViewById(R.id.iv_enter).performClick();
            driver.run(3000);
            assertEquals(t[1], ShadowToast.getTextOfLatestToast());
            // Neither mistake leaves the login screen.
            assertTrue(driver.current() instanceof LoginActivity);
        }
        code.setText(sms);
        // The right code with the agreement box unticked is refused, and no user is created for
        // the mobile.
        box.setChecked(false);
        a.findViewById(R.id.iv_enter).performClick();
        driver.run(3000);
        assertEquals("您还没有选中用户协议哦", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.current() instanceof LoginActivity);
        assertNull(Backend.current().state().userByMobile(mobile));

        box.setChecked(true);
        a.findViewById(R.id.iv_enter).performClick();
        assertTrue(String.valueOf(driver.run(8000)), driver.current() instanceof WriteInformationActivity);
    }

    @Test
    public void weChatAndQqWithoutAUserStayOnTheLoginScreen() {
        AppDriver driver = new AppDriver();
        Activity a = Users.loginScreen(driver);
        // With WeChat not installed and no QQ user, both buttons end in a toast without leaving
        // the screen.
        a.findViewById(R.id.iv_weixin).performClick();
        driver.run(2000);
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.iv_qq).performClick();
        driver.run(2000);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.current() instanceof LoginActivity);
        // After the failed attempts, iv_enter must accept clicks again.
        assertTrue("buttons usable again", a.findViewById(R.id.iv_enter).isClickable());
    }
}
