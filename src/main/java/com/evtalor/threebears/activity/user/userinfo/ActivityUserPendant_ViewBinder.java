/*
 * Binds ActivityUserPendant's annotated views by building the matching ViewBinding, which is
 * returned as the Unbinder.
 */
package com.evtalor.threebears.activity.user.userinfo;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ActivityUserPendant_ViewBinder implements ViewBinder<ActivityUserPendant> {
  @Override
  public Unbinder bind(Finder finder, ActivityUserPendant target, Object source) {
    return new ActivityUserPendant_ViewBinding<>(target, finder, source);
  }
}
