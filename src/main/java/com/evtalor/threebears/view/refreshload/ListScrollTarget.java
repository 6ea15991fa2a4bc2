/*
 * Adapts a plain ListView to ScrollTarget. Footers, the scroll listener, header and footer counts
 * and the adapter size are read from or passed to the ListView. A lazily built DataSetObserver
 * forwards both change and invalidation of the adapter to one DataChangeListener. Registration is
 * skipped while the list has no adapter.
 */
package com.evtalor.threebears.view.refreshload;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class ListScrollTarget implements ScrollTarget {
    private ListView listView;

    public ListScrollTarget(ListView listView) {
        this.listView = listView;
    }

    private String TAG = "ListViewHolder";


    @Override
    public void addFooter(View pendingHeader) {
        listView.addFooterView(pendingHeader);

    }

    @Override
    public void removeFooter(View pendingHeader) {
        listView.removeFooterView(pendingHeader);
    }

    @Override
    public void setScrollListener(AbsListView.OnScrollListener listener) {
        listView.setOnScrollListener(listener);
    }

    @Override
    public void clearScrollListener(AbsListView.OnScrollListener listener) {
        // Removes any scroll listener, whichever one is passed.
        listView.setOnScrollListener(null);
    }

    @Override
    public boolean isAdapterEmpty() {
        return listView.getAdapter() == null || listView.getAdapter().isEmpty();
    }

    @Override
    public int getHeaderCount() {
        return listView.getHeaderViewsCount();
    }

    @Override
    public float getHeaderHeight() {
        int count = listView.getHeaderViewsCount();
        float headerHeight = 0;
        // Adds the measured heights of the first count attached children that exist and are not
        // GONE; children not attached add nothing.
        for (int i = 0; i < count; i++) {
            View view = listView.getChildAt(i);
            if (view != null && view.getVisibility() != View.GONE) {
                headerHeight += view.getMeasuredHeight();
            }

        }
        return headerHeight;
    }

    @Override
    public int getHeaderFooterCount() {
        return listView.getFooterViewsCount() + listView.getHeaderViewsCount();
    }

    @Override
    public int getItemCount() {
        return null == listView.getAdapter() ? 0 : listView.getAdapter()
                .getCount();
    }

    @Override
    public boolean isEmpty2() {
        return listView.getAdapter() == null || listView.getAdapter().isEmpty();
    }


    private DataSetObserver dataObserver;
    /**
     * Set while dataObserver is attached, so repeated register calls do not attach it twice.
     */
    private boolean observerRegistered;

    @Override
    public void registerDataObserver(final DataChangeListener listener) {
        // The observer captures the listener of the first call. It is replaced only after
        // unregisterDataObserver sets it back to null.
        if (dataObserver == null) {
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
        if (!observerRegistered && listView.getAdapter() != null) {
            observerRegistered = true;
            listView.getAdapter().registerDataSetObserver(dataObserver);
        }
    }

    @Override
    public void unregisterDataObserver(DataChangeListener listener) {
        if (dataObserver != null && observerRegistered) {
            // Needs the adapter the observer was registered on to still be set on the list.
            listView.getAdapter().unregisterDataSetObserver(dataObserver);
            dataObserver = null;
            observerRegistered = false;
        }
    }
}
