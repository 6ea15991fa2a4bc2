/*
 * Delegates view binding for FragmentPersonality by building a new unbinder from the target, the
 * finder and the source.
 */
package com.evtalor.threebears.fragment.module.main;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FragmentPersonality_ViewBinder implements ViewBinder<FragmentPersonality> {
  @Override
  public Unbinder bind(Finder finder, FragmentPersonality target, Object source) {
    return new FragmentPersonality_Unbinder<>(target, finder, source);
  }
}
