/*
 * Lets callers add and remove fragments by class name: each name is resolved to a Fragment class
 * by reflection and then handed to FragmentManagerHelper.
 */
package com.evtalor.framework.system;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evtalor.framework.frame.BaseSystem;

/**
 * 按类名添加和移除Fragment,由FragmentManagerHelper完成
 * The class name must name a Fragment subclass on the class path, or a RuntimeException is
 * thrown.
 */
public class FragmentSystem extends BaseSystem {

    public void addFragment(int containerId, String className, Bundle args, Context context) {
        // Always added without the back stack and with enter animation 0.
        getSystem(FragmentManagerHelper.class)
                .addFragment(context, containerId, fragmentClass(className), false, args, 0);
    }

    public void removeFragment(Context context, String className) {
        getSystem(FragmentManagerHelper.class).removeFragment(context, fragmentClass(className), 0);
    }

    private Class<? extends Fragment> fragmentClass(String className) {
        try {
            // Class.forName also runs the class's static initializers; asSubclass throws
            // ClassCastException when the class does not extend the support Fragment.
            return Class.forName(className).asSubclass(Fragment.class);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("fragment class not found: " + className, e);
        }
    }
}
