/*
 * Second step of password recovery: it takes the phone number and verification code passed in the
 * starting intent, lets the user type a new password twice, and sends all three as a
 * retrievePassword LoginRequest, closing the screen on success. Text watchers on both fields only
 * swap the button's background between an enabled and a disabled look. The real checks run when
 * the button is tapped, in the order empty, format, then match.
 */
package com.evtalor.threebears.activity.user.userinfo;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.request.LoginRequest;
import com.evtalor.threebears.util.AppUtils;

public class ActivityFindPasswordNextstep extends BaseToolBarActivity {
    private Button changeButton;
    private EditText passwordEdit;
    private EditText repasswordEdit;
    private String phone;
    /**
     * String.matches requires the whole string to be 5 to 16 ASCII letters or digits. For example,
     * abc12 passes, abcd is too short, and abc_12 fails on the underscore.
     */
    private String passwordPattern = "[a-zA-Z0-9]{5,16}";
    private String testCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password_next_step);
        // Both extras are read once here and sent unchanged with the request; if the starting
        // intent lacks them, they are null.
        phone = getIntent().getStringExtra("phoneNumber");
        testCode = getIntent().getStringExtra("testCode");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public String initToolBar(Toolbar toolbar) {
        return "输入新密码";
    }

    private void initViews() {
        // 找回密码时没有推荐码
        findViewById(R.id.activity_find_password_next_step_reconmend_code).setVisibility(View.GONE);
        changeButton = (Button) findViewById(R.id.activity_find_password_next_step_btn_change_pass);
        passwordEdit = (EditText) findViewById(R.id.activity_find_password_next_step_password);
        repasswordEdit = (EditText) findViewById(R.id.activity_find_password_next_step_repassword);

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptChangePassword();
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
     * This only changes the background drawable, and the button stays clickable either way, so
     * attemptChangePassword must still validate. Emptiness here is untrimmed, so a field holding
     * only spaces shows the enabled look.
     */
    private void updateButtonState() {
        String password = passwordEdit.getText().toString();
        String rePassword = repasswordEdit.getText().toString();
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(rePassword)) {
            changeButton.setBackgroundResource(R.drawable.icon_can_not_login);
        } else {
            changeButton.setBackgroundResource(R.drawable.icon_can_login);
        }
    }

    private void attemptChangePassword() {
        String password = passwordEdit.getText().toString();
        String rePassword = repasswordEdit.getText().toString();

        // Order matters here. A blank or whitespace-only field reports empty first. Then only the
        // first password is checked against the pattern, and the second merely has to equal it.
        // For example, abc12 and abc13 both pass the format check but fail the match.
        if (password.trim().isEmpty() || rePassword.trim().isEmpty()) {
            ToastUtils.showToast(getString(R.string.ps_cannot_empty));
        } else if (!password.matches(passwordPattern)) {
            ToastUtils.showToast(getString(R.string.psw_error));
        } else if (!password.equals(rePassword)) {
            ToastUtils.showToast(getString(R.string.psw_two_isnot_same));
        } else {
            changePassword(password);
        }
    }

    private void changePassword(String password) {
        // Phone, new password and the verification code from the previous step all go in one
        // request. The password is sent as typed, after matching the pattern.
        LoginRequest request = new LoginRequest("User", "retrievePassword");
        request.phone = phone;
        request.password = password;
        request.verify_code = testCode;

        // The dialog shown here is dismissed in onComplete rather than in either the success or
        // the error branch.
        AppUtils.showProgressDialog(this);
        getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<String>() {
            @Override
            public void onSuccess(String result, ResponseError error) {
                super.onSuccess(result, error);
                ToastUtils.showToast(getString(R.string.keyword_change_scussed));
                finish();
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                ToastUtils.showToast(error.msg);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                AppUtils.dismissProgressDialog();
            }
        });
    }
}
