/*
 * Holds a list for a BaseAdapter and answers count, item and id from it, leaving only getView to
 * subclasses. The list is kept by reference, so changes made to it by the caller are shown only
 * after notifyDataSetChanged.
 */
package com.evtalor.framework.widget;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表数据适配器基类，子类只需实现getView
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    private List<T> data;

    public BaseListAdapter() {
    }

    public BaseListAdapter(List<T> data) {
        this.data = data;
    }

    /**
     * 替换数据并刷新
     */
    public void setData(List<T> data) {
        this.data = data;
        // Telling the adapter the data changed makes the attached list view ask again for count
        // and views.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be attached before any data is set.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        // A position out of range, or a null list, gives null instead of throwing.
        return data != null && position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids do not follow an item when the list is reordered.
        return position;
    }
}
