/*
 * Binds Video items into cards showing a cover, prize icon, title, anchor name, duration and
 * download icon. Each PlayVideoViewHolder sets its card width so that two and a half cards fit
 * across the screen, with the cover kept at 16:9. A tap activates the title. The video then goes
 * either to a hosting VideoUpdateListener or to ActivityVideoPlay, with "11" as the source in its
 * bundle.
 */
package com.evtalor.threebears.adapter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.adapter2.BaseRecyclerAdapter;
import com.evtalor.threebears.adapter2.BaseViewHolder;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.player.VideoUpdateListener;
import com.evtalor.threebears.system.HistoryManager;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.util.AppUtils;

public class PlayVideoAdapter extends BaseRecyclerAdapter<PlayVideoAdapter.PlayVideoViewHolder, Video> {

    public PlayVideoAdapter() {
        super(R.layout.item_play_video_view);
    }

    @Override
    public PlayVideoViewHolder newViewHolder(View view, int viewType) {
        return newViewHolder4(view, viewType);
    }

    public PlayVideoViewHolder newViewHolder4(View view, int viewType) {
        return new PlayVideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PlayVideoViewHolder holder, int position) {
        final Video video = getItem(position);
        getService(ImageLoader.class).loadImage(context, holder.cover, video.image, R.drawable.default_img, 5);
        AppUtils.setPrizeIcon(holder.prizeIcon, null, video.lottery_status);
        holder.title.setText(AppUtils.formatTitle(video.title));
        holder.anchorName.setText(video.anchor_name);
        holder.duration.setText(video.duration);
        HistoryManager his = ServiceLocator.getInstance().getService(HistoryManager.class);
        // Set on every bind, true or false, so a recycled holder does not keep the watched state
        // of an earlier video.
        holder.title.setActivated((his.getRecord(video.id) != null));
        // The listener is replaced on each bind and captures this holder and the video now at this
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.title.setActivated(true);
                if (context instanceof VideoUpdateListener) {
                    ((VideoUpdateListener) context).onUpdateVideo(video, false);
                } else {
                    // The third value is video.is_short turned into a boolean, so short videos
                    // open with that flag set. The player is started without a shared-view
                    // transition.
                    Bundle bundle = ActivityVideoPlay.getSkipBundle(video.id, null, AppUtils.toBoolean(video.is_short), "11");
                    ToastUtils.startActivity(context, ActivityVideoPlay.class, bundle);
                }
            }
        });
        // Long videos show the download icon and then get its state from setDownloadIcon. Short
        // videos hide it and return before that call, so setDownloadIcon is not called for them.
        if (!AppUtils.toBoolean(video.is_short)) {
            holder.downloadIcon.setVisibility(View.VISIBLE);
        } else {
            holder.downloadIcon.setVisibility(View.GONE);
            return;
        }
        AppUtils.setDownloadIcon(video, holder.downloadIcon);
    }

    class PlayVideoViewHolder extends BaseViewHolder {
        private double itemWidth, itemHeight;
        private ImageView cover;
        private TextView anchorName;
        private TextView duration;
        private ImageView prizeIcon;
        private TextView title;
        private ImageView downloadIcon;

        public PlayVideoViewHolder(View itemView) {
            super(itemView);
            if (itemWidth == 0.0) {
                // two and a half items visible across the screen
                itemWidth = ((double) ServiceLocator.getInstance().getService(LoginNavigator.class).screenWidth -
                        AppUtils.dpToPx(10.0F) * 3) / 2.5;
                // For example, a 1080 px screen with 10 dp as 30 px gives (1080 − 90) / 2.5 = 396
                // px wide and 396 × 9 / 16 = 222.75 high, truncated to 222 when applied below.
                itemHeight = itemWidth * 9 / 16;
            }
            cover = (ImageView) itemView.findViewById(R.id.iv_video);
            anchorName = (TextView) itemView.findViewById(R.id.tv_user_name);
            duration = (TextView) itemView.findViewById(R.id.tv_time);
            prizeIcon = (ImageView) itemView.findViewById(R.id.prize);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            downloadIcon = (ImageView) itemView.findViewById(R.id.iv_download);

            // getLayoutParams is used without a null check, so the inflated item and its cover
            // must already have layout params. Both widths receive the truncated itemWidth.
            itemView.getLayoutParams().width = (int) itemWidth;
            cover.getLayoutParams().width = (int) itemWidth;
            cover.getLayoutParams().height = (int) itemHeight;

        }

    }

}
