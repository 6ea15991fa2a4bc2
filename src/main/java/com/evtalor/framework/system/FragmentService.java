/*
 * Forwards fragment show and hide calls unchanged to the FragmentManagerHelper system, fetched
 * through getSystem on every call, so this class keeps no state of its own.
 */
package com.evtalor.framework.system;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evtalor.framework.frame.BaseSystem;

/**
 * Fragment显示和隐藏,由FragmentManagerHelper完成
 */
public class FragmentService extends BaseSystem {

    public <F extends Fragment> F showFragment(Context context, int containerId, Class<F> clazz,
                                               boolean addToBackStack, Bundle args, int enterAnim) {
        // The helper's result is returned as is, typed to the requested fragment class.
        return getSystem(FragmentManagerHelper.class)
                .showFragment(context, containerId, clazz, addToBackStack, args, enterAnim);
    }

    public void hideFragment(Context context, Class<? extends Fragment> clazz, int exitAnim) {
        getSystem(FragmentManagerHelper.class).hideFragment(context, clazz, exitAnim);
    }
}
