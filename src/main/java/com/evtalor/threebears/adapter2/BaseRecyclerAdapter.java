/*
 * A generic RecyclerView adapter that holds a list of items of type E, inflates one fixed layout
 * per row and has a subclass wrap each inflated view through newViewHolder. Lists are stored by
 * reference. setItems replaces the list and sends a full refresh, while insertItems and addItems
 * splice into the current list and report a ranged insert. The click listener set beforehand is
 * copied into each holder when it is created, and release drops the listener, the items and the
 * inflater.
 */
package com.evtalor.threebears.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtalor.framework.frame.FrameworkComponent;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.adapter.OnItemClickListener;

import java.util.List;

public abstract class BaseRecyclerAdapter<VH extends BaseViewHolder, E> extends RecyclerView.Adapter<VH> {

    protected List<E> items;
    private int layoutResId;
    private OnItemClickListener viewHolderConfig;
    protected Context context;
    protected LayoutInflater inflater;

    /**
     * Looks the component up by class in the shared ServiceLocator singleton.
     */
    protected <T extends FrameworkComponent> T getService(Class<T> serviceClass) {
        return ServiceLocator.getInstance().getService(serviceClass);
    }

    public BaseRecyclerAdapter() {
        // With layout 0, createItemViewHolder logs an error and returns null unless a subclass
        // replaces holder creation.
        this(0);
    }

    public BaseRecyclerAdapter(int layoutResId) {
        this.layoutResId = layoutResId;
        init();
    }

    private void init() {
    }

    public void setItems(List<E> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void insertItems(int positionStart, List<E> items) {
        // With no list yet, the given list itself becomes the backing list and a full refresh is
        // sent. Otherwise the current list must be mutable, since addAll changes it in place.
        if (this.items == null) {
            this.setItems(items);
        } else if (items != null) {
            this.items.addAll(positionStart, items);
            notifyItemRangeInserted(positionStart, items.size());
        }
    }

    public void addItems(List<E> items) {
        // Appending means inserting at the current size, or at 0 when there is no list. The call
        // goes through insertItems, so a subclass override of it also applies here.
        insertItems(this.items == null ? 0 : this.items.size(), items);
    }

    public List<E> getItems() {
        return items;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public VH createItemViewHolder(ViewGroup parent, int viewType) {
        VH item = null;
        try {
            if (layoutResId == 0) {
                throw new RuntimeException("resource is 0 , please override onCreateViewHolder(ViewGroup parent, int viewType)");
            }
            // Context and inflater are taken from the first parent seen and reused for every later
            // holder.
            if (inflater == null) {
                context = parent.getContext();
                inflater = LayoutInflater.from(context);
            }
            View view = inflater.inflate(layoutResId, parent, false);
            item = newViewHolder(view, viewType);
            // Holders get the listener that is set when they are created, so a listener set later
            // does not reach holders that already exist.
            item.onItemClickListener = viewHolderConfig;
        } catch (Exception e) {
            Log.e("BaseRecyclerAdapter", "onCreateViewHolder: ", e);
            e.printStackTrace();
        }
        return item;
    }

    public abstract VH newViewHolder(View view, int viewType);

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public E getItem(int position) {
        // Only the upper bound is checked, so a position at or past the end gives null rather than
        // an exception.
        return items != null && position < items.size() ? this.items.get(position) : null;
    }

    public void setOnItemClickListener(OnItemClickListener viewHolderConfig) {
        this.viewHolderConfig = viewHolderConfig;
    }

    public void release() {
        viewHolderConfig = null;

        if (items != null) {
            // The list is cleared in place, so a list handed to setItems is emptied for every
            // other holder of it too.
            items.clear();
        }
        items = null;

        inflater = null;
        layoutResId = 0;
    }

}
