/*
 * Wraps a list or grid in pull-to-refresh and adds paged loading at the bottom. When scrolling
 * nears the end, it raises a page counter, calls onLoadMore with the new page and shows a spinner
 * footer. The caller then reports the result through setLoadOver or the finish methods. The first
 * non-ImageView child added starts a one-time search for the AbsListView, and this layout becomes
 * its scroll listener, forwarding events to the caller's own. A short or empty page turns
 * auto-loading off and drops the footer. An empty adapter shows an empty view laid out below the
 * list headers.
 */
package com.evtalor.threebears.view.refreshload;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import circularprogressbar.CircularProgressBar;

import com.evtalor.framework.util.Logger;
import com.evtalor.threebears.R;
import com.evtalor.threebears.view.GridViewWithHeaderAndFooter;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 1.设置下拉刷新，底部加载更多 <br>
 * 2.根据网络请求回来的条目判断条目加载状况，设置是否可以继续自动加载。通过{@link #setAutoLoad(boolean)}设置是否可以继续自动加载
 * <br>
 * <b>注意</b> <br>
 * 1.必须通过调用{@link #setOnAutoRefreshListener}或{@link #setAutoLoad(boolean)}
 * 设置是否可以自动加载。<br>
 * 2.通过开启加载更多，当数据加载完毕自动关闭加载更多。请务必在加载完成时调用{@link #setLoadOver(Collection)} <br>
 * 3.只会增加添加的第一个子（ImageView除外）view的监听。<br>
 *
 */
@SuppressWarnings("rawtypes")
public class AutoLoadRefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {
    String TAG = "AutoLoadRefreshLayout";
    private View footerView;
    /**
     * Page number of the latest request. It starts at 1, onScroll adds one before each load-more
     * call, and resetPaging sets it back to 1.
     */
    private AtomicInteger pageCount = new AtomicInteger(1);
    /**
     * loadComplete treats a page with fewer items than this as the last one.
     */
    private int pageSize = 20;
    /**
     * Look-ahead in items: loading starts once the end of the visible range plus this value
     * reaches the item count.
     */
    private int lastVisibleItem = 2;

    private final int loadingState = 1;
    private final int idleState = 2;
    /**
     * onScroll sets this to loadingState. Only loadComplete with isLoadOver true sets it back to
     * idleState, so no second page is requested while one is pending.
     */
    private int loadState = idleState;
	private int initialPosition = -1;
    /**
     * The grid's column count minus one, used in onScroll to widen the trigger for a partly filled
     * last row. It stays 0 for a ListView.
     */
    private int lastColumnIndex = 0;

    private AbsListView.OnScrollListener userScrollListener;
    OnAutoRefreshListener autoRefreshListener;

    /** 是否可以自动加载 */
    private boolean autoLoad = true;
    private CircularProgressBar loadingBar;
    /** 空视图 */
    private View emptyView;
    /**
     * Zero means no drawable is put on the empty text.
     */
    private int emptyDrawableRes;
    private String emptyText = "";
    /** 是否显示 : 是否显示emptyview */
    private boolean emptyViewEnabled = true;
    /** 事件源 */
    private AbsListView listView;

    /**
     * Total measured height of the list headers. onMeasure takes it, and onLayout uses it to push
     * the empty view below them.
     */
    private int headerHeight = 0;

    /**
     * ListView adapter
     */
    ListAdapter adapter;
    /**
     * 为adapter添加的监听
     */
    DataSetObserver adapterObserver;
    /**
     * Set by the first non-ImageView child, so the list search in setupListView runs once. The
     * empty view added later also passes through addView but does not search again.
     */
    boolean contentAdded = false;

    public AutoLoadRefreshLayout(Context context) {
        super(context);
    }

    public AutoLoadRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the footer only when none exists, so repeated calls attach it once. With no list
     * found, nothing happens.
     */
    private void addFooter() {
        if (listView != null) {
            if (footerView == null) {
                footerView = LayoutInflater.from(getContext()).inflate(R.layout.view_autoload_end, null);
                loadingBar = (CircularProgressBar) footerView.findViewById(R.id.progress_bar);
                footerView.setOnClickListener(new FooterClickListener(this));
            } else {
                // footerview已添加
                return;
            }
            if (listView instanceof ListView) {
                // addFooterView需要在setAdapter前调用
                ((ListView) listView).addFooterView(footerView);
            } else if (listView instanceof GridViewWithHeaderAndFooter) {
                // Example: a 3-column grid gives lastColumnIndex 2.
                lastColumnIndex = ((GridViewWithHeaderAndFooter) listView).getNumColumns() - 1;
                ((GridViewWithHeaderAndFooter) listView).addFooterView(footerView);
            }
        }
    }

    /**
     * 如果是ImageView则不会查找为listview
     */
    @Override
    public void addView(View child, int index, LayoutParams params) {
        super.addView(child, index, params);
        // ImageView children are passed over, so an image added first does not use up the one-time
        // list search.
        if (!contentAdded && !(child instanceof ImageView)) {
            contentAdded = true;
            setupListView();
        }
    }

    private void setupListView() {
        setColorSchemeColors(getResources().getColor(R.color.main_color));

        // Null when no AbsListView is inside. In that case no footer is added and no scroll events
        // arrive.
        listView = findListView(this);
        // Applies the current flag now that the list is known, which adds or drops the footer.
        setAutoLoad(autoLoad);
        if (listView != null) {
            listView.setOnScrollListener(this);
        }
    }


    /**
     * Depth-first, children in index order. The first AbsListView found wins, root included.
     */
    private AbsListView findListView(View root) {
        if (root instanceof AbsListView) {
            return (AbsListView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup r = (ViewGroup) root;
            int childCount = r.getChildCount();
            AbsListView ret;
            for (int i = 0; i < childCount; i++) {
                ret = findListView(r.getChildAt(i));
                if (ret != null) {
                    return ret;
                }
            }
        }
        return null;
    }

    public int getPageCount() {
        return pageCount.get();
    }

    /**
     * 重置下主计数
     */
    public void resetPaging() {
        // Sets the flag directly instead of through setAutoLoad, so a footer removed after a short
        // page is not re-added here. setAutoLoad(true) does that.
        pageCount.set(1);
        autoLoad = true;
    }

    public boolean isFirstPage() {
        return getPageCount() == 1;
    }

    /** The current request asks for the first page, so its result replaces the list. */
    public boolean isRefreshMode() {
        return isFirstPage();
    }

    /** The current request asks for a later page, so its result is appended. */
    public boolean isLoadingMore() {
        return !isFirstPage();
    }

    /** The pull-down spinner is showing. */
    public boolean isPullRefreshing() {
        return isRefreshing();
    }

    public void resetPage() {
        resetPaging();
    }

    public void reset() {
        resetPaging();
    }

    /**
     * Only stores the caller's listener. The list's own scroll listener stays this layout, which
     * forwards each event to it.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        this.userScrollListener = l;
    }

    /**
     * 设置是否显示空视图
     *
     * @param enableEmptyView
     */
    public void setEmptyViewEnable(boolean enableEmptyView) {
        this.emptyViewEnabled = enableEmptyView;
        if (emptyView != null) {
            if (!emptyViewEnabled) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean isAutoLoad() {
        return autoLoad;
    }

    /**
     * 是否可以自动加载 <br>
     * 可以自动加载时添加footerview，否则移除footerview。
     *
     * @param autoLoad 是否可以自动加载
     */
    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
        if (!autoLoad) {
            // 不可以自动加载的话，移除footerview.
            if (footerView != null && listView != null) {
                if (listView instanceof ListView) {
                    if (((ListView) listView).getFooterViewsCount() > 0) {
                        ((ListView) listView).removeFooterView(footerView);
                    }
                } else if (listView instanceof GridViewWithHeaderAndFooter) {
                    if (((GridViewWithHeaderAndFooter) listView).getFooterViewCount() > 0) {
                        ((GridViewWithHeaderAndFooter) listView).removeFooterView(footerView);
                    }
                }
            }
            // Dropping the reference makes the next setAutoLoad(true) inflate and attach a new
            // footer.
            footerView = null;
        } else {
            addFooter();
        }
    }

    /**
     * 设置emptyview文字
     *
     * @param text emptyview文字
     */
    public void setEmptyText(String text) {
        this.emptyText = text;
        if (emptyView != null) {
            TextView tv = (TextView) emptyView.findViewById(R.id.tv_empty);

            // A null text shows as the word null, because it is joined into a string.
            tv.setText("" + emptyText);
        }
    }

    /**
     * 设置emptyview中图片
     *
     * @param drawableRes emptyview图片资源
     */
    public void setEmptyDrawable(int drawableRes) {
        this.emptyDrawableRes = drawableRes;

        // Zero leaves any drawable already on the empty text in place.
        if (emptyDrawableRes != 0 && emptyView != null) {
            TextView tv = (TextView) emptyView.findViewById(R.id.tv_empty);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, emptyDrawableRes, 0, 0);
        }
    }

    /**
     * 设置当前分页码<br>
     *
     * 初始值为1
     *
     * @param pageNum 分页码
     */
    public void setPageCount(int pageNum) {
        pageCount.set(pageNum);
    }

    /**
     * 得到一页的条目大小
     *
     * @return {@link AutoLoadRefreshLayout#pageSize}
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * 设置一页条目大小, 默认20
     *
     * @param pageSize 一页条目大小
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * 得到离最下面，还有几个的时候开始加载
     *
     * @return 离最下面，还有几个的时候开始加载
     */
    public int getLastVisibleItem() {
        return lastVisibleItem;
    }

    /**
     * 设置离最下面，还有几个的时候开始加载
     *
     * @param lastVisibleItem 离最下面，还有几个的时候开始加载
     */
    public void setLastVisibleItem(int lastVisibleItem) {
        this.lastVisibleItem = lastVisibleItem;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (emptyView != null) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            int left2 = getPaddingLeft();
            // Example: height 1000, no padding and headers 200 tall give an empty view from 200 to
            // 1000.
            int top2 = getPaddingTop() + headerHeight;
            int width2 = width - left2 - getPaddingRight();
            int height2 = height - top2 - getPaddingBottom();
            emptyView.layout(left2, top2, left2 + width2, top2 + height2);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (emptyView != null) {
            if (listView != null) {
                headerHeight = getAbsHeadViewHeight();
            }
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            // The empty view's height is reduced by the header height, and the parent's measure
            // mode is kept.
            heightSize -= headerHeight;
            measureChild(emptyView, widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.getMode(heightMeasureSpec)));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * 滑动到接近底部时自动加载下一页，并显示footerview的加载动画 <br>
     * <b>注意：</b>必须调用{@link #setLoadOver(Collection)}关闭加载状态
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // totalItemCount大于header和footer的数量，则表示有数据
        if (totalItemCount < getAbsHeadFootCount() + 1) {
            return;
        }

        // Position just past the last visible item.
        int right = firstVisibleItem + visibleItemCount;
        if (lastColumnIndex < 0 && listView instanceof GridViewWithHeaderAndFooter) {
            lastColumnIndex = ((GridViewWithHeaderAndFooter) listView).getNumColumns() - 1;
        }

        // Example for a ListView with 20 items plus a footer: total is 21, lastColumnIndex 0,
        // lastVisibleItem 2. With first 15 and visible 4, right is 19, and 19 + 0 + 2 >= 21 fires.
        // In a 3-column grid, 2 is added on the left and taken off the right, so loading starts
        // four positions sooner.
        if (autoLoad && autoRefreshListener != null && loadState == idleState
                && right + lastColumnIndex + lastVisibleItem >= totalItemCount - lastColumnIndex) {
            loadState = loadingState;
            // The counter is raised before the callback, so nextPageNum is the page to fetch: 2 on
            // the first load-more.
            pageCount.set(pageCount.get() + 1);
            autoRefreshListener.onLoadMore(this, view, pageCount.get());

            Logger.log(TAG, "AutoLoadRefreshLayout onScroll=" + pageCount.get());

            if (footerView != null) {
                ((circularprogressbar.a) loadingBar.getIndeterminateDrawable()).start();
                footerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 结束加载
     */
    public void finishLoading() {
        // Passes null data, so loadComplete turns auto-loading off and checks the empty view, just
        // as for an empty last page.
        loadComplete(true, null);
    }

    /** Same as {@link #finishLoading()}, called after a failed request. */
    public void finishLoad() {
        finishLoading();
    }

    public void loadFailed() {
        finishLoading();
    }

    public void onLoadFailed() {
        finishLoading();
    }

    /**
     * 设置是否加载完成，加载完成关闭加载更多功能。<br>
     * <p>
     * 设置加载完成，会判断设置当前空view是否显示,条件:listview.getAdapter().isEmpty() &&
     * emptyViewEnable
     * 
     * @param data 待添加的数据List
     */
    public void setLoadOver(Collection data) {

        loadComplete(true, data);
    }

    /**
     * Always stops the pull spinner and hides the footer spinner. State and paging change only
     * when isLoadOver is true. With false, loadState stays loading and onScroll requests no
     * further pages.
     */
    public void loadComplete(boolean isLoadOver, Collection data) {
        setRefreshing(false);

        if (footerView != null) {
            loadingBar.a();
            footerView.setVisibility(View.GONE);
        }

        Logger.log(TAG, "setLoadOver ");
        if (isLoadOver) {
            loadState = idleState;

            // Example with pageSize 20: 12 items end auto-loading. Null or 0 items also trigger
            // the empty view check. 20 items keep loading on.
            if (data == null || (data != null && data.size() < pageSize)) {
                setAutoLoad(false);
                // 空白页判断
                if (data == null || data.size() <= 0) {
                    initEmptyView();
                    updateEmptyView("ata==null || data.size()");
                }
            }

            // Runs after every completed load, so the empty view exists and the observer follows
            // the list's current adapter.
            registerAdapterObserver();
        }
    }

    private void registerAdapterObserver() {
        initEmptyView();

        // The null check on adapterObserver keeps a single observer on the adapter.
        if (adapter != null && adapterObserver == null) {
            adapterObserver = new AdapterObserver(this);
            adapter.registerDataSetObserver(adapterObserver);
        }
    }

    void updateEmptyView(String info) {
        if (emptyView != null && adapter != null) {
            Logger.log(TAG, info + " setLoadOver= " + adapter.isEmpty() + " " + adapter.getClass() + " "
                    + adapter.getCount());
            // Visible only while the adapter has no items and the empty view is enabled. Otherwise
            // hidden.
            if (adapter.isEmpty() && emptyViewEnabled) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates the empty view once while it is enabled. It then sets the adapter field to the
     * list's adapter, unregistering the observer from a replaced adapter so a new one can be
     * attached.
     */
    private void initEmptyView() {
        // 空白页判断
        if (emptyViewEnabled && emptyView == null) {

            emptyView = LayoutInflater.from(getContext()).inflate(R.layout.xlistview_empty, null);
            emptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            // Starts hidden, and updateEmptyView decides when to show it.
            emptyView.setVisibility(View.GONE);

            TextView tv = (TextView) emptyView.findViewById(R.id.tv_empty);
            if (!TextUtils.isEmpty(emptyText)) {
                tv.setText(emptyText);
            }
            if (emptyDrawableRes != 0) {
                tv.setCompoundDrawablesWithIntrinsicBounds(0, emptyDrawableRes, 0, 0);
            }

            // Added as a child of this layout, so onMeasure and onLayout size and place it.
            addView(emptyView);
        }

        if (listView != null) {
            ListAdapter current = listView.getAdapter();
            if (current != adapter && adapter != null && adapterObserver != null) {
                adapter.unregisterDataSetObserver(adapterObserver);
                adapterObserver = null;
            }
            adapter = current;
        }
    }

    public void setOnAutoRefreshListener(OnAutoRefreshListener listener) {
        autoRefreshListener = listener;
        // A null listener leaves any earlier pull-to-refresh listener installed.
        if (autoRefreshListener != null) {
            setOnRefreshListener(new RefreshListener(this));
        }
    }

    public interface OnAutoRefreshListener {
        void onRefresh();

        void onLoadMore(AutoLoadRefreshLayout container, View listView, int nextPageNum);
    }

    /** The name most screens use for {@link OnAutoRefreshListener}. */
    public interface OnPagingListener extends OnAutoRefreshListener {
    }

    /**
     * 如果listview有header返回header的总高度<br>
     * 仅支持ListView和GridViewWithHeaderAndFooter，其他返回0
     */
    public int getAbsHeadViewHeight() {
        if (listView instanceof ListView) {
            return sumHeaderHeight(((ListView) listView).getHeaderViewsCount());
        }
        if (listView instanceof GridViewWithHeaderAndFooter) {
            return sumHeaderHeight(((GridViewWithHeaderAndFooter) listView).getHeaderViewCount());
        }
        return 0;
    }

    /**
     * Sums the list's first count child views, which are the headers only while the list shows its
     * top. Missing children add nothing.
     */
    private int sumHeaderHeight(int count) {
        int sum = 0;
        for (int i = 0; i < count; i++) {
            View childAt = listView.getChildAt(i);
            if (childAt != null) {
                sum = sum + childAt.getMeasuredHeight();
            }
        }
        return sum;
    }

    /**
     * onScroll treats a total at or below this count as no data, so it never triggers loading for
     * an empty list.
     */
    public int getAbsHeadFootCount() {
        int count = 0;
        if (listView instanceof ListView) {
            count = ((ListView) listView).getFooterViewsCount() + ((ListView) listView).getHeaderViewsCount();
        } else if (listView instanceof GridViewWithHeaderAndFooter) {
            count = ((GridViewWithHeaderAndFooter) listView).getFooterViewCount()
                    + ((GridViewWithHeaderAndFooter) listView).getHeaderViewCount();
        }
        return count;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Detaches the scroll callback and the adapter observer; onAttachedToWindow restores them.
        if (adapter != null && adapterObserver != null) {
            adapter.unregisterDataSetObserver(adapterObserver);
            adapterObserver = null;
        }
        if (listView != null) {
            listView.setOnScrollListener(null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listView != null) {
            listView.setOnScrollListener(this);
        }
        // Re-registers on the adapter remembered before detach.
        if (adapter != null && adapterObserver == null) {
            adapterObserver = new AdapterObserver(this);
            adapter.registerDataSetObserver(adapterObserver);
        }
    }
}
