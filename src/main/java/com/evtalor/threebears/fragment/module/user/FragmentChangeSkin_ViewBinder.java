/*
 * Serves ButterKnife binding for FragmentChangeSkin by building a FragmentChangeSkinUnbinder,
 * which fills mRecyclerView at once and later clears it.
 */
package com.evtalor.threebears.fragment.module.user;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FragmentChangeSkin_ViewBinder implements ViewBinder<FragmentChangeSkin> {

    @Override
    public Unbinder bind(Finder finder, FragmentChangeSkin target, Object source) {
        return new FragmentChangeSkinUnbinder<>(target, finder, source);
    }
}
