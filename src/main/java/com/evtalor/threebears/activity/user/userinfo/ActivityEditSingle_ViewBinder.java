/*
 * Gives ButterKnife the binding for ActivityEditSingle: bind passes the target, finder and source
 * to a new EditSingleBinder and returns it as the Unbinder.
 */
package com.evtalor.threebears.activity.user.userinfo;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ActivityEditSingle_ViewBinder implements ViewBinder<ActivityEditSingle> {
  @Override
  public Unbinder bind(Finder finder, ActivityEditSingle target, Object source) { return new EditSingleBinder<>(target, finder, source); }
}
