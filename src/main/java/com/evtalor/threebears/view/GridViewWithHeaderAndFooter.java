/*
 * Wraps the caller's adapter in HeaderFooterAdapter, which turns each header and footer into a
 * full row of cells. Column 0 of such a row holds a FullWidthLayout as wide as the grid, and the
 * other cells are RowFillers that match its height. Item cells follow the header rows, and fillers
 * pad the last item row so the footers start on a fresh row. Adding or removing a header or
 * footer, or a change in the measured column count, notifies the wrapper so cell counts and
 * positions are recomputed.
 */
package com.evtalor.threebears.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GridView with header and footer views. Each header or footer takes a whole row: it sits in the
 * first column, measured as wide as the grid, and the other cells of its row stay empty.
 * <br>
 * The adapter is wrapped, so {@link #getAdapter()} returns the wrapper; its isEmpty() still
 * reports the data adapter.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    private final List<View> headerViews = new ArrayList<View>();
    private final List<View> footerViews = new ArrayList<View>();
    /** Full-width holder of each header and footer view */
    private final Map<View, FullWidthLayout> holders = new HashMap<View, FullWidthLayout>();

    private HeaderFooterAdapter wrapperAdapter;
    /**
     * Starts at 1 and is corrected after the first measure. All cell counts are multiples of it.
     */
    private int columns = 1;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v) {
        headerViews.add(v);
        // The holder is made once and reused each time the row is drawn, so the header view always
        // keeps the same single parent.
        holders.put(v, new FullWidthLayout(getContext(), v));
        notifyWrapper();
    }

    public void addFooterView(View v) {
        footerViews.add(v);
        holders.put(v, new FullWidthLayout(getContext(), v));
        notifyWrapper();
    }

    public boolean removeFooterView(View v) {
        if (!footerViews.remove(v)) {
            return false;
        }
        // Taking the view out of its holder frees it, so it can be added to another parent later.
        FullWidthLayout holder = holders.remove(v);
        if (holder != null) {
            holder.removeView(v);
        }
        notifyWrapper();
        return true;
    }

    public int getHeaderViewCount() {
        return headerViews.size();
    }

    public int getFooterViewCount() {
        return footerViews.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter clears the wrapper, and notifyWrapper then does nothing. Headers added
        // earlier stay in the lists and show once an adapter is set.
        wrapperAdapter = adapter == null ? null : new HeaderFooterAdapter(adapter);
        super.setAdapter(wrapperAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The column count is known only after measuring; the rows are laid out again when it
        // changes.
        int numColumns = getNumColumns() > 0 ? getNumColumns() : 1;
        // The wrapper is notified only when the count changes, because each notification requests
        // another layout, and an unconditional one would measure again without end.
        if (numColumns != columns) {
            columns = numColumns;
            notifyWrapper();
        }
    }

    private void notifyWrapper() {
        if (wrapperAdapter != null) {
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds a header or footer view and measures itself as wide as the grid's content area.
     */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context, View child) {
            super(context);
            addView(child);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // For example, a grid 1080 px wide with 20 px padding on each side forces an exact
            // 1040 px. Before the grid is measured this width is 0 or less, and the column's own
            // spec is kept.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Empty cell as high as the first cell of its row, so the next row starts below the whole row.
     */
    private static class RowFiller extends View {
        private final View rowStart;

        RowFiller(Context context, View rowStart) {
            super(context);
            this.rowStart = rowStart;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The height is read from the row's first cell, a header or footer holder or the first
            // item of the last row. This relies on that cell being measured before the filler.
            // With no such cell the height is 0.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    rowStart == null ? 0 : rowStart.getMeasuredHeight());
        }
    }

    /**
     * Rows of headers, then the items (the last row filled up with empty cells), then rows of
     * footers.
     */
    private class HeaderFooterAdapter extends BaseAdapter {
        private final ListAdapter adapter;
        /** The view returned for the first cell of the row being filled */
        private View rowStart;

        HeaderFooterAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Forwards the data adapter's changes to the grid, which observes only the wrapper.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerCells() {
            return headerViews.size() * columns;
        }

        private int itemCells() {
            int count = adapter.getCount();
            // Rounds the item count up to whole rows: 7 items in 3 columns give (7 + 2) / 3 * 3 =
            // 9 cells, the last two of them fillers. 0 items give 0 cells.
            return (count + columns - 1) / columns * columns;
        }

        /** Index in the data adapter, or -1 for a header, footer or empty cell. */
        private int dataIndex(int position) {
            int index = position - headerCells();
            return index >= 0 && index < adapter.getCount() ? index : -1;
        }

        @Override
        public int getCount() {
            // Example with 3 columns, 1 header, 7 items and 1 footer: 3 + 9 + 3 = 15 cells. Cells
            // 0 to 2 are the header row, 3 to 9 are data items 0 to 6, 10 and 11 are fillers, and
            // 12 to 14 are the footer row.
            return headerCells() + itemCells() + footerViews.size() * columns;
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }

        @Override
        public Object getItem(int position) {
            int index = dataIndex(position);
            return index < 0 ? null : adapter.getItem(index);
        }

        @Override
        public long getItemId(int position) {
            int index = dataIndex(position);
            return index < 0 ? -1 : adapter.getItemId(index);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header, footer and filler cells are disabled, so the grid doesn't report taps on
            // them as item clicks.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int index = dataIndex(position);
            return index >= 0 && adapter.isEnabled(index);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int index = dataIndex(position);
            // Headers, footers and empty cells are never recycled.
            return index < 0 ? AdapterView.ITEM_VIEW_TYPE_IGNORE : adapter.getItemViewType(index);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int column = position % columns;
            int headerCells = headerCells();
            View fixedView = null;
            // Header and footer rows are found by row number: position / columns counts header
            // rows from the top, and footer rows from the first footer cell.
            if (position < headerCells) {
                fixedView = headerViews.get(position / columns);
            } else if (position >= headerCells + itemCells()) {
                fixedView = footerViews.get((position - headerCells - itemCells()) / columns);
            }
            View view;
            if (fixedView != null) {
                // Column 0 gets the shared holder, and every other cell of that row gets a new
                // filler sized to the holder.
                view = column == 0 ? holders.get(fixedView) : new RowFiller(parent.getContext(), holders.get(fixedView));
            } else {
                int index = dataIndex(position);
                // A negative index here means an empty cell at the end of the last item row, sized
                // to that row's first item.
                view = index >= 0 ? adapter.getView(index, convertView, parent) : new RowFiller(parent.getContext(), rowStart);
            }
            // Recording the column-0 view relies on the grid fetching each row from its first cell
            // onward.
            if (column == 0) {
                rowStart = view;
            }
            return view;
        }
    }
}
