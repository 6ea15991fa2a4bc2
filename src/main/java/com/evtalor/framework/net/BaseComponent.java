/*
 * Base for login components. Subclasses fill context, info and callback, then implement execute().
 * getName() reads info.appId, so info must be set before it is called.
 */
package com.evtalor.framework.net;

import android.content.Context;
import android.content.Intent;

import com.evtalor.framework.frame.FrameworkHelper;
import com.evtalor.framework.model.LoginInfo;
import com.evtalor.framework.system.login.LoginCallback;

public abstract class BaseComponent extends FrameworkHelper {

    protected Context context;
    protected LoginInfo info;
    protected LoginCallback callback;

    public abstract void execute();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public String getName() {
        return info.appId;
    }

}
