/*
 * Adds no fields or steps: the constructor forwards target, finder and source unchanged, so a
 * change to what a frame row binds belongs in MyPendantViewHolderBinder.
 */
package com.evtalor.threebears.activity.user.userinfo;

import butterknife.internal.Finder;

/**
 * The binding of an owned-frame row holder. The views are bound and released by
 * MyPendantViewHolderBinder.
 */
public class ActivityUserPendant$MyPendantAdapter$ViewHolder_ViewBinding<T extends ActivityUserPendant.MyPendantAdapter.ViewHolder> extends MyPendantViewHolderBinder<T> {

  public ActivityUserPendant$MyPendantAdapter$ViewHolder_ViewBinding(T target, Finder finder, Object source) {
    super(target, finder, source);
  }
}
