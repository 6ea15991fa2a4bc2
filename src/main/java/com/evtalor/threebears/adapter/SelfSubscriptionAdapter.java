/*
 * Lists AlbumInfo entries in one of two row layouts chosen by mode. Mode 1 shows an album with its
 * latest video and a button; any other mode shows video and subscriber counts and a state button.
 * Both buttons send an OrderRequest holding one item of type "2" for the album id, with status "0"
 * from mode 1 and "1" from the other mode. After a successful request, mode 1 passes the row
 * position to OnItemChangedListener, while the other mode updates the item and button in place and
 * shows the header view passed in.
 */
package com.evtalor.threebears.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.activity.self.ActivityVideoList;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.AlbumInfo;
import com.evtalor.threebears.model.request.OrderRequest;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.view.circular.CircularImage;

import java.util.List;

public class SelfSubscriptionAdapter extends ListBaseAdapter<AlbumInfo> {


    private Context context;
    private View headerView;
    /**
     * A value of 1 selects the album layout; any other value, including the default 0, selects the
     * second layout.
     */
    private int mode;
    /**
     * Called only from mode 1's button, after its request succeeds.
     */
    private OnItemChangedListener positionListener;

    public SelfSubscriptionAdapter(Context context, List<AlbumInfo> mList, View headerView) {
        super(mList);
        this.context = context;
        this.headerView = headerView;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Kept final so the click listeners below can use it.
        final ServiceLocator locator = ServiceLocator.getInstance();
        final AlbumInfo item = getItem(position);

        if (mode == 1) {
            final SelfItemViewHolder holder;
            // Rows carry a type tag (1 or 2) alongside the holder tag, so a row inflated for the
            // other mode is inflated again rather than reused.
            if (convertView == null || (int) convertView.getTag(R.id.tag_type) != 1) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_game_self_list, null);
                holder = new SelfItemViewHolder();
                holder.logo = (CircularImage) convertView.findViewById(R.id.game_self_logo);
                holder.subscribeButton = (TextView) convertView.findViewById(R.id.game_self_subscribe);
                holder.title = (TextView) convertView.findViewById(R.id.game_self_title);
                holder.content = (TextView) convertView.findViewById(R.id.game_self_content_txt);
                holder.videoLayout = (LinearLayout) convertView.findViewById(R.id.game_self_video);
                holder.videoImage = (ImageView) convertView.findViewById(R.id.game_self_video_img);
                holder.videoTitle = (TextView) convertView.findViewById(R.id.game_self_video_title);
                holder.videoCount = (TextView) convertView.findViewById(R.id.game_self_video_num);
                holder.videoTime = (TextView) convertView.findViewById(R.id.game_self_video_time);
                convertView.setTag(R.id.tag_type, 1);
                convertView.setTag(R.id.tag_holder, holder);
            } else {
                holder = (SelfItemViewHolder) convertView.getTag(R.id.tag_holder);
            }
            // default_img is passed for all three drawable arguments of the logo load.
            ServiceLocator.getInstance().getService(ImageLoader.class).loadImage(context, holder.logo, item.getImage(), R.drawable.default_img, R.drawable.default_img, R.drawable.default_img);
            if (!"1".equals(item.getOrderStatus())) {
                holder.subscribeButton.setText(R.string.unSubscribed);
                holder.subscribeButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_btn2));
            }
            holder.subscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderRequest request = new OrderRequest("User", "order");
                    request.order = new OrderRequest.OrderItem[1];
                    // OrderItem is an inner class of OrderRequest, so it is created through the
                    // request instance. The one-element array then holds it.
                    OrderRequest.OrderItem item2 = request.new OrderItem();
                    item2.id = item.getId();
                    item2.type = "2";
                    item2.status = "0";
                    request.order[0] = item2;
                    ServiceLocator.getInstance().getService(HttpService.class).sendRequest(context, request, new BaseRequestCallback<String>() {
                        @Override
                        public void onSuccess(String response, ResponseError error) {
                            super.onSuccess(response, error);
                            // The position passed is the one captured when the row was bound; the
                            // listener decides how the list changes.
                            if (positionListener != null) {
                                positionListener.onItemChanged(position);
                            }
                        }

                        @Override
                        public void onError(ResponseError error) {
                            super.onError(error);
                        }
                    });
                }
            });
            holder.title.setText(item.getTitle());
            holder.content.setText(item.getPath());
            // getLastVideo is dereferenced for the image, title, count and time, so every item
            // shown in mode 1 needs a latest video.
            ServiceLocator.getInstance().getService(ImageLoader.class).loadImage(context, holder.videoImage, item.getLastVideo().getImage(), R.drawable.default_img, R.drawable.default_img, R.drawable.default_img);
            holder.videoTitle.setText(item.getLastVideo().getTitle());
            holder.videoCount.setText(item.getLastVideo().getNum());
            holder.videoTime.setText(item.getLastVideo().getTime());

            // Reports "order" for the album id with the literal "32", then opens the player for
            // the latest video id with the literal "33".
            holder.videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    locator.getService(StatisticsService.class).report("order", item.getId(), "32");
                    Bundle bundle = ActivityVideoPlay.getSkipBundle(item.getLastVideo().getId(), null, false, "33");
                    ToastUtils.startActivity(context, ActivityVideoPlay.class, bundle);
                }
            });
            // Opens ActivityVideoList with the album id and type. The name joins path and title
            // with a dash: path "A" and title "B" give "A-B".
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("oid", item.getId());
                    bundle.putString("type", item.getType());
                    bundle.putString("name", item.getPath() + "-" + item.getTitle());
                    ToastUtils.startActivity(context, ActivityVideoList.class, bundle);
                }
            });
        } else {
            final SelfItemViewHolder holder;
            if (convertView == null || (int) convertView.getTag(R.id.tag_type) != 2) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_anchor_list_self, null);
                holder = new SelfItemViewHolder();
                holder.logo = (CircularImage) convertView.findViewById(R.id.anchor_list_logo);
                holder.title = (TextView) convertView.findViewById(R.id.title_anchor_txt);
                holder.videoNum = (TextView) convertView.findViewById(R.id.video_num_anchor_txt);
                holder.subscriptionNum = (TextView) convertView.findViewById(R.id.subscription_num_anchor_txt);
                holder.stateButton = (TextView) convertView.findViewById(R.id.state_self_txt);
                convertView.setTag(R.id.tag_type, 2);
                convertView.setTag(R.id.tag_holder, holder);
            } else {
                holder = (SelfItemViewHolder) convertView.getTag(R.id.tag_holder);
            }
            ServiceLocator.getInstance().getService(ImageLoader.class).loadImage(context, holder.logo, item.getImage(), R.drawable.default_img, R.drawable.default_img, R.drawable.default_img);
            holder.title.setText(item.getName());
            holder.videoNum.setText(item.getVideoNum());
            holder.subscriptionNum.setText(item.getOrderNum());
            // An order status of "1" selects the subscribed text and gray background; any other
            // value, null included, selects the other pair.
            if ("1".equals(item.getOrderStatus())) {
                holder.stateButton.setText(R.string.have_subscribed);
                holder.stateButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_rectangle_circular_main_gray));
            } else {
                holder.stateButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_btn2));
                holder.stateButton.setText(R.string.subscribed);
            }

            holder.stateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The report is sent before the request, so it is logged even when the request
                    // fails.
                    locator.getService(StatisticsService.class).report("order", item.getId(), "32");

                    OrderRequest request = new OrderRequest("User", "order");
                    request.order = new OrderRequest.OrderItem[1];
                    OrderRequest.OrderItem item2 = request.new OrderItem();
                    item2.id = item.getId();
                    item2.type = "2";
                    item2.status = "1";
                    request.order[0] = item2;
                    ServiceLocator.getInstance().getService(HttpService.class).sendRequest(context, request, new BaseRequestCallback<String>() {
                        @Override
                        public void onSuccess(String response, ResponseError error) {
                            super.onSuccess(response, error);
                            // The header is shown after the first successful request and stays
                            // visible after that.
                            if (headerView.getVisibility() != View.VISIBLE) {
                                headerView.setVisibility(View.VISIBLE);
                            }
                            // Writing the status into the item makes later binds of this row show
                            // the subscribed state without reloading the list.
                            item.setOrderStatus("1");
                            holder.stateButton.setText(R.string.have_subscribed);
                            holder.stateButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_rectangle_circular_main_gray));
                        }

                        @Override
                        public void onError(ResponseError error) {
                            super.onError(error);
                        }
                    });
                }
            });
        }
        return convertView;
    }

    /**
     * One holder type serves both layouts. Each mode fills only its own fields and leaves the rest
     * null.
     */
    class SelfItemViewHolder {

        CircularImage logo;
        TextView subscribeButton;
        TextView title;
        TextView content;
        LinearLayout videoLayout;
        ImageView videoImage;
        TextView videoTitle;
        TextView videoCount;
        TextView videoTime;
        TextView videoNum;
        TextView subscriptionNum;
        TextView stateButton;

    }

    /**
     * The listener is read only when a mode 1 request succeeds, so it can be set or replaced after
     * rows are bound.
     */
    public void setPositionListener(OnItemChangedListener listener) {
        this.positionListener = listener;
    }

    public interface OnItemChangedListener {
        void onItemChanged(int position);
    }
}
