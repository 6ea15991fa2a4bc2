/*
 * Verifies the phone number passed in with an SMS code and binds it to the current account.
 * onCreate requests a code at once. Each successful request, including a resend, starts a
 * CountdownTask that locks the resend button and counts down on it before restoring it. Submitting
 * checks that the code is exactly six digits and sends a bind request. On success the phone is
 * stored on the cached user and a tagged EventBus event is posted so PhoneBindActivity closes
 * itself. ChangeNickNameActivity is then opened with the pending nickname, and this screen
 * finishes.
 */
package com.evtalor.threebears.activity.user.login;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.request.PhoneVerifyRequest;
import com.evtalor.threebears.model.request.SmsCodeRequest;
import com.evtalor.threebears.model.resp.CountdownInfo;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;

import org.simple.eventbus.EventBus;

public class PhoneAuthActivity extends BaseToolBarActivity {
    /**
     * Extra keys filled by PhoneBindActivity; the nickname is not used here and is only passed on
     * to ChangeNickNameActivity.
     */
    public static final String PHONE_NUM = "phone_number";
    public static final String TEMP_USER_NICKNAME = "temp_user_nickname";

    @BindView(R.id.et_input_testing_code)
    EditText mEtInputTestingCode;
    @BindView(R.id.tv_notify)
    TextView mTvNotify;
    @BindView(R.id.bt_resent_testingcode)
    Button mBtResentTestingcode;
    @BindView(R.id.bt_commit_testing)
    Button mBtCommitTesting;

    private String phoneNumber;
    /**
     * Holds the last submitted code text, overwritten each time submit is pressed.
     */
    private String inputCode;
    private String tempNickname;

    @Override
    public String initToolBar(Toolbar toolbar) {
        return getString(R.string.phone_auth);
    }

