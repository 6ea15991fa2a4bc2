/*
 * Binds a RewardDialog by creating a RewardDialogUnbinder from the dialog, finder and source and
 * returning it.
 */
package com.evtalor.threebears.fragment.module.player;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RewardDialog_ViewBinder implements ViewBinder<RewardDialog> {
  @Override
  public Unbinder bind(Finder finder, RewardDialog target, Object source) {
    return new RewardDialogUnbinder<>(target, finder, source);
  }
}
