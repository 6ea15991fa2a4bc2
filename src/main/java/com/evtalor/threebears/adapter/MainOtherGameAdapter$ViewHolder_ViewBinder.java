/*
 * Supplies ButterKnife's ViewBinder for MainOtherGameAdapter.ViewHolder: each bind call returns a
 * new OtherGameViewBinder built from the target holder, the finder and the source object.
 */
package com.evtalor.threebears.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MainOtherGameAdapter$ViewHolder_ViewBinder implements ViewBinder<MainOtherGameAdapter.ViewHolder> {
  @Override
  public Unbinder bind(final Finder finder, final MainOtherGameAdapter.ViewHolder target, Object source) {
    return new OtherGameViewBinder<>(target, finder, source);
  }
}
