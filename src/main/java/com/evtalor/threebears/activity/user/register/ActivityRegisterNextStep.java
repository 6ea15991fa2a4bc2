/*
 * Collects a new password for registration, using the phone number and SMS code passed as extras
 * from the code-entry screen. The two password fields drive the submit button's background, and a
 * tap validates the input before calling UserManager.register. On success it shows a toast, posts
 * a Boolean event on the default EventBus under a fixed tag, and closes; on failure it shows the
 * returned message.
 */
package com.evtalor.threebears.activity.user.register;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.UserManager;

import org.simple.eventbus.EventBus;

public class ActivityRegisterNextStep extends BaseToolBarActivity {


    private EditText passwordEdit;
    private EditText repasswordEdit;
    /**
     * Optional code; it is trimmed and passed to register even when empty.
     */
    private EditText recommendCodeEdit;
    private Button changePassButton;
    private String phone;
    private String testCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password_next_step);
        // Both extras are read once here and reused by register; getStringExtra yields null for an
        // absent key.
        phone = getIntent().getStringExtra("phoneNumber");
        testCode = getIntent().getStringExtra("testCode");
        initViews();
    }

    private void initViews() {
        changePassButton = (Button) findViewById(R.id.activity_find_password_next_step_btn_change_pass);

        passwordEdit = (EditText) findViewById(R.id.activity_find_password_next_step_password);
        repasswordEdit = (EditText) findViewById(R.id.activity_find_password_next_step_repassword);
        recommendCodeEdit = (EditText) findViewById(R.id.activity_find_password_next_step_reconmend_code);

        changePassButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }

        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButtonState();
    }
        });
        repasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButtonState();
    }
        });
    }

    /**
     * Changes only the background once both fields are non-empty; the button is never disabled, so
     * validateAndSubmit still runs every check.
     */
    private void updateButtonState() {
        String passwordString = passwordEdit.getText().toString();
        String repasswordString = repasswordEdit.getText().toString();
        if (!TextUtils.isEmpty(passwordString) && !TextUtils.isEmpty(repasswordString)) {
            changePassButton.setBackgroundResource(R.drawable.icon_can_login);
        } else {
            changePassButton.setBackgroundResource(R.drawable.icon_can_not_login);
        }
    }

    @Override
    public String initToolBar(Toolbar toolbar) {
        return "设置密码";
    }

    /**
     * Whole-string match of 6 to 16 ASCII letters or digits: "abc123" passes, while "abc12" (five
     * characters) and "abc 123" (contains a space) fail.
     */
    private String PASSWORD_PATTERN = "[a-zA-Z0-9]{6,16}";

    private void validateAndSubmit() {
        String password = passwordEdit.getText().toString();
        String repeatPassword = repasswordEdit.getText().toString();


        // Checks run in order and stop at the first failure: blank fields, then the pattern, then
        // equality. The blank check trims, but the pattern sees the raw text, so "  abc123" fails
        // the pattern.
        if (password.trim().isEmpty() || repeatPassword.trim().isEmpty()) {
            ToastUtils.showToast(getString(R.string.regist_notify03));
        } else if (!password.matches(PASSWORD_PATTERN)) {
            ToastUtils.showToast(getResources().getString(R.string.regist_notify02));
        } else if (!password.equals(repeatPassword)) {
            ToastUtils.showToast(getResources().getString(R.string.regist_notify1));
        } else {
            submitRegistration(password);

        }
    }

    private void submitRegistration(final String password) {
        String recommendCode = recommendCodeEdit.getText().toString().trim();
        getSystem(UserManager.class).register(phone, password, testCode, recommendCode, new ResultCallback() {
            @Override
            public void onResult(boolean isSuccess, String msg) {
                if (isSuccess) {
                    showToast(getString(R.string.regist_sucessed));
                    // Subscribers to this tag learn that registration completed before this screen
                    // finishes.
                    EventBus.getDefault().post(true, "ohyeah_regist_seccesed");
                    onRegistered(msg, password);
                    finish();
                } else {
                    // Concatenating with "" turns a null message into the text "null" rather than
                    // passing null to showToast.
                    showToast("" + msg);
                }
            }
        });
    }

    private void onRegistered(String msg, String password) {
    }
}
