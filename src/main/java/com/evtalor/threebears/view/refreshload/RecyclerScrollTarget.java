/*
 * Adapts a RecyclerView to ScrollTarget, and its adapter must be a HeadFootRecyclerAdapter.
 * ensureAdapter checks this, caches the adapter and throws ClassCastException for any other kind.
 * Footer changes go to the adapter, or are held in pendingHeader until setScrollListener adds
 * them. RecyclerView scroll and data callbacks are turned into the AbsListView-style listener and
 * DataChangeListener that the interface uses.
 */
package com.evtalor.threebears.view.refreshload;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

import com.evtalor.threebears.adapter2.HeadFootRecyclerAdapter;

public class RecyclerScrollTarget implements ScrollTarget {
    private RecyclerView.OnScrollListener scrollListener;
    private RecyclerView.AdapterDataObserver adapterObserver;
    private RecyclerView recyclerView;
    /**
     * Footer view kept when addFooter runs before an adapter is set; it is added on the first
     * setScrollListener call.
     */
    private View pendingHeader;

    public RecyclerScrollTarget(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    private void ensureAdapter() {
        if (recyclerView.getAdapter() != null) {
            // A missing adapter is allowed and leaves the cache as it was; any other adapter type
            // fails here.
            if (!(recyclerView.getAdapter() instanceof HeadFootRecyclerAdapter)) {
                throw new ClassCastException(recyclerView + " adapter is must be extends " + HeadFootRecyclerAdapter.class);
            } else {
                adapter = (HeadFootRecyclerAdapter) recyclerView.getAdapter();
            }
        }
    }

    private HeadFootRecyclerAdapter adapter;

    @Override
    public void addFooter(View pendingHeader) {
        ensureAdapter();
        if (adapter != null) {
            adapter.addFooter(pendingHeader);
        } else {
            this.pendingHeader = pendingHeader;
        }
    }

    @Override
    public void removeFooter(View pendingHeader) {
        ensureAdapter();
        if (adapter != null) {
            adapter.removeFooter(pendingHeader);
        }
        this.pendingHeader = null;
    }

    @Override
    public boolean isAdapterEmpty() {
        ensureAdapter();
        return adapter == null || adapter.getDataCount() < 1;
    }

    @Override
    public int getHeaderCount() {
        // Always 0 for this target; header counts come from the adapter through
        // getHeaderFooterCount.
        return 0;
    }

    @Override
    public void setScrollListener(final AbsListView.OnScrollListener listener) {
        if (scrollListener == null) {
            // Runs only on the first call: it builds the wrapper and retries the footer held since
            // addFooter. The same wrapper is reused afterwards.
            addFooter(pendingHeader);
            scrollListener = new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // No AbsListView exists here, so null is passed as the view, and the
                    // RecyclerView scroll-state value is passed through unchanged.
                    listener.onScrollStateChanged(null, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Requires a LinearLayoutManager; any other layout manager fails this cast.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) RecyclerScrollTarget.this.recyclerView.getLayoutManager();
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // Visible count is last minus first, so positions 3 to 7 on screen give 4. The
                    // total is the layout manager's item count.
                    listener.onScroll(null, firstVisibleItem,
                            layoutManager.findLastVisibleItemPosition() - firstVisibleItem,
                            layoutManager.getItemCount());
                }
            };
        }
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void clearScrollListener(AbsListView.OnScrollListener listener) {
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    @Override
    public float getHeaderHeight() {
        ensureAdapter();
        // Needs an adapter; adds the measured heights of the first getHeaderCount attached
        // children that exist and are not GONE.
        int count = adapter.getHeaderCount();
        float headerHeight = 0;
        for (int i = 0; i < count; i++) {
            View view = recyclerView.getChildAt(i);
            if (view != null && view.getVisibility() != View.GONE) {
                headerHeight += view.getMeasuredHeight();
            }

        }
        return headerHeight;
    }

    @Override
    public int getHeaderFooterCount() {
        // This method and the next two read the cached adapter without calling ensureAdapter, so
        // an earlier call must already have set it.
        return adapter.getFooterCount() + adapter.getHeaderCount();
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public boolean isEmpty2() {
        return adapter.getDataCount() <= 0;
    }

    @Override
    public void registerDataObserver(final DataChangeListener listener) {
        ensureAdapter();
        // Registers once. Only the general onChanged notification is forwarded; range
        // notifications such as onItemRangeInserted reach the default empty methods of
        // AdapterDataObserver.
        if (adapterObserver == null) {
            adapterObserver = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    listener.onDataChanged();
                }
            };
            adapter.registerAdapterDataObserver(adapterObserver);
        }


    }


    @Override
    public void unregisterDataObserver(DataChangeListener listener) {
        // Any failure, such as a missing adapter, is logged and not rethrown.
        try {
            ensureAdapter();
            if (adapterObserver != null) {
                adapter.unregisterAdapterDataObserver(adapterObserver);
                adapterObserver = null;
            }
        } catch (Exception e) {
            Log.e("TAG", "unregisterDataSetObserver: " + e.getMessage());
        }
    }


}
