/*
 * A BaseAdapter for list views backed by a caller-supplied list of T, where getCount and getItem
 * read that list and treat null as empty. setItems and addItems refresh through
 * notifyDataSetChanged and replaceItems through notifyDataSetInvalidated. clear only drops the
 * reference and sends no notification.
 */
package com.evtalor.threebears.adapter2;

import android.widget.BaseAdapter;

import com.evtalor.framework.frame.FrameworkComponent;
import com.evtalor.framework.system.ServiceLocator;

import java.util.List;

public abstract class ListBaseAdapter<T> extends BaseAdapter {
    private List<T> items;

    /**
     * The method's own T shadows the class parameter here; the component is found by class in the
     * shared ServiceLocator.
     */
    protected <T extends FrameworkComponent> T getService(Class<T> serviceClass) {
        return ServiceLocator.getInstance().getService(serviceClass);
    }

    public ListBaseAdapter() {
    }

    public ListBaseAdapter(List<T> items) {
        this.items = items;
    }

    public void clear() {
        items = null;
    }

    public void addItems(List<T> list) {
        if (this.items == null) {
            // The first list added becomes the backing list by reference. Later calls append into
            // it, so it must be mutable.
            this.items = list;
        } else {
            this.items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void replaceItems(List<T> items) {
        this.items = items;
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items != null && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty();
    }
}
