/*
 * Lets ButterKnife bind an owned-frame row's ViewHolder by building the matching ViewBinding for
 * that target and source; the binding is returned as the Unbinder.
 */
package com.evtalor.threebears.activity.user.userinfo;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ActivityUserPendant$MyPendantAdapter$ViewHolder_ViewBinder implements ViewBinder<ActivityUserPendant.MyPendantAdapter.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, ActivityUserPendant.MyPendantAdapter.ViewHolder target, Object source) {
    return new ActivityUserPendant$MyPendantAdapter$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
