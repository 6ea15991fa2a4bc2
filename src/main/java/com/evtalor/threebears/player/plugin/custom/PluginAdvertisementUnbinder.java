/*
 * Sets a PluginAdvertisement target's ad view and close image at construction by looking up
 * required views by id in the source through the finder, and clears both fields again on unbind.
 */
package com.evtalor.threebears.player.plugin.custom;

import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;
import com.evtalor.threebears.view.AdView;

public class PluginAdvertisementUnbinder<T extends PluginAdvertisement> implements Unbinder {

    protected T target;

    public PluginAdvertisementUnbinder(T target, Finder finder, Object source) {
        this.target = target;
        target.mAdView = finder.findRequiredViewAsType(source, R.id.ad_view, "field 'mAdView'", AdView.class);
        target.mCloseImage = finder.findRequiredViewAsType(source, R.id.iv_ad_close, "field 'mCloseImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target.mAdView = null;
            target.mCloseImage = null;
            // Nulling the target makes a second unbind throw instead of silently clearing nothing.
            this.target = null;
        }
    }
}
