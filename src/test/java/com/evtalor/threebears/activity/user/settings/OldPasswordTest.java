/*
 * Changes the password of an account with no phone through the account screen. The phone is
 * removed from user 1003's record on the server, then that account logs in. A wrong old password
 * in the prompt brings an error dialog, and the right one opens ActivitySetPassword, whose menu
 * action saves the new password. After a logout only the new password logs in.
 */
package com.evtalor.threebears.activity.user.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.AccountScreens;
import com.evtalor.threebears.activity.user.other.ActivityAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** J07: a user without a phone changes the password after checking the old one. */
@RunWith(RobolectricTestRunner.class)
public class OldPasswordTest extends AccountScreens {

    /**
     * Depth-first search that returns the first EditText under v, or null; used on the prompt's
     * decor view, where the input's place in the tree is not known.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /** Taps the password row and confirms the old-password prompt with the given entry. */
    private static void checkOld(ActivityAccount account, String password) throws Exception {
        click(account, R.id.password_account);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(prompt.getWindow().getDecorView()).setText(password);
        // performClick returns true only when a click listener ran, so the assert shows the button
        // is wired.
        assertTrue(prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        settle();
    }

    @Test
    public void theOldPasswordIsCheckedBeforeTheNewOneIsSet() throws Exception {
        // The store is changed under its monitor before any screen opens, so the login below finds
        // an account with no phone.
        synchronized (server.store) {
            server.store.user("1003").remove("phone");
        }
        openMineTab();
        assertTrue(logsIn("13800000003", "123456"));
        settle();
        click(main, R.id.tv_password);
        ActivityAccount account = next(main, ActivityAccount.class);

        checkOld(account, "654321");
        // A wrong old password must bring an error dialog and open no password screen; dismissing
        // it lets the next prompt be the latest dialog.
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("原密码错误", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.dismiss();

        checkOld(account, "123456");
        ActivitySetPassword set = next(account, ActivitySetPassword.class);
        ((TextInputLayout) set.findViewById(R.id.layout_new)).getEditText().setText("bear2024");
        ((TextInputLayout) set.findViewById(R.id.layout_confirm)).getEditText().setText("bear2024");
        // The save button is the action view of the first options-menu item, so the menu is built
        // by hand into a RoboMenu and that view is clicked.
        RoboMenu menu = new RoboMenu(set);
        set.onCreateOptionsMenu(menu);
        assertTrue(menu.getItem(0).getActionView().performClick());
        assertTrue(settle(set::isFinishing));

        // Logs out first, so each logsIn below starts without a session.
        users().logout(null);
        assertTrue(settle(() -> !users().isLoggedIn()));
        assertFalse(logsIn("13800000003", "123456"));
        assertTrue(logsIn("13800000003", "bear2024"));
    }
}
