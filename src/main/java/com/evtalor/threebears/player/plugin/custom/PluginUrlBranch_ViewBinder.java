/*
 * Butter Knife binder for PluginUrlBranch: bind builds a PluginUrlBranchBinder from the target,
 * finder and source and returns it as the Unbinder.
 */
package com.evtalor.threebears.player.plugin.custom;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class PluginUrlBranch_ViewBinder implements ViewBinder<PluginUrlBranch> {
    @Override
    public Unbinder bind(final Finder finder, final PluginUrlBranch target, Object source) {
        return new PluginUrlBranchBinder<>(target, finder, source);
    }
}
