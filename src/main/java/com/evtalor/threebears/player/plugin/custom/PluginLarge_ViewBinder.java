/*
 * ButterKnife binder for the full-screen plugin; bind passes target, finder and source to
 * PluginLargeBinding and returns it.
 */
package com.evtalor.threebears.player.plugin.custom;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PluginLarge_ViewBinder implements ViewBinder<PluginLarge> {
  @Override
  public Unbinder bind(Finder finder, PluginLarge target,
      Object source) {
    return new PluginLargeBinding<>(target, finder, source);
  }
}
