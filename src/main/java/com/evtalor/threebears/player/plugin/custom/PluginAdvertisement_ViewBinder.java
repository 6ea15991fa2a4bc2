/*
 * ButterKnife binder for the advertisement plugin; bind passes target, finder and source to
 * PluginAdvertisementUnbinder and returns it.
 */
package com.evtalor.threebears.player.plugin.custom;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PluginAdvertisement_ViewBinder implements ViewBinder<PluginAdvertisement> {
  @Override
  public Unbinder bind(Finder finder, PluginAdvertisement target,
      Object source) {
    return new PluginAdvertisementUnbinder<>(target, finder, source);
  }
}
