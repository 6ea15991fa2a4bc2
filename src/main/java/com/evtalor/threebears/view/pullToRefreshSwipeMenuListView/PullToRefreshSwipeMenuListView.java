/*
 * Wraps the adapter so every row becomes a horizontally scrollable SwipeMenuLayout, and runs each
 * touch event through handleSwipe before ListView's own handling, from both intercept and touch
 * entry points. downX to touchedRow hold one gesture's state and are reset on each ACTION_DOWN,
 * while openRow outlives gestures so the next down elsewhere can close it. A row's menu is built
 * only when its view is first made, so setMenuCreator must come before the list creates rows.
 */
package com.evtalor.threebears.view.pullToRefreshSwipeMenuListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * ListView whose rows slide left on a horizontal swipe and show the row's menu (built by the
 * {@link MenuCreator}) at their right end. A swipe past half the menu width leaves it open; the
 * next touch on another row closes it.
 * <br>
 * Pull refresh and load more can be switched with {@link #setPullRefreshEnable(boolean)} and
 * {@link #setPullLoadEnable(boolean)}; the list draws no pull header of its own, paging is left to
 * a surrounding AutoLoadRefreshLayout.
 */
public class PullToRefreshSwipeMenuListView extends ListView {

    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;

    /**
     * Read only when getView builds a new row; recycled rows keep their old menus.
     */
    private MenuCreator menuCreator;
    /**
     * May be null; an item click then only closes the row.
     */
    private OnMenuItemClickListener onMenuItemClickListener;

    /**
     * Horizontal travel in pixels, scaled for the display, before a move counts as a swipe.
     */
    private final int touchSlop;
    /**
     * Where the gesture's ACTION_DOWN landed; the slop test and the drag distance are both
     * measured from it.
     */
    private float downX;
    private float downY;
    /**
     * Set by the move that passes the slop and cleared on up or cancel; while set, every event is
     * consumed.
     */
    private boolean swiping;
    /**
     * Row's scroll when the swipe began: with a 200 px menu open, moving 50 px right gives 200 +
     * downX - x = 150.
     */
    private int startScroll;
    /** The row under the finger */
    private SwipeMenuLayout touchedRow;
    /** The row whose menu is open */
    private SwipeMenuLayout openRow;

    public PullToRefreshSwipeMenuListView(Context context) {
        this(context, null);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPullRefreshEnable(boolean enable) {
        this.pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        this.pullLoadEnable = enable;
    }

    public void setMenuCreator(MenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every row then comes back as a SwipeMenuLayout, which findRow relies on; null passes
        // through.
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Checked here too so a swipe is caught even when a row's child takes the touch; true
        // moves the rest of the gesture to onTouchEvent.
        if (handleSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (handleSwipe(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * @return true while a row is being swiped, so the list does not scroll or click
     */
    private boolean handleSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                touchedRow = findRow((int) downX, (int) downY);
                // A down on empty space or another row closes the open row; a down on the open row
                // keeps it so its buttons can be pressed.
                if (openRow != null && openRow != touchedRow) {
                    openRow.scrollMenu(0);
                    openRow = null;
                }
                // False so ListView still sees the down for a scroll or click.
                return false;
            case MotionEvent.ACTION_MOVE:
                // A row with no items, or not yet measured, has menu width 0 and never swipes.
                if (!swiping && touchedRow != null && touchedRow.getMenuWidth() > 0) {
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(ev.getY() - downY);
                    // Horizontal travel must pass the slop and beat vertical: dx 20, dy 25 stays a
                    // scroll.
                    if (dx > touchSlop && dx > dy) {
                        swiping = true;
                        startScroll = touchedRow.getScrollX();
                        if (getParent() != null) {
                            // Keeps enclosing views from taking the gesture while the row moves.
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        // Drops the pressed state and any pending click of the list.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        // Calls ListView's handler directly, so handleSwipe isn't entered again.
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (swiping) {
                    // Moving left reveals the menu: with a 200 px menu, 80 px left gives 80, 300
                    // px stops at 200.
                    touchedRow.scrollMenu((int) (startScroll + downX - ev.getX()));
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // With a 200 px menu, 101 opens fully and 100 closes, since the test is
                    // strictly greater than half.
                    if (touchedRow.getScrollX() > touchedRow.getMenuWidth() / 2) {
                        touchedRow.scrollMenu(touchedRow.getMenuWidth());
                        openRow = touchedRow;
                    } else {
                        touchedRow.scrollMenu(0);
                        openRow = null;
                    }
                    // Consuming the up keeps the swipe from counting as a row click.
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private SwipeMenuLayout findRow(int x, int y) {
        // INVALID_POSITION between or below rows; subtracting the first visible position gives the
        // child index.
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
    }

    public interface OnMenuItemClickListener {
        /**
         * @param position the row's position in the adapter
         * @param menu     the row's menu
         * @param index    the clicked item's index in the menu
         */
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * A row: the adapter's view, and the menu to its right, outside the row until it is scrolled
     * in.
     */
    private class SwipeMenuLayout extends ViewGroup {
        private View contentView;
        private final LinearLayout menuView;
        private final SwipeMenu menu;
        /**
         * Updated on every rebind, so a recycled row reports its current position on item clicks.
         */
        private int position;

        SwipeMenuLayout(Context context, SwipeMenu menu) {
            super(context);
            this.menu = menu;
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                // An item whose width was never set gets 0 and takes no space.
                menuView.addView(createItemView(items.get(i), i),
                        new LinearLayout.LayoutParams(items.get(i).getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
            }
            addView(menuView);
        }

        private View createItemView(SwipeMenuItem item, final int index) {
            TextView title = new TextView(getContext());
            title.setGravity(Gravity.CENTER);
            title.setText(item.getTitle());
            if (item.getTitleSize() > 0) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            title.setTextColor(item.getTitleColor());
            title.setBackgroundDrawable(item.getBackground());
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row closes and stops being the open row before the listener runs.
                    scrollMenu(0);
                    if (openRow == SwipeMenuLayout.this) {
                        openRow = null;
                    }
                    if (onMenuItemClickListener != null) {
                        onMenuItemClickListener.onMenuItemClick(position, menu, index);
                    }
                }
            });
            return title;
        }

        void setContentView(View view, int position) {
            this.position = position;
            if (contentView != view) {
                if (contentView != null) {
                    removeView(contentView);
                }
                contentView = view;
                addView(view, 0);
            }
            // A recycled row that was open shows closed for its new data.
            scrollTo(0, 0);
        }

        View getContentView() {
            return contentView;
        }

        int getMenuWidth() {
            return menuView.getMeasuredWidth();
        }

        void scrollMenu(int x) {
            // With a 200 px menu, -30 becomes 0 and 250 becomes 200.
            scrollTo(Math.max(0, Math.min(x, getMenuWidth())), 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The row takes the content's size; the menu, measured with unlimited width and the
            // content's exact height, isn't counted, so it lies past the right edge.
            measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
            int width = contentView.getMeasuredWidth();
            int height = contentView.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = contentView.getMeasuredWidth();
            int height = contentView.getMeasuredHeight();
            contentView.layout(0, 0, width, height);
            // Placed right after the content; scrolling the row by x pulls x pixels of menu into
            // view.
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
        }
    }

    /**
     * Wraps each row of the given adapter into a {@link SwipeMenuLayout}; everything else,
     * observers included, goes to the given adapter.
     */
    private class SwipeMenuAdapter implements ListAdapter {
        private final ListAdapter adapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout row;
            View contentView;
            // The reused row's inner content view goes to the wrapped adapter as its convertView,
            // keeping that adapter's recycling.
            if (convertView instanceof SwipeMenuLayout) {
                row = (SwipeMenuLayout) convertView;
                contentView = adapter.getView(position, row.getContentView(), parent);
            } else {
                contentView = adapter.getView(position, null, parent);
                // Without a menuCreator the menu stays empty and the row can't swipe.
                SwipeMenu menu = new SwipeMenu(getContext());
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new SwipeMenuLayout(getContext(), menu);
                row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            row.setContentView(contentView, position);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // ListView recycles per type, so a reused row's content view matches what the wrapped
            // adapter expects.
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
