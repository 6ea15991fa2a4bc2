package com.evtalor.threebears.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Every bind call builds a new FragmentTabMainBinding for the given target, finder and source.
 */
public final class FragmentTabMain_ViewBinder implements ViewBinder<FragmentTabMain> {
    @Override
    public Unbinder bind(Finder finder, FragmentTabMain target, Object source) {
        return new FragmentTabMainBinding<>(target, finder, source);
    }
}
