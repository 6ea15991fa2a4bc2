/*
 * Butter Knife binder for PluginSetting: bind builds a PluginSettingBinder from the target, finder
 * and source and returns it as the Unbinder.
 */
package com.evtalor.threebears.player.plugin.custom;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class PluginSetting_ViewBinder implements ViewBinder<PluginSetting> {
    @Override
    public Unbinder bind(final Finder finder, final PluginSetting target, Object source) {
        return new PluginSettingBinder<>(target, finder, source);
    }
}
