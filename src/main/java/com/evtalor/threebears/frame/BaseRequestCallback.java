/*
 * Shared base for network request callbacks. Start, success and complete are empty hooks for
 * subclasses to override, while onFailure applies two server error codes to every request. Code
 * 1017 for a logged-in user clears the local login and shows a dialog that cannot be cancelled,
 * whose button opens the login screen. Code 1001 tells the signing system its signature has
 * expired. Other codes and a null error do nothing, so a subclass that overrides onFailure must
 * call super to keep this handling.
 */
package com.evtalor.threebears.frame;

import android.app.Activity;
import android.content.DialogInterface;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ActivityProvider;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.callback.RequestCallback;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.system.HttpSignSystem;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.UserManager;

/**
 * 实现网络请求通用的错误处理
 *      1. 签名错误
 */

public abstract class BaseRequestCallback<T> extends RequestCallback<T> {
    @Override
    public void onSuccess(T data, ResponseError error) {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFailure(ResponseError error) {
        //网络请求错误时返回
        if (error != null) {
            //1017: 用户登录状态错误
            if (error.code == 1017
                    && ServiceLocator.getInstance().getSystem(UserManager.class).isLoggedIn()
                ) {
                //用户登录状态错误时,需要清除自己系统登录数据,并且提示重新登录
                ServiceLocator.getInstance().getSystem(UserManager.class).
                        logout((LoginNavigator.NetworkCheckCallback) null);
                //获取当前Activity
                final Activity activity = ServiceLocator.getInstance().getSystem(ActivityProvider.class).getCurrentActivity();
                // With no current activity, no dialog is shown, but the logout above has already
                // happened.
                if (activity != null) {
                    //弹出提示对话框，引导用户到登录页面重新登录
                    new android.support.v7.app.AlertDialog.Builder(activity)
                            .setTitle("账号提醒")
                            .setMessage(error.message)
                            .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //跳转到账号登陆Activity
                                    ToastUtils.startActivity(activity, ActivityLogin.class);
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            //1001: 签名错误
            } else if (error.code == 1001) {
                //通知签名系统签名已失效
                ServiceLocator.getInstance().getSystem(HttpSignSystem.class).notifySignOverdue();
            }
        }

    }
}
