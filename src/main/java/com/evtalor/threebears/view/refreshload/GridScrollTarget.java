/*
 * Adapts a GridViewWithHeaderAndFooter to the ScrollTarget calls. Footer views, the scroll
 * listener and adapter counts go straight to the grid. One DataSetObserver is built lazily and
 * stays registered on the grid's adapter until unregisterDataObserver drops it.
 * registerDataObserver has to run after the adapter is set, or nothing gets registered.
 */
package com.evtalor.threebears.view.refreshload;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.AbsListView;

import com.evtalor.threebears.view.GridViewWithHeaderAndFooter;

public class GridScrollTarget implements ScrollTarget {
    private GridViewWithHeaderAndFooter gridView;

    private DataSetObserver dataObserver;
    /**
     * True only while dataObserver is attached to the adapter, which stops a second
     * registerDataSetObserver call for the same observer.
     */
    private boolean observerRegistered;


    /**
     * Cached result of getHeaderCount; -1 means it has not been computed yet.
     */
    private int lastColumnIndex = -1;

    public GridScrollTarget(GridViewWithHeaderAndFooter gridView) {
        this.gridView = gridView;
    }

    @Override
    public void addFooter(View pendingHeader) {
        gridView.addFooterView(pendingHeader);
    }

    @Override
    public void removeFooter(View pendingHeader) {
        gridView.removeFooterView(pendingHeader);
    }

    @Override
    public boolean isAdapterEmpty() {
        return gridView.getAdapter() == null || gridView.getAdapter().isEmpty();
    }

    @Override
    public int getHeaderCount() {
        // Computed once from the column count and never refreshed: with 3 columns this returns 2
        // on this and every later call, even if the column count changes afterwards.
        if (lastColumnIndex < 0)
            lastColumnIndex = gridView.getNumColumns() - 1;
        return lastColumnIndex;
    }

    @Override
    public void setScrollListener(AbsListView.OnScrollListener listener) {
        gridView.setOnScrollListener(listener);
    }

    @Override
    public void clearScrollListener(AbsListView.OnScrollListener listener) {
        // Clears whatever listener the grid holds, not only the one passed in.
        gridView.setOnScrollListener(null);
    }

    @Override
    public float getHeaderHeight() {
        int count = gridView.getHeaderViewCount();
        float headerHeight = 0;
        // Walks the first count attached children by index and adds the measured height of each
        // one that exists and is not GONE; a missing child adds 0.
        for (int i = 0; i < count; i++) {
            View view = gridView.getChildAt(i);
            if (view != null && view.getVisibility() != View.GONE) {
                headerHeight += view.getMeasuredHeight();
            }

        }
        return headerHeight;
    }

    @Override
    public int getHeaderFooterCount() {
        return gridView.getFooterViewCount() + gridView.getHeaderViewCount();
    }

    @Override
    public int getItemCount() {
        return gridView.getAdapter() == null ? 0 : gridView.getAdapter().getCount();
    }

    @Override
    public boolean isEmpty2() {
        return gridView.getAdapter() == null || gridView.getAdapter().isEmpty();
    }

    @Override
    public void registerDataObserver(final DataChangeListener listener) {
        if (dataObserver == null) {
            // Built once and bound to the listener of the first call; later calls reuse it, so
            // their listener is not wired in.
            dataObserver = new DataSetObserver() {
                public void onChanged() {
                    super.onChanged();
                    listener.onDataChanged();
                }

                public void onInvalidated() {
                    super.onInvalidated();
                    listener.onDataChanged();
                }
            };
        }
        if (!observerRegistered && gridView.getAdapter() != null) {
            observerRegistered = true;
            gridView.getAdapter().registerDataSetObserver(dataObserver);
        }
    }

    @Override
    public void unregisterDataObserver(DataChangeListener listener) {
        if (dataObserver != null && observerRegistered) {
            // Uses the grid's current adapter, so the adapter must still be set here. Nulling the
            // observer lets the next register call build a new one for a new listener.
            gridView.getAdapter().unregisterDataSetObserver(dataObserver);
            dataObserver = null;
            observerRegistered = false;
        }
    }
}
