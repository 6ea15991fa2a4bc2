/*
 * Shows Video titles as items sized so two and a half of them fit across the screen, and marks the
 * item whose id matches the selected id as activated and selected. onBindViewHolder and
 * newViewHolder hand off to bindItem and createHolder, which can be overridden.
 */
package com.evtalor.threebears.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.BaseRecyclerAdapter;
import com.evtalor.threebears.adapter2.BaseViewHolder;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.util.AppUtils;

public class PlayerChoiceAdapter extends BaseRecyclerAdapter {

    public PlayerChoiceAdapter() {
        super(R.layout.item_player_choice_video);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ChoiceViewHolder) holder, position);

    }

    @Override
    public BaseViewHolder newViewHolder(View view, int viewTpe) {
        return createHolder(view, viewTpe);
    }

    public ChoiceViewHolder createHolder(View view, int viewTpe) {
        return new ChoiceViewHolder(view);
    }

    private final String logTag = "PlayerChoiceAdapter";

    public void bindItem(ChoiceViewHolder holder, int position) {
        // The inherited item list must hold Video objects, or this cast fails.
        Video video = (Video) items.get(position);
        holder.titleView.setText(video.title);

        // The id is turned into a string to match selectedId; a null selectedId matches nothing,
        // so no item is highlighted.
        if (("" + video.id).equals(selectedId)) {
            holder.titleView.setActivated(true);
            holder.titleView.setSelected(true);
        } else {
            holder.titleView.setActivated(false);
            holder.titleView.setSelected(false);
        }
    }

    private String selectedId;

    /**
     * Only stores the id; rows already shown change only when they are bound again.
     */
    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    class ChoiceViewHolder extends BaseViewHolder {

        private TextView titleView;
        private int itemWidth;

        public ChoiceViewHolder(View itemView) {
            super(itemView);
            // itemWidth starts at 0 in each new holder, so the width is worked out for every
            // holder. With a screen 1080 px wide and 10 dp as 30 px, it is (1080 - 90) / 2.5 = 396
            // px.
            if (itemWidth <= 0) {
                // screen width minus three margins, shared by two and a half items
                itemWidth = (int) (((double) ServiceLocator.getInstance().getService(LoginNavigator.class).screenWidth
                        - AppUtils.dpToPx(10.0F) * 3) / 2.5);
            }
            itemView.getLayoutParams().width = itemWidth;

            // The holder is not bound yet here, so getAdapterPosition returns
            // RecyclerView.NO_POSITION (-1).
            Logger2.debug(logTag, "ChoiceViewHolder width=" + itemWidth + "  " + getAdapterPosition());

            // The item layout's root view must itself be a TextView, since it is used as the title
            // view.
            titleView = (TextView) itemView;
        }
    }
}
