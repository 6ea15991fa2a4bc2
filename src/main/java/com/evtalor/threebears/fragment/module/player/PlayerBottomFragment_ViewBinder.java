/*
 * Gives ButterKnife a PlayerBottomFragment_ViewBinding built from the target, finder and source,
 * which binds the fragment's fields to views.
 */
package com.evtalor.threebears.fragment.module.player;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PlayerBottomFragment_ViewBinder implements ViewBinder<PlayerBottomFragment> {
  @Override
  public Unbinder bind(Finder finder, PlayerBottomFragment target, Object source) {
    return new PlayerBottomFragment_ViewBinding<>(target, finder, source);
  }
}
