/*
 * Serves ButterKnife binding for FragmentSkinDelete by returning a FragmentSkinDeleteBinding built
 * from the finder, the fragment and its source view.
 */
package com.evtalor.threebears.fragment.module.user;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FragmentSkinDelete_ViewBinder implements ViewBinder<FragmentSkinDelete> {

    @Override
    public Unbinder bind(Finder finder, FragmentSkinDelete target, Object source) {
        return new FragmentSkinDeleteBinding<>(target, finder, source);
    }
}
