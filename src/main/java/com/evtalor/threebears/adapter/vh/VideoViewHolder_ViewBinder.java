/*
 * Connects VideoViewHolder to ButterKnife. bind returns a VideoViewHolderUnbinder that has already
 * performed the view lookups.
 */
package com.evtalor.threebears.adapter.vh;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class VideoViewHolder_ViewBinder implements ViewBinder<VideoViewHolder> {
    @Override public Unbinder bind(final Finder finder,
                                             final VideoViewHolder target, Object source) {
        return new VideoViewHolderUnbinder<>(target, finder, source);
    }
}
