/*
 * Edits each personal field of the profile through the dialog that opens for it, and checks that
 * the value is stored in the backend and shown again after the page is reopened. Text fields go
 * through typeAndConfirm. The birthday picker is moved by real touch events from tapDialog, first
 * on both columns, then on the year alone, then on the constellation alone, so each column can be
 * seen to keep the other one's value. The edits run in order on one user, because the final
 * assertion checks all of them together.
 */
package com.ixvalia.yueme.My.views.activity;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ixvalia.yueme.My.MyTab;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.launcher.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import backend.Backend;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyinformationActivityTest {

    @BeforeClass
    public static void backend() {
        AppDriver.backend();
    }

    /**
     * Fills the given field of the dialog that is currently open, clicks its confirm view, then
     * waits three seconds so the save request can finish before the next step.
     */
    private static void typeAndConfirm(AppDriver driver, int field, String text, int confirm) {
        Dialog d = driver.dialog();
        ((EditText) d.findViewById(field)).setText(text);
        d.findViewById(confirm).performClick();
        driver.run(3000);
    }

    /**
     * Sends a down and then an up event 50 ms apart at the view's horizontal centre and the given
     * height, then lets the main looper run 600 ms so the picker settles.
     */
    private static void tapDialog(AppDriver driver, View v, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Each field is edited through its dialog, saved to the stand-in and shown again on reopening; "%" is refused. */
    @Test
    public void personalInfoIsSavedAndShownAgain() {
        AppDriver driver = new AppDriver();
        MyTab.open(driver, "13806600001", "小甲");
        State.User u = Backend.current().state().userByMobile("13806600001");
        assertTrue(MyTab.tap(driver, R.id.iv_fill) instanceof MyinformationActivity);
        MyTab.tap(driver, R.id.ll_nickname);
        // A name containing "%" is refused, so the stored nickname is still the one from sign-up.
        typeAndConfirm(driver, R.id.et_custom_content, "坏%名", R.id.tv_custom_confirm);
        assertEquals("小甲", u.nickname);
        MyTab.tap(driver, R.id.ll_nickname);
        typeAndConfirm(driver, R.id.et_custom_content, "新名字", R.id.tv_custom_confirm);
        MyTab.tap(driver, R.id.ll_gender);
        // Choosing woman is stored as sex "2", as the final assertion expects.
        driver.dialog().findViewById(R.id.rb_gender_woman).performClick();
        driver.run(3000);
        MyTab.tap(driver, R.id.ll_birthday);
        Dialog time = driver.dialog();
        // A tap near the top of the year column and near the bottom of the constellation column;
        // cancelling the dialog is what saves the choice.
        tapDialog(driver, time.findViewById(R.id.year_pv), 1f);
        tapDialog(driver, time.findViewById(R.id.constellation_pv), time.findViewById(R.id.constellation_pv).getHeight() - 1f);
        time.cancel();
        driver.run(3000);
        MyTab.tap(driver, R.id.ll_birthday);  // only the year: the shown constellation stays
        time = driver.dialog();
        tapDialog(driver, time.findViewById(R.id.year_pv), 1f);
        time.cancel();
        driver.run(3000);
        // After the year-only change the constellation is still the one from before.
        assertEquals("白羊座", u.constellation);
        MyTab.tap(driver, R.id.ll_birthday);  // only the constellation: the shown year stays
        time = driver.dialog();
        tapDialog(driver, time.findViewById(R.id.constellation_pv), time.findViewById(R.id.constellation_pv).getHeight() - 1f);
        time.cancel();
        driver.run(3000);
        MyTab.tap(driver, R.id.rl_profession);
        typeAndConfirm(driver, R.id.et_custom_content, "工程师", R.id.tv_custom_confirm);
        MyTab.tap(driver, R.id.rl_interest);
        typeAndConfirm(driver, R.id.et_custom_content, "登山", R.id.tv_custom_confirm);
        // The year the picker taps end on, which the test expects to be two below the current
        // year.
        String year = "" + (Calendar.getInstance().get(Calendar.YEAR) - 2);
        assertEquals("新名字|2|" + year + "|金牛座|工程师|登山",
                u.nickname + "|" + u.sex + "|" + u.birthday + "|" + u.constellation + "|" + u.profession + "|" + u.hobby);
        // Back on the My tab, the new nickname must be shown.
        driver.back();
        assertTrue(driver.texts().toString(), driver.texts().contains("新名字"));
        MyTab.tap(driver, R.id.iv_fill);
        List<String> texts = driver.texts();
        // On the reopened page the birthday is shown as the year followed by "年" and the
        // constellation.
        for (String t : new String[]{"新名字", "女", year + "年金牛座", "工程师", "登山"}) {
            assertTrue(t + " in " + texts, texts.contains(t));
        }
    }
}
