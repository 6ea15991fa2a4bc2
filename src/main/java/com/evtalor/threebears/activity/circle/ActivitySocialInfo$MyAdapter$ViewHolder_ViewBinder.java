/*
 * Binds a comment row's ViewHolder fields by passing the target, finder and source to
 * ViewHolderUnbinder, whose returned instance later clears them.
 */
package com.evtalor.threebears.activity.circle;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ActivitySocialInfo$MyAdapter$ViewHolder_ViewBinder implements ViewBinder<ActivitySocialInfo.MyAdapter.ViewHolder> {
    @Override public Unbinder bind(Finder finder, ActivitySocialInfo.MyAdapter.ViewHolder target, Object source) {
        return new ViewHolderUnbinder<>(target, finder, source);
    }
}