    @Override
    public void backClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testing_phone);
        ButterKnife.bind(this);
        readIntentExtras();
        SmsCodeRequest req = new SmsCodeRequest();
        req.phone = phoneNumber;
        // The returned countdown value seeds the task. A failed request only shows a toast, and no
        // countdown locks the resend button.
        getSystem(HttpService.class).send(this,req,new BaseRequestCallback<CountdownInfo>(){
            @Override
            public void onSuccess(CountdownInfo data, ResponseError error) {
                super.onSuccess(data, error);
                CountdownTask countdownTask = new CountdownTask();
                countdownTask.execute(data.countdown);
            }
            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                showToast(error.message);
            }
        });
        // Runs after the code request has already been sent, so when no phone extra was given it
        // only marks the notice text and logs.
        checkPhoneNumber();
    }

    private void readIntentExtras() {
        phoneNumber = getIntent().getStringExtra(PHONE_NUM);
        tempNickname = getIntent().getStringExtra(TEMP_USER_NICKNAME);
    }

    private void checkPhoneNumber() {
        if (phoneNumber==null) {
            mTvNotify.setText("null");
            Logger2.log("mPhoneNum==null");
            return;
        }
    }

    @OnClick({R.id.bt_resent_testingcode, R.id.bt_commit_testing})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_resent_testingcode:
                // The field is emptied before a fresh code is requested; this branch is reachable
                // only while no countdown holds the button unclickable.
                mEtInputTestingCode.setText("");
                SmsCodeRequest req = new SmsCodeRequest();
                req.phone = phoneNumber;
                getSystem(HttpService.class).send(this,req,new BaseRequestCallback<CountdownInfo>(){
                    @Override
                    public void onSuccess(CountdownInfo data, ResponseError error) {
                        super.onSuccess(data, error);
                        CountdownTask countdownTask = new CountdownTask();
                        countdownTask.execute(data.countdown);
                    }
                    @Override
                    public void onFailure(ResponseError error) {
                        super.onFailure(error);
                        showToast(error.message);
                    }
                });
                break;
            case R.id.bt_commit_testing:
                submitVerifyCode();
                break;
        }
    }

    private void submitVerifyCode() {
        inputCode = mEtInputTestingCode.getText().toString();
        if (TextUtils.isEmpty(inputCode)) {
            showToast(getString(R.string.notice_test_code_can_not_empty));
            return;
        } else if (!inputCode.matches("[0-9]{6}")) {
            showToast(getString(R.string.notice_test_code_illegal));
            return;
        } else {
            bindPhone(phoneNumber,inputCode);
        }
    }

    private void bindPhone(final String phone, final String verify_code) {
        PhoneVerifyRequest req = new PhoneVerifyRequest("User", "bindPhone");
        req.phone = phone;
        req.verify_code = verify_code;
        AppUtils.showLoading(PhoneAuthActivity.this);
        getSystem(HttpService.class).send(this,req,new BaseRequestCallback<String>() {
            @Override
            public void onSuccess(String data, ResponseError error) {
                super.onSuccess(data, error);
                getSystem(UserManager.class).user.phone = phone;
                showToast(getString(R.string.bind_success));
                // The tag and Integer payload match PhoneBindActivity.whenBindSuccess, which
                // finishes that screen.
                EventBus.getDefault().post(Integer.valueOf(0),"ohyeah_thridelogin_binding_phone_success");
                Bundle bundle = new Bundle();
                // Forwarded under ChangeNickNameActivity's key; a null nickname there makes it
                // show the current user's name instead.
                bundle.putString(ChangeNickNameActivity.TEMP_NICK_NAME,tempNickname);
                ToastUtils.startActivity(PhoneAuthActivity.this,ChangeNickNameActivity.class,bundle);
                finish();
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                ToastUtils.show(error.message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                AppUtils.dismissLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs the countdown loop on a background thread and updates the resend button on the UI
     * thread through the progress and post-execute callbacks. running is read by the loop and
     * cleared from the UI thread.
     */
    class CountdownTask extends AsyncTask<Integer, Integer, Void> {
        boolean running;
        /**
         * Default length, used when the server value is missing or outside the accepted range.
         */
        int secondsLeft = 60;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the loop starts. It locks the button, shows the
            // starting count, and tells the user where the code went using the masked phone
            // number.
            running = true;
            mBtResentTestingcode.setBackgroundResource(R.drawable.selector_btn_gray);
            mBtResentTestingcode.setText("" + secondsLeft);
            mBtResentTestingcode.setTextColor(Color.BLACK);
            mBtResentTestingcode.setClickable(false);
            // 发送消息界面的提示
            mTvNotify.setText(getString(R.string.notice_xiaoxiong)
                    .concat(AppUtils.maskPhone(phoneNumber))
                    .concat(getString(R.string.notice_has_send_code)));
        }

        @Override
        protected Void doInBackground(Integer... integers) {
            // Only values from 11 to 119 replace the default: a server countdown of 30 gives 30,
            // while 5 or 150 keep 60.
            if (integers[0] != null && integers[0] > 10 && integers[0] < 120) {
                secondsLeft = integers[0];
            }

            // Each second the loop publishes the decremented count, so from 60 the button shows 59
            // down to 0, and publishing -1 makes the UI side clear running. The loop may sleep and
            // publish once more before it sees that, and the extra negative value only repeats the
            // stop.
            while (running) {
                SystemClock.sleep(1000);
                publishProgress(--secondsLeft);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateButtonText(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            resetButton(aVoid);
        }

        protected void updateButtonText(Integer... values) {
            super.onProgressUpdate(values);
            // A negative count stops the loop instead of being shown, so the button never displays
            // a value below 0.
            if (values[0] < 0) {
                running = false;
            } else {
                mBtResentTestingcode.setText(values[0] + "");
            }
        }

        /**
         * Called from onPostExecute once the loop ends; it restores the resend text, colours,
         * background and clickability.
         */
        protected void resetButton(Void aVoid) {
            super.onPostExecute(aVoid);
            running = false;
            mBtResentTestingcode.setText(getString(R.string.resend_testing_code));
            mBtResentTestingcode.setTextColor(Color.WHITE);
            mBtResentTestingcode.setBackgroundResource(R.drawable.selector_btn2);
            mBtResentTestingcode.setClickable(true);
        }
    }
}
