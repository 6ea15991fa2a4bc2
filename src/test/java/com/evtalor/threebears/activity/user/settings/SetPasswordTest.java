/*
 * Drives the password change end to end against the backend that AccountScreens provides. It logs
 * in through the Mine tab, opens the account screen and passes the SMS check with the code the
 * server stored. It then types a new password twice on ActivitySetPassword and submits it from the
 * options menu. Last, it logs out and shows that only the new password still logs the account in.
 */
package com.evtalor.threebears.activity.user.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;

import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.AccountScreens;
import com.evtalor.threebears.activity.user.other.ActivityAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** J07: change the password with the SMS code sent to the user's phone. */
@RunWith(RobolectricTestRunner.class)
public class SetPasswordTest extends AccountScreens {

    @Test
    public void changePasswordWithTheSmsCode() throws Exception {
        openMineTab();
        // The old password has to work first, so that its failure at the end can only come from
        // the change.
        assertTrue(logsIn("13800000002", "123456"));
        settle();
        click(main, R.id.tv_password);
        ActivityAccount account = next(main, ActivityAccount.class);
        click(account, R.id.password_account);
        // The verification dialog shows up asynchronously, so settle is given a condition to poll
        // until the latest dialog exists and is showing.
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // The code is read from the server's store rather than the screen, so the test enters
        // exactly what the server will accept.
        String code = server.store.smsCode("13800000002");
        android.app.Dialog pass = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) pass.findViewById(R.id.input_verify)).setText(code);
        assertTrue(pass.findViewById(R.id.confirm).performClick());

        ActivitySetPassword set = next(account, ActivitySetPassword.class);
        ((TextInputLayout) set.findViewById(R.id.layout_new)).getEditText().setText("secret99");
        ((TextInputLayout) set.findViewById(R.id.layout_confirm)).getEditText().setText("secret99");
        // The submit control is the action view of a menu item, so the test inflates the
        // activity's menu into a RoboMenu and clicks item 0's view. performClick returns true only
        // when a listener was attached.
        RoboMenu menu = new RoboMenu(set);
        set.onCreateOptionsMenu(menu);
        assertTrue(menu.getItem(0).getActionView().performClick());
        // The screen finishing is the sign that the change was accepted.
        assertTrue(settle(set::isFinishing));

        // The test waits for the logout to take effect before logging in again, so the next logins
        // run against a logged-out session.
        users().logout(null);
        assertTrue(settle(() -> !users().isLoggedIn()));
        assertFalse(logsIn("13800000002", "123456"));
        assertTrue(logsIn("13800000002", "secret99"));
        assertEquals("13800000002", users().user.phone);
    }
}
