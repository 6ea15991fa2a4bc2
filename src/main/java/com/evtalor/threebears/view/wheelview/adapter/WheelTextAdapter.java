/*
 * Supplies one single-line, centred TextView per array element, showing its toString(), and uses
 * the position as the item id. getView reuses a convertView when one is given; TosGallery passes
 * none, so each call builds a new view.
 */
package com.evtalor.threebears.view.wheelview.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Items of a wheel shown as centred lines of text (the items' toString()).
 */
public class WheelTextAdapter<T> extends BaseAdapter {
    private Context context;
    private T[] items;

    public WheelTextAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null array gives an empty wheel.
        return items == null ? 0 : items.length;
    }

    @Override
    public T getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Ten dp of padding on each side, converted to pixels for the screen density.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    context.getResources().getDisplayMetrics());
            textView.setPadding(padding, padding, padding, padding);
            // The MATCH_PARENT width stretches the text across the wheel in a vertical gallery.
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        T item = items[position];
        // A null element shows as an empty line.
        textView.setText(item == null ? "" : item.toString());
        return textView;
    }
}
