/*
 * Swipe-to-refresh container that finds a RecyclerView child and adds paging. A pull sets page to
 * 1 and calls onRefresh. A scroll that stops with the last item visible, when there are at least
 * 20 items, increments page and calls onLoadMore. Setup runs from addView as children are
 * attached. Callers read getPage for their request and call stopRefresh when loading ends, because
 * load-more turns the spinner on.
 */
package com.evtalor.threebears.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.evtalor.play.Logger2;
import com.evtalor.threebears.R;

public class SwipRecycle extends SwipeRefreshLayout {

    private String TAG = "SwipRecycle";
    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    /**
     * Last visible adapter position from the latest scroll callback; it is 0 until the first
     * scroll.
     */
    private int lastVisiblePosition;

    private OnAutoListener autoListener;

    /**
     * A load-more needs at least this many items, so a first page shorter than 20 never pages on.
     */
    private final int initialPageSize = 20;
    private int page = 1;
    private int pageSize = initialPageSize;


    public SwipRecycle(Context context, AttributeSet attrs) {
        super(context, attrs);


    }


    private void initRecyclerView() {
        //设置刷新进度颜色
        setColorSchemeColors(getResources().getColor(R.color.main_color));
        // The spinner moves from 0 to 24 dp below the top, e.g. 72 px at density 3.
        setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        recyclerView = null;
        try {
            // If there are several RecyclerView children, the last one found is used.
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof RecyclerView) {
                    recyclerView = (RecyclerView) getChildAt(i);
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "必须用recycleview_e=" + e);
        }

        if (recyclerView != null) {

            try {
                // A layout manager that is not a LinearLayoutManager throws here, and the
                // exception is caught and logged. If layoutManager is still null after that, it is
                // replaced with a new vertical LinearLayoutManager.
                layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            } catch (Exception e) {
                Logger2.error(TAG, "强转失败");
            }
            if (layoutManager == null) {
                layoutManager = new LinearLayoutManager(recyclerView.getContext());
                recyclerView.setLayoutManager(layoutManager);
            }

            setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Page is reset before the callback so the listener sees page 1.
                    page = 1;
                    if (autoListener != null)
                        autoListener.onRefresh(SwipRecycle.this);
                }
            });
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);


                    // The value from layoutManager.findLastVisibleItemPosition() is stored for the idle check below.
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    //滑到最底部内容
                    if (adapter != null && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {

                        if (lastVisiblePosition + 1 >= initialPageSize) {

                            if (autoListener != null) {
                                // The spinner is turned on before the callback, and the caller
                                // must clear it with stopRefresh.
                                setRefreshing(true);
                                if (lastVisiblePosition + 1 == adapter.getItemCount()) {
                                    page++;
                                }

                                autoListener.onLoadMore(SwipRecycle.this);

                            }
                        }
                    }
                }
            });
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
    }

    @Override
    public void addView(View child, int i, ViewGroup.LayoutParams layoutParams) {
        super.addView(child, i, layoutParams);
        // Runs after super.addView so the new child is counted by getChildCount.
        initRecyclerView();
    }

    public SwipRecycle(Context context) {
        this(context, null);
    }

    public void setOnAutoListenner(OnAutoListener onAutoListener) {
        this.autoListener = onAutoListener;
    }

    public interface OnAutoListener {
         void onRefresh(SwipeRefreshLayout refreshLayout);

         void onLoadMore(SwipeRefreshLayout refreshLayout);

    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void stopRefresh(){
        setRefreshing(false);
    }


}
