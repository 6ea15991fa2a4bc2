/*
 * Binding entry for the game adapter's view holder: bind hands target, finder and source to
 * ChooseGameViewHolderUnbinder, whose constructor fills mChoose at once, and returns it for later
 * clearing.
 */
package com.evtalor.threebears.fragment.module.explorer;

import butterknife.Unbinder;
import butterknife.internal.Finder;

public final class FragmentChooseGame$GameAdapter$ViewHolder_ViewBinder implements butterknife.internal.ViewBinder<FragmentChooseGame.GameAdapter.ViewHolder> {
  @Override public Unbinder bind(Finder finder, FragmentChooseGame.GameAdapter.ViewHolder target,
      Object source) {
    return new ChooseGameViewHolderUnbinder<>(target, finder, source);
  }
}
