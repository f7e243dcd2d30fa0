/*
 * Binds an Alipay account from the My tab's third row and checks both the screens and the user's
 * alipay and payName fields in the backend state. The first save, with the name left empty, must
 * leave alipay untouched. The second save leads to the success page, and once an account is bound
 * the same row opens that success page directly.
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

import backend.Backend;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BindOnAccountActivityTest {

    @BeforeClass
    public static void backend() {
        AppDriver.backend();
    }

    /** Alipay bound (a missing name refused first), shown on the success page and again from the My tab. */
    @Test
    public void alipayIsBoundAndShown() {
        AppDriver driver = new AppDriver();
        MyTab.open(driver, "13806900002", "小戊");
        State.User u = Backend.current().state().userByMobile("13806900002");
        Activity bind = MyTab.tap(driver, R.id.more_page_row3);
        assertTrue(bind instanceof BindOnAccountActivity);
        ((EditText) bind.findViewById(R.id.et_account)).setText("wu@example.com");
        MyTab.tap(driver, R.id.save);
        assertEquals("支付宝姓名不能为空", ShadowToast.getTextOfLatestToast());
        // An empty string, not null, is what the user holds before any bind, so this shows the
        // refused save wrote nothing.
        assertEquals("", u.alipay);
        ((EditText) bind.findViewById(R.id.et_name)).setText("吴戊");
        Activity done = MyTab.tap(driver, R.id.save);
        assertTrue(done instanceof BindingAccountSuccessActivity);
        assertEquals("wu@example.com", ((TextView) done.findViewById(R.id.tv_account)).getText().toString());
        // Both fields are joined into one string so a failure shows them together.
        assertEquals("wu@example.com|吴戊", u.alipay + "|" + u.payName);
        driver.back();
        driver.run(3000);
        assertTrue(MyTab.tap(driver, R.id.more_page_row3) instanceof BindingAccountSuccessActivity);
    }
}
