/*
 * Feeds a sticky-header list with VideoItem rows, grouped under headers by group name. Each row
 * shows a cover, game, times, title and anchor. The title is marked activated when HistoryManager
 * has an entry for the video, and the download icon is marked activated when DownloadManager2
 * already holds it. Taps on the anchor name open the anchor zone. Taps on the row either hand the
 * video to the hosting context when it is a VideoUpdateListener, or open ActivityVideoPlay. Header
 * ids come from headerTitles, which gives each new group name the next index the first time it is
 * asked for.
 */
package com.evtalor.threebears.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.anchor.ActivityAnchorZone;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.downloadvideos.DownloadManager2;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.VideoItem;
import com.evtalor.threebears.player.VideoUpdateListener;
import com.evtalor.threebears.system.HistoryManager;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class VideoListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private Context context;
    /**
     * The caller's list is kept as given, so later changes to it show up in getCount and getView.
     */
    private List<VideoItem> items;
    /**
     * Group names in first-seen order; a name's index is its header id, and entries are only ever
     * added.
     */
    private List<String> headerTitles = new ArrayList<String>();
    /**
     * Fixed value passed as skipType when the anchor zone is opened.
     */
    private String skipType = "32";
    /**
     * Passed with sourceTag into ActivityVideoPlay.getSkipBundle on row taps.
     */
    public String skipFrom;
    private String sourceTag;

    public VideoListAdapter(Context context, List<VideoItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final VideoHolder finalHolder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video, parent, false);
            finalHolder = new VideoHolder();
            finalHolder.cover = (ImageView) convertView.findViewById(R.id.img);
            finalHolder.gameName = (TextView) convertView.findViewById(R.id.tv_game_name);
            finalHolder.gameTime = (TextView) convertView.findViewById(R.id.tv_game_time);
            finalHolder.presentIcon = (ImageView) convertView.findViewById(R.id.present_icon);
            finalHolder.title = (TextView) convertView.findViewById(R.id.title);
            finalHolder.lastTime = (TextView) convertView.findViewById(R.id.tv_last_time);
            finalHolder.anchorName = (TextView) convertView.findViewById(R.id.tv_anchor_name);
            finalHolder.download = (ImageView) convertView.findViewById(R.id.down);
            convertView.setTag(finalHolder);
        } else {
            finalHolder = (VideoHolder) convertView.getTag();
        }
        final VideoItem item = items.get(position);
        ServiceLocator.getInstance().getService(ImageLoader.class)
                .loadImage(context, finalHolder.cover, item.getImage(), R.drawable.default_img, 5);
        finalHolder.gameName.setText(item.getGameName());
        finalHolder.gameTime.setText(item.getGameTime());
        AppUtils.setIcon(finalHolder.presentIcon, null, item.getPresentIcon());
        finalHolder.title.setText(AppUtils.formatText(item.getTitle()));
        finalHolder.lastTime.setText(item.getLastTime());
        finalHolder.anchorName.setText(item.getAnchorName());
        // Enabled only when AppUtils.isTrue accepts the item's is_download flag; activated when
        // the download manager already contains the item's id.
        finalHolder.download.setEnabled(AppUtils.isTrue(item.is_download));
        finalHolder.download
                .setActivated(DownloadManager2.getInstance().contains(item.getId()));
        finalHolder.download.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is checked again on tap; the item is converted to a Video and passed to
                // LoginNavigator together with the icon.
                if (AppUtils.isTrue(item.is_download)) {
                    Video video = AppUtils
                            .convert(item, Video.class);
                    ServiceLocator.getInstance().getService(LoginNavigator.class)
                            .downloadVideo(v.getContext(), video, finalHolder.download);
                }
            }
        });
        finalHolder.anchorName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("anchor_id", item.getAnchorId());
                bundle.putString("skipType", skipType);
                ToastUtils.startActivity(context, ActivityAnchorZone.class, bundle);
            }
        });
        // Rows are recycled, so activation is set both ways on every bind.
        if (ServiceLocator.getInstance().getService(HistoryManager.class).getHistory(item.getId()) != null) {
            finalHolder.title.setActivated(true);
        } else {
            finalHolder.title.setActivated(false);
        }
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sets the title activated immediately on tap, matching how rows with history are
                // drawn.
                finalHolder.title.setActivated(true);
                // When the hosting context listens for video updates, the converted video is
                // handed to it; otherwise ActivityVideoPlay is started with a bundle built from
                // the item id, sourceTag and skipFrom.
                if(context instanceof VideoUpdateListener) {
                    ((VideoUpdateListener)context).onUpdateVideo(ToastUtils.convert(item, Video.class), false);
                } else {
                    Bundle bundle = ActivityVideoPlay.getSkipBundle(item.getId(), sourceTag, false, skipFrom);
                    ToastUtils.startActivity(context, ActivityVideoPlay.class, bundle);
                }
            }
        });
        return convertView;
    }

    class VideoHolder {
        ImageView cover;
        TextView gameName, gameTime, title, lastTime, anchorName;
        ImageView download;
        ImageView presentIcon;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.header, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        // Shows the group name of the item at this position, so every row of one group yields the
        // same header text.
        final VideoItem item = items.get(position);
        holder.titleView.setText(item.getGroupName());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Example: group names X, X, Y, X on a first pass give ids 0, 0, 1, 0. The sticky list
        // starts a new header only where the id changes between neighbouring rows, so the rows of
        // a group need to be next to each other.
        String headerString = items.get(position).getGroupName();
        if (!headerTitles.contains(headerString)) {
            headerTitles.add(headerString);
        }
        return headerTitles.indexOf(headerString);
    }

    class HeaderHolder {
        TextView titleView;
    }

}
