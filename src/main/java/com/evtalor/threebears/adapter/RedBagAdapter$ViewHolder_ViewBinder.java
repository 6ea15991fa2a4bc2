/*
 * Supplies ButterKnife's ViewBinder for RedBagAdapter.ViewHolder: each bind call returns a new
 * RedBagViewHolderBinding built from the target holder, the finder and the source object.
 */
package com.evtalor.threebears.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RedBagAdapter$ViewHolder_ViewBinder implements ViewBinder<RedBagAdapter.ViewHolder> {
  @Override
  public Unbinder bind(final Finder finder, final RedBagAdapter.ViewHolder target, Object source) {
    return new RedBagViewHolderBinding<>(target, finder, source);
  }
}
