/*
 * Both the changed and the invalidated notification end in the same updateEmptyView call; only the
 * string passed differs, naming which callback fired.
 */
package com.evtalor.threebears.view.refreshload;

import android.database.DataSetObserver;

/**
 * Watches the list adapter of an {@link AutoLoadRefreshLayout} and shows or hides its empty view
 * whenever the data changes.
 */
class AdapterObserver extends DataSetObserver {
    private final AutoLoadRefreshLayout layout;

    AdapterObserver(AutoLoadRefreshLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        layout.updateEmptyView("onChanged");
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        layout.updateEmptyView("onInvalidated");
    }
}
