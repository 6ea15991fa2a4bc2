/*
 * Gives ButterKnife a PlayerDescriptionFragment_ViewBinding built from the target, finder and
 * source, which binds the fragment's annotated fields to their views.
 */
package com.evtalor.threebears.fragment.module.player;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PlayerDescriptionFragment_ViewBinder implements ViewBinder<PlayerDescriptionFragment> {
  @Override
  public Unbinder bind(Finder finder, PlayerDescriptionFragment target, Object source) {
    return new PlayerDescriptionFragment_ViewBinding<>(target, finder, source);
  }
}
