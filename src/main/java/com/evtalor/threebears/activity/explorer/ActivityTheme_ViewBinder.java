/*
 * Builds the Butter Knife binding for ActivityTheme by delegating to ThemeUnbinder with the
 * target, finder and source.
 */
package com.evtalor.threebears.activity.explorer;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ActivityTheme_ViewBinder implements ViewBinder<ActivityTheme> {
  @Override
  public Unbinder bind(Finder finder, final ActivityTheme target, Object source) {
    return new ThemeUnbinder<>(target, finder, source);
  }
}
