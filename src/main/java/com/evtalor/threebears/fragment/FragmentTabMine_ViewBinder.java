/*
 * Creates a FragmentTabMineBinding for the given target, finder and source and returns it as that
 * binding's Unbinder.
 */
package com.evtalor.threebears.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FragmentTabMine_ViewBinder implements ViewBinder<FragmentTabMine> {
    @Override
    public Unbinder bind(Finder finder, FragmentTabMine target, Object source) {
        return new FragmentTabMineBinding<>(target, finder, source);
    }
}
