/*
 * Adds setData, which only hands the given list to the inherited setItems.
 */
package com.evtalor.threebears.adapter;

import java.util.List;

/**
 * Grid adapter for the drag grid: a SelectableListAdapter whose rows come from getItemView and
 * whose list is replaced through setData.
 */
public abstract class BaseItemAdapter<T> extends SelectableListAdapter<T> {

    public void setData(List<T> data) {
        setItems(data);
    }
}
