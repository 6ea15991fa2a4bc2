/*
 * Fills a list of anchor subscription rows, one per SubscribeItem, reusing row views through an
 * AnchorHolder kept as the view tag. Each row shows a logo, title and counts. It then picks one of
 * three layouts by the item's state: "1", "0", or no state at all. Each layout sets its own label,
 * background, visibility of the subscribe, unsubscribe and time views, and row click behaviour.
 * Taps on the state label go to the OnSubscribeClickListener given to setListener, if one is set
 * when the row is bound.
 */
package com.evtalor.threebears.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.anchor.ActivityAnchorZone;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.model.SubscribeItem;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.view.circular.CircularImage;

import java.util.List;

/**
 * 主播列表
 *
 */
@SuppressWarnings("unused")
public class AnchorListAdapter extends ListBaseAdapter<SubscribeItem> {

    /**
     * Context used to inflate rows, read resources and start activities.
     */
    private Context context;
    private OnSubscribeClickListener listener;

    /**
     * Callback for taps on a row's state label; it gets the tapped view, the row's item and its
     * position.
     */
    public interface OnSubscribeClickListener {
        public void onSubscribeClick(View v, SubscribeItem item, int position);
    }

    public AnchorListAdapter(Context context, List<SubscribeItem> list) {
        super(list);
        this.context = context;
    }

    public void setListener(OnSubscribeClickListener listener) {
        this.listener = listener;
    }

    /**
     * Rows are recycled, so each state branch sets every view it depends on; otherwise a row
     * reused from another state would keep old visibilities or labels.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AnchorHolder holder = null;
        // New rows are inflated and their child views looked up once; a recycled row gets its
        // holder back from the tag set below.
        if (convertView == null) {
            holder = new AnchorHolder();
            convertView = LayoutInflater.from(this.context).inflate(
                    R.layout.item_anchor_list_self, null);
            holder.logo = (CircularImage) convertView
                    .findViewById(R.id.anchor_list_logo);
            holder.title = (TextView) convertView
                    .findViewById(R.id.title_anchor_txt);
            holder.videoNum = (TextView) convertView
                    .findViewById(R.id.video_num_anchor_txt);
            holder.subscriptionNum = (TextView) convertView
                    .findViewById(R.id.subscription_num_anchor_txt);
            holder.stateText = (TextView) convertView
                    .findViewById(R.id.state_self_txt);
            holder.subscribeLayout = (RelativeLayout) convertView
                    .findViewById(R.id.subscribe_anchor_txt);
            holder.unsubscribeText = (TextView) convertView
                    .findViewById(R.id.unsubscribe_anchor_txt);
            holder.timeText = (TextView) convertView
                    .findViewById(R.id.time_anchor_txt);
            convertView.setTag(holder);
        } else {
            holder = (AnchorHolder) convertView.getTag();
        }
        final SubscribeItem item = getItem(position);
        // The logo is loaded through the image loader service, with default_img given for all
        // three placeholder slots.
        ServiceLocator
                .getInstance()
                .getService(ImageLoader.class)
                .loadImage(context, holder.logo, item.getImage(),
                        R.drawable.default_img, R.drawable.default_img,
                        R.drawable.default_img);
        holder.title.setText(item.getTitle());
        holder.videoNum.setText(item.getVideoNum());
        holder.subscriptionNum.setText(item.getSubscribeNum());
        // state等于1的时候为已取消
        if (item.getState() != null) {
            // Any non-null state shows the state label; with no state, its visibility is decided
            // further down by UserManager.
            holder.stateText.setVisibility(View.VISIBLE);
            if ("1".equals(item.getState())) {
                // Visibility is changed only when it differs from the wanted value.
                if (holder.subscribeLayout.getVisibility() != View.GONE)
                    holder.subscribeLayout.setVisibility(View.GONE);
                if (holder.unsubscribeText.getVisibility() != View.VISIBLE)
                    holder.unsubscribeText.setVisibility(View.VISIBLE);
                if (holder.timeText.getVisibility() != View.VISIBLE)
                    holder.timeText.setVisibility(View.VISIBLE);
                holder.unsubscribeText.setText(item.getUnsubscribeText());
                holder.timeText.setText(item.getTime());
                holder.stateText.setText(R.string.unSubscribed);
                holder.stateText.setBackgroundDrawable(this.context
                        .getResources()
                        .getDrawable(R.drawable.selector_btn2));
                // Only rows in state "1" open the anchor zone on a tap, passing the item's id as
                // anchor_id along with skipType "32" and anchorFrom "focus".
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("anchor_id", item.getId());
                        bundle.putString("skipType",
                                "32");
                        bundle.putString("anchorFrom", "focus");
                        ToastUtils.startActivity(context, ActivityAnchorZone.class,
                                bundle);
                    }
                });
            }
            if ("0".equals(item.getState())) {
                holder.subscribeLayout.setVisibility(View.VISIBLE);
                holder.unsubscribeText.setVisibility(View.GONE);
                holder.timeText.setVisibility(View.GONE);
                // Clears a click handler that a recycled state "1" row may still carry.
                convertView.setOnClickListener(null);
                holder.stateText.setText(R.string.have_subscribed);
                holder.stateText.setBackgroundDrawable(this.context
                        .getResources()
                        .getDrawable(R.drawable.shape_rectangle_circular_main_gray));
            }
        } else {
            // With no state, the row shows the subscribe area and hides the unsubscribe text and
            // the time.
            if(holder.subscribeLayout.getVisibility() !=View.VISIBLE){
                holder.subscribeLayout.setVisibility(View.VISIBLE);
            }
            if(holder.unsubscribeText.getVisibility() !=View.GONE){
                holder.unsubscribeText.setVisibility(View.GONE);
            }
            if(holder.timeText.getVisibility() !=View.GONE){
                holder.timeText.setVisibility(View.GONE);
            }
            // The label shows only when UserManager says the item's id can be subscribed;
            // INVISIBLE keeps its space in the layout, so the row does not shift.
            if (getService(UserManager.class)
                    .canSubscribe(item.getId())) {
                holder.stateText.setVisibility(View.VISIBLE);
            } else {
                holder.stateText.setVisibility(View.INVISIBLE);
            }
            holder.stateText.setText(R.string.subscribed);
            holder.stateText.setBackgroundDrawable(this.context.getResources()
                    .getDrawable(R.drawable.selector_btn2));
            // An empty click handler replaces any anchor-zone handler a recycled row may carry, so
            // tapping this row does nothing.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        }
        // The handler captures this row's item and position, so each bind replaces it with current
        // values.
        if (listener != null) {
            holder.stateText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onSubscribeClick(v, item, position);
                }
            });
        }

        return convertView;
    }

    /**
     * Child views of one row, looked up once per inflated view and kept in its tag.
     */
    class AnchorHolder {
        CircularImage logo;
        TextView title;
        TextView videoNum;
        TextView subscriptionNum;
        TextView stateText;
        RelativeLayout subscribeLayout;
        TextView timeText;
        TextView unsubscribeText;
    }

}
