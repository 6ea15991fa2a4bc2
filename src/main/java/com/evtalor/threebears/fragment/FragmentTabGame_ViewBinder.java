/*
 * Builds a FragmentTabGameBinding from the finder, target and source it is given, and returns that
 * binding as the Unbinder.
 */
package com.evtalor.threebears.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FragmentTabGame_ViewBinder implements ViewBinder<FragmentTabGame> {

    @Override
    public Unbinder bind(Finder finder, FragmentTabGame target, Object source) {
        return new FragmentTabGameBinding<>(target, finder, source);
    }

}
