/*
 * Butter Knife binder for PluginReward: bind builds a PluginRewardBinder from the target, finder
 * and source and returns it as the Unbinder.
 */
package com.evtalor.threebears.player.plugin.custom;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class PluginReward_ViewBinder implements ViewBinder<PluginReward> {
    @Override
    public Unbinder bind(final Finder finder, final PluginReward target, Object source) {
        return new PluginRewardBinder<>(target, finder, source);
    }
}
