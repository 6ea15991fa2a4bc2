/*
 * Lets ButterKnife bind ActivityVideoPlay by creating an ActivityVideoPlayBinding for the given
 * target and source.
 */
package com.evtalor.threebears.activity.player;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ActivityVideoPlay_ViewBinder implements ViewBinder<ActivityVideoPlay> {
    @Override
    public Unbinder bind(Finder finder, ActivityVideoPlay target, Object source) {
        return new ActivityVideoPlayBinding<>(target, finder, source);
    }
}
