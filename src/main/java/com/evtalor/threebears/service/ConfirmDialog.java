/*
 * Shows a prompt saying the user is not logged in; its confirm button closes the dialog and opens
 * the login page through LoginNavigator.
 */
package com.evtalor.threebears.service;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.evtalor.framework.frame.FrameworkComponent;
import com.evtalor.threebears.R;
import com.evtalor.threebears.system.LoginNavigator;

/**
 * 未登录提示: 确认后打开登录页
 */
public class ConfirmDialog extends FrameworkComponent {

    public void show(final Activity activity) {
        // The view dialog shares this class's simple name, so it is written fully qualified; the
        // activity supplies both strings and is reused to start login.
        new com.evtalor.threebears.view.ConfirmDialog(activity, activity.getString(R.string.prompt),
                activity.getString(R.string.notice_no_login),
                new com.evtalor.threebears.view.ConfirmDialog.ButtonListener() {
                    @Override
                    public void onButtonClick(Dialog dialog, View view, String input) {
                        dialog.dismiss();
                        getSystem(LoginNavigator.class).startLogin(activity);
                    }
                }, null).show();
    }
}
