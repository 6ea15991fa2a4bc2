/*
 * Lets the user bind a phone number in two steps. The send button checks for an 11-digit number,
 * asks UserManager whether that number may be used, then requests an SMS code and turns the button
 * into a countdown. The confirm button checks for a 4–6 digit code and sends the bind request; on
 * success it stores the number on the cached user and closes the screen. The countdown runs as a
 * TaskExecutor background task that posts one message per second to the main-thread handler. The
 * `counting` flag and the `handler` field are shared between the two, and onDestroy clears both to
 * end the loop.
 */
package com.evtalor.threebears.activity.user.userinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.task.BaseTask;
import com.evtalor.framework.task.TaskExecutor;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.request.PhoneVerifyRequest;
import com.evtalor.threebears.model.request.SmsCodeRequest;
import com.evtalor.threebears.model.resp.CountdownInfo;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;

/**
 * 手机绑定页面
 */
public class ActivityBindPhone extends BaseToolBarActivity {

	/**
	 * Set by the confirm click just before bindPhone reads it.
	 */
	private String verifyCode;
	/**
	 * Set by the send-code click; bindPhone sends this value rather than re-reading the input, so
	 * the number bound is the one the code was last requested for.
	 */
	private String phone;

	/**
	 * 倒数计时的标志位
	 */
	private boolean counting;
	/**
	 * Tag for countdown messages; the handler ignores any other `what`.
	 */
	private final int countdownMessage = 0x07c6;

	/**
	 * 手机号和验证码的正则表达式
	 */
	private String phonePattern = "[0-9]{11}";
	/**
	 * String.matches needs the whole string to match, so "12345" passes and "1234567" fails.
	 */
	private String codePattern = "[0-9]{4,6}";
	private Button sendCodeButton;
	/**
	 * Created on the main thread, so handleMessage runs on the UI thread where the button may be
	 * touched. arg1 carries the seconds left; for example, arg1 = 3 shows To_resend_1 + "3" + s_1.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.what == countdownMessage) {
				// The final tick (0) clears `counting` and gives the button back its normal look,
				// text and enabled state.
				if (msg.arg1 == 0) {
					counting = false;
					sendCodeButton.setBackgroundResource(R.drawable.selector_btn2);
					sendCodeButton.setEnabled(true);
					sendCodeButton.setText(getString(R.string.Send_verification_code));
				} else {
					sendCodeButton.setText(getString(R.string.To_resend_1) + msg.arg1 + getString(R.string.s_1));
				}
			}
		}

	};

	@Override
	public String initToolBar(Toolbar toolbar) {
		return getString(R.string.Binding_mobile_phone);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_login);
		initViews();
	}

	/**
	 * 绑定手机号码的请求
	 */
	protected void bindPhone() {

		PhoneVerifyRequest request = new PhoneVerifyRequest("User", "bindPhone");
		request.phone = phone;
		request.verify_code = verifyCode;
		AppUtils.showLoading(this);
		getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<String>() {

			@Override
			public void onSuccess(String respData, ResponseError error) {
				super.onSuccess(respData, error);

				// Updates the cached user so other screens see the new number without reloading
				// it.
				getSystem(UserManager.class).user.phone = phone;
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

	/**
	 * 触发一个验证码请求，正常返回请求后，按钮将切换为倒数状态，恢复处理
	 * 
	 * @param phone 手机号
	 */
	protected void sendVerifyCode(final String phone) {

		// The SMS request is sent only after verifyPhoneUse reports success; otherwise its error
		// text is shown.
		getSystem(UserManager.class).verifyPhoneUse(phone, new ResultCallback() {

			@Override
			public void onResult(boolean success, String errorInfo) {
				if (success) {
					SmsCodeRequest request = new SmsCodeRequest();
					request.phone = phone;
					getSystem(HttpService.class).sendRequest(ActivityBindPhone.this, request, new BaseRequestCallback<CountdownInfo>() {
						public void onSuccess(CountdownInfo countdownInfo, ResponseError error) {
							super.onSuccess(countdownInfo, error);
							// The button is disabled before the countdown starts so no second code
							// can be requested; the handler re-enables it at zero.
							sendCodeButton.setEnabled(false);
							sendCodeButton.setBackgroundResource(R.drawable.shape_message);
							startCountdown(countdownInfo.countdown);
						}

						public void onFailure(ResponseError error) {
							super.onFailure(error);
							showToast(error.message);
						}
					});

				} else {
					showToast(errorInfo);
				}
			}
		});

	}

	/**
	 * Posts seconds + 1 messages, counting down to 0, one second apart; for example, seconds = 60
	 * gives 61 ticks, and the 0 tick arrives after about 60 s.
	 */
	protected void startCountdown(final int seconds) {
		counting = true;
		TaskExecutor.getInstance().execute(new BaseTask() {

			@Override
			public void run() {
				Message msg;
				int i = seconds;
				// 最后发送 0，使按钮恢复可用
				Handler h;
				// `handler` is re-read on every pass and copied to `h`, so onDestroy nulling it
				// (or clearing `counting`) ends the loop without a send on a null reference.
				while (counting && i >= 0 && (h = handler) != null) {
					msg = new Message();
					msg.arg1 = i--;
					msg.what = countdownMessage;
					h.sendMessage(msg);
					SystemClock.sleep(1000);
				}

			}
		});

	}

	private void initViews() {
		((Button) findViewById(R.id.activity_message_Login_login)).setText(getString(R.string.determine));
		((EditText) findViewById(R.id.activity_message_login_phone)).setHint(getString(R.string.Please_enter_the_unbounded_phone_number));
		bindListeners();
	}

	private void bindListeners() {
		final EditText codeInput = (EditText) findViewById(R.id.activity_message_login_testcode);
		final EditText phoneInput = (EditText) findViewById(R.id.activity_message_login_phone);
		sendCodeButton = (Button) findViewById(R.id.activity_message_Login_send_testcode);
		sendCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phone = phoneInput.getText().toString();
				// Emptiness is checked on the trimmed text, but the pattern is matched on the
				// untrimmed text, so a number with surrounding spaces is rejected as malformed.
				if (phone.trim().isEmpty()) {
					ToastUtils.show(getString(R.string.Mobile_phone_number_can_not_be_empty));
				} else if (phone.matches(phonePattern)) {
					// 1.判断是否为手机号
					sendVerifyCode(phone);
				} else {
					ToastUtils.show(getString(R.string.Mobile_phone_number_input_errors));
				}
			}
		});
		findViewById(R.id.activity_message_Login_login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only checks that the phone field is non-empty; the number actually bound comes
				// from `phone`, captured at send time.
				if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
					showToast(R.string.Mobile_phone_number_can_not_be_empty);
				} else {
					verifyCode = codeInput.getText().toString().trim();
					if (!TextUtils.isEmpty(verifyCode)) {
						if (verifyCode.matches(codePattern)) {
							bindPhone();
						} else {
							ToastUtils.show(getString(R.string.Verification_code_input_errors));
						}
					} else {
						ToastUtils.show(getString(R.string.notice_test_code_can_not_empty));
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the background loop and drops queued ticks so none reach the button after the
		// screen is gone.
		counting = false;
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

}
