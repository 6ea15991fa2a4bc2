/*
 * ButterKnife ViewBinder for FragmentMineLogout: bind returns a new MineLogoutFragmentBinding,
 * built from target, finder and source, as the Unbinder.
 */
package com.evtalor.threebears.fragment.module.main;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FragmentMineLogout_ViewBinder implements ViewBinder<FragmentMineLogout> {
    @Override
    public Unbinder bind(Finder finder, FragmentMineLogout target, Object source) {
        return new MineLogoutFragmentBinding<>(target, finder, source);
    }
}
