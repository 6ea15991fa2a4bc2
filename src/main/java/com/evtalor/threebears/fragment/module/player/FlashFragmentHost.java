/*
 * Lets a fragment ask its host to show a flash fragment by class, with or without data, and later
 * hide it.
 */
package com.evtalor.threebears.fragment.module.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public interface FlashFragmentHost {
    <F extends Fragment> F showFlashFragment(Class<F> fragmentClass);

    <F extends Fragment> F showFlashFragment(Class<F> fragmentClass, Bundle data);

    void hideFlashFragment();
}
