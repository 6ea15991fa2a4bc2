/*
 * Adapter for a short-video feed that binds each Video to a 16:9 preview row and can auto-play the
 * preview in view. It acts as the PositionHolder for its click listeners, so taps and
 * playVisibleVideo record the playing index in lastPlayPosition. getView tags each row's overlay
 * image with "img" plus its position. playVisibleVideo later looks up that tag to find the row,
 * picks its video_layout container and passes it to the hosting context, which must implement
 * VideoPlaybackView.
 */
package com.evtalor.threebears.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.framework.frame.FrameworkComponent;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.player.VideoPlaybackView;
import com.evtalor.threebears.system.PlayerConfig;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.LabelTextView;
import com.evtalor.threebears.view.circular.CircularImage;

/**
 * 短视频列表
 */

public class SocialVideoAdapter extends ListBaseAdapter<Video> implements VideoItemClickListener.PositionHolder {

    private Context context;
    private int screenWidth;
    /**
     * Screen width times 9/16. For example, a width of 1080 gives 9720 / 16 = 607 with integer
     * division.
     */
    private int videoHeight;
    /**
     * -1 means no row is recorded as playing.
     */
    private int lastPlayPosition = -1;

    public SocialVideoAdapter(Context context) {
        super(null);
        this.context = context;
        screenWidth = ToastUtils.getScreenWidth(context);
        videoHeight = screenWidth * 9 / 16;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Heights are set only when the row is inflated, because videoHeight is the same for every
        // row.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_social_hot, null);
            holder = new ViewHolder();
            holder.avatar = (CircularImage) convertView.findViewById(R.id.img);
            holder.name = (LabelTextView) convertView.findViewById(R.id.name);
            holder.socialTitle = (TextView) convertView.findViewById(R.id.social_title);
            holder.socialBg = (ImageView) convertView.findViewById(R.id.social_bg);
            holder.socialBg.getLayoutParams().height = videoHeight;
            holder.videoFont = (ImageView) convertView.findViewById(R.id.video_font);
            holder.videoFont.getLayoutParams().height = videoHeight;
            holder.playIcon = (ImageView) convertView.findViewById(R.id.play_video);
            holder.shareView = (TextView) convertView.findViewById(R.id.line_share);
            holder.postView = (TextView) convertView.findViewById(R.id.line_post);
            holder.playNum = (TextView) convertView.findViewById(R.id.tv_play_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each bind makes a new VideoItemClickListener so clicks use this position's Video. The
        // listener also sets the playing position through this adapter.
        Video video = getItem(position);
        VideoItemClickListener videoItemClickListener = new VideoItemClickListener(video, position, this);
        holder.playNum.setText(video.play_num);
        holder.postView.setText(video.comment_num);
        holder.name.setText(video.nickname);
        holder.socialTitle.setText(video.title);

        getService(ImageLoader.class).loadImage(context, holder.socialBg, video.image
                , R.drawable.default_img, R.drawable.default_img, R.drawable.default_img);

        getService(ImageLoader.class).loadImage(context, holder.avatar, video.user_image
                , R.drawable.icon_user_default, R.drawable.icon_user_default, R.drawable.icon_user_default);
        holder.avatar.setSkinUri(video.approve_icon);
        holder.name.setLabelImg(video.approve_title_icon);
        holder.name.setLevel(video.level);
        holder.name.setTextColor(video.nickname_color);

        // This tag is how playVisibleVideo finds the row for a list position. A reused row is
        // re-tagged with its new position.
        holder.videoFont.setTag("img" + position);

        holder.socialBg.setOnClickListener(videoItemClickListener);
        holder.shareView.setOnClickListener(videoItemClickListener);
        holder.avatar.setOnClickListener(videoItemClickListener);
        holder.name.setOnClickListener(videoItemClickListener);
        convertView.setOnClickListener(videoItemClickListener);
        holder.clickListener = videoItemClickListener;

        return convertView;
    }

    @Override
    protected <T extends FrameworkComponent> T getService(Class<T> serviceClass) {
        return ServiceLocator.getInstance().getService(serviceClass);
    }

    @Override
    public int getPosition() {
        return lastPlayPosition;
    }

    @Override
    public void setPosition(int position) {
        this.lastPlayPosition = position;
    }


    /**
     * reset play position
     */
    public void resetPosition() {
        setPosition(-1);
    }

    public class ViewHolder {
        CircularImage avatar;
        LabelTextView name;
        TextView socialTitle;
        ImageView socialBg;
        ImageView videoFont, playIcon;
        TextView shareView, playNum;
        TextView postView;
        VideoItemClickListener clickListener;
    }

    /**
     * Does nothing unless auto-play is enabled in PlayerConfig and AppUtils.isWifi() is true.
     */
    public void playVisibleVideo(AbsListView absListView, boolean isFootLoadMore) {
        boolean isWifi = ServiceLocator.getInstance().getService(PlayerConfig.class).autoPlay && AppUtils.isWifi();
        if (!isWifi) return;
        int visibleFirstItem = absListView.getFirstVisiblePosition();
        int visibleLastItem = absListView.getLastVisiblePosition();
        // With a load-more footer, the check uses the first visible index before both indices are
        // shifted down by one. Without it, an early return happens when lastPlayPosition is one
        // more than the first visible index.
        if (isFootLoadMore) {
            if (lastPlayPosition == visibleFirstItem) return;
            visibleFirstItem--;
            visibleLastItem--;
        } else {
            if (lastPlayPosition - 1 == visibleFirstItem) return;
        }
        // When three or more rows are visible, the second one is chosen. For example, first=3,
        // last=6 gives 6-3=3 >= 2, so row 4 is looked up by tag "img4".
        if (visibleLastItem >= 0 && visibleFirstItem >= 0 && visibleLastItem - visibleFirstItem >= 2) {
            visibleFirstItem++;
        }
        // A first index that went negative is moved up when the last index makes up for it. For
        // example, first=-1, last=2 gives 2 + (-1) = 1 >= 0, so first becomes 0.
        if (visibleFirstItem < 0 && visibleLastItem + visibleFirstItem >= 0) {
            visibleFirstItem++;
        }
        View mVideoView = absListView.findViewWithTag("img" + visibleFirstItem);
        if (null != mVideoView) {
            mVideoView = (View) mVideoView.getParent();
        }
        // Nothing plays if no row carries the tag or the row's top has scrolled above the list.
        if (mVideoView == null || mVideoView.getTop() < 0) return;
        final ViewGroup container = (ViewGroup) mVideoView.findViewById(R.id.video_layout);
        Video video = getItem(visibleFirstItem);
        video.mIsShortVideo = true;
        // The choice is recorded before playback starts, so the early-return checks on later calls
        // compare against this index.
        setPosition(visibleFirstItem);
        // 获取component的context, 判断是否是VideoPlaybackView
        Context context = container.getContext();
        if (context instanceof VideoPlaybackView) {
            VideoPlaybackView videoPlaybackView = (VideoPlaybackView) context;
            videoPlaybackView.playVideo(video, container);
        } else {
            throw new ClassCastException(context + " must implements " + VideoPlaybackView.class);
        }
    }
}
