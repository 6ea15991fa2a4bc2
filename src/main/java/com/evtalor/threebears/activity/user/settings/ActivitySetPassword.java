/*
 * Lets the signed-in user set a new password. The screen shows the username and two password
 * fields. A "complete" text action in the toolbar checks the fields and sends a
 * PasswordResetRequest through HttpService. If the activity was started with a "code" extra, the
 * request uses the modifyPassword2 action and carries that code; otherwise it uses modifyPassword.
 * The callback shows the server message as a toast, then dismisses the loading dialog and closes
 * the activity in onFinish.
 */
package com.evtalor.threebears.activity.user.settings;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.threebears.R;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.request.PasswordResetRequest;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;

public class ActivitySetPassword extends BaseToolBarActivity {
	
	private TextInputLayout newLayout;
	private EditText newPasswordEdit;
	private TextInputLayout confirmLayout;
	private EditText confirmPasswordEdit;
	
	private String verifyCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);
		// A null or empty code makes the click handler take the plain modifyPassword path.
		verifyCode = getIntent().getStringExtra("code");
		initViews();
	}

	private void initViews() {
		TextView fxIdText = (TextView) findViewById(R.id.text_fx_id);
		fxIdText.setText(getString(R.string.activity_set_passsword_id) +
				"　　" + getSystem(UserManager.class).user.username);
		
		newLayout = (TextInputLayout) findViewById(R.id.layout_new);
		// These are the EditTexts inside each TextInputLayout; their text is read only when
		// complete is tapped.
		newPasswordEdit = newLayout.getEditText();
		
		findViewById(R.id.iv_new_cancel);
		
		confirmLayout = (TextInputLayout) findViewById(R.id.layout_confirm);
		confirmPasswordEdit = confirmLayout.getEditText();
		
		findViewById(R.id.iv_confirm_cancel);
		
	}
	@Override
	public String initToolBar(Toolbar toolbar) {
		return getString(R.string.Fly_bear_password_Settings);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item has an empty title and a TextView as its action view, so the toolbar shows a
		// styled "complete" label instead of a menu title.
		MenuItem menuItem = menu.add("");
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		TextView menuText = new TextView(this);
		int textPadding = AppUtils.dpToPx(10.0F);
		menuText.setPadding(textPadding, textPadding, textPadding, textPadding);
		menuText.setTextColor(getResources().getColor(R.color.main_color));
		menuText.setTextSize(14.0F);
		menuText.setText(getString(R.string.complete));
		menuItem.setActionView(menuText);
		menuText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//验证
				String newPw = newPasswordEdit.getText().toString().trim();
				String confirmPw = confirmPasswordEdit.getText().toString().trim();
				// Length is checked after trimming: "  abc12 " becomes "abc12", which has 5
				// characters, so the error shows on the new field and nothing is sent.
				if(("" + newPw).length() < 6) {
					newLayout.setError(null);
					newLayout.setError(getString(R.string.activity_set_error_empty_passsword));
					return;
				} else {
					// Clears the earlier error once the check passes, so a stale message does not
					// stay on screen.
					newLayout.setErrorEnabled(false);
				}
				// Compares the trimmed values, so spaces around either entry do not cause a
				// mismatch.
				if(!("" + newPw).equals(confirmPw)) {
					newLayout.setError(null);
					confirmLayout.setError(getString(R.string.activity_set_error_passsword));
					return;
				} else {
					confirmLayout.setErrorEnabled(false);
				}
				// Shown before the request is sent and dismissed in onFinish below.
				AppUtils.showLoadingDialog(ActivitySetPassword.this);
				BaseRequestCallback<String> callback = new BaseRequestCallback<String>() {
					@Override
					public void onSuccess(String responseObj, ResponseError error) {
						super.onSuccess(responseObj, error);
						showToast(error.message);
					}
					@Override
					public void onFailure(ResponseError error) {
						super.onFailure(error);
						showToast(error.message);
					}
					@Override
					public void onFinish() {
						// Closing here rather than in onSuccess means the screen also closes after
						// a failed request, once finish is called.
						super.onFinish();
						AppUtils.dismissLoadingDialog();
						ActivitySetPassword.this.finish();
					}
				};
				// An empty code selects modifyPassword with only the password; otherwise
				// modifyPassword2 also sends the code as verify_code.
				if(TextUtils.isEmpty(verifyCode)) {
					PasswordResetRequest request = new PasswordResetRequest("User", "modifyPassword");
					request.password = newPw;
					getSystem(HttpService.class).request(ActivitySetPassword.this, request, callback);
				} else {
					PasswordResetRequest request = new PasswordResetRequest("User", "modifyPassword2");
					request.password = newPw;
					request.verify_code = verifyCode;
					getSystem(HttpService.class).request(ActivitySetPassword.this, request, callback);
				}
			}
		});
		return true;
	}
	
	
}
