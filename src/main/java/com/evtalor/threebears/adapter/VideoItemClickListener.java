/*
 * Handles clicks inside a short-video row for one Video at one list position. It opens the player,
 * the author's space or the comments, and it starts inline playback, sends a like or shares the
 * video. Inline playback writes this position into the shared PositionHolder and hands the video
 * and its container to the context, which must implement VideoPlaybackView. Like and share go
 * through UserManager, and each result is shown as a toast.
 */
package com.evtalor.threebears.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.framework.Framework;
import com.evtalor.framework.bean.ShareInfo;
import com.evtalor.framework.frame.FrameworkComponent;
import com.evtalor.framework.system.ActivityProvider;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.activity.user.userinfo.ActivityUserSpace;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.player.VideoPlaybackView;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.ShareDialog;

/**
 * 视频点击
 */

public class VideoItemClickListener implements View.OnClickListener {

    public Video video;
    public int position;
    /**
     * Shared with the adapter, so the index written here is the one the adapter's auto-play checks
     * read.
     */
    private PositionHolder positionHolder;


    public VideoItemClickListener(Video video, int position, PositionHolder playingPosition) {
        this.video = video;
        this.position = position;
        this.positionHolder = playingPosition;
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            // 播放
            case R.id.parent:
                // The parent and line_post cases open the same player and differ only in the last
                // bundle argument: "" here and "11" for line_post.
                Bundle bundle = ActivityVideoPlay.getSkipBundle(video.id, null, true, "");
                AppUtils.startActivity(view.getContext(), ActivityVideoPlay.class, bundle);
                break;
            // 播放
            case R.id.line_post:
                Bundle bundle2 = ActivityVideoPlay.getSkipBundle(video.id, null, true, "11");
                AppUtils.startActivity(view.getContext(), ActivityVideoPlay.class, bundle2);
                break;
            case R.id.social_bg:
                // The tapped preview's parent is used as the playback container.
                playVideo((ViewGroup) view.getParent());
                break;
            // 个人圈
            case R.id.img:
            case R.id.name:
                Bundle bundle1 = new Bundle();
                bundle1.putString("userId", video.uid);
                AppUtils.startActivity(view.getContext(), ActivityUserSpace.class, bundle1);
                break;
            // 赞
            case R.id.line_zan:
                // Liking needs a login. Otherwise the login screen is opened from the tapped
                // view's context, which is cast to Activity.
                if (!getService(UserManager.class).isLoggedIn()) {
                    getService(LoginNavigator.class).toLogin((Activity) view.getContext());
                    return;
                }
                getService(UserManager.class).shortVideoInteract(video.id, new ResultCallback() {
                    @Override
                    public void onResult(boolean success, String message) {
                        AppUtils.showToast(message);
                        // On success top_status is flipped with AppUtils.toggleStatus and the
                        // count goes up by one. The count and icon below are refreshed from the
                        // model whether or not the call succeeded.
                        if (success) {
                            video.top_status = AppUtils.toggleStatus(video.top_status);
                            video.top_num = AppUtils.addNumber(video.top_num, 1L);
                        }
                        ImageView imageView = (ImageView) view.findViewById(R.id.image_zan);
                        TextView zanNum = (TextView) view.findViewById(R.id.zan_nums);
                        zanNum.setText(video.top_num);
                        imageView.setImageResource(AppUtils.isTopped(video.top_status) ? R.drawable.icon_ding1 : R.drawable.icon_ding0);
                    }
                });
                break;

            // 分享
            case R.id.line_share:
                // The title fills the video's nickname into a string resource. The link is built
                // from the video id, and the summary and picture come from the video's title and
                // image.
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.title = String.format(Framework.appContext.getString(R.string.small_video_share), video.nickname);
                shareInfo.url = String.format("https://api.videoshare.example/h5/v/sv.html?svid=%s", video.id);
                shareInfo.summary = video.title;
                shareInfo.imageUrl = video.image;
                final Activity activity = ServiceLocator.getInstance().getService(ActivityProvider.class).getCurrentActivity();
                getService(LoginNavigator.class).share(activity, shareInfo, new ShareDialog.OnShareListener() {
                    @Override
                    public void onShare(int type) {
                        // When a share target is chosen, a loading view is shown and a
                        // "video_share" event is sent to statistics. The share is then reported to
                        // the server, and the loading view closes when its result arrives.
                        super.onShare(type);
                        AppUtils.showLoading(activity);
                        ServiceLocator.getInstance().getService(StatisticsService.class).report("video_share", video.id + "", type + "", "1");
                        getService(UserManager.class).shareVideo(video.id, new ResultCallback() {
                            @Override
                            public void onResult(boolean success, String message) {
                                AppUtils.dismissLoading();
                                AppUtils.showToast(message);
                            }
                        });
                    }
                });
                break;
        }
    }


    /**
     * Records this row's position in the holder before asking the hosting context to play. A
     * context that does not implement VideoPlaybackView causes a ClassCastException.
     */
    public void playVideo(ViewGroup container) {
        Logger2.debug("TAG", "playVideo: " + positionHolder.getPosition() + " " + position);
        video.mIsShortVideo = true;
        positionHolder.setPosition(position);
        // 获取component的context, 判断是否是VideoPlaybackView
        Context context = container.getContext();
        if (context instanceof VideoPlaybackView) {
            VideoPlaybackView videoPlaybackView = (VideoPlaybackView) context;
            videoPlaybackView.playVideo(video, container);
        } else {
            throw new ClassCastException(context + " must implements " + VideoPlaybackView.class);
        }
    }

    protected <T extends FrameworkComponent> T getService(Class<T> serviceClass) {
        return ServiceLocator.getInstance().getService(serviceClass);
    }

    /**
     * 记录当前播放位置
     */
    public interface PositionHolder {

        int getPosition();

        void setPosition(int position);

    }
}
