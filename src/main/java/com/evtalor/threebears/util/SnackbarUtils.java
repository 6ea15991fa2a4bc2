/*
 * Shows or builds Snackbars on the content view of the activity reported by ActivityProvider, or
 * on a given view. The show methods call show() at once, while the create methods return the
 * Snackbar unshown. Methods that look up the current activity return null when there is none, so
 * callers must check the result.
 */
package com.evtalor.threebears.util;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.evtalor.framework.system.ActivityProvider;
import com.evtalor.framework.system.ServiceLocator;

/**
 * SnackBar工具类
 */
public class SnackbarUtils {


    /**
     * 在当前界面停留默认时间
     */
    public static Snackbar showMessage(CharSequence message) {
        // -1 is Snackbar.LENGTH_SHORT.
        return showMessageWithDuration(message, -1);
    }


    /**
     * 在当前界面停留指定的时间
     */
    public static Snackbar showMessageWithDuration(CharSequence message, int duration) {
        View vRoot = getContentView();
        if (vRoot != null) {
            return showMessageOn(vRoot, message, duration);
        } else {
            return null;
        }
    }


    /**
     * 在指定的View中展示SnackBar
     */
    public static Snackbar showMessageOn(View parent, CharSequence message, int duration) {
        Snackbar snackbar = createMessageOn(parent, message, duration);
        snackbar.show();
        return snackbar;
    }


    /**
     * 创建一个SnackBar，在当前界面显示
     */
    public static Snackbar createMessage(CharSequence message, int duration) {
        View vRoot = getContentView();
        if (vRoot != null) {
            return createMessageOn(vRoot, message, duration);
        } else {
            return null;
        }
    }


    /**
     * 在指定的界面创建一个SnackBar
     */
    public static Snackbar createMessageOn(View parent, CharSequence message, int duration) {
        // Concatenating with an empty string turns a null message into the text "null" instead of
        // passing null.
        return Snackbar.make(parent, message + "", duration);
    }





    /**
     * 获取当前的Activity和ContentView
     */
    public static View getContentView() {
        // Looks the activity up on each call, so the result follows whichever activity the
        // provider currently reports.
        Activity currentActivity = ServiceLocator.getInstance().get(ActivityProvider.class).getActivity();
        if (currentActivity != null && currentActivity.getWindow() != null) {
            // android.R.id.content is the frame holding the activity's layout, used as the
            // Snackbar's parent.
            return currentActivity.getWindow().findViewById(android.R.id.content);
        } else {
            return null;
        }
    }

}
