/*
 * Forwards fragment add and remove calls to FragmentManagerHelper, fetched through getSystem on
 * each call; removal always passes animation 0.
 */
package com.evtalor.framework.system;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evtalor.framework.frame.BaseSystem;

/**
 * Fragment添加和移除,由FragmentManagerHelper完成
 */
public class SystemFragmentManager extends BaseSystem {

    public <F extends Fragment> F addFragment(Context context, int containerId, Class<F> clazz,
                                              boolean addToBackStack, Bundle args, int enterAnim) {
        // Returns whatever fragment the helper reports for the requested class.
        return getSystem(FragmentManagerHelper.class)
                .addFragment(context, containerId, clazz, addToBackStack, args, enterAnim);
    }

    /**
     * 移除Fragment,无动画
     */
    public void removeFragment(Context context, Class<? extends Fragment> clazz) {
        getSystem(FragmentManagerHelper.class).removeFragment(context, clazz, 0);
    }
}
