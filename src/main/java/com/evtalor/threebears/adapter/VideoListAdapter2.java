/*
 * Shows Video items as list rows of cover, title, game name, duration, a name, publish time,
 * download icon and prize icon. The title is activated once the video has a history record. Every
 * constructor goes through init, which stores the context, an inflater and the source and
 * secondary tags; constructors without tags use "31" and "32". Setters toggle parts of each row
 * and take effect the next time getView binds it. Tapping the name opens the anchor's zone.
 * Tapping the row hands the video to a hosting VideoUpdateListener or starts the player.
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
import com.evtalor.threebears.activity.anchor.ActivityAnchorZone;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.activity.user.userinfo.ActivityUserSpace;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.player.VideoUpdateListener;
import com.evtalor.threebears.system.HistoryManager;
import com.evtalor.threebears.util.AppUtils;

import java.util.List;

public class VideoListAdapter2 extends ListBaseAdapter<Video> {
    private boolean editMode;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Passed as the second value of getSkipBundle when the player is launched; it is null until
     * setSkipTag is called.
     */
    private String skipTag;
    /**
     * Passed as the last value of getSkipBundle when the player is launched.
     */
    private String sourceTag;
    private String secondaryTag;
    /**
     * When false, getView attaches no row click listener during that bind.
     */
    private boolean showItemClick = true;
    private boolean showGameName = true;
    private boolean showAnchorName = true;
    private boolean showDownload = true;
    /**
     * When true, the name slot shows the video's nickname, and tapping it opens the user space by
     * uid instead of the anchor zone.
     */
    private boolean showUserSpace = false;
    private Fragment fragment;

    public VideoListAdapter2(Context context) {
        init(context, "31", "32");
    }

    public VideoListAdapter2(Context context, String source, String secondary) {
        init(context, source, secondary);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public VideoListAdapter2(Context context, List<Video> list) {
        super(list);
        init(context, "31", "32");
    }

    public void setSkipTag(String tag) {
        this.skipTag = tag;
    }

    public void setShowGameName(boolean showIt) {
        this.showGameName = showIt;
    }

    public void setShowAnchorName(boolean show) {
        showAnchorName = show;
    }

    public void setShowDownload(boolean show) {
        showDownload = show;
    }

    private void init(Context context, String source, String secondary) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.sourceTag = source;
        this.secondaryTag = secondary;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {
        final VideoListViewHolder holder;
        if (arg1 == null) {
            // Inflated with a null parent, so the root layout attributes of item_video are not
            // applied as layout params.
            arg1 = inflater.inflate(R.layout.item_video, null);
            holder = new VideoListViewHolder();
            holder.image = (ImageView) arg1.findViewById(R.id.img);
            holder.downloadIcon = (ImageView) arg1.findViewById(R.id.down);
            holder.title = (TextView) arg1.findViewById(R.id.title);
            holder.gameName = (TextView) arg1.findViewById(R.id.tv_game_name);
            holder.gameTime = (TextView) arg1.findViewById(R.id.tv_game_time);
            holder.anchorName = (TextView) arg1.findViewById(R.id.tv_anchor_name);
            holder.lastTime = (TextView) arg1.findViewById(R.id.tv_last_time);
            holder.presentIcon = (ImageView) arg1.findViewById(R.id.present_icon);
            arg1.setTag(holder);
        } else {
            holder = (VideoListViewHolder) arg1.getTag();
        }

        final Video video = getItem(arg0);

        holder.title.setText(AppUtils.formatTitle(video.title));
        // Cleared rather than hidden, which also removes text left in a reused row by an earlier
        // bind.
        if (showGameName)
            holder.gameName.setText(video.game_title);
        else
            holder.gameName.setText("");
        holder.gameTime.setText(video.duration);
        // showUserSpace wins over showAnchorName; with both false the name is blank.
        if (showUserSpace)
            holder.anchorName.setText(video.nickname);
        else if (showAnchorName)
            holder.anchorName.setText(video.anchor_name);
        else
            holder.anchorName.setText("");
        holder.lastTime.setText(video.publish_time);
        if (fragment == null) {
            // Loads through the fragment when one is set, otherwise through the context; 5 is
            // passed to the loader in both cases.
            getService(ImageLoader.class).loadImage(context, holder.image, video.image, R.drawable.default_img, 5);
        } else {
            getService(ImageLoader.class).loadImage(fragment, holder.image, video.image, R.drawable.default_img, 5);
        }
        AppUtils.setDownloadIcon(video, holder.downloadIcon);
        // setDownloadIcon runs first. When downloads are off, the drawable is then removed,
        // leaving the icon view empty but still in the layout.
        if (!showDownload)
            holder.downloadIcon.setImageDrawable(null);
        // The target screen depends on showUserSpace when the tap happens, not when the row is
        // bound, because the listener reads the field at click time.
        holder.anchorName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                if (showUserSpace) {
                    bundle.putString("userId", video.uid);
                    ToastUtils.startActivity(context, ActivityUserSpace.class, bundle);
                } else {
                    // Sends the video's anchor_id under the key anchor_id to ActivityAnchorZone.
                    bundle.putString("anchor_id", video.anchor_id);
                    ToastUtils.startActivity(context, ActivityAnchorZone.class, bundle);
                }
            }
        });
        AppUtils.setPrizeIcon(holder.presentIcon, null, video.lottery_status);
        HistoryManager historyManager = ServiceLocator.getInstance().getService(HistoryManager.class);
        if (historyManager.getRecord(video.id) != null) {
            holder.title.setActivated(true);
        } else {
            holder.title.setActivated(false);
        }

        // The row click builds its bundle from the video id, skipTag, false and sourceTag.
        if (showItemClick)
            arg1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    holder.title.setActivated(true);
                    // A hosting VideoUpdateListener receives the video with false, and no new
                    // player activity is started.
                    if (context instanceof VideoUpdateListener) {
                        ((VideoUpdateListener) context).onUpdateVideo(video, false);
                    } else {
                        Bundle bundle = ActivityVideoPlay.getSkipBundle(video.id,
                                skipTag, false, sourceTag);
                        ToastUtils.startActivity(context, ActivityVideoPlay.class, bundle);
                    }
                }
            });
        return arg1;
    }


    public void setShowItemClick(boolean showItemClick) {
        this.showItemClick = showItemClick;
    }

    static class VideoListViewHolder {
        public ImageView presentIcon;
        ImageView downloadIcon;
        ImageView image;
        TextView title;
        TextView gameName;
        TextView gameTime;
        TextView anchorName;
        TextView lastTime;
    }

}
