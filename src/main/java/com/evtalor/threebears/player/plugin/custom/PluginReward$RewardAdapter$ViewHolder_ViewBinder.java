/*
 * Butter Knife binder for the gift row holder inside PluginReward's adapter: bind passes the
 * target holder, finder and source to a RewardViewHolderBinding and returns it as the Unbinder.
 */
package com.evtalor.threebears.player.plugin.custom;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class PluginReward$RewardAdapter$ViewHolder_ViewBinder implements ViewBinder<PluginReward.RewardAdapter.ViewHolder> {
    @Override
    public Unbinder bind(final Finder finder, final PluginReward.RewardAdapter.ViewHolder target,
                                    Object source) {
        return new RewardViewHolderBinding<>(target, finder, source);
    }
}
