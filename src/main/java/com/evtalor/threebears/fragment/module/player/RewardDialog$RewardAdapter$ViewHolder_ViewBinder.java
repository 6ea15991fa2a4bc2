/*
 * Binds a RewardDialog adapter ViewHolder by passing the target, finder and source to a
 * RewardViewHolderUnbinder and returning it as the Unbinder.
 */
package com.evtalor.threebears.fragment.module.player;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RewardDialog$RewardAdapter$ViewHolder_ViewBinder
    implements ViewBinder<RewardDialog.RewardAdapter.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, RewardDialog.RewardAdapter.ViewHolder target, Object source) {
    return new RewardViewHolderUnbinder<>(target, finder, source);
  }
}
