/*
 * Logs a user in with a phone number and an SMS verification code. The send button reads the phone
 * field and asks UserManager for a code. On success it takes data.phone from the returned JSON and
 * sends an SmsCodeRequest through HttpService. The returned countdown length disables the button
 * and starts a worker loop that posts one message per second to the handler, which rewrites the
 * button text and re-enables it at zero. The login button checks for a six-digit code and a stored
 * phone number, calls verifyLogin, then posts an EventBus event and finishes; onDestroy stops the
 * loop and drops the handler.
 */
package com.evtalor.threebears.activity.user.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.task.BaseTask;
import com.evtalor.framework.task.TaskExecutor;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.request.SmsCodeRequest;
import com.evtalor.threebears.model.resp.CountdownInfo;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.UserManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class ActivityMessageLogin extends BaseToolBarActivity {


    /**
     * Set only when the send button is clicked, so pressing login before asking for a code fails
     * the phone check and shows the prompt toast.
     */
    private String phoneNumber;
    private String verificationCode;
    private Button sendCodeButton;

    @Override
    public String initToolBar(Toolbar toolbar) {
        return getString(R.string.activity_login_btn_text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_login);
        initView();
    }

    /**
     * Written on the main thread and read by the worker loop; cleared when the countdown reaches
     * zero or in onDestroy.
     */
    private boolean isCounting; // 判断是否正在倒计时
    private Handler handler;
    /**
     * Marks countdown messages; handleMessage ignores any other what value.
     */
    private final int countdownMessageWhat = 1990;

    {
        // Built in an instance initializer, so the no-argument Handler binds to the Looper of the
        // thread constructing the activity, and handleMessage can update the button there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == countdownMessageWhat) {
                    // arg1 carries the seconds left; zero ends the countdown and restores the
                    // button.
                    if (msg.arg1 == 0) {
                        isCounting = false;
                        sendCodeButton.setEnabled(true);
                        sendCodeButton.setText(getString(R.string.Send_verification_code));
                    } else {
                        // For example, arg1 = 42 shows the resend prefix, then 42, then the
                        // seconds suffix.
                        sendCodeButton.setText(getString(R.string.To_resend_1) + msg.arg1 + getString(R.string.s_1));
                    }
                }
            }
        };
    }

    /**
     * 倒计时
     * @param seconds
     */
    private void startCountdown(final int seconds) {
        // Set before the task is queued so the loop condition holds on its first pass.
        isCounting = true; // 控制子线程
        TaskExecutor.getInstance().execute( new BaseTask() {
            @Override
            public void run() {
                int second = seconds;
                Handler h;
                // Rereads the handler on every pass, so clearing isCounting or nulling the handler
                // in onDestroy ends the loop. For seconds = 60, messages carry 59 down to 0 at
                // one-second spacing, and the final 0 re-enables the button.
                while (isCounting && second > 0 && (h = handler) != null) {
                    Message msg = new Message();
                    msg.what = countdownMessageWhat;
                    msg.arg1 = --second;
                    h.sendMessage(msg); // 发送到 handler
                    SystemClock.sleep(1000); // 休眠
                }
            }
        });
    }


    private void loginWithCode(String phoneNumber,String testCode){
        // The callback message is shown whether or not login succeeded.
        getSystem(UserManager.class).verifyLogin(phoneNumber, testCode, new ResultCallback() {
            @Override
            public void onResult(boolean suc, String msg) {
                showToast(msg);
                if(suc){
                    EventBus.getDefault().post(true,"login_by_message_successed");//验证码登录成功时使用事件总线通知
                    finish();

                }
            }
        });

    }

    private void initView() {
        initListeners();
    }

    private void initListeners() {
        // 请填写验证码
        final EditText editText = (EditText) findViewById(R.id.activity_message_login_testcode);
        // 请填写手机号
        final EditText editText2 = (EditText) findViewById(R.id.activity_message_login_phone);
        // 验证码
        sendCodeButton = (Button) findViewById(R.id.activity_message_Login_send_testcode);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the emptiness check trims; the untrimmed text is what gets stored and sent.
                if (editText2 != null) {
                    phoneNumber = editText2.getText().toString();
                }
                if (phoneNumber.trim().isEmpty()) {
                    ToastUtils.show(getString(R.string.Mobile_phone_number_can_not_be_empty));
                } else {
                    sendVerificationCode();
                }
            }
        });
        // 登录
        findViewById(R.id.activity_message_Login_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText != null) {
                    verificationCode = editText.getText().toString();
                }
                if (verificationCode.trim().isEmpty()) {
                    ToastUtils.show(getString(R.string.notice_test_code_can_not_empty));
                } else {
                    // "123456" passes, while "12345" or "12a456" falls through to the prompt
                    // toast.
                    if(verificationCode.matches("[0-9]{6}") &&
                            phoneNumber != null && ! phoneNumber.trim().isEmpty()){
                        loginWithCode(phoneNumber, verificationCode);
                    }else{
                        ToastUtils.show(getString(R.string.Please_obtain_authentication_code_or_correct_input_verification_code));
                    }

                }
            }
        });

    }

    private void sendVerificationCode() {
        // On success, msg is a JSON body whose data.phone is the number the SMS request uses, not
        // the typed text.
        getSystem(UserManager.class).requestVerifyCode(phoneNumber, new ResultCallback() {
            @Override
            public void onResult(boolean suc, String msg) {
                if(suc){
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        String phone = jsonObject.getJSONObject("data").getString("phone");
                        ToastUtils.show(getString(R.string.Verification_code_has_been_sent));
                        SmsCodeRequest smsRequest = new SmsCodeRequest();
                        smsRequest.phone=phone;
                        getSystem(HttpService.class).request(ActivityMessageLogin.this, smsRequest, new BaseRequestCallback<CountdownInfo>() {
                            @Override
                            public void onSuccess(CountdownInfo data, ResponseError error) {
                                super.onSuccess(data, error);
                                sendCodeButton.setEnabled(false);
                                // The server-supplied countdown keeps the button disabled until
                                // the message with arg1 = 0 arrives.
                                startCountdown(data.countdown);
                            }

                            @Override
                            public void onFailure(ResponseError error) {
                                super.onFailure(error);
                                showToast(error.message);
                            }
                        });
                    } catch (JSONException e) {
                        // A malformed response only prints the stack trace: no toast appears and
                        // no SMS request is made.
                        e.printStackTrace();
                    }
                }else {
                    showToast(msg);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the loop first, then removing pending messages and nulling the handler, keeps
        // queued updates from reaching the button after destruction.
        isCounting = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }


}
