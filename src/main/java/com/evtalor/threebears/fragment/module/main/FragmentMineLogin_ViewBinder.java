/*
 * ButterKnife ViewBinder for FragmentMineLogin: bind returns a new MineLoginFragmentBinding, built
 * from target, finder and source, as the Unbinder.
 */
package com.evtalor.threebears.fragment.module.main;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FragmentMineLogin_ViewBinder implements ViewBinder<FragmentMineLogin> {
    @Override
    public Unbinder bind(Finder finder, FragmentMineLogin target, Object source) {
        return new MineLoginFragmentBinding<>(target, finder, source);
    }
}
