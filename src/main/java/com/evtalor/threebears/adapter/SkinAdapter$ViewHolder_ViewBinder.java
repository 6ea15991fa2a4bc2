/*
 * Binds a SkinAdapter row holder by returning a SkinViewHolderUnbinder that is built from the
 * target holder, the finder and the source object.
 */
package com.evtalor.threebears.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * 视图绑定
 *
 */
public final class SkinAdapter$ViewHolder_ViewBinder implements ViewBinder<SkinAdapter.ViewHolder> {
    @Override
    public Unbinder bind(final Finder finder, final SkinAdapter.ViewHolder target, Object source) {
        return new SkinViewHolderUnbinder<>(target, finder, source);
    }
}
