/*
 * First step of both registration and password reset; the "isRegister" intent extra chooses the
 * mode and defaults to true. In registration the user enters a phone number, which is
 * format-checked and then checked for availability through UserManager. In reset any non-empty
 * entry goes to UserManager.requestVerifyCode, and the reply supplies the account's phone. Both
 * paths then request an SMS code; on success ActivityRegisterFirstStep starts ActivityRegisterMid
 * with the phone number and finishes itself. A text watcher switches the next button's background
 * between its enabled and disabled drawables.
 */
package com.evtalor.threebears.activity.user.register;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.h5.ActivityWebView;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.request.SmsCodeRequest;
import com.evtalor.threebears.model.resp.CountdownInfo;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRegisterFirstStep extends BaseToolBarActivity {

    /**
     * A leading 1 followed by exactly ten digits, and String.matches requires the whole string to
     * match. For example, "13800000000" matches, while "23800000000" and the 10-digit "1380000000"
     * do not.
     */
    public static final String Phone_Rule = "1[0-9]{10}";
    /**
     * Exactly six digits, matched against the whole string.
     */
    public static final String CodeRule = "[0-9]{6}";
    private EditText phoneEdit;
    /**
     * Set only after registration's availability check passes or after the reset reply supplies
     * the phone. This value is what the next screen receives.
     */
    private String phoneNumber;
    private final int requestCode = 1990;
    private boolean isRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the extra is missing the screen runs in registration mode. The value is read before
        // initView uses it.
        isRegister = getIntent().getBooleanExtra("isRegister", true);

        setContentView(R.layout.activity_register_first);

        initView();

    }

    /**
     * 初始化View 并初始化点击事件,拿到手机号码, 去网络获取验证码
     */
    private void initView() {

        final Button nextStepButton = (Button) findViewById(R.id.activity_find_password_nextstep);
        phoneEdit = (EditText) findViewById(R.id.activity_find_password_phone);
        TextView textView = (TextView) findViewById(R.id.tv_regist);

        // Registration shows the agreement text as a link. Reset hides that text and the register
        // entry, and relabels the field and its hint for account input.
        if (isRegister) {
            textView.setText(Html.fromHtml(String.format("代表您已阅读并同意%s", "<font color='#26a9e1'>星河视频注册协议</font>")));

            // Tapping the agreement text opens it in ActivityWebView with sharing turned off.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "http://www.video-app.example/sm/yhxy.html");
                    bundle.putBoolean("share_enable", false);
                    ToastUtils.startActivity(ActivityRegisterFirstStep.this, ActivityWebView.class, bundle);
                }
            });

        } else {
            findViewById(R.id.click_register).setVisibility(View.GONE);
            textView.setVisibility(View.GONE);

            TextView phoneTextView = (TextView) findViewById(R.id.phone_text);
            phoneTextView.setText("帐号");

            phoneEdit.setHint("手机号/星河ID");
        }


        assert nextStepButton != null;

        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The input is trimmed, so a field holding only spaces counts as empty.
                final String phoneString = phoneEdit.getText().toString().trim();

                if (TextUtils.isEmpty(phoneString)) {

                    ToastUtils.showToast(ActivityRegisterFirstStep.this.getString(R.string.Mobile_phone_number_can_not_be_empty));
                } else {

                    // Only registration checks the format locally. Reset sends any non-empty text,
                    // and the server's reply provides the phone used afterwards.
                    if (isRegister) {

                        if (phoneString.matches(Phone_Rule)) {

                            sendRegisterCode(phoneString);
                        } else {
                            ToastUtils.showToast(ActivityRegisterFirstStep.this.getString(R.string.Mobile_phone_number_input_errors));
                        }
                    } else {
                        sendResetCode(phoneString);
                    }
                }
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Unlike the click handler, this check does not trim, so a field holding only
                // spaces still gets the enabled background.
                if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    nextStepButton.setBackgroundResource(R.drawable.icon_can_not_login);
                } else {
                    nextStepButton.setBackgroundResource(R.drawable.icon_can_login);
                }
            }
        });
    }

    private void sendRegisterCode(final String phoneString) {
        // Two requests run in sequence: the availability check must succeed before the SMS code is
        // requested. On failure its message is shown as a toast.
        getSystem(UserManager.class).verifyPhoneUse(phoneString, new ResultCallback() {
            @Override
            public void onResult(boolean success, String msg) {

                if (success) {
                    // Stored before the SMS request so that its success callback can put the
                    // number in the bundle.
                    phoneNumber = phoneString;
                    SmsCodeRequest request = new SmsCodeRequest();
                    request.phone = phoneString;

                    getSystem(HttpService.class).sendRequest(ActivityRegisterFirstStep.this, request, new BaseRequestCallback<CountdownInfo>() {

                        @Override
                        public void onSuccess(CountdownInfo resp, ResponseError error) {
                            super.onSuccess(resp, error);
                            Bundle bundle = new Bundle();
                            bundle.putString("phoneNumber", phoneNumber);
                            // The registration path leaves out the "isregister" extra, which only
                            // the reset path adds.
                            ToastUtils.startActivity(ActivityRegisterFirstStep.this, ActivityRegisterMid.class, bundle);
                            finish();
                        }

                        @Override
                        public void onFailure(ResponseError error) {
                            super.onFailure(error);
                            showToast(error.msg);
                        }
                    });
                } else {
                    showToast(msg);
                }
            }
        });
    }

    private void sendResetCode(final String phoneString) {
        // 接口拉取验证码

        getSystem(UserManager.class).requestVerifyCode(phoneString, new ResultCallback() {
            @Override
            public void onResult(boolean success, String msg) {

                if (success) {

                    try {

                        // On success msg holds the JSON response, and the phone comes from
                        // data.phone: {"data":{"phone":"13800000000"}} yields 13800000000. A
                        // missing key or malformed JSON throws JSONException, which is only
                        // printed, so no toast or SMS request follows.
                        JSONObject resultObject = new JSONObject(msg);

                        JSONObject dataObject = resultObject.getJSONObject("data");

                        phoneNumber = dataObject.getString("phone");
                        showToast(getString(R.string.is_access_authentication_code_please_later));
                        SmsCodeRequest request = new SmsCodeRequest();
                        request.phone = phoneNumber;

                        getSystem(HttpService.class).sendRequest(ActivityRegisterFirstStep.this, request, new BaseRequestCallback<CountdownInfo>() {
                            @Override
                            public void onSuccess(CountdownInfo resp, ResponseError error) {
                                super.onSuccess(resp, error);
                                Bundle bundle = new Bundle();
                                bundle.putString("phoneNumber", phoneNumber);
                                // The key is "isregister" with a lower-case r, which differs from
                                // the "isRegister" key this screen reads in onCreate.
                                bundle.putBoolean("isregister", isRegister);
                                ToastUtils.startActivity(ActivityRegisterFirstStep.this, ActivityRegisterMid.class, bundle);
                                finish();
                            }

                            @Override
                            public void onFailure(ResponseError error) {
                                super.onFailure(error);
                                showToast(error.msg);
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(msg);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public String initToolBar(Toolbar toolbar) {
        // The title follows the mode: the register string resource, or the reset-password text.
        return isRegister ? getString(R.string.activity_login_text_register_text) : "重置密码";
    }
}
