/*
 * Changes a user's avatar from the My tab through MyTab.pickAndCrop, then downloads the new head
 * URL over a URL connection and decodes the returned image to check its size.
 */
package com.ixvalia.yueme.My.views.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvalia.yueme.Global.views.HomeActivity;
import com.ixvalia.yueme.My.MyTab;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.launcher.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import backend.Backend;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChangeHeadIconActivityTest {

    @BeforeClass
    public static void backend() {
        AppDriver.backend();
    }

    /** A picture picked and cropped square is uploaded; the stand-in serves the crop at the new avatar URL. */
    @Test
    public void avatarIsCroppedAndUploaded() throws IOException {
        AppDriver driver = new AppDriver();
        MyTab.open(driver, "13806900003", "小己");
        State.User u = Backend.current().state().userByMobile("13806900003");
        String before = u.headUrl;
        assertTrue(MyTab.tap(driver, R.id.circleimageview) instanceof ChangeHeadIconActivity);
        assertTrue(MyTab.pickAndCrop(driver) instanceof ChangeHeadIconActivity);
        assertTrue(MyTab.tap(driver, R.id.iv_back) instanceof HomeActivity);
        // The URL must differ from the one held before the test and must point under /files/, the
        // path that uploads are served from.
        assertTrue(u.headUrl, !u.headUrl.equals(before) && u.headUrl.contains("/files/"));
        Bitmap served;
        try (InputStream in = new URL(u.headUrl).openStream()) {
            served = BitmapFactory.decodeStream(in);
        }
        // The picked picture is 400 by 300, so a 300 by 300 result shows that the crop kept the
        // whole shorter side as a square.
        assertEquals(300, served.getWidth());
        assertEquals(300, served.getHeight());
    }
}
