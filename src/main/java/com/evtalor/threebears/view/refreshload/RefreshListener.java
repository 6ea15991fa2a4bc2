/*
 * Paging is reset before the listener runs, so any load the listener starts begins at the first
 * page; with no listener set, the pull only resets paging.
 */
package com.evtalor.threebears.view.refreshload;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull-down refresh of an {@link AutoLoadRefreshLayout}: paging starts again from the first page,
 * then the layout's listener reloads.
 */
class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final AutoLoadRefreshLayout layout;

    RefreshListener(AutoLoadRefreshLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onRefresh() {
        layout.resetPaging();
        if (layout.autoRefreshListener != null) {
            layout.autoRefreshListener.onRefresh();
        }
    }
}
