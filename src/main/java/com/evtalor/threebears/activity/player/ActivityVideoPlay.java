/*
 * Plays one video and hosts the panels and overlays around it. onCreate reads the target video
 * from jump data or intent extras, reports the entry statistic and builds the MediaController. It
 * then requests the video info, either at once or after the shared-element enter transition ends.
 * A successful response stores the Video, the shared videoBundle and the loop controller. It then
 * builds the panels (first load) or refreshes them (onUpdateVideo) and hands a VideoInfo to the
 * controller. Overlays in flash_container are tracked in flashFragments, with flashFragment as the
 * one on top, and EventBus events open the comment overlay or post a comment.
 */
package com.evtalor.threebears.activity.player;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ActivityResultHandler;
import com.evtalor.framework.system.FragmentManagerHelper;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.play.VideoView;
import com.evtalor.threebears.AppConfig;
import com.evtalor.threebears.R;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.fragment.module.player.AboutFragment;
import com.evtalor.threebears.fragment.module.player.FlashCommentFragment;
import com.evtalor.threebears.fragment.module.player.FlashFragmentHost;
import com.evtalor.threebears.fragment.module.player.PlayerAboutFragment;
import com.evtalor.threebears.fragment.module.player.PlayerActionFragment;
import com.evtalor.threebears.fragment.module.player.PlayerBottomFragment;
import com.evtalor.threebears.fragment.module.player.PlayerChoiceFragment;
import com.evtalor.threebears.fragment.module.player.PlayerDescriptionFragment;
import com.evtalor.threebears.fragment.module.player.PlayerExtraFragment;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseFragmentActivity;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.VideoInfoRequest;
import com.evtalor.threebears.player.LoopVideoController;
import com.evtalor.threebears.player.MediaController;
import com.evtalor.threebears.player.VideoInfo;
import com.evtalor.threebears.player.VideoUpdateListener;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.view.transition.TransitionListenerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ActivityVideoPlay extends BaseFragmentActivity implements FlashFragmentHost, VideoUpdateListener {

    public static final String KEY_VIDEO = "key_video";
    public static final String KEY_SKIP_OTHER = "key_skip_other";
    /**
     * shareViewLaunch writes the literal strings "imageBg" and "videoTitle", which are equal to
     * these two keys.
     */
    public static final String KEY_VIDEO_BG = "imageBg";
    public static final String KEY_VIDEO_Title = "videoTitle";
    public static final String KEY_UPDATE_VIDEO = "key_update_video";
    /**
     * The bound views are package-visible because ActivityVideoPlayBinding assigns and clears them
     * directly.
     */
    @BindView(R.id.video_other)
    ScrollView mScrollView;
    @BindView(R.id.video_view)
    VideoView mVideoView;
    @BindView(R.id.fl_action)
    View mActionView;
    @BindView(R.id.fl_comment)
    View mCommitView;
    @BindView(R.id.flash_container)
    View mFlashView;

    private MediaController mediaController;
    private String videoId;

    private boolean isShortVideo;
    private String albumId;
    private String skipType;
    private boolean isLandscape;
    /**
     * fragments holds the panels that refreshFragments updates with videoBundle. flashFragments
     * holds the overlays, at most one per class.
     */
    private List<BaseFragment> fragments;
    private List<BaseFragment> flashFragments;
    /**
     * The overlay treated as on top. While it is non-null, the back key closes it instead of
     * leaving.
     */
    private BaseFragment flashFragment;
    private Video video;
    private LoopVideoController loopVideoController;
    /**
     * Null whenever the loaded video has no loop data.
     */
    PlayerChoiceFragment loopFragment;
    private PlayerExtraFragment extraFragment;
    /**
     * Null until the first successful load, and then holds the current Video under KEY_VIDEO. The
     * no-argument showFlashFragment passes it as the overlay's arguments.
     */
    private Bundle videoBundle;

    /**
     * Builds the extras that parseIntentParams reads when there is no jump data. An empty albumId
     * or skipType is left out, so the reader gets null. For example, getSkipBundle("12", "",
     * false, null) holds only video_id "12" and key_is_short_video false.
     */
    public static Bundle getSkipBundle(String videoId, String albumId, boolean isShortVideo, String skipType) {

        Bundle bundle = new Bundle();
        bundle.putString("video_id", videoId);
        if (!TextUtils.isEmpty(albumId)) {
            bundle.putString("key_album_id", albumId);
        }
        bundle.putBoolean("key_is_short_video", isShortVideo);
        if (!TextUtils.isEmpty(skipType)) {
            bundle.putString("key_skip_type", skipType);
        }
        return bundle;
    }

    /**
     * Adds the image and title to the caller's bundle, which is changed in place. It starts the
     * activity with a shared-element transition on the view, under the trans_video_bg name. The
     * view's context must be an Activity, or the cast throws ClassCastException.
     */
    public static void shareViewLaunch(final View mVedioBg, String imageBg, String title, Bundle videoBundle) {
        Intent intent = new Intent(mVedioBg.getContext(), ActivityVideoPlay.class);
        videoBundle.putString("imageBg", imageBg);
        videoBundle.putString("videoTitle", title);
        intent.putExtras(videoBundle);

        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat
                .makeSceneTransitionAnimation((Activity) mVedioBg.getContext(), Pair.create(mVedioBg, AppUtils.getResString(R.string.trans_video_bg)));

        ActivityCompat.startActivity(mVedioBg.getContext(), intent, activityOptionsCompat.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.prepareVideoPlay();
        super.onCreate(savedInstanceState);

        // On Lollipop and later, a passed background image marks a shared-element launch. In that
        // case the info request waits for the enter transition to end, and hasSharedElement stops
        // the immediate load further down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (getIntent().getStringExtra(KEY_VIDEO_BG) != null) {
                hasSharedElement = true;
                final Transition enterTransition = TransitionInflater.from(this).inflateTransition(android.R.transition.move);
                getWindow().setSharedElementEnterTransition(enterTransition);
                enterTransition.addListener(new TransitionListenerAdapter() {
                    @Override
                    public void onTransitionEnd(Transition transition) {
                        super.onTransitionEnd(transition);
                        Logger2.log("ActivityVideoPlay", "onTransitionEnd: " + transition);
                        // The listener removes itself, so loadVideo(false) runs once for this
                        // transition.
                        enterTransition.removeListener(this);
                        loadVideo(false);
                    }
                });
            }
        }

        // Portrait is held for the first 1000 ms, and then the user's orientation setting applies.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // Unregistered in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_video_play);
        ButterKnife.bind(this);
        // Created before any load, so an overlay can be tracked even before the video info
        // arrives.
        flashFragments = new ArrayList<>();
        parseIntentParams();
        initPlayer();
        if (!hasSharedElement) {
            loadVideo(false);
        }
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(this);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        }, 1000);
    }

    public LoopVideoController getLoopVideoController() {
        return loopVideoController;
    }

    private void initPlayer() {
        loadVideoImage();
        mediaController = new MediaController(this, mVideoView);
    }

    private void loadVideoImage() {
        String image = getIntent().getStringExtra(KEY_VIDEO_BG);
        getSystem(ImageLoader.class).loadImage(this, mVideoView.getVideoImageView(), image, R.drawable.bg_video_play);
    }

    /**
     * Jump data from LoginNavigator takes precedence over intent extras. A "jump" value of "26"
     * marks a short video whose id is under "id"; any other value reads "video_id". Without jump
     * data, the extras written by getSkipBundle are used, and an empty video id finishes the
     * screen.
     */
    private void parseIntentParams() {
        JSONObject jsonObject = getSystem(LoginNavigator.class).getJumpData((Context) this);
        if (jsonObject != null) {
            try {
                isShortVideo = "26".equals(jsonObject.getString("jump"));
                if (isShortVideo) {
                    videoId = jsonObject.getString("id");
                } else {
                    videoId = jsonObject.getString("video_id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast(R.string.inner_jump_failed);
                ActivityCompat.finishAfterTransition(this);
            }
        } else {
            videoId = getIntent().getStringExtra("video_id");
            albumId = getIntent().getStringExtra("key_album_id");
            isShortVideo = getIntent().getBooleanExtra("key_is_short_video", false);
            if (TextUtils.isEmpty(videoId)) {
                ActivityCompat.finishAfterTransition(this);
            }
        }
        // Statistics get the current id, which may be null here.
        getSystem(StatisticsService.class).setPlayingVideoId(videoId);

        // 统计播放入口
        skipType = getIntent().getStringExtra("key_skip_type");
        String skipOther = getIntent().getStringExtra(KEY_SKIP_OTHER);
        // The entry is reported only when both a skip type and a video id exist. Short videos use
        // reportEntry, and other videos also pass the KEY_SKIP_OTHER extra.
        if (skipType != null && videoId != null) {
            if (isShortVideo) {
                getSystem(StatisticsService.class).reportEntry("short_video", videoId, skipType);
            } else {
                getSystem(StatisticsService.class).reportEntryWithOther("video", videoId, skipType, skipOther);
            }
        }
    }

    /**
     * allRefresh is false for the first load, which builds every panel, and true from
     * onUpdateVideo, which updates the existing ones. Short videos query "shortVideoInfo". Other
     * videos query "videoInfo" and send album_id only when albumId is non-empty.
     */
    private void loadVideo(final boolean allRefresh) {
        VideoInfoRequest requestParams = null;
        if (isShortVideo) {
            requestParams = new VideoInfoRequest("Base", "shortVideoInfo");
        } else {
            requestParams = new VideoInfoRequest("Base", "videoInfo");
            if (!TextUtils.isEmpty(albumId)) {
                requestParams.album_id = albumId;
            }
        }

        requestParams.id = videoId;
        getSystem(HttpService.class).request(this, requestParams, new BaseRequestCallback<Video>() {

            @Override
            public void onSuccess(Video video, ResponseError error) {
                super.onSuccess(video, error);
                if (video != null) {

                    // The local flags are stamped onto the response because updateActionFragment,
                    // setupFragments and sendComment read video.mIsShortVideo rather than
                    // isShortVideo.
                    video.mIsShortVideo = isShortVideo;
                    video.mAlbumId = albumId;
                    ActivityVideoPlay.this.video = video;
                    // Created once and reused across reloads, so the loop panel keeps the
                    // controller it was given.
                    if (loopVideoController == null) {
                        loopVideoController = new LoopVideoController(ActivityVideoPlay.this);
                    }
                    loopVideoController.setLoopVideo(ActivityVideoPlay.this.video.loop);

                    if (videoBundle == null) {
                        videoBundle = new Bundle();
                    }

                    // The same bundle object is reused. refreshFragments passes it to every
                    // tracked panel and overlay.
                    videoBundle.putSerializable(KEY_VIDEO, ActivityVideoPlay.this.video);

                    if (allRefresh) {
                        refreshFragments(video);
                    } else {
                        setupFragments(video);
                    }

                    VideoInfo videoInfo = VideoInfo.fromVideo(video, isShortVideo);
                    mediaController.setLoopController(loopVideoController);
                    mediaController.setVideoBean(videoInfo);
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                showToast(error.message);
            }

            @Override
            public void onStart() {
                super.onStart();
                AppUtils.showLoading(ActivityVideoPlay.this);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                if (mScrollView != null) {
                    mScrollView.smoothScrollTo(0, 0);
                }
                AppUtils.hideLoading();
            }
        });
    }

    /**
     * Creates the lists if they are missing. It adds or removes the loop and action panels to
     * match the new video, then passes videoBundle to every tracked panel and overlay. The
     * description, about, recommend, extra and comment panels are not recreated here.
     */
    private void refreshFragments(Video video) {
        if (fragments == null) {
            fragments = new ArrayList<>();
        }

        if (flashFragments == null) {
            flashFragments = new ArrayList<>();
        }

        /**
         * 更新看点列表tab
         **/
        updateLoopFragment(video);

        /**
         * 更新Action栏
         */
        updateActionFragment(video);

        for (BaseFragment f : fragments) {
            f.updateData(videoBundle);
        }

        if (flashFragments != null) {
            for (BaseFragment f : flashFragments) {
                f.updateData(videoBundle);
            }
        }
    }

    /**
     * Reads the short-video flag from this.video and builds from the argument, which are the same
     * object when called from onSuccess. For long videos, the container is filled only when it has
     * no child views, so repeated calls do not stack action panels. For short videos, the
     * container is cleared and hidden, and the first tracked PlayerActionFragment is removed from
     * the list. Returning right after that removal avoids continuing the index loop over a list
     * that has shrunk.
     */
    private void updateActionFragment(Video video) {
        ViewGroup actionContainer = (ViewGroup) findViewById(R.id.fl_action);
        if (!this.video.mIsShortVideo) {
            actionContainer.setVisibility(View.VISIBLE);
            if (actionContainer.getChildCount() == 0) {
                PlayerActionFragment actionFragment = PlayerActionFragment.newInstance(video);
                getSystem(FragmentManagerHelper.class).replaceFragment(this, R.id.fl_action, actionFragment);
                fragments.add(actionFragment);
            }
        } else {
            // Clears the container's views directly rather than through FragmentManagerHelper.
            actionContainer.removeAllViews();
            actionContainer.setVisibility(View.GONE);
            if (fragments == null) {
                return;
            }
            for (int i = 0; i < fragments.size(); i++) {
                BaseFragment fragment = fragments.get(i);
                if (fragment instanceof PlayerActionFragment) {
                    fragments.remove(fragment);
                    return;
                }
            }
        }
    }

    /**
     * Used only for the first load, and starts a new panel list. The about, recommend, extra and
     * bottom panels are added in this order to content containers. The recommend panel is added
     * only for long videos with a non-empty recommend_video_list.
     */
    private void setupFragments(Video video) {
        fragments = new ArrayList<>();

        updateActionFragment(video);

        /**
         * 描述
         */
        PlayerDescriptionFragment descriptionFragment = PlayerDescriptionFragment.newInstance(video);
        getSystem(FragmentManagerHelper.class).replaceFragmentAnimated(this, R.id.play_fl_description, descriptionFragment, R.anim.anim_video_play);
        fragments.add(descriptionFragment);


        /**
         * 关于
         */

        updateLoopFragment(video);
        PlayerAboutFragment aboutFragment = PlayerAboutFragment.newInstance(video);
        getSystem(FragmentManagerHelper.class).addFragmentAnimated(this, R.id.ll_fragment_content, aboutFragment, R.anim.anim_video_play);
        fragments.add(aboutFragment);

        /**
         * 推荐列表
         */
        if (!this.video.mIsShortVideo) {
            if (!AppUtils.isEmpty(this.video.recommend_video_list)) {
                AboutFragment recommendFragment = AboutFragment.newInstance(video);
                getSystem(FragmentManagerHelper.class).addFragmentAnimated(this, R.id.ll_fragment_content, recommendFragment, R.anim.anim_video_play);
                fragments.add(recommendFragment);
            }
        } else {
            // For short videos, any AboutFragment is removed by class, with 0 passed for the
            // animation.
            getSystem(FragmentManagerHelper.class).removeFragment((Context) this, AboutFragment.class, 0);
        }

        extraFragment = PlayerExtraFragment.newInstance(video);
        getSystem(FragmentManagerHelper.class).addFragmentAnimated(this, R.id.ll_fragment_content, extraFragment, R.anim.anim_video_play);
        fragments.add(extraFragment);

        /**
         * 评论
         */
        PlayerBottomFragment bottomFragment = PlayerBottomFragment.newInstance(video);
        getSystem(FragmentManagerHelper.class).addFragment(this, R.id.fl_comment, bottomFragment);
        fragments.add(bottomFragment);
    }

    /**
     * When loop data exists, the panel is created only once; on later reloads the existing panel
     * gets the new data through updateData. Without loop data, the panel is removed by class,
     * dropped from the list and set to null, so a later loop video creates a new one.
     */
    private void updateLoopFragment(Video video) {
        if (video.loop != null) {
            if (loopFragment == null) {
                loopFragment = PlayerChoiceFragment.newInstance(video);
                getSystem(FragmentManagerHelper.class).replaceFragmentAnimated(this, R.id.play_loop_layout, loopFragment, R.anim.anim_video_play);
                fragments.add(loopFragment);
                // loopVideoController is already set here, because onSuccess creates it before
                // building or refreshing the panels.
                loopFragment.setLoopController(loopVideoController);
            }
        } else {
            getSystem(FragmentManagerHelper.class).removeFragment((Context) this, PlayerChoiceFragment.class, 0);
            if (fragments != null && loopFragment != null) {
                fragments.remove(loopFragment);
            }
            loopFragment = null;
        }
    }

    /**
     * Back is handled in order: landscape goes to the media controller, an open overlay is closed,
     * and only then does it fall through to ActivityCompat.finishAfterTransition.
     */
    @Override
    public void onBackPressed() {
        // isLandscape is set only in onConfigurationChanged.
        if (isLandscape) {
            mediaController.handleBackPressed();
        } else if (flashFragment != null) {
            hideFlashFragment();
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the shared ActivityResultHandler.
        getSystem(ActivityResultHandler.class).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mediaController.onConfigurationChanged(newConfig);
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            hideFlashFragment();
            mScrollView.setVisibility(View.GONE);
            mActionView.setVisibility(View.GONE);
            mCommitView.setVisibility(View.GONE);
            mFlashView.setVisibility(View.GONE);
        } else {
            mScrollView.setVisibility(View.VISIBLE);
            mActionView.setVisibility(isShortVideo ? View.GONE : View.VISIBLE);
            mCommitView.setVisibility(View.VISIBLE);
            mFlashView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (mediaController != null) {
            mediaController.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaController != null) {
            mediaController.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaController != null) {
            mediaController.onActivityDestroy();
        }
        getSystem(StatisticsService.class).onVideoPlayEnd();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onUpdateVideo(Video video, boolean needReload) {
        Logger2.log("ActivityVideoPlay", "onUpdateVideo");
        videoId = video.id;
        if (!needReload) {
            albumId = null;
        }
        isShortVideo = AppUtils.isTrue(video.is_short);
        // On a mobile network the user is asked before loading. This is skipped while
        // AppConfig.isDebugMode is true.
        if (ToastUtils.isMobileNetwork() && !AppConfig.isDebugMode) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.media_flow_tips_2))
                    .setMessage(getString(R.string.media_flow_tips_3))
                    .setPositiveButton(getString(R.string.media_flow_tips_4), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Setting the static flag means later switches in this process load
                            // without asking.
                            AppConfig.isDebugMode = true;
                            loadVideo(true);
                        }
                    })
                    .setNegativeButton(getString(R.string.media_flow_tips_5), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            loadVideo(true);
        }
    }

    @Override
    public <F extends Fragment> F showFlashFragment(Class<F> flashFragment) {
        BaseFragment fragment = (BaseFragment) getSystem(FragmentManagerHelper.class).showFragment(this, R.id.flash_container, flashFragment, false, videoBundle, R.anim.fragment_in);
        this.flashFragment = fragment;
        if (!hasFlashFragment(flashFragment.getName())) {
            flashFragments.add(fragment);
        }
        return (F) fragment;
    }

    @Override
    public <F extends Fragment> F showFlashFragment(Class<F> flashFragment, Bundle argument) {
        BaseFragment fragment = (BaseFragment) getSystem(FragmentManagerHelper.class).showFragment(this, R.id.flash_container, flashFragment, false, argument, R.anim.fragment_in);
        this.flashFragment = fragment;
        if (!hasFlashFragment(flashFragment.getName())) {
            flashFragments.add(fragment);
        }
        return (F) fragment;
    }

    @Override
    public void hideFlashFragment() {
        if (flashFragment != null) {
            // Removed by class with the out animation. A tracked overlay still added under it is on
            // screen again and becomes flashFragment; only when none is left does back fall through.
            BaseFragment removed = flashFragment;
            getSystem(FragmentManagerHelper.class).removeFragment(this, removed.getClass(), R.anim.fragment_out);
            flashFragment = null;
            // When more than one tracked overlay is still added, the last one in list order wins.
            // For example, with [A, B] where B is removed and A is still added, A becomes
            // flashFragment.
            for (BaseFragment f : flashFragments) {
                if (f != removed && f.isAdded()) {
                    flashFragment = f;
                }
            }
        }
    }

    /**
     * Compares fully qualified class names, so two instances of one class count as the same
     * overlay.
     */
    private boolean hasFlashFragment(String flashFragment) {
        for (Fragment f : flashFragments) {
            if (f.getClass().getName().equals(flashFragment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Set in onCreate before the layout is inflated.
     */
    boolean hasSharedElement = false;

    /**
     * The EventBus "scroll_comment" event opens the comment overlay, and its payload is not used.
     */
    @Subscriber(tag = "scroll_comment")
    private void scrollComment(String bundle) {
        showFlashFragment(FlashCommentFragment.class);
    }

    /**
     * The comment bar's text is posted on the video; the comment overlay loads it with the others.
     */
    @Subscriber(tag = "play_comment_success")
    private void sendComment(String content) {
        // Shows the success string, or the text the callback returns on failure.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(boolean success, String result) {
                showToast(success ? getString(R.string.notice_publish_success) : result);
            }
        };
        // The comment endpoint is chosen by the loaded video's short-video flag.
        if (video.mIsShortVideo) {
            getSystem(UserManager.class).commentShortVideo(video.id, content, callback);
        } else {
            getSystem(UserManager.class).commentVideo(video.id, content, callback);
        }
    }
}
