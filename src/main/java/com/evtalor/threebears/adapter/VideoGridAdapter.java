/*
 * Shows Video items in an AdapterView grid of 16:9 covers. Each cell has a prize icon, an optional
 * game name and a title that is activated once the video has a history record. The constructor
 * fixes the cover size from the screen width and a column count of 2, and getView applies that
 * size only to newly inflated rows. Images load through a Fragment when one is set, otherwise
 * through the Context. Each bind attaches a GridItemClickListener. It lets the ViewFilter take the
 * tap first, then either updates a hosting VideoUpdateListener or launches the player with a
 * shared cover transition.
 */
package com.evtalor.threebears.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.player.VideoUpdateListener;
import com.evtalor.threebears.system.HistoryManager;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.ViewFilter;

public class VideoGridAdapter extends ListBaseAdapter<Video> {
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Fixed at construction; later changes to the screen width do not resize any row.
     */
    protected final int itemWidth;
    protected final int itemHeight;
    /**
     * Read only once, in the constructor, to split the screen width.
     */
    private int columnCount = 2;
    private boolean gameNameHidden;
    protected ViewFilter itemClickListener;
    protected String source;
    /**
     * Copied into the player bundle under key_skip_other on every tap that launches the player; it
     * is null unless a caller sets it.
     */
    public String skipOther;
    protected boolean hideGameName;
    protected Fragment fragment;

    public VideoGridAdapter(Context ctx, String source) {
        this.source = source;
        context = ctx;
        inflater = LayoutInflater.from(context);
        // each cover spans one column of the screen width at a 16:9 ratio
        itemWidth = (ServiceLocator.getInstance().getService(LoginNavigator.class).screenWidth - ToastUtils.dpToPx(1.0F)) / columnCount;
        itemHeight = itemWidth * 9 / 16;
    }

    public VideoGridAdapter(Context ctx) {
        // Leaves source null, so the player bundle carries a null source until setSource is
        // called.
        this(ctx, null);
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setItemClickListener(ViewFilter itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setHideGameName(boolean hideGameName) {
        this.hideGameName = hideGameName;
    }


    @Override
    public View getView(int arg0, View convertView, ViewGroup arg2) {
        GridItemViewHolder holder = null;
        if (convertView == null) {
            holder = new GridItemViewHolder();
            // Inflated against the grid parent without attaching, so the row gets the parent's
            // layout params.
            convertView = inflater.inflate(R.layout.item_gv_video, arg2, false);

            holder.image = (ImageView) convertView.findViewById(R.id.img);
            holder.prizeIcon = (ImageView) convertView.findViewById(R.id.prize);
            holder.gameName = (TextView) convertView.findViewById(R.id.tv_game_name);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            // The cover size is set only when the view is created; reused rows keep the size set
            // at that time.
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
        Video video = getItem(arg0);
        if (fragment == null) {
            ServiceLocator.getInstance().getService(ImageLoader.class).loadImage(context, holder.image, video.image,
                    R.drawable.default_img);
        } else {
            ServiceLocator.getInstance().getService(ImageLoader.class).loadImage(fragment, holder.image, video.image,
                    R.drawable.default_img);
        }

        AppUtils.setPrizeIcon(
                holder.prizeIcon,
                null,
                video.lottery_status);

        // Visibility is set on both branches so that a reused row which hid the name before shows
        // it again.
        if (hideGameName) {
            holder.gameName.setVisibility(View.GONE);
        } else {
            holder.gameName.setVisibility(View.VISIBLE);
            holder.gameName.setText(video.game_title);
        }
        holder.title.setText(AppUtils.formatTitle(video.title));
        HistoryManager historyManager = ServiceLocator.getInstance().getService(HistoryManager.class);
        // Both branches set the state because a reused row may carry the activated state of
        // another video.
        if (historyManager.getRecord(video.id) != null) {
            holder.title.setActivated(true);
        } else {
            holder.title.setActivated(false);
        }
        if (gameNameHidden)
            holder.gameName.setVisibility(View.GONE);
        // A new listener on each call ties the row to the video now at this position and replaces
        // the old listener.
        convertView.setOnClickListener(new GridItemClickListener(holder, video));
        return convertView;
    }

    class GridItemViewHolder {
        public ImageView coverImage;
        ImageView image;
        ImageView prizeIcon;
        TextView gameName;
        TextView extraText;
        TextView title;
    }

    class GridItemClickListener implements View.OnClickListener {
        private Video video;
        GridItemViewHolder holder;

        GridItemClickListener(GridItemViewHolder h, Video ob) {
            holder = h;
            video = ob;
        }

        @Override
        public void onClick(View v) {
            // When accept returns true the tap is used up, and nothing is activated or launched.
            if (itemClickListener == null || !itemClickListener.accept(v, 0)) {
                holder.title.setActivated(true);
                if (context instanceof VideoUpdateListener) {
                    ((VideoUpdateListener) context).onUpdateVideo(video, false);
                } else {
                    Bundle bundle = ActivityVideoPlay.getSkipBundle(video.id,
                            null, false, source);
                    // Added after getSkipBundle has built the bundle, so key_skip_other travels
                    // alongside the id, the false flag and the source.
                    bundle.putString("key_skip_other", skipOther);
                    ActivityVideoPlay.shareViewLaunch(
                            holder.image, video.image, video.title, bundle);
                }
            }
        }
    }
}
