/*
 * Binds the login screen's views into an ActivityLogin and routes their clicks to it. The
 * constructor looks up each view through the ButterKnife Finder and stores most of them in fields
 * of the target. It attaches a DebouncingOnClickListener to seven views, and each listener
 * forwards the click to target.onClick. It keeps its own reference to each clicked view so the
 * listener can be removed later. unbind clears the target's fields, detaches all seven listeners
 * and drops the target, and a second call throws.
 */
package com.evtalor.threebears.activity.user.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;

/**
 * 绑定登录页viewbinder
 */

public class ActivityLogin_Unbinder<T extends ActivityLogin> implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind; a null value is what marks the bindings as
     * already cleared.
     */
    protected T target;

    /**
     * Kept only so unbind can detach the click listener; the six view fields below follow the same
     * pattern.
     */
    private View loginView;

    private View messageTestView;

    private View forgetPasswordView;

    private View sinaLoginView;

    private View wechatLoginView;

    private View qqLoginView;

    private View registView;

    /**
     * source is the object the Finder searches for views. Each lookup uses the required variant,
     * whose description string names the field and method the view is bound to.
     */
    public ActivityLogin_Unbinder(final T target, Finder finder, Object source) {
        this.target = target;


        target.mName = finder.findRequiredViewAsType(source, R.id.et_login_name, "field 'mName'", EditText.class);

        target.mPsw = finder.findRequiredViewAsType(source, R.id.et_login_psw, "field 'mPsw'", EditText.class);

        // A view that is both a field and a click target is found once as a plain View and then
        // cast to its declared type, so one instance serves both the field and the listener.
        View view = finder.findRequiredView(source,R.id.bt_login,"field 'mLogin' and method 'onClick'");
        target.mLogin = finder.castView(view,R.id.bt_login,"field 'mLogin'",Button.class);
        loginView = view;
        // Every listener here calls the same onClick on the target, leaving that method to tell
        // the views apart, for example by view id.
        loginView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });


        view = finder.findRequiredView(source,R.id.iv_message_test,"field 'mMessageTest' and method 'onClick'");
        target.mMessageTest = finder.castView(view,R.id.iv_message_test,"field 'mMessageTest'", ImageView.class);
        messageTestView =view;
        messageTestView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view = finder.findRequiredView(source,R.id.tv_forget_password,"field 'mForgetPassword' and method 'onClick'");
        target.mForgetPassword = finder.castView(view,R.id.tv_forget_password,"field 'mForgetPassword'",TextView.class);
        forgetPasswordView = view;
        forgetPasswordView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view = finder.findRequiredView(source,R.id.iv_sina_login,"field 'mSinaLogin' and method 'onClick'");
        target.mSinaLogin = finder.castView(view,R.id.iv_sina_login,"field 'mSinaLogin'",ImageView.class);
        sinaLoginView = view;
        sinaLoginView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view = finder.findRequiredView(source,R.id.iv_wechat_login,"field 'mWechatLogin' and method 'onClick'");
        target.mWechatLogin = finder.castView(view,R.id.iv_wechat_login,"field 'mWechatLogin'",ImageView.class);
        wechatLoginView = view;
        wechatLoginView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view = finder.findRequiredView(source,R.id.iv_qq_login,"field 'mQqLogin' and method 'onClick'");
        target.mQqLogin = finder.castView(view,R.id.iv_qq_login,"field 'mQqLogin'",ImageView.class);
        qqLoginView = view;
        qqLoginView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });


        // The register view has no field on the target; only its listener is wired, so this class
        // is the only holder of its reference.
        view = finder.findRequiredView(source,R.id.tv_regist,"method 'onClick'");
        registView = view;
        registView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran and every reference below has been cleared, so a
        // repeated call is refused.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mName = null;
        target.mPsw = null;
        target.mLogin = null;
        target.mMessageTest = null;
        target.mForgetPassword = null;
        target.mSinaLogin = null;
        target.mWechatLogin = null;
        target.mQqLogin = null;


        // Each listener is removed before its view reference is dropped, so the view no longer
        // reaches the target through the anonymous listener class.
        loginView.setOnClickListener(null);
        loginView = null;

        messageTestView.setOnClickListener(null);
        messageTestView = null;

        forgetPasswordView.setOnClickListener(null);
        forgetPasswordView = null;

        sinaLoginView.setOnClickListener(null);
        sinaLoginView = null;

        wechatLoginView.setOnClickListener(null);
        wechatLoginView = null;

        qqLoginView.setOnClickListener(null);
        qqLoginView = null;

        registView.setOnClickListener(null);
        registView = null;

        // Nulling the target last makes any later unbind call fail at the check above.
        this.target = null;
    }
}
