/*
 * Gives ButterKnife a binder that wraps the PluginVideoFormat target, finder and source in a
 * PluginVideoFormatBinder and returns it as the Unbinder.
 */
package com.evtalor.threebears.player.plugin.custom;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PluginVideoFormat_ViewBinder implements ViewBinder<PluginVideoFormat> {
    @Override
    public Unbinder bind(Finder finder, PluginVideoFormat target, Object source) {
        return new PluginVideoFormatBinder<>(target, finder, source);
    }
}
