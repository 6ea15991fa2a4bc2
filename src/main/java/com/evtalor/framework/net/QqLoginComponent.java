/*
 * Performs QQ login and then fetches the user's nickname. execute() opens the login UI. The result
 * must be passed in through onActivityResult, which forwards codes 11101 and 10102 to
 * loginListener. A successful login goes to handleLoginResponse, which stores the token and openid
 * on the Tencent instance and requests user info. userInfoListener then fills loginUser.nickname
 * and reports success. Failures report "登录失败" or the SDK's error message. Cancels report onCancel.
 */
package com.evtalor.framework.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import com.evtalor.framework.model.LoginInfo;
import com.evtalor.framework.model.LoginUser;
import com.evtalor.framework.system.login.LoginCallback;
import com.evtalor.play.Logger2;

import org.json.JSONObject;

public class QqLoginComponent extends BaseComponent {

    private Tencent tencent;
    private LoginUser loginUser;
    private UserInfo userInfo;
    private IUiListener loginListener;
    private IUiListener userInfoListener;

    public QqLoginComponent(Context context, LoginInfo info, LoginCallback loginCallback) {
        this.context = context;
        this.info = info;
        this.callback = loginCallback;
        // Created with info.appId, so info must not be null.
        tencent = Tencent.createInstance(info.appId, context);
        loginListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                if (response == null) {
                    if (callback != null) callback.onFailure("登录失败");
                    return;
                }
                // The SDK response is cast to JSONObject. A different type throws
                // ClassCastException here.
                JSONObject obj = (JSONObject) response;
                handleLoginResponse(obj);
            }

            @Override
            public void onError(UiError uiError) {
                if (callback != null) callback.onFailure(uiError.errorMessage);
            }

            @Override
            public void onCancel() {
                if (callback != null) callback.onCancel();
            }
        };

        userInfoListener = new IUiListener() {

            @Override
            public void onComplete(Object response) {
                try {
                    JSONObject json = (JSONObject) response;
                    Logger2.log("LoginQQComponent", json.toString());
                    loginUser.nickname = json.getString("nickname");
                    if (callback != null) callback.onSuccess(loginUser);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) callback.onFailure("登录失败");
                }
            }

            @Override
            public void onError(UiError watcher) {
                if (callback != null) callback.onFailure("登录失败");
            }

            @Override
            public void onCancel() {
                if (callback != null) callback.onCancel();
            }
        };
        // Created after the listeners but before any listener can fire, because they run only
        // after execute().
        loginUser = new LoginUser();
    }

    @Override
    public void execute() {
        // The context must be an Activity, otherwise the cast throws ClassCastException.
        tencent.login((Activity) context, "all", loginListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
    }

    @Override
    public void release() {
        super.release();
        // Exceptions from releaseResource are ignored so the fields below are still cleared.
        // callback and loginUser are kept.
        try {
            if (tencent != null)
                tencent.releaseResource();
        } catch (Exception e) {}
        tencent = null;
        context = null;
        userInfo = null;
        loginListener = null;
        userInfoListener = null;
    }

    public void handleLoginResponse(JSONObject obj) {
        try {
            // getString throws if a key is missing. The catch below turns that into a failure
            // callback.
            String token = obj.getString("access_token");
            String expires = obj.getString("expires_in");
            String openId = obj.getString("openid");
            // openId is stored before the checks, so it stays set even when the login then fails.
            loginUser.openId = openId;
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                tencent.setAccessToken(token, expires);
                tencent.setOpenId(openId);
                requestUserInfo();
            } else {
                if (callback != null) callback.onFailure("登录失败");
            }
        } catch (Exception e) {
            if (callback != null) callback.onFailure("登录失败");
        }
    }

    private void requestUserInfo() {
        // Uses the token and openid just set on tencent. The answer arrives in userInfoListener.
        userInfo = new UserInfo(context, tencent.getQQToken());
        userInfo.getUserInfo(userInfoListener);
    }
}
