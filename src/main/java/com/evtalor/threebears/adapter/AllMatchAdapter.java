/*
 * Backs a RecyclerView with one system text row per entry of a list the caller owns; binding only
 * hands the row the current click listener, which BaseViewHolder calls with the tapped position.
 */
package com.evtalor.threebears.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evtalor.threebears.adapter2.BaseViewHolder;
import com.evtalor.threebears.model.AllMatchListEntity;

import java.util.List;

/**
 * 全部赛事 (Competition/competitionList) list. The entries have no fields yet, so a row shows nothing of
 * its own; a tap goes to onItemClickListener with the row position. The list is the caller's, so
 * rows it adds show after notifyDataSetChanged.
 */
public class AllMatchAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private List<AllMatchListEntity> items;
    private LayoutInflater inflater;
    private OnItemClickListener onItemClickListener;

    public AllMatchAdapter(List<AllMatchListEntity> items, Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The listener is copied onto the holder at every bind, so one set later reaches a row
        // only when that row is bound again; rows on screen keep the old one until then.
        holder.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return items == null ? 0 : items.size();
    }
}
