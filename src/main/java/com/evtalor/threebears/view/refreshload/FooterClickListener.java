/*
 * An empty handler still matters: setting any click listener makes a view clickable, so taps on
 * the footer stop there instead of reaching the list as item clicks.
 */
package com.evtalor.threebears.view.refreshload;

import android.view.View;

/**
 * Click listener of the loading footer. The footer handles its own taps, so they never reach the
 * list's item click listener as an item past the adapter's end.
 */
class FooterClickListener implements View.OnClickListener {
    private final AutoLoadRefreshLayout layout;

    FooterClickListener(AutoLoadRefreshLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        // Nothing to do: loading is driven by scrolling.
    }
}
