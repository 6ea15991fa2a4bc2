/*
 * Follows a QQ login for an account with no phone. The app logs the user in, closes the login
 * screen and opens PhoneBindActivity, where Back undoes the login. A taken phone is refused, and a
 * new one is confirmed by SMS code and followed by the nickname screen. The server's record is
 * then checked for the bound phone and nickname, and for the absence of a password.
 */
package com.evtalor.threebears.activity.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.AccountScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** J04: a QQ login without a phone must bind one (then set a nickname); Back logs out. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBindTest extends AccountScreens {

    /**
     * Both passes of the test go through this helper, so the user id read after the first login is
     * compared after the second to show it is the same account.
     */
    private PhoneBindActivity qqLogin() throws InterruptedException {
        click(main, R.id.bt_login);
        ActivityLogin login = next(main, ActivityLogin.class);
        click(login, R.id.iv_qq_login);
        assertTrue(settle(login::isFinishing));
        assertTrue(users().isLoggedIn());
        return next(login, PhoneBindActivity.class);
    }

    @Test
    public void qqUserBindsAPhoneOrIsLoggedOut() throws Exception {
        openMineTab();
        PhoneBindActivity first = qqLogin();
        String id = users().getUserId();
        first.onBackPressed();
        assertTrue(settle(() -> !users().isLoggedIn()));
        assertEquals(first.getString(R.string.bing_error), ShadowToast.getTextOfLatestToast());

        PhoneBindActivity bind = qqLogin();
        assertEquals(id, users().getUserId());
        type(bind, R.id.et_input_phone, "13800000001");
        click(bind, R.id.bt_sure);
        // The result of settle is not asserted here; the equality check on the next line fails if
        // the toast never came.
        settle(() -> "该手机号已被注册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("该手机号已被注册", ShadowToast.getTextOfLatestToast());

        String phone = "13900000077";
        type(bind, R.id.et_input_phone, phone);
        click(bind, R.id.bt_sure);
        PhoneAuthActivity auth = next(bind, PhoneAuthActivity.class);
        assertTrue(settle(() -> server.store.smsCode(phone) != null));
        type(auth, R.id.et_input_testing_code, server.store.smsCode(phone));
        click(auth, R.id.bt_commit_testing);
        assertTrue(settle(() -> auth.isFinishing() && bind.isFinishing()));
        ChangeNickNameActivity nick = next(auth, ChangeNickNameActivity.class);
        type(nick, R.id.et_nickname, "小熊新人");
        click(nick, R.id.bt_commit_nickname);
        assertTrue(settle(nick::isFinishing));

        assertTrue(users().isLoggedIn());
        assertEquals("小熊新人", users().user.nickname);
        // Reads of the server's store are made while holding its monitor, so they see a consistent
        // record while the server may be answering requests.
        synchronized (server.store) {
            assertEquals(phone, Store.str(server.store.user(id), "phone"));
            assertEquals("小熊新人", Store.str(server.store.user(id), "nickname"));
        }
        // Binding a phone and setting a nickname must not give the account a password.
        assertFalse(server.store.user(id).has("password"));
    }
}
