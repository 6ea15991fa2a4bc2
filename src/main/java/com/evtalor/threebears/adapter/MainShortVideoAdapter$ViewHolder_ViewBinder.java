/*
 * Supplies ButterKnife's ViewBinder for MainShortVideoAdapter.ViewHolder: each bind call returns a
 * new ViewHolderBinder built from the target holder, the finder and the source object.
 */
package com.evtalor.threebears.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MainShortVideoAdapter$ViewHolder_ViewBinder implements ViewBinder<MainShortVideoAdapter.ViewHolder> {
  @Override
  public Unbinder bind(final Finder finder, final MainShortVideoAdapter.ViewHolder target, Object source) {
    return new ViewHolderBinder<>(target, finder, source);
  }
}
