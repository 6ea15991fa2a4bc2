/*
 * Adds load-more detection to a SwipeRefreshLayout that holds a RecyclerView. setupWithChildView
 * stores the list and its current layout manager, then attaches a scroll listener. In that
 * listener, onScrolled records the last visible position for linear layout managers and turns
 * loading off for any other kind. onScrollStateChanged marks the list as at its end when scrolling
 * goes idle with the last item in view, and tryLoadMore then calls the OnLoadListener if one is
 * set and loading is enabled. The layout manager is read only once, so it must be set on the
 * RecyclerView before setupWithChildView.
 */
package com.evtalor.threebears.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    private boolean loadEnable = true;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * With zero items, the starting value gives -1 + 1 == 0, so an idle state before any scroll
     * already counts as the end.
     */
    private int lastVisiblePosition = -1;
    private boolean scrolledToEnd;
    public OnLoadListener loadListener;

    public interface OnLoadListener {
        void onLoad(ViewGroup parent);
    }

    public CustomSwipeRefreshLayout(Context context) {
        this(context, null);
    }


    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadEnable(boolean loadEnable) {
        this.loadEnable = loadEnable;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
    }

    public void setupWithChildView(RecyclerView target) {
        // The order matters: addScrollListener registers on the field set here, not on its own
        // argument.
        setRecyclerView(target);
        addScrollListener(target);
    }

    private void addScrollListener(final RecyclerView recyclerView) {
        if (recyclerView != null) {
            this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView view, int newState) {
                    super.onScrollStateChanged(view, newState);
                    // Example: with 20 items and item 19 last visible, 19 + 1 == 20, so settling
                    // there sets the flag, while stopping at item 18 clears it. The listener is
                    // called again each time scrolling settles at the end, so it must tolerate
                    // repeated calls.
                    scrolledToEnd = newState == RecyclerView.SCROLL_STATE_IDLE
                            && lastVisiblePosition + 1 == layoutManager.getItemCount();
                    tryLoadMore(recyclerView);
                }


                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // GridLayoutManager extends LinearLayoutManager and so takes this branch.
                    // Since loadEnable is rewritten on every scroll, an outside setLoadEnable call
                    // lasts only until the next scroll.
                    if (layoutManager instanceof LinearLayoutManager) {
                        setLoadEnable(true);
                        int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                        lastVisiblePosition = lastVisibleItemPosition;
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        setLoadEnable(false);
                    } else {
                        setLoadEnable(false);
                    }
                }
            });
        }
    }

    private void setRecyclerView(RecyclerView recyclerView) {
        if (recyclerView != null) {
            this.recyclerView = recyclerView;
            this.layoutManager = recyclerView.getLayoutManager();
        }

    }

    private void tryLoadMore(RecyclerView recyclerView) {
        if (recyclerView != null) {
            if (loadListener != null && scrolledToEnd && loadEnable) {
                loadListener.onLoad(recyclerView);
            }
        }
    }


    public void setOnLoadListener(OnLoadListener loadListener) {
        // A null argument is ignored, so this setter cannot remove a listener once one is set.
        if (loadListener != null) {
            this.loadListener = loadListener;
        }
    }
}
