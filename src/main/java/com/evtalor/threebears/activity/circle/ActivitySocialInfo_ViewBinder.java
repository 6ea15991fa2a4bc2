/*
 * Binds the activity's views by constructing an ActivitySocialInfoUnbinder, which fills the fields
 * at once and is returned for later clearing.
 */
package com.evtalor.threebears.activity.circle;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ActivitySocialInfo_ViewBinder implements ViewBinder<ActivitySocialInfo> {
    @Override public Unbinder bind(Finder finder, ActivitySocialInfo target, Object source) {
        return new ActivitySocialInfoUnbinder<>(target, finder, source);
    }
}
