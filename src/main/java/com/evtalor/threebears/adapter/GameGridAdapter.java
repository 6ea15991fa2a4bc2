/*
 * Reuses MatchGameAdapter unchanged, passing context and style to it, and adds setListData, which
 * only hands the given games to the inherited setItems.
 */
package com.evtalor.threebears.adapter;

import android.content.Context;

import com.evtalor.threebears.model.MatchGame;

import java.util.List;

/**
 * Grid of games to choose from: each cell shows the game's image and title, and the game saved as
 * chosen is coloured as such (see MatchGameAdapter, whose cells it uses).
 */
public class GameGridAdapter extends MatchGameAdapter {

    public GameGridAdapter(Context context, int style) {
        super(context, style);
    }

    public void setListData(List<MatchGame> list) {
        setItems(list);
    }
}
