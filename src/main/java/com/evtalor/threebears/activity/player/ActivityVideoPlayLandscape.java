/*
 * Plays one video full screen in landscape, from a VideoCache passed in the extras or from a URI
 * given as intent data. onCreate first finishes other instances of this screen and chooses the
 * source, using localPath when there is no play URL. With no address at all, it shows a toast and
 * finishes; otherwise it builds an auto-playing MediaController and hands it a VideoInfo. The back
 * key goes to the controller first and leaves only when the controller does not handle it.
 */
package com.evtalor.threebears.activity.player;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evtalor.framework.system.ActivityProvider;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.play.Logger2;
import com.evtalor.play.VideoView;
import com.evtalor.threebears.R;
import com.evtalor.threebears.downloadvideos.VideoCache;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.frame.BaseFragmentActivity;
import com.evtalor.threebears.player.MediaController;
import com.evtalor.threebears.player.VideoInfo;

import java.util.List;

/**
 * 横屏播放器
 */
public class ActivityVideoPlayLandscape extends BaseFragmentActivity {

    private MediaController mediaController;
    private VideoView videoView;
    private VideoCache videoCache;
    private boolean succeeded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Finishes each other instance of this screen before super.onCreate. The i-- revisits the
        // same index after each finish.
        ActivityProvider provider = ServiceLocator.getInstance().getSystem(ActivityProvider.class);
        List<Activity> activities = provider.getActivities();
        if (!AppUtils.isEmpty(activities)) {

            for (int i = 0; i < activities.size(); i++) {
                Activity instance = activities.get(i);
                if (instance != null && instance instanceof ActivityVideoPlayLandscape) {
                    provider.finishActivity(instance);
                    i--;
                }
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play_l);
        // Any extras at all select this branch, even when a data URI is also present.
        if (getIntent().getExtras() != null) {
            videoCache = getIntent().getParcelableExtra("video");
            succeeded = getIntent().getBooleanExtra("isSuccess", false);
        } else {
            Intent intent = getIntent();
            if (intent != null && intent.getData() != null) {
                Uri uri = intent.getData();
                videoCache = new VideoCache();
                // An external file gets the video id "0".
                videoCache.videoId = "0";
                try {
                    // The title is the text after the last slash. For example,
                    // ".../movies/clip.mp4" gives "clip.mp4". Without a slash, lastIndexOf returns
                    // -1 and the whole string is kept.
                    videoCache.title = uri.toString().substring(uri.toString().lastIndexOf("/") + 1);
                } catch (Exception e) {
                    videoCache.title = uri.toString();
                }
                videoCache.playUrl = uri.toString();
                Logger2.log("ActivityVideoPlayLandscape", "onCreate: " + videoCache);
            }
        }
        // With no play URL, the downloaded file's local path is used.
        if (videoCache != null && TextUtils.isEmpty(videoCache.playUrl)) {
            videoCache.playUrl = videoCache.localPath;
        }
        if (videoCache == null || TextUtils.isEmpty(videoCache.playUrl)) {

            AppUtils.showToast("文件地址为空!");
            this.finish();
        } else {

            initPlayer();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    private void initPlayer() {
        videoView = (VideoView) findViewById(R.id.video_view);
        mediaController = new MediaController(this, true, false, videoView);
        // Playback starts on its own once the video bean is set.
        mediaController.setAutoPlay(true);
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.videoId = videoCache.videoId;
        // The play address is passed through the subtitle field, and isSelectedStream is set to
        // true.
        videoInfo.subtitle = videoCache.playUrl;
        videoInfo.title = videoCache.title;
        videoInfo.coverImage = videoCache.coverImage;
        videoInfo.isSelectedStream = true;
        mediaController.setVideoBean(videoInfo);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback through pause(), while onResume uses the controller's onResume.
        mediaController.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mediaController.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaController != null) {
            mediaController.onActivityDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // handleBackPressed returns true when the controller consumed the key. Otherwise the
        // default behaviour finishes the screen.
        if (!mediaController.handleBackPressed()) {
            super.onBackPressed();
        }
    }
}
