/*
 * Grid cell adapter that inflates a larger video cell and fills it from a Video: thumbnail and
 * anchor image, prize icon, anchor name, an optional game name, and a title that is marked
 * activated when a history entry exists for the video. It relies on the parent VideoGridAdapter's
 * inflater, item size, fragment, hideGameName flag and click listener class, and overrides only
 * getView.
 */
package com.evtalor.threebears.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.R;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.system.HistoryManager;
import com.evtalor.threebears.util.AppUtils;

public class LargeVideoGridAdapter extends VideoGridAdapter {

        public LargeVideoGridAdapter(Context context, String source) {
            super(context, source);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridItemViewHolder holder;
            // Views are looked up once per inflated cell and cached in the view's tag, so later
            // binds of a recycled cell skip findViewById.
            if (convertView == null) {
                holder = new GridItemViewHolder();
                convertView = inflater.inflate(R.layout.item_gv_video_1, parent, false);
                holder.image = (ImageView) convertView.findViewById(R.id.img);
                holder.coverImage = (ImageView) convertView.findViewById(R.id.iv_anchor);
                holder.prizeIcon = (ImageView) convertView.findViewById(R.id.prize);
                holder.gameName = (TextView) convertView.findViewById(R.id.tv_game_name);
                holder.extraText = (TextView) convertView.findViewById(R.id.tv_anchor_name);
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                // Only the thumbnail is resized, to the parent adapter's itemWidth by itemHeight.
                // When the image has no layout params yet, the size from the layout file stays.
                ViewGroup.LayoutParams params = holder.image.getLayoutParams();
                if (params != null) {
                    params.width = itemWidth;
                    params.height = itemHeight;
                    holder.image.setLayoutParams(params);
                }
                convertView.setTag(holder);
            } else {
                holder = (GridItemViewHolder) convertView.getTag();
            }

            final Video item = getItem(position);


            // Images load against the fragment when one is set, otherwise against the context.
            // Both paths use default_img as the placeholder.
            if (fragment == null) {
                ServiceLocator.getInstance().getService(ImageLoader.class)
                        .loadImage(context, holder.image, item.image,
                                R.drawable.default_img);
                ServiceLocator.getInstance().getService(ImageLoader.class)
                        .loadImage(context, holder.coverImage, item.anchor_image,
                                R.drawable.default_img);
            } else {

                ServiceLocator.getInstance().getService(ImageLoader.class)
                        .loadImage(fragment, holder.image, item.image,
                                R.drawable.default_img);
                ServiceLocator.getInstance().getService(ImageLoader.class)
                        .loadImage(fragment, holder.coverImage, item.anchor_image,
                                R.drawable.default_img);
            }
            AppUtils.showPrize(holder.prizeIcon, null, item.lottery_status);
            holder.extraText.setText(item.anchor_name);
            // Visibility is set in both branches because a recycled cell may carry the other state
            // from an earlier bind.
            if (hideGameName) {
                holder.gameName.setVisibility(View.GONE);
            } else {
                holder.gameName.setVisibility(View.VISIBLE);
                holder.gameName.setText(item.game_title);
            }
            holder.title.setText(AppUtils.formatTitle(item.short_title));
            //判断是否播放
            if (ServiceLocator.getInstance().getService(HistoryManager.class)
                    .getHistory(item.id) != null) {
                holder.title.setActivated(true);

            } else {
                holder.title.setActivated(false);
            }

            // A new listener is attached on each bind, so a click carries this position's holder
            // and item rather than those from the cell's earlier use.
            convertView
                    .setOnClickListener(new GridItemClickListener(holder,
                            item));

            return convertView;
        }

}
