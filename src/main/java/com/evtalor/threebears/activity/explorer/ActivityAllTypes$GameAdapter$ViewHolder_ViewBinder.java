/*
 * Supplies the ButterKnife binder for the all-types grid's view holder: bind passes the holder,
 * finder and source to a new GameViewHolderUnbinder and returns it.
 */
package com.evtalor.threebears.activity.explorer;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * 这个类在编译自动生成的
 * */
public final class ActivityAllTypes$GameAdapter$ViewHolder_ViewBinder implements ViewBinder<ActivityAllTypes.GameAdapter.ViewHolder> {
  @Override public Unbinder bind(final Finder finder, final ActivityAllTypes.GameAdapter.ViewHolder target, Object source) {
    return new GameViewHolderUnbinder<>(target, finder, source);
  }
}
