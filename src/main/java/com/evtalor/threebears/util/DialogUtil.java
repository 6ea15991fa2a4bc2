/*
 * Forwards show and dismiss to LoadingHelper, so these calls and every other LoadingHelper caller
 * share its one ProgressDialog.
 */
package com.evtalor.threebears.util;

import android.app.Activity;

/**
 * 进度对话框工具，与AppUtils的加载框共用同一个对话框
 */
public class DialogUtil {

    public static void showProgressDialog(Activity activity) {
        LoadingHelper.showLoading(activity);
    }

    public static void dismissProgressDialog() {
        LoadingHelper.dismissLoading();
    }
}
