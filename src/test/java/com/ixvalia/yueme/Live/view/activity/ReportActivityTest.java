/*
 * Walks a viewer through reporting a host from a live room under Robolectric, then checks the
 * reports and uploads held in the backend's state. reportScreen opens the report screen from the
 * host card's menu, and reports() reads the backend's report list. The one test chains all of its
 * submits on one AppDriver and one room: an empty submit is refused, a picture with text is
 * stored, a picture submit fails under maintenance, and a later text-only submit is stored. Each
 * step depends on what the earlier steps left behind: the PNG file, the open room and the size of
 * the report list.
 */
package com.ixvalia.yueme.Live.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvalia.yueme.R;
import com.ixvalia.yueme.launcher.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.Peer;

import static com.ixvalia.yueme.Live.view.activity.LiveActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A viewer reports the host from the host's card: a picked photo and/or text reach the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    @BeforeClass
    public static void backend() {
        // Runs once before any test so that Backend.current() has a backend to answer; the return
        // value is ignored here, though ShareDialogTest uses it as a URL prefix.
        AppDriver.backend();
    }

    static Activity reportScreen(AppDriver d, Activity room) {
        // Tapping the host's info area opens a card dialog; the report entry is that dialog's
        // tv_menu.
        room.findViewById(R.id.ll_hostInfo).performClick();
        // The null check comes first so findViewById is never called on a missing dialog; the wait
        // ends only when the menu text reads "举报".
        assertTrue(until(d, () -> d.dialog() != null
                && "举报".equals(((TextView) d.dialog().findViewById(R.id.tv_menu)).getText().toString())));
        d.dialog().findViewById(R.id.tv_menu).performClick();
        // d.run returns the activity current after up to 3000 ms; the assertion message prints it
        // when it is not the report screen.
        Activity r = d.run(3000);
        assertTrue(String.valueOf(r), r instanceof ReportActivity);
        return r;
    }

    static List<Map<String, Object>> reports() {
        // Tests compare this list's size before and after a submit to tell whether a report was
        // stored.
        return Backend.current().state().reports;
    }

    @Test
    public void aPictureAndTextReachTheStandInAndNothingGivenIsRefused() throws Exception {
        Peer host = user("13900000721", "主播丙");
        // peerRoom returns the room's play id, which is later compared with the stored report's
        // "room" value.
        int play = peerRoom(host);
        // The viewer only has to exist, so that viewerRoom can log in with this mobile.
        user("13900000722", "观众丙");
        AppDriver d = new AppDriver();
        Activity room = viewerRoom(d, "13900000722");
        Activity r = reportScreen(d, room);
        assertTrue(d.texts().toString(), d.texts().contains("主播丙"));
        int before = reports().size();
        // With no picture and no text, the submit must only toast; the unchanged list size proves
        // nothing reached the backend.
        r.findViewById(R.id.submit).performClick();
        d.run(2000);
        assertEquals("请完整填写举报信息", ShadowToast.getTextOfLatestToast());
        assertEquals(before, reports().size());

        r.findViewById(R.id.realtabcontent_camera1).performClick();
        d.run(1000);
        // AppDriver records outgoing external intents in d.external, so the newest entry is the
        // pick the camera slot just sent.
        Intent pick = d.external.get(d.external.size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = File.createTempFile("pick", ".png");
        // A 300x300 solid blue PNG written to a temp file serves as the picked gallery image.
        Bitmap bm = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers RESULT_OK with the file Uri to the report activity, as if the gallery had
        // returned that image.
        shadowOf(r).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        d.run(1000);
        ((EditText) r.findViewById(R.id.et_content)).setText("不文明直播");
        r.findViewById(R.id.submit).performClick();
        // A successful submit closes the report screen and returns to the same room instance.
        assertTrue(until(d, () -> d.current() == room));
        assertEquals("提交举报成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> rep = reports().get(reports().size() - 1);
        // Both sides are turned into strings because the map value's type is not fixed by this
        // test.
        assertEquals(rep.toString(), "" + play, "" + rep.get("room"));
        assertEquals("不文明直播", rep.get("content"));
        String pic = "" + rep.get("pic_url");
        // A pic_url under "/files/" and a non-empty uploads list show that the picture was
        // uploaded before the report was stored.
        assertTrue(pic, pic.contains("/files/"));
        assertTrue(Backend.current().state().uploads.size() > 0);

        // a picture report that fails (maintenance) leaves its file; the next pick brings nothing back
        r = reportScreen(d, room);
        r.findViewById(R.id.realtabcontent_camera1).performClick();
        d.run(1000);
        shadowOf(r).receiveResult(d.external.get(d.external.size() - 1), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        d.run(1000);
        // Maintenance makes this submit fail; it is switched off right after so that the later
        // steps can succeed.
        Backend.current().settings().set("maintenance", true);
        r.findViewById(R.id.submit).performClick();
        d.run(2000);
        Backend.current().settings().set("maintenance", false);
        r.findViewById(R.id.realtabcontent_camera1).performClick();
        d.run(1000);
        // This pick result carries no data Uri, so the gallery brings back nothing.
        shadowOf(r).receiveResult(d.external.get(d.external.size() - 1), Activity.RESULT_OK, new Intent());
        d.run(1000);
        Drawable shown = ((ImageView) r.findViewById(R.id.picture)).getDrawable();   // none recycled left to draw
        Bitmap left = shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
        // Either no bitmap is shown or the one shown is not recycled; drawing a recycled bitmap
        // would throw.
        assertTrue(left == null || !left.isRecycled());
        // Leaves the failed report screen so a fresh one is opened from the room.
        d.back();

        // text alone, no picture sent (neither the earlier one nor the failed report's)
        r = reportScreen(d, room);
        ((EditText) r.findViewById(R.id.et_content)).setText("只有文字");
        r.findViewById(R.id.submit).performClick();
        assertTrue(until(d, () -> d.current() == room));
        rep = reports().get(reports().size() - 1);
        assertEquals("只有文字", rep.get("content"));
        // An empty pic_url shows that no picture from the earlier reports carried over into a
        // text-only report.
        assertEquals("", rep.get("pic_url"));
    }
}
