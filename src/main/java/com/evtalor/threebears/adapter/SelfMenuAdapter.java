/*
 * RecyclerView adapter for a row of menu labels built from VideoTag2 items. An item whose check
 * value is "check" is drawn with the selected background and white text, and its TextView is kept
 * as selectedView; every other item gets the unselected look. Clicks are passed with their
 * position to an optional listener. selectedIndex is only stored and returned here; binding never
 * changes it.
 */
package com.evtalor.threebears.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.threebears.R;
import com.evtalor.threebears.model.VideoTag2;

import java.util.List;

public class SelfMenuAdapter extends RecyclerView.Adapter<SelfMenuAdapter.MenuViewHolder> {

    private TextView selectedView;
    /**
     * Starts at 0 and is changed only through setSelectedIndex; nothing in this class ties it to
     * the items' check values.
     */
    private int selectedIndex = 0;
    private Context context;
    private List<VideoTag2> items;
    private OnMenuItemClickListener listener;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public SelfMenuAdapter(Context context, List<VideoTag2> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with a null parent, so the layout_ attributes on the layout's root are not
        // applied.
        return new MenuViewHolder(LayoutInflater.from(context).inflate(R.layout.item_head_game_self, null));
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, final int position) {
        // Both branches set the background and text colour, so a recycled holder never keeps the
        // other state.
        if ("check".equals(items.get(position).getCheck())) {
            holder.menuText.setBackgroundDrawable(getSystem().getService(ColorProvider.class).getDrawable(R.drawable.check_game_menu_self));
            holder.menuText.setTextColor(getSystem().getService(ColorProvider.class).getColor(R.color.color_white));
            // When several items are checked, selectedView ends up as whichever of them was bound
            // last.
            selectedView = holder.menuText;
        } else {
            holder.menuText.setBackgroundDrawable(getSystem().getService(ColorProvider.class).getDrawable(R.drawable.uncheck_game_menu_self));
            holder.menuText.setTextColor(getSystem().getService(ColorProvider.class).getColor(R.color.text_color_default));
        }

        holder.menuText.setText(items.get(position).getTitle());
        // The position is fixed when the row is bound. The listener is read at click time, so one
        // set after binding still receives clicks.
        holder.menuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onMenuItemClick(position, v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public TextView getSelectedView() {
        return selectedView;
    }

    public void setSelectedView(TextView selectedView) {
        this.selectedView = selectedView;
    }

    /**
     * All colour and drawable lookups go through the ColorProvider obtained from this locator.
     */
    ServiceLocator getSystem() {
        return ServiceLocator.getInstance();
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {

        private TextView menuText;

        public MenuViewHolder(View itemView) {
            super(itemView);
            menuText = (TextView) itemView.findViewById(R.id.game_menu_self);
        }
    }

    public void setListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnMenuItemClickListener {

        void onMenuItemClick(int position, View view);
    }
}
