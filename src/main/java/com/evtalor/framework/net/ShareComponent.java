/*
 * Base for share components. Subclasses fill context, shareInfo and callback, then implement
 * execute(). getName() returns an empty string and onActivityResult does nothing unless
 * overridden.
 */
package com.evtalor.framework.net;

import android.content.Context;
import android.content.Intent;

import com.evtalor.framework.frame.FrameworkHelper;
import com.evtalor.framework.bean.ShareInfo;
import com.evtalor.framework.system.share.ShareCallback;

public abstract class ShareComponent extends FrameworkHelper {

    protected Context context;
    protected ShareInfo shareInfo;
    protected ShareCallback callback;

    public abstract void execute();

    public String getName() {
        return "";
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
