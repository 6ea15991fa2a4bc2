/*
 * Routes taps on one short-video list row to one of four actions: open the full player, open the
 * poster's profile page, start inline playback in place, or share. Each instance is built for a
 * single Video, its adapter position and its row's ViewHolder. The PositionHolder records which
 * row playVideo last started, and the optional play listener is told before the hosting context
 * plays. Sharing goes through the LoginNavigator's share dialog; the chosen share type is
 * reported, then a UserManager call runs whose callback closes the progress indicator and toasts
 * the returned message.
 */
package com.evtalor.threebears.adapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evtalor.framework.Framework;
import com.evtalor.framework.bean.ShareInfo;
import com.evtalor.framework.frame.FrameworkComponent;
import com.evtalor.framework.system.ActivityProvider;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.anchor.ActivityAnchorZone;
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

public class VideoItemClickListener2 implements View.OnClickListener {

    private MainShortVideoAdapter.ViewHolder viewHolder;
    /**
     * Chooses between the user-video and anchor paths: user space versus anchor zone,
     * shareShortVideo versus shareVideo. It is also copied into video.mIsShortVideo before inline
     * playback.
     */
    private boolean isUserVideo;
    public Video video;

    private MainShortVideoAdapter.OnVideoPlayListener playListener;
    /**
     * Holds the position of the row last passed to playVideo; the log there prints the old value
     * next to this row's position before it is overwritten.
     */
    private VideoItemClickListener.PositionHolder playbackController;
    public int position;
    /**
     * skipFrom goes into the player's launch bundle through getSkipBundle, and skipOther is added
     * under "key_skip_other".
     */
    private String skipFrom;
    private String skipOther;

    public VideoItemClickListener2(Video video, int position, MainShortVideoAdapter.ViewHolder viewHolder, boolean isUserVideo, String skipFrom, String skipOther, VideoItemClickListener.PositionHolder playbackController) {
        this.video = video;
        this.position = position;
        this.isUserVideo = isUserVideo;
        this.playbackController = playbackController;
        this.viewHolder = viewHolder;
        this.skipFrom = skipFrom;
        this.skipOther = skipOther;
    }

    /**
     * Optional; while it is null, playVideo skips the onVideoSelected notification and still
     * starts playback.
     */
    public void setPlayListener(MainShortVideoAdapter.OnVideoPlayListener playListener) {
        this.playListener = playListener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the row body or the comment count opens the full player, passing the cover
            // image view, image and title to shareViewLaunch along with the bundle.
            case R.id.parent:
            case R.id.line_post:
                Bundle bundle = ActivityVideoPlay.getSkipBundle(video.id,null,isUserVideo,skipFrom);
                bundle.putString("key_skip_other",skipOther);
                ActivityVideoPlay.shareViewLaunch(viewHolder.mSocialBg,video.image,video.title,bundle);
                break;
            case R.id.name:
            case R.id.img:
                Bundle bundle1 = new Bundle();
                // A user video opens ActivityUserSpace keyed by uid under "userId"; otherwise
                // ActivityAnchorZone opens keyed by anchor_id under "anchor_id".
                if (isUserVideo) {
                    bundle1.putString("userId", video.uid);
                    ToastUtils.startActivity(view.getContext(), ActivityUserSpace.class, bundle1);
                } else {
                    bundle1.putString("anchor_id", video.anchor_id);
                    ToastUtils.startActivity(view.getContext(), ActivityAnchorZone.class, bundle1);
                }
                break;
            case R.id.social_bg:
                // The cover's parent is the container handed to the host as the place where inline
                // playback is shown.
                playVideo((ViewGroup) view.getParent());
                break;
            case R.id.line_share:
                ShareInfo shareInfo = new ShareInfo();
                // The share text fills the string resource with the anchor name, and the share
                // link embeds the video id through its %s placeholder.
                shareInfo.text = String.format(Framework.appContext.getString(R.string.small_video_share), video.anchor_name);
                shareInfo.url = String.format("https://api.videoshare.example/h5/v/v3.html?vid=%s", video.id);
                shareInfo.title = video.title;
                shareInfo.imageUrl = video.image;
                getSystem(LoginNavigator.class).share(getSystem(ActivityProvider.class).getCurrentActivity(), shareInfo, new ShareDialog.OnShareListener() {
                    @Override
                    public void onShare(int type) {
                        super.onShare(type);
                        // A progress indicator shows before the request; the callback dismisses it
                        // whether or not the request succeeded and toasts the returned message.
                        AppUtils.showProgress(ServiceLocator.getInstance().get(ActivityProvider.class).getCurrentActivity());
                        ServiceLocator.getInstance().get(StatisticsService.class)
                                .report("video_share", video.id + "", type + "", "1");

                        ResultCallback callback = new ResultCallback() {
                            @Override
                            public void onResult(boolean success, String message) {
                                AppUtils.dismissProgress();
                                AppUtils.showToast(message);
                            }
                        };
                        if (isUserVideo) {
                            getSystem(UserManager.class).shareShortVideo(video.id, callback);
                        } else {
                            getSystem(UserManager.class).shareVideo(video.id, callback);
                        }

                    }
                });
                break;
        }
    }

    /**
     * Order matters: the short-video flag and the shared position are set before the host is asked
     * to play, so both are already updated if the context check then throws.
     */
    public void playVideo(ViewGroup viewGroup) {
        Logger2.log("TAG","playVideo: " +playbackController.getPosition() + " " + position);
        video.mIsShortVideo = isUserVideo;
        playbackController.setPosition(position);
        // The container's context must implement VideoPlaybackView; otherwise a ClassCastException
        // naming that context is thrown.
        if (viewGroup.getContext() instanceof VideoPlaybackView) {
            if (playListener != null) {
                playListener.onVideoSelected(video, position);
            }
            ((VideoPlaybackView) viewGroup.getContext()).playVideo(video, viewGroup);
        } else
            throw new ClassCastException(viewGroup.getContext() + " must implements " + VideoPlaybackView.class);
    }
    /**
     * Looks up a registered component by class through the ServiceLocator singleton.
     */
    protected <T extends FrameworkComponent> T getSystem(Class<T> dataClass) {
        return ServiceLocator.getInstance().get(dataClass);
    }
}
