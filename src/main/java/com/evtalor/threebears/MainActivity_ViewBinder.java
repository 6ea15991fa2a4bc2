/*
 * Binds MainActivity's views by returning a new MainActivityUnbinder, which fills the fields
 * during construction.
 */
package com.evtalor.threebears;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MainActivity_ViewBinder implements ViewBinder<MainActivity> {
  @Override
  public Unbinder bind(Finder finder, MainActivity target,
      Object source) {
    return new MainActivityUnbinder<>(target, finder, source);
  }
}
