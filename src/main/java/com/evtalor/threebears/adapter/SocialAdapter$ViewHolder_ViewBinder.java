/*
 * Binds a SocialAdapter row holder by returning a SocialViewHolderBinder created from the target
 * holder, finder and source object.
 */
package com.evtalor.threebears.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SocialAdapter$ViewHolder_ViewBinder implements ViewBinder<SocialAdapter.ViewHolder> {
    @Override
    public Unbinder bind(final Finder finder, final SocialAdapter.ViewHolder target, Object source) {
        return new SocialViewHolderBinder<>(target, finder, source);
    }
}
