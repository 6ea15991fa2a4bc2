/*
 * Logs in through the Mine tab's screens against the test backend and checks both the user state
 * and the header fragment that shows it. header finds the fragment placed in the fl_header
 * container by searching each top-level fragment's children and then the fragment itself.
 * shownName reads the name label once the logged-in header has a view. The password test then ends
 * the session on the server and expects a logout, the expired-session dialog and a cleared record.
 * The SMS test reads the issued code straight from the server's store.
 */
package com.evtalor.threebears.activity.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.AccountScreens;
import com.evtalor.threebears.fragment.module.main.FragmentMineLogin;
import com.evtalor.threebears.fragment.module.main.FragmentMineLogout;
import com.evtalor.threebears.system.SearchHistoryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J03: logging in from the Mine tab, by password and by SMS code; a lost session logs out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AccountScreens {

    /**
     * Returns null when no fragment, top-level or child, sits in fl_header, for instance before
     * the Mine tab has built its header.
     */
    private Fragment header() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child.getId() == R.id.fl_header) {
                    return child;
                }
            }
            if (f.getId() == R.id.fl_header) {
                return f;
            }
        }
        return null;
    }

    private String shownName() {
        Fragment h = header();
        // Returns null while the logged-out header is still in place or the new one has no view
        // yet, so a polling settle keeps waiting instead of throwing.
        if (!(h instanceof FragmentMineLogin) || h.getView() == null) {
            return null;
        }
        // The name is the first child of the LabelTextView.
        return ((TextView) ((ViewGroup) h.getView().findViewById(R.id.ltv_name)).getChildAt(0)).getText().toString();
    }

    @Test
    public void passwordLoginShowsTheUserAndALostSessionLogsOut() throws Exception {
        openMineTab();
        assertTrue(header() instanceof FragmentMineLogout);
        click(main, R.id.bt_login);
        ActivityLogin login = next(main, ActivityLogin.class);

        type(login, R.id.et_login_name, "13800000001");
        type(login, R.id.et_login_psw, "654321");
        click(login, R.id.bt_login);
        // A wrong password must bring the error toast and leave both the login screen open and the
        // user logged out.
        assertTrue(settle(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(users().isLoggedIn());
        assertFalse(login.isFinishing());

        type(login, R.id.et_login_psw, "123456");
        click(login, R.id.bt_login);
        assertTrue(settle(login::isFinishing));
        assertTrue(users().isLoggedIn());
        // The header is rebuilt and fills in from User/userInfo, which answers only with the uc.
        assertTrue(settle(() -> "熊猫观众".equals(shownName())));
        // The record at index 2 holds the uc the app was given, and the server's session for that
        // uc must belong to user 1001.
        String uc = ServiceLocator.getInstance().getSystem(SearchHistoryManager.class).getRecord(2);
        assertEquals("1001", server.store.session(uc).userId);

        // The server forgets the session: the next request answers 1017 and the app logs out.
        server.store.endSession(uc);
        // onResume is called by hand so that the header requests again, this time against the
        // ended session.
        header().onResume();
        assertTrue(settle(() -> !users().isLoggedIn() && header() instanceof FragmentMineLogout));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("登录状态已失效，请重新登录",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Logging out clears the record that held the uc.
        assertEquals("", ServiceLocator.getInstance().getSystem(SearchHistoryManager.class).getRecord(2));
    }

    @Test
    public void smsCodeLogin() throws Exception {
        openMineTab();
        click(main, R.id.bt_login);
        ActivityLogin login = next(main, ActivityLogin.class);
        click(login, R.id.iv_message_test);
        ActivityMessageLogin sms = next(login, ActivityMessageLogin.class);

        type(sms, R.id.activity_message_login_phone, "13800000002");
        click(sms, R.id.activity_message_Login_send_testcode);
        // Polls the store until the send request has reached the server and a code is recorded for
        // the phone.
        assertTrue(settle(() -> server.store.smsCode("13800000002") != null));
        String code = server.store.smsCode("13800000002");
        // The wrong code is whichever of two fixed values differs from the real one, so it can
        // never match by chance.
        type(sms, R.id.activity_message_login_testcode, code.equals("000000") ? "111111" : "000000");
        click(sms, R.id.activity_message_Login_login);
        assertTrue(settle(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(users().isLoggedIn());

        type(sms, R.id.activity_message_login_testcode, code);
        click(sms, R.id.activity_message_Login_login);
        // A correct code finishes both the SMS screen and the login screen beneath it.
        assertTrue(settle(() -> sms.isFinishing() && login.isFinishing()));
        assertEquals("星际玩家", users().user.nickname);
        assertTrue(settle(() -> "星际玩家".equals(shownName())));
    }
}
