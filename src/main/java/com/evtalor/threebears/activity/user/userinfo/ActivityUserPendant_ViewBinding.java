/*
 * Gives ActivityUserPendant a binding class of the expected name; the constructor passes target,
 * finder and source on unchanged and adds nothing else.
 */
package com.evtalor.threebears.activity.user.userinfo;

import butterknife.internal.Finder;

/**
 * The binding ActivityUserPendant_ViewBinder hands out. The views are bound and released by
 * UserPendantBinder.
 */
public class ActivityUserPendant_ViewBinding<T extends ActivityUserPendant> extends UserPendantBinder<T> {

  public ActivityUserPendant_ViewBinding(T target, Finder finder, Object source) {
    super(target, finder, source);
  }
}
