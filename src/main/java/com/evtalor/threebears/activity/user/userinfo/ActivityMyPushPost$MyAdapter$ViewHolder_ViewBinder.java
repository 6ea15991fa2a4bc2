/*
 * Connects ButterKnife's binding of ActivityMyPushPost.MyAdapter.ViewHolder to a binder object
 * that receives the target holder, the finder and the source view.
 */
package com.evtalor.threebears.activity.user.userinfo;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ActivityMyPushPost$MyAdapter$ViewHolder_ViewBinder implements ViewBinder<ActivityMyPushPost.MyAdapter.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, ActivityMyPushPost.MyAdapter.ViewHolder target, Object source) { 
    return new MyPushPostViewHolderBinder<>(target, finder, source);
  }
}
