/*
 * Shows the SMS-code entry screen that follows phone entry, for either registration or password
 * recovery as chosen by the "isregister" extra. On open it assumes a code was already sent and
 * runs a 60-second countdown on a background task that posts ticks to a main-thread handler, which
 * rewrites the resend label and re-enables it at zero. Tapping the enabled label disables it and
 * asks the server for a new code, and a successful send restarts the countdown with the server's
 * value. The next button passes the phone number and typed code to the registration or
 * password-reset screen and closes this one.
 */
package com.evtalor.threebears.activity.user.register;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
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
import com.evtalor.framework.task.BaseTask;
import com.evtalor.framework.task.TaskExecutor;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.userinfo.ActivityFindPasswordNextstep;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.request.SmsCodeRequest;
import com.evtalor.threebears.model.resp.CountdownInfo;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRegisterMid extends BaseToolBarActivity {


    /**
     * Resend label that also shows the countdown; it is clickable only while enabled.
     */
    private TextView countdownView;
    /**
     * Shared between the background countdown loop and the main thread; clearing it stops the loop
     * at its next check.
     */
    private boolean countingDown;
    /**
     * Number returned by the server in the password-recovery path, used for that SMS request in
     * place of phoneNumber.
     */
    private String phone;
    private boolean isRegister;
    private EditText codeEdit;
    private Button nextButton;
    /**
     * Read from the "phoneNumber" extra and replaced by "" when absent, so the label and requests
     * never receive null.
     */
    private String phoneNumber;

    @Override
    public String initToolBar(Toolbar toolbar) {
        return "输入验证码";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_mid);
        initViews();
    }


    private void initViews() {
        TextView detail = (TextView) findViewById(R.id.detail);
        codeEdit = (EditText) findViewById(R.id.activity_find_password_phone);
        countdownView = (TextView) findViewById(R.id.phone_text);
        // Stays disabled until the first countdown reaches zero.
        countdownView.setEnabled(false);
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        // Defaults to true, so a missing extra means the registration flow.
        isRegister = getIntent().getBooleanExtra("isregister", true);
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = "";
        }
        // The number is wrapped in a colored font tag and rendered through Html.fromHtml into the
        // %s slot.
        detail.setText(Html.fromHtml(String.format("短信验证码已发送至%s请注意查收", "<font color='#26a9e1'>" + phoneNumber + "</font>")));

        nextButton = (Button) findViewById(R.id.activity_find_password_nextstep);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String testCode = codeEdit.getText().toString().trim();
                // An empty code after trimming does nothing; the background swap below is only
                // visual and does not block clicks.
                if (!TextUtils.isEmpty(testCode)) {
                    final Bundle bundle = new Bundle();
                    bundle.putString("phoneNumber", phoneNumber);
                    bundle.putString("testCode", testCode);


                    if (isRegister) {
                        ToastUtils.startActivity(ActivityRegisterMid.this, ActivityRegisterNextStep.class, bundle);

                    } else {
                        ToastUtils.startActivity(ActivityRegisterMid.this, ActivityFindPasswordNextstep.class, bundle);
                    }
                    // Finishing here removes the code screen from the back stack once the next
                    // step opens.
                    finish();
                }

            }
        });


        countdownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the request so repeated taps cannot fire more sends; each
                // failure path below re-enables it.
                countdownView.setEnabled(false);
                countdownView.setTextColor(getResources().getColor(R.color.text_light_gray));

                if (isRegister) {
                    sendRegisterCode();

                } else {
                    sendFindPasswordCode();

                }
            }
        });
        // Starts the first countdown at once because the previous screen is assumed to have sent a
        // code to phoneNumber.
        startCountdown(60);


        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = codeEdit.getText().toString();
                // Swaps the button background between the two drawables depending on whether any
                // code has been typed.
                if (TextUtils.isEmpty(str)) {
                    nextButton.setBackgroundResource(R.drawable.icon_can_not_login);
                } else {
                    nextButton.setBackgroundResource(R.drawable.icon_can_login);
                }
            }
        });
    }


    /**
     * Runs on TaskExecutor so the one-second sleeps never block the UI. For countdown 60 the ticks
     * carry 59, 58, … 0: the label first reads "59秒后重新发送", and the final 0 tick restores the send
     * text about a minute later.
     */
    private void startCountdown(final int countdown) {
        countingDown = true;
        TaskExecutor.getInstance().execute(new BaseTask() {
            @Override
            public void run() {
                int i = countdown;
                //页面销毁后handler为null，停止倒计时
                Handler h;
                // handler is read into h on each pass because onDestroy sets the field to null;
                // the loop also ends once countingDown is cleared or i reaches 0.
                while (countingDown && i > 0 && (h = handler) != null) {
                    Message msg = new Message();
                    // Pre-decrement means the first message already shows one second less than
                    // countdown.
                    msg.arg1 = --i;
                    msg.what = COUNTDOWN_WHAT;
                    h.sendMessage(msg);
                    SystemClock.sleep(1000);
                }
            }
        });

    }

    /**
     * Marks countdown ticks so that handleMessage ignores any other message.
     */
    private final int COUNTDOWN_WHAT = 1990;
    /**
     * Created together with the activity on the main thread, so handleMessage runs there and may
     * update views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == COUNTDOWN_WHAT) {
                if (msg.arg1 <= 0) { //倒计时结束，恢复发送按钮可用
                    // Marks the countdown finished; the posting loop has already exited because
                    // its counter reached 0.
                    countingDown = false;
                    countdownView.setEnabled(true);
                    countdownView.setTextColor(getResources().getColor(R.color.main_color));
                    countdownView.setText(R.string.Send_verification_code);
                } else { //修改时间
                    String text = msg.arg1 + "秒后重新发送";
                    countdownView.setText(text);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the background loop; removing queued messages and nulling the handler keeps later
        // ticks from reaching views after destruction.
        countingDown = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 发送注册验证码
     */
    private void sendRegisterCode() {
        // UserManager first checks that the number can be registered; a refusal shows the returned
        // message and re-enables resend without sending an SMS.
        getSystem(UserManager.class).verifyPhoneUse(phoneNumber, new ResultCallback() {
            @Override
            public void onResult(boolean isSuccess, String msg) {
                if (isSuccess) {
                    SmsCodeRequest smsCodeRequest = new SmsCodeRequest();
                    smsCodeRequest.phone = phoneNumber;
                    getSystem(HttpService.class).request(ActivityRegisterMid.this, smsCodeRequest, new BaseRequestCallback<CountdownInfo>() {
                        @Override
                        public void onSuccess(CountdownInfo respData, ResponseError error) {
                            super.onSuccess(respData, error);
                            countdownView.setEnabled(false);
                            // The server-supplied countdown replaces the fixed 60 used on open.
                            startCountdown(respData.countdown);
                        }

                        @Override
                        public void onError(ResponseError error) {
                            super.onError(error);
                            showToast(error.message);
                            countdownView.setEnabled(true);
                        }
                    });
                } else {
                    showToast(msg);
                    countdownView.setEnabled(true);
                }
            }
        });
    }

    /**
     * 发送找回密码验证码
     */
    private void sendFindPasswordCode() {
        // On success msg is a JSON string, and its data.phone value is the number the SMS request
        // is then sent to.
        getSystem(UserManager.class).requestVerifyCode(phoneNumber, new ResultCallback() {
            @Override
            public void onResult(boolean isSuccess, String msg) {
                if (isSuccess) {
                    try {
                        JSONObject object = new JSONObject(msg);
                        JSONObject jsonObject = object.getJSONObject("data");
                        phone = jsonObject.getString("phone");
                        showToast(getString(R.string.is_access_authentication_code_please_later));
                        SmsCodeRequest smsCodeRequest = new SmsCodeRequest();
                        smsCodeRequest.phone = phone;
                        getSystem(HttpService.class).request(ActivityRegisterMid.this, smsCodeRequest, new BaseRequestCallback<CountdownInfo>() {
                            @Override
                            public void onSuccess(CountdownInfo respData, ResponseError error) {
                                super.onSuccess(respData, error);
                                countdownView.setEnabled(false);
                                startCountdown(respData.countdown);
                            }

                            @Override
                            public void onError(ResponseError error) {
                                super.onError(error);
                                showToast(error.message);
                                countdownView.setEnabled(true);
                            }
                        });
                    } catch (JSONException e) {
                        // A malformed reply is only logged, and the resend label is re-enabled.
                        e.printStackTrace();
                        countdownView.setEnabled(true);
                    }

                } else {
                    showToast(msg);
                    countdownView.setEnabled(true);
                }
            }
        });


    }


}
