/*
 * Common calls that let one caller treat a ListView, a header/footer grid or a RecyclerView alike:
 * attach a scroll listener and a footer, read header, footer and item counts, and hear about
 * adapter changes.
 */
package com.evtalor.threebears.view.refreshload;

import android.view.View;
import android.widget.AbsListView;

public interface ScrollTarget {


    void setScrollListener(AbsListView.OnScrollListener listener);

    void clearScrollListener(AbsListView.OnScrollListener listener);

    void addFooter(View pendingHeader);
    void removeFooter(View pendingHeader);

    boolean isAdapterEmpty();

    int getHeaderCount();

    float getHeaderHeight();

    int getHeaderFooterCount();

    int getItemCount();

    boolean isEmpty2();


    void registerDataObserver(DataChangeListener listener);

    void unregisterDataObserver(DataChangeListener listener);

    /**
     * Called whenever the wrapped adapter reports a data change.
     */
    interface DataChangeListener {
        void onDataChanged();
    }


}
