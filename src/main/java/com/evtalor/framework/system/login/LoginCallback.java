/*
 * Three outcomes of a login: a user on success, a message on failure, or a bare cancel.
 */
package com.evtalor.framework.system.login;

import com.evtalor.framework.model.LoginUser;

/**
 * 第三方登录结果回调
 */
public interface LoginCallback {

    void onSuccess(LoginUser user);

    void onFailure(String message);

    void onCancel();
}
