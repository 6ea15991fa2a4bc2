/*
 * Delegates view binding for the shortcut grid's view holder by building a new unbinder from the
 * target holder, the finder and the source object.
 */
package com.evtalor.threebears.fragment.module.main;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FragmentPersonality$ShortCutAdapter$ViewHolder_ViewBinder implements ViewBinder<FragmentPersonality.ShortCutAdapter.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, FragmentPersonality.ShortCutAdapter.ViewHolder target, Object source) {
    return new FragmentPersonalityShortCutAdapterViewHolder_Unbinder<>(target, finder, source);
  }
}
