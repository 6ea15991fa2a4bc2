/*
 * Closes whatever loading dialog LoadingHelper currently shows, whoever opened it.
 */
package com.evtalor.threebears.util;

/**
 * 进度对话框工具，与AppUtils的加载框共用同一个对话框
 */
public class ProgressDialogUtil {

    /**
     * 关闭当前显示的进度框
     */
    public static void dismiss() {
        LoadingHelper.dismissLoading();
    }
}
