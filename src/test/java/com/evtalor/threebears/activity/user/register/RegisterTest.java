/*
 * Walks the register and forgot-password flows, which share the first step and the code screen,
 * and reads each issued SMS code from the server's store. Registering refuses a taken phone and
 * checks a wrong code only when the password is submitted. The right code then creates the
 * account, logs it in and lets the new password log in again. The resend test checks that the
 * resend view is disabled at the tap and enabled again later. The reset test shows that after a
 * reset only the new password logs in.
 */
package com.evtalor.threebears.activity.user.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.AccountScreens;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.activity.user.userinfo.ActivityFindPasswordNextstep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** J05 register with the SMS code the server issued; J06 reset a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AccountScreens {

    @Test
    public void registerWithTheIssuedCode() throws Exception {
        openMineTab();
        click(main, R.id.tv_register);
        ActivityRegisterFirstStep first = next(main, ActivityRegisterFirstStep.class);

        type(first, R.id.activity_find_password_phone, "13800000001");
        click(first, R.id.activity_find_password_nextstep);
        // A taken phone must bring the error toast and keep the first step open.
        assertTrue(settle(() -> "该手机号已被注册".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(first.isFinishing());

        String phone = "13900000009";
        type(first, R.id.activity_find_password_phone, phone);
        click(first, R.id.activity_find_password_nextstep);
        assertTrue(settle(first::isFinishing));
        ActivityRegisterMid mid = next(first, ActivityRegisterMid.class);
        // The code the server issued for this phone is read from its store; it must exist once the
        // first step has finished.
        String code = server.store.smsCode(phone);
        assertNotNull(code);

        // The code screen reuses the activity_find_password_phone id for its code field. The wrong
        // code is whichever of two fixed values differs from the real one.
        type(mid, R.id.activity_find_password_phone, code.equals("000000") ? "111111" : "000000");
        click(mid, R.id.activity_find_password_nextstep);
        // The wrong code still opens the password step; it is only rejected when the password is
        // submitted there.
        ActivityRegisterNextStep wrong = next(mid, ActivityRegisterNextStep.class);
        type(wrong, R.id.activity_find_password_next_step_password, "abc123");
        type(wrong, R.id.activity_find_password_next_step_repassword, "abc123");
        click(wrong, R.id.activity_find_password_next_step_btn_change_pass);
        assertTrue(settle(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(users().isLoggedIn());

        // The code screen is still open beneath the failed step, so the right code is typed into
        // it and the step is opened again.
        type(mid, R.id.activity_find_password_phone, code);
        click(mid, R.id.activity_find_password_nextstep);
        ActivityRegisterNextStep step = next(mid, ActivityRegisterNextStep.class);
        type(step, R.id.activity_find_password_next_step_password, "abc123");
        type(step, R.id.activity_find_password_next_step_repassword, "abc123");
        click(step, R.id.activity_find_password_next_step_btn_change_pass);
        assertTrue(settle(step::isFinishing));
        assertTrue(users().isLoggedIn());
        // The logged-in user carries the registered phone, and the server's record for that phone
        // must match.
        assertEquals(phone, users().user.phone);
        synchronized (server.store) {
            assertEquals(phone, Store.str(server.store.userByName(phone), "phone"));
        }

        // the new account's password logs in afresh (logout itself is ActivitySetupTest's)
        users().user = null;
        assertTrue(logsIn(phone, "abc123"));
    }

    @Test
    public void resendIsLockedUntilTheCodeRequestIsAnswered() throws Exception {
        openMineTab();
        click(main, R.id.tv_register);
        ActivityRegisterFirstStep first = next(main, ActivityRegisterFirstStep.class);
        type(first, R.id.activity_find_password_phone, "13900000008");
        click(first, R.id.activity_find_password_nextstep);
        assertTrue(settle(first::isFinishing));
        ActivityRegisterMid mid = next(first, ActivityRegisterMid.class);
        View resend = mid.findViewById(R.id.phone_text);
        // The resend view starts disabled and must turn enabled before the tap below means
        // anything.
        assertTrue(settle(resend::isEnabled));

        // a second tap before the server answers sends no second SMS
        click(mid, R.id.phone_text);
        // Checked straight after the tap with no settle, so the click itself must disable the
        // view.
        assertFalse(resend.isEnabled());
        // the new code's countdown unlocks it again
        assertTrue(settle(resend::isEnabled));
    }

    @Test
    public void resetAForgottenPassword() throws Exception {
        openMineTab();
        click(main, R.id.bt_login);
        ActivityLogin login = next(main, ActivityLogin.class);
        click(login, R.id.tv_forget_password);
        ActivityRegisterFirstStep first = next(login, ActivityRegisterFirstStep.class);
        // Reset mode: no register agreement.
        assertEquals(View.GONE, first.findViewById(R.id.tv_regist).getVisibility());

        type(first, R.id.activity_find_password_phone, "13800000003");
        click(first, R.id.activity_find_password_nextstep);
        // The same first step in reset mode must also finish once the code request is made.
        assertTrue(settle(first::isFinishing));
        ActivityRegisterMid mid = next(first, ActivityRegisterMid.class);
        type(mid, R.id.activity_find_password_phone, server.store.smsCode("13800000003"));
        click(mid, R.id.activity_find_password_nextstep);
        ActivityFindPasswordNextstep reset = next(mid, ActivityFindPasswordNextstep.class);
        type(reset, R.id.activity_find_password_next_step_password, "newpass1");
        type(reset, R.id.activity_find_password_next_step_repassword, "newpass1");
        click(reset, R.id.activity_find_password_next_step_btn_change_pass);
        assertTrue(settle(reset::isFinishing));

        // After the reset the old password must fail and only the new one work.
        assertFalse(logsIn("13800000003", "123456"));
        assertTrue(logsIn("13800000003", "newpass1"));
    }
}
