/*
 * Answers whether someone is logged in by storing UserManager's current user in userData and
 * testing it for null.
 */
package com.evtalor.threebears.image;

import com.evtalor.framework.frame.FrameworkComponent;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.system.UserManager;

/**
 * 当前登录会话, 取自 UserManager
 * userData is refreshed on every isLogin() call, so read it right after checking isLogin().
 */
public class UserSession extends FrameworkComponent {

    /**
     * Null until isLogin() first runs.
     */
    public User userData;

    public boolean isLogin() {
        userData = getSystem(UserManager.class).user;
        return userData != null;
    }
}
