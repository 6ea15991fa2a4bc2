/*
 * Password-management screen: it shows the signed-in username and starts a password change from
 * the password row. If the account has no phone, the user confirms the current password in a
 * dialog, which is checked by a User/checkPassword request. If it has a phone, an SMS code is
 * requested and a code-entry dialog opens. Both paths start ActivitySetPassword, and only the SMS
 * path adds the code to the bundle. A user whose modified_password flag is not "1" goes straight
 * to ActivitySetPassword instead.
 */
package com.evtalor.threebears.activity.user.other;

import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.settings.ActivitySetPassword;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.request.PasswordResetRequest;
import com.evtalor.threebears.model.request.SmsCodeRequest;
import com.evtalor.threebears.model.resp.CountdownInfo;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.PassDialog;

public class ActivityAccount extends BaseToolBarActivity {

    /**
     * Created on the first successful SMS request and reused afterwards, so its listener is set
     * only once.
     */
    private PassDialog authCodeDialog;

    /**
     * Built lazily by showErrorDialog and shared by every error path. It stays null until the
     * first error is shown.
     */
    private AlertDialog errorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        initView();
    }

    @Override
    public String initToolBar(Toolbar toolbar) {
        return getString(R.string.password_management);
    }

    /**
     * 初始化View
     */
    private void initView() {

        UserManager userSystem = getSystem(UserManager.class);

        // The flag is compared with the string "1". A null flag, any other value, or a layout
        // without the password row all take the redirect branch.
        final String isSetPassword = userSystem.user.modified_password;

        TextView idText = (TextView) findViewById(R.id.id_account);

        if (idText != null) {
            idText.setText(getSystem(UserManager.class).user.username);
        }

        View passwordAccount = findViewById(R.id.password_account);

        // In the redirect case ActivitySetPassword starts and this screen finishes at once, so no
        // click listener is attached.
        if (isSetPassword == null || !isSetPassword.equals("1") || passwordAccount == null) {
            ToastUtils.startActivity(this, ActivitySetPassword.class);
            finish();
        } else {
            passwordAccount.setOnClickListener(new View.OnClickListener() {

                private AlertDialog pendingDialog;

                @Override
                public void onClick(final View v) {
                    // The phone is read at click time, not at setup, so a phone added to the user
                    // later changes which branch runs.
                    final String phone = getSystem(UserManager.class).user.phone;

                    // With no phone no SMS can be sent, so the user proves their identity with the
                    // current password instead.
                    if (TextUtils.isEmpty(phone)) {
                        showPasswordDialog(pendingDialog);
                    } else {
                        SmsCodeRequest request = new SmsCodeRequest();
                        request.phone = getSystem(UserManager.class).user.phone;

                        // The returned CountdownInfo is not read. Success shows the response
                        // message and opens the code dialog, while failure only shows a toast.
                        getSystem(HttpService.class).sendRequest(ActivityAccount.this, request, new BaseRequestCallback<CountdownInfo>() {
                            @Override
                            public void onSuccess(CountdownInfo resp, ResponseError error) {
                                super.onSuccess(resp, error);
                                showToast(error.msg);
                                setUpToolBar(v);
                            }

                            @Override
                            public void onFailure(ResponseError error) {
                                super.onFailure(error);
                                showToast(error.msg);
                            }
                        });
                    }
                }
            });

        }

    }

    /**
     * 提示输入密码
     */
    private void showPasswordDialog(final AlertDialog pendingDialog) {
        // A new password field is built on each call. Its LengthFilter caps input at 16
        // characters: pasting 20 characters keeps the first 16.
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(16);
        input.setFilters(filters);

        if (pendingDialog == null) {

            new AlertDialog.Builder(this)
                    .setMessage(R.string.verify_original_password)
                    .setView(input)
                    .setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The checks run in order: empty, then AppUtils.isPasswordValid. Only
                            // a value that passes both is sent to the server.
                            if (input.getText().toString().isEmpty()) {
                                // The empty-password message appears only when no error dialog has
                                // been created yet.
                                if (errorDialog == null) {
                                    showErrorDialog(getString(R.string.password_cannot_is_empty));
                                }

                            } else if (!AppUtils.isPasswordValid(input.getText().toString())) {
                                showErrorDialog(getString(R.string.notice_wrong_password));
                            } else {
                                String string = input.getText().toString();

                                PasswordResetRequest resetPasswordRequest = new PasswordResetRequest("User", "checkPassword");
                                resetPasswordRequest.password = string;
                                // When the server confirms the current password,
                                // ActivitySetPassword starts with no bundle, unlike the SMS path,
                                // which passes a code.
                                getSystem(HttpService.class).sendRequest(ActivityAccount.this, resetPasswordRequest, new BaseRequestCallback<String>() {
                                    @Override
                                    public void onSuccess(String resp, ResponseError error) {
                                        super.onSuccess(resp, error);
                                        ToastUtils.startActivity(ActivityAccount.this, ActivitySetPassword.class);
                                    }

                                    @Override
                                    public void onFailure(ResponseError error) {
                                        super.onFailure(error);
                                        // showErrorDialog creates errorDialog when it is missing,
                                        // so the lines below it always have a dialog to update.
                                        if (errorDialog == null)
                                            showErrorDialog(error.msg);
                                        errorDialog.setMessage(error.msg);

                                        errorDialog.show();
                                    }
                                });
                            }
                            // The field is emptied after every confirm press, whatever the
                            // outcome.
                            input.setText("");
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
        } else {
            input.setText("");
            pendingDialog.show();
        }

    }


    /**
     * Opens the code-entry dialog, creating it and its listener on the first call only. On confirm
     * the dialog always dismisses. An empty code shows the error dialog; otherwise the code goes
     * to ActivitySetPassword under the key "code".
     */
    private void setUpToolBar(View v) {

        if (authCodeDialog == null) {
            authCodeDialog = new PassDialog(this);
            authCodeDialog.setListener(new PassDialog.PassListener() {
                @Override
                public void onCancel() {
                    authCodeDialog.dismiss();
                }

                @Override
                public void onConfirm(String code) {
                    authCodeDialog.dismiss();

                    if (TextUtils.isEmpty(code)) {
                        showErrorDialog(getString(R.string.Please_obtain_authentication_code_or_correct_input_verification_code));
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("code", code);
                        ToastUtils.startActivity(ActivityAccount.this, ActivitySetPassword.class, bundle);
                    }
                }
            });
        }

        // The window is sized after show(). The width is set to the display width from getSize, so
        // a 1080x1920 display gives a width of 1080, and the dialog is centered.
        authCodeDialog.show();

        //设置对话框宽屏显示
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = authCodeDialog.getWindow().getAttributes();
        Point screenPoint = new Point();
        display.getSize(screenPoint);
        params.width = screenPoint.x;
        params.gravity = Gravity.CENTER;
        authCodeDialog.getWindow().setAttributes(params);
    }

    /**
     * One dialog is reused for every error. A new message replaces the old text instead of
     * stacking another dialog.
     */
    private void showErrorDialog(String msg) {
        if (errorDialog == null) {
            errorDialog = new AlertDialog.Builder(this).setPositiveButton(R.string.determine, null).create();
        }
        errorDialog.setMessage(msg);
        errorDialog.show();
    }
}
