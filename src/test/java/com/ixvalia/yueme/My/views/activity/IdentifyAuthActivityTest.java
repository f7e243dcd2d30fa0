/*
 * Submits the identity form from the My tab and checks the user's authentication fields in the
 * backend state. The photo slot opens ChangeHeadIconActivity, where the same pickAndCrop used for
 * avatars supplies a picture that is uploaded under /files/. Back then returns to the same form
 * instance, with the typed fields kept for the second save.
 */
package com.ixvalia.yueme.My.views.activity;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvalia.yueme.My.MyTab;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.launcher.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import backend.Backend;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IdentifyAuthActivityTest {

    @BeforeClass
    public static void backend() {
        AppDriver.backend();
    }

    /** Passport, name and number without a photo are refused; with the cropped photo they go to review. */
    @Test
    public void authenticationIsSentForReview() throws IOException {
        AppDriver driver = new AppDriver();
        MyTab.open(driver, "13806900004", "小辛");
        State.User u = Backend.current().state().userByMobile("13806900004");
        Activity auth = MyTab.tap(driver, R.id.more_page_row_rz);
        assertTrue(auth instanceof IdentifyAuthActivity);
        MyTab.tap(driver, R.id.radio_hz);
        ((EditText) auth.findViewById(R.id.id_number)).setText("E12345678");
        ((EditText) auth.findViewById(R.id.xingming)).setText("辛十");
        MyTab.tap(driver, R.id.save);
        // The first save carries the passport type, name and number but no photo, and is refused
        // with a toast.
        assertEquals("你的认证信息没完善好！", ShadowToast.getTextOfLatestToast());
        assertTrue(MyTab.tap(driver, R.id.realtabcontent_camera1) instanceof ChangeHeadIconActivity);
        MyTab.pickAndCrop(driver);
        assertTrue(MyTab.tap(driver, R.id.iv_back) == auth);
        MyTab.tap(driver, R.id.save);
        // authenticate becomes 1 once the complete form is saved, and the name and number are
        // stored as typed.
        assertEquals("1|辛十|E12345678", u.authenticate + "|" + u.authName + "|" + u.authCard);
        assertTrue(u.authPic, u.authPic.contains("/files/"));
        driver.run(3000);
        // The screen shown after the save must report 审核中 in tv_state.
        assertEquals("审核中", ((TextView) driver.current().findViewById(R.id.tv_state)).getText().toString());
    }
}
