/*
 * Answers whether a user is logged in by asking UserManager; isLogin is another name for
 * isLoggedIn.
 */
package com.evtalor.threebears.service;

import com.evtalor.framework.frame.FrameworkComponent;
import com.evtalor.threebears.system.UserManager;

/**
 * 登录状态检查, 以 UserManager 为准
 */
public class LoginChecker extends FrameworkComponent {

    public boolean isLoggedIn() {
        return getSystem(UserManager.class).isLoggedIn();
    }

    public boolean isLogin() {
        return isLoggedIn();
    }
}
