/*
 * Connects ImgsViewHolder to ButterKnife. bind returns an ImgsViewHolderUnbinder that has already
 * performed the view lookups.
 */
package com.evtalor.threebears.adapter.vh;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ImgsViewHolder_ViewBinder implements ViewBinder<ImgsViewHolder> {
    @Override public Unbinder bind(final Finder finder,
                                             final ImgsViewHolder target, Object source) {
        return new ImgsViewHolderUnbinder<>(target, finder, source);
    }
}
