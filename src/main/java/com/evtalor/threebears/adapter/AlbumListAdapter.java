/*
 * Fills a plain list with one single-line text row per item and recycles row views through
 * convertView.
 */
package com.evtalor.threebears.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtalor.framework.widget.BaseListAdapter;

/**
 * Matches of the chosen album, one text row each. The entries are untyped
 * (MatchInfo.album_match_list), so a row shows the entry's text.
 */
public class AlbumListAdapter extends BaseListAdapter<Object> {

    private LayoutInflater inflater;

    public AlbumListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the system one-line layout, so only the first rows are
        // inflated; passing parent with false gives layout params without attaching.
        if (convertView == null)
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        // String.valueOf writes "null" for a null entry instead of throwing.
        tv.setText(String.valueOf(getItem(position)));
        return convertView;
    }
}
