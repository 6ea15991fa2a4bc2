/*
 * Runs the login screen: password login and QQ login both go through UserManager, and the screen
 * finishes when either succeeds. SMS login and registration run on their own screens and close
 * this one by posting EventBus events that the two @Subscriber methods receive, which is why the
 * activity registers in onCreate and unregisters in onDestroy. The QQ login is held in
 * qqLoginComponent from execute until its result arrives through onActivityResult.
 */
package com.evtalor.threebears.activity.user.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evtalor.framework.model.LoginInfo;
import com.evtalor.framework.model.LoginUser;
import com.evtalor.framework.net.QqLoginComponent;
import com.evtalor.framework.system.login.LoginCallback;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.Keys;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.register.ActivityRegisterFirstStep;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.UserManager;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 登录页: 账号密码登录, 短信登录入口, QQ登录, 注册和找回密码入口
 * <p>
 * Views are bound by ActivityLogin_ViewBinder / ActivityLogin_Unbinder, which send every click to
 * onClick. UserManager stores the logged-in user and syncs the login state; this screen closes
 * once a login succeeds, here or on the SMS login and register screens it opens.
 */
public class ActivityLogin extends BaseToolBarActivity {

    /**
     * Source name of a QQ login, as User/thirdpartyLogin expects it.
     */
    private static final String SOURCE_QQ = "QQ";

    /**
     * Filled by ButterKnife.bind in onCreate, so these views must not be used before it.
     */
    EditText mName;
    EditText mPsw;
    Button mLogin;
    ImageView mMessageTest;
    TextView mForgetPassword;
    ImageView mSinaLogin;
    ImageView mWechatLogin;
    ImageView mQqLogin;

    /**
     * Kept so that onDestroy can release the view bindings.
     */
    private Unbinder unbinder;
    /**
     * The QQ login under way; released before the next one starts and when the screen closes.
     */
    private QqLoginComponent qqLoginComponent;

    @Override
    public String initToolBar(Toolbar toolbar) {
        return getString(R.string.login);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Binding must come before initViews, which reads mSinaLogin and mWechatLogin.
        unbinder = ButterKnife.bind(this);
        // Registered so the SMS login and register screens can close this one when they log in.
        EventBus.getDefault().register(this);
        initViews();
    }

    private void initViews() {
        // There is no WeChat or Weibo login in the app, only QQ, so their buttons are not shown.
        mSinaLogin.setVisibility(View.GONE);
        mWechatLogin.setVisibility(View.GONE);
    }

    /**
     * Public so the generated binder can route every bound click here; ids without a case are
     * ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_login:
                loginByPassword();
                break;
            case R.id.iv_message_test:
                //短信验证码登录
                ToastUtils.startActivity(this, ActivityMessageLogin.class);
                break;
            case R.id.tv_forget_password:
                //找回密码: the register screens in reset mode
                Bundle bundle = new Bundle();
                bundle.putBoolean("isRegister", false);
                ToastUtils.startActivity(this, ActivityRegisterFirstStep.class, bundle);
                break;
            case R.id.iv_qq_login:
                loginByQq();
                break;
            case R.id.tv_regist:
                //注册
                ToastUtils.startActivity(this, ActivityRegisterFirstStep.class);
                break;
            default:
                break;
        }
    }

    /**
     * 账号密码登录. Both fields are trimmed and must not be empty.
     */
    private void loginByPassword() {
        // Because of the trim, a field holding only spaces counts as empty and the request is
        // never sent.
        String username = mName.getText().toString().trim();
        String password = mPsw.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            showToast(getString(R.string.login_name_cannot_empty));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast(getString(R.string.password_cannot_is_empty));
            return;
        }
        // The message is shown whatever the result; only a successful login closes the screen.
        getSystem(UserManager.class).login(username, password, new ResultCallback() {
            @Override
            public void onResult(boolean success, String message) {
                showToast(message);
                if (success) {
                    finish();
                }
            }
        });
    }

    /**
     * QQ登录: the QQ component signs in and reads the QQ nickname, then the QQ openid logs in
     * with the server.
     */
    private void loginByQq() {
        // Any earlier QQ attempt is released first, so only one component waits for a result at a
        // time.
        releaseQqLogin();
        LoginInfo info = new LoginInfo();
        info.appId = Keys.loginQqKey;
        qqLoginComponent = new QqLoginComponent(this, info, new LoginCallback() {
            @Override
            public void onSuccess(LoginUser user) {
                // Only a completed QQ sign-in reaches the server login; the QQ nickname travels
                // along in user.
                loginByThirdParty(user, SOURCE_QQ);
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }

            // Cancelling is silent: no toast is shown and the screen stays open.
            @Override
            public void onCancel() {
            }
        });
        qqLoginComponent.execute();
    }

    /**
     * 第三方登录. A user without a bound phone must bind one next; the third-party nickname is
     * handed on as the suggested nickname.
     */
    private void loginByThirdParty(final LoginUser loginUser, String source) {
        // Only the openid and the source are sent; the nickname stays on loginUser for the bind
        // screen.
        getSystem(UserManager.class).thirdPartyLogin(loginUser.openId, "", source, new ResultCallback() {
            @Override
            public void onResult(boolean success, String message) {
                showToast(message);
                if (success) {
                    User user = getSystem(UserManager.class).user;
                    // A null user, or one that already has a phone, skips the bind step, so the
                    // screen just closes.
                    if (user != null && TextUtils.isEmpty(user.phone)) {
                        Bundle bundle = new Bundle();
                        bundle.putString(PhoneBindActivity.TEMP_USER_NICKNAME, loginUser.nickname);
                        ToastUtils.startActivity(ActivityLogin.this, PhoneBindActivity.class, bundle);
                    }
                    // The login screen closes in both cases; when the phone is missing the bind
                    // screen has already been started, so the user lands there.
                    finish();
                }
            }
        });
    }

    /**
     * 短信验证码登录成功
     */
    @Subscriber(tag = "login_by_message_successed")
    public void onMessageLoginSuccess(boolean success) {
        // The boolean payload is not used; any event on this tag closes the screen.
        finish();
    }

    /**
     * 注册成功, which also logs the new user in
     */
    @Subscriber(tag = "ohyeah_regist_seccesed")
    public void onRegisterSuccess(boolean success) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The QQ SDK reports its login through this activity's result.
        if (qqLoginComponent != null) {
            qqLoginComponent.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void releaseQqLogin() {
        if (qqLoginComponent != null) {
            // Released and cleared, so onActivityResult stops forwarding results to it.
            qqLoginComponent.release();
            qqLoginComponent = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching a destroyed screen; the QQ component and
        // the ButterKnife bindings are released after it.
        EventBus.getDefault().unregister(this);
        releaseQqLogin();
        unbinder.unbind();
    }
}
