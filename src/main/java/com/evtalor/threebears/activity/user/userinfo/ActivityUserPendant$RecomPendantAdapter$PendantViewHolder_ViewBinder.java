/*
 * Lets ButterKnife bind a recommended-frame row's PendantViewHolder by building the matching
 * ViewBinding for that target and source; the binding is returned as the Unbinder.
 */
package com.evtalor.threebears.activity.user.userinfo;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ActivityUserPendant$RecomPendantAdapter$PendantViewHolder_ViewBinder implements ViewBinder<ActivityUserPendant.RecomPendantAdapter.PendantViewHolder> {
  @Override
  public Unbinder bind(Finder finder, ActivityUserPendant.RecomPendantAdapter.PendantViewHolder target, Object source) {
    return new ActivityUserPendant$RecomPendantAdapter$PendantViewHolder_ViewBinding<>(target, finder, source);
  }
}
