/*
 * Binds GameSubscribeItem entries into a RecyclerView row of header menu labels, one TextView per
 * item showing the item's name. The base adapter supplies the item layout and looks up items by
 * position; this class only creates holders and fills the text.
 */
package com.evtalor.threebears.adapter;

import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.BaseRecyclerAdapter;
import com.evtalor.threebears.adapter2.BaseViewHolder;
import com.evtalor.threebears.model.GameSubscribeItem;

public class GameContentHeadAdapter extends BaseRecyclerAdapter<GameContentHeadAdapter.HeaderViewHolder, GameSubscribeItem> {


    public GameContentHeadAdapter() {
        super(R.layout.item_game_content_head);
    }

    @Override
    public HeaderViewHolder newViewHolder(View view, int viewType) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HeaderViewHolder holder, int position) {
        // The paint belongs to a holder that RecyclerView reuses, so the bold flag is set in both
        // branches; without the else, a holder last used for position 0 would stay bold.
        TextPaint textPaint = holder.menuText.getPaint();
        if (position == 0) {
            textPaint.setFakeBoldText(true);
        } else {
            textPaint.setFakeBoldText(false);
        }
        holder.menuText.setText(((GameSubscribeItem) getItem(position)).getName());
    }


    class HeaderViewHolder extends BaseViewHolder {

        public TextView menuText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            menuText = (TextView) itemView.findViewById(R.id.game_content_menu);
        }
    }
}
