/*
 * Collects a phone number to bind to the current account and forwards it to PhoneAuthActivity for
 * SMS verification. It registers with EventBus in onCreate and unregisters in onDestroy, so the
 * bind-success event posted by PhoneAuthActivity can close it. Submitting trims the number, checks
 * its length and asks UserManager whether it may be used before moving on. A clear icon, shown
 * while the field has text, empties it. Leaving the screen with back logs the user out.
 */
package com.evtalor.threebears.activity.user.login;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.SnackbarUtils;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class PhoneBindActivity extends BaseToolBarActivity {
    /**
     * Key for the pending nickname in this screen's own intent; the value is forwarded under
     * PhoneAuthActivity's differently named key.
     */
    public static final String TEMP_USER_NICKNAME = "temp_user";

    @BindView(R.id.et_phone)
    EditText mEtPhone;
    @BindView(R.id.iv_chear_et_data)
    ImageView mIvChearEtData;
    @BindView(R.id.bt_sure)
    AppCompatButton mBtSure;

    private String tempNickname;

    @Override
    public String initToolBar(Toolbar toolbar) {
        return getResources().getString(R.string.bind_your_phone);
    }

    @Override
    public void backClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back first closes the screen and then logs the user out. The callback shows the
        // bind-error toast whatever result it receives.
        getSystem(UserManager.class).logout(new LoginNavigator.NetworkCheckCallback() {
            @Override
            public void onCheckResult(boolean b, String error) {
                showToast(getString(R.string.bing_error));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        ButterKnife.bind(this);
        // Registration lasts until onDestroy, so the success event can finish this screen even
        // while PhoneAuthActivity is on top.
        EventBus.getDefault().register(this);
        readIntentExtras();
        initViews();
        addPhoneWatcher();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void readIntentExtras() {
        tempNickname = getIntent().getStringExtra(TEMP_USER_NICKNAME);
    }

    /**
     * The tag matches the one PhoneAuthActivity posts after a successful bind.
     */
    @Subscriber(tag = "ohyeah_thridelogin_binding_phone_success")
    public void whenBindSuccess(int i) {
        finish();
    }

    private void initViews() {
        mEtPhone.setHint(getString(R.string.pleace_input_phonenum));
        mIvChearEtData.setVisibility(View.INVISIBLE);
    }

    private void addPhoneWatcher() {
        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mIvChearEtData != null) {
                    // Visibility follows the text length, so emptying the field hides the clear
                    // icon again.
                    if (s.length() == 0) {
                        mIvChearEtData.setVisibility(View.INVISIBLE);
                    } else {
                        mIvChearEtData.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @OnClick({R.id.iv_chear_et_data, R.id.bt_sure})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_chear_et_data:
                mEtPhone.setText("");
                break;
            case R.id.bt_sure:
                submitPhone();
                break;
        }
    }

    private void submitPhone() {
        if (mEtPhone != null) {
            final String phone = mEtPhone.getText().toString().trim();

            // Length is counted after trimming. 11 to 16 characters proceed, so "12345678901"
            // passes, ten characters are too short, and 17 show a snackbar without sending a
            // request.
            if (TextUtils.isEmpty(phone)) {
                showToast(getString(R.string.bind_phone_is_null));
                return;
            } else if (phone.length() < 11) {
                showToast(getString(R.string.bind_phone_is_too_short));
                return;
            } else if (phone.length() > 16) {
                SnackbarUtils.showMessage("the phone num is too long");
            } else {
                requestBindPhone(phone);
            }
        }
    }

    private void requestBindPhone(final String phone) {
        // UserManager reports whether the number may be used. Only a true result with a non-null
        // phone opens PhoneAuthActivity on top of this screen; otherwise the returned error text
        // is toasted.
        getSystem(UserManager.class).verifyPhoneUse(phone, new ResultCallback() {
            @Override
            public void onResult(boolean b, String error) {
                if (b && phone != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(PhoneAuthActivity.PHONE_NUM, phone);
                    bundle.putString(PhoneAuthActivity.TEMP_USER_NICKNAME, tempNickname);
                    ToastUtils.startActivity(PhoneBindActivity.this, PhoneAuthActivity.class, bundle);
                } else {
                    showToast(error);
                }
            }
        });
    }
}
