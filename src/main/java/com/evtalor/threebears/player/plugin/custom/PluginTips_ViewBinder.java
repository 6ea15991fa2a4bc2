/*
 * Butter Knife binder for PluginTips: bind builds a PluginTipsBinder from the target, finder and
 * source and returns it as the Unbinder.
 */
package com.evtalor.threebears.player.plugin.custom;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class PluginTips_ViewBinder implements ViewBinder<PluginTips> {
    @Override
    public Unbinder bind(final Finder finder, final PluginTips target, Object source) {
        return new PluginTipsBinder<>(target, finder, source);
    }
}
