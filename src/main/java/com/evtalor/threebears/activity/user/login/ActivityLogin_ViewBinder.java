/*
 * Satisfies the ButterKnife ViewBinder contract for ActivityLogin by handing target, finder and
 * source to a new ActivityLogin_Unbinder.
 */
package com.evtalor.threebears.activity.user.login;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ActivityLogin_ViewBinder implements ViewBinder<ActivityLogin> {

  @Override
  public Unbinder bind(final Finder finder, final ActivityLogin target, Object source) {
    return new ActivityLogin_Unbinder<>(target, finder, source);
  }
}
