/*
 * Gives the pendant row holder a binding class of the expected name; its only code passes the
 * target, the finder and the source on to the superclass constructor unchanged.
 */
package com.evtalor.threebears.activity.user.userinfo;

import butterknife.internal.Finder;

/**
 * The binding of a recommended-frame row holder. The views are bound and released by
 * RecomPendantViewHolderBinder.
 */
public class ActivityUserPendant$RecomPendantAdapter$PendantViewHolder_ViewBinding<T extends ActivityUserPendant.RecomPendantAdapter.PendantViewHolder> extends RecomPendantViewHolderBinder<T> {

  public ActivityUserPendant$RecomPendantAdapter$PendantViewHolder_ViewBinding(T target, Finder finder, Object source) {
    super(target, finder, source);
  }
}
