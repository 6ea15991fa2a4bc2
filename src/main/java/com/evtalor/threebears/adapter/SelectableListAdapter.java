/*
 * Adds one selected position to a list adapter and draws that row INVISIBLE, so it keeps its space
 * while the other rows stay visible. Subclasses supply rows through getItemView; moveItem reorders
 * the list and selects the destination.
 */
package com.evtalor.threebears.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.evtalor.threebears.adapter2.ListBaseAdapter;

public abstract class SelectableListAdapter<T> extends ListBaseAdapter<T> {

    /**
     * -1 means no selection, since no row has that position.
     */
    private int selectedPosition = -1;

    public final void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public final void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Adding first and then removing leaves the item at toPosition: with A,B,C,D,E and a move from
     * 1 to 3, B is added at 4 and index 1 is removed, giving A,C,D,B,E. Equal positions only
     * select.
     */
    public final void moveItem(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            getItems().add(toPosition + 1, getItem(fromPosition));
            getItems().remove(fromPosition);
        } else if (fromPosition > toPosition) {
            getItems().add(toPosition, getItem(fromPosition));
            getItems().remove(fromPosition + 1);
        }
        setSelectedPosition(toPosition);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = getItemView(position, convertView, parent);
        if (position != selectedPosition) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

}
