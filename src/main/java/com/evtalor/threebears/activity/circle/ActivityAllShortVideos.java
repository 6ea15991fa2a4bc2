/*
 * Lists short videos page by page and plays them inline, using one VideoView and one
 * MediaController shared by all rows. The intent flag isOriginal chooses the source: either a
 * menu's made short videos, identified by id, or the hot short-video list. It also chooses the
 * title. The adapter calls playVideo with a row's container, and the activity moves the single
 * VideoView into that row. In portrait it stops playback when the playing row scrolls out, and on
 * rotation it moves the view between that row and the full-screen content root. onPause detaches
 * the view and sets paused, so configuration changes are ignored until onResume clears it.
 */
package com.evtalor.threebears.activity.circle;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ActivityResultHandler;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.VideoView;
import com.evtalor.play.api.MediaPlayerControl;
import com.evtalor.play.api.OnCompletionListener;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.SocialVideoAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.IdPagingRequest;
import com.evtalor.threebears.player.MediaController;
import com.evtalor.threebears.player.VideoInfo;
import com.evtalor.threebears.player.VideoPlaybackView;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

/**
 * 全部短视频.
 */
public class ActivityAllShortVideos extends BaseToolBarActivity implements VideoPlaybackView {
    private AutoLoadRefreshLayout refreshLayout;
    private SocialVideoAdapter videoAdapter;
    /**
     * Menu id, sent only when isOriginal is true; the hot list request does not use it.
     */
    private String id;
    private boolean isOriginal = false;

    @Override
    public String initToolBar(Toolbar toolbar) {

        // No toolbar text is returned; onCreate writes the title into tool_title instead.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_autoload_list);

        isOriginal = getIntent().getBooleanExtra("isOriginal", false);
        id = getIntent().getStringExtra("id");


        TextView title = (TextView) findViewById(R.id.tool_title);
        if (title != null) {
            title.setText(isOriginal ? getString(R.string.made_short_videos) : getString(R.string.all_short_videos));
            title.setVisibility(View.VISIBLE);
        }

        // initViews runs before loadVideos because loadVideos reads paging from refreshLayout and
        // writes into videoAdapter.
        initViews();

        loadVideos();
    }

    private void loadVideos() {
        IdPagingRequest request;
        if (isOriginal) {
            request = new IdPagingRequest("Index", "menuShortVideo");
            request.id = id;
        } else {
            request = new IdPagingRequest("Find", "hotVideoShort");
        }
        request.page = "" + refreshLayout.getPageCount();
        request.pagesize = "" + refreshLayout.getPageSize();
        request.setMode(0);
        getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<List<Video>>() {
            @Override
            public void onSuccess(List<Video> videos, ResponseError responseError) {
                super.onSuccess(videos, responseError);
                // The layout receives the batch first, then isFirstPage decides whether the batch
                // replaces the list or is appended.
                refreshLayout.setLoadOver(videos);
                if (refreshLayout.isFirstPage()) {
                    videoAdapter.setItems(videos);
                } else {
                    videoAdapter.addItems(videos);
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                refreshLayout.finishLoad();
            }
        });

    }

    private void initViews() {

        initPlayer();
        initList();
    }


    private void initPlayer() {
        // android.R.id.content is the activity's root content view, used as the landscape
        // container.
        fullScreenContainer = (ViewGroup) findView(android.R.id.content);
        // A single VideoView and controller are created for the whole screen and reused for every
        // row.
        videoView = new VideoView(ActivityAllShortVideos.this);
        mediaController = new MediaController(ActivityAllShortVideos.this, false, false, videoView);

        mediaController.setAutoPlay(true);
        // 插件：播完视频清空container和反初始化mediaController
        mediaController.setCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayerControl mp) {
                ViewGroup parent = (ViewGroup) videoView.getParent();
                if (parent != null) {
                    parent.removeView(videoView);
                    videoAdapter.resetPosition();
                    mediaController.release();
                }
            }
        });

    }

    /**
     * Root content view, the target of attachVideoView in landscape.
     */
    private ViewGroup fullScreenContainer;
    /**
     * True while the video sits in the content root; scroll-based pausing is skipped while it is
     * set.
     */
    private boolean landscape;
    private VideoView videoView;
    private MediaController mediaController;
    /**
     * Row container from the latest playVideo call; the view returns here when the device rotates
     * back to portrait.
     */
    private ViewGroup portraitContainer;
    /**
     * Set between onPause and onResume so that rotations during that time do not reattach the
     * view.
     */
    private boolean paused = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!paused) {
            mediaController.onConfigurationChanged(newConfig);
            // Portrait puts the view back into the last row container, and any other orientation
            // moves it into the content root. landscape records which one was chosen.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                attachVideoView(portraitContainer);
                landscape = false;
            } else {
                attachVideoView(fullScreenContainer);
                landscape = true;
            }
        }
    }

    private void initList() {
        ListView listView = (ListView) findViewById(R.id.listView);
        if (listView != null) {
            listView.setBackgroundColor(getSystem(ColorProvider.class).getColor(R.color.page_bg));
            refreshLayout = (AutoLoadRefreshLayout) listView.getParent();

            videoAdapter = new SocialVideoAdapter(this);
            listView.setAdapter(videoAdapter);

            refreshLayout.setEmptyText(getString(R.string.Temporarily_no_data));
            refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
                @Override
                public void onRefresh() {
                    loadVideos();
                }

                @Override
                public void onLoadMore(AutoLoadRefreshLayout autoLoadRefreshLayout, View view, int i) {
                    loadVideos();
                }
            });
            // The listener forwards every event to the refresh layout so it keeps its own scroll
            // handling, then adds video control on top.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    refreshLayout.onScrollStateChanged(absListView, scrollState);
                    // When scrolling stops, the adapter is asked to play a video among the visible
                    // rows.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        videoAdapter.playVisibleVideo(absListView, false);
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    refreshLayout.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
                    // getPosition is the playing row. The first test matches when that row has
                    // just left the top, for example playing row 3 with first visible 4; the >= 0
                    // check keeps position -1 with first visible 0 from matching. The second test
                    // matches a row just below the visible range: first visible 2 with 5 visible
                    // covers rows 2 to 6, so row 7 matches. Playback stops in both cases, but only
                    // in portrait.
                    if (firstVisibleItem - videoAdapter.getPosition() == 1 && videoAdapter.getPosition() >= 0) {
                        if (!isLanscape()) {
                            pauseVideo();
                        }
                    } else {
                        if (videoAdapter.getPosition() == firstVisibleItem + visibleItemCount) {
                            if (!isLanscape()) {
                                pauseVideo();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 获取返回码
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also passed to the shared ActivityResultHandler.
        getSystem(ActivityResultHandler.class).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }


    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // Leaving the screen detaches the video and forces portrait, so the screen resumes with no
        // inline player and landscape false.
        ViewGroup parent = (ViewGroup) videoView.getParent();
        if (parent != null) {
            parent.removeView(videoView);
        }
        mediaController.switchToPortrait();
        landscape = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaController.onActivityDestroy();
    }

    /**
     * Reads the controller view first. In portrait the controller is then released, so this check
     * also ends portrait playback. It returns whether the view it read is still attached to a
     * parent.
     */
    public boolean haveVideoAlive() {
        View view = mediaController.getView();
        if (!landscape) {
            mediaController.release();
        }
        return view != null && view.getParent() != null;
    }

    @Override
    public void onBackPressed() {
        // When a player view is attached, back goes to the player handling instead of closing the
        // screen.
        if (haveVideoAlive()) {
            mediaBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void playVideo(Video videoBean, ViewGroup container) {

        // Converts the list item to a VideoInfo, passing along whether it is a short video.
        playVideo(VideoInfo.fromVideo(videoBean, videoBean.mIsShortVideo), container);
    }

    public void playVideo(VideoInfo videoInfo, ViewGroup container) {
        portraitContainer = container;
        // Setup is skipped only when the same video id is already set and still pending start, so
        // a repeated call for that row does not restart it. If the view is still attached
        // somewhere, the controller is reset before the view moves.
        if ((mediaController.getVideoBean() == null || !TextUtils.equals(mediaController.getVideoBean().videoId, videoInfo.videoId) || !mediaController.isStartPending())) {
            if (videoView.getParent() != null) {
                mediaController.reset();
            }
            attachVideoView(container);
            mediaController.setVideoBean(videoInfo);
        }
    }

    @Override
    public void pauseVideo() {
        // Detaches the view and resets the controller; unlike onPause, it leaves the landscape and
        // paused flags as they are.
        removeVideoView();
        if (mediaController != null) {
            mediaController.reset();
        }
    }

    @Override
    public boolean isLanscape() {
        return landscape;

    }

    /**
     * Moves the single VideoView into container. It does nothing if either is null or the view is
     * already there; otherwise the view is removed from its old parent first, because a view can
     * have only one parent.
     */
    private void attachVideoView(ViewGroup container) {
        if (videoView != null && container != null) {
            if (videoView.getParent() != null) {
                if (videoView.getParent() != container) {
                    ((ViewGroup) videoView.getParent()).removeView(videoView);
                    container.addView(videoView);
                }
            } else {
                container.addView(videoView);
            }
        }
    }

    public void removeVideoView() {
        if (videoView != null && videoView.getParent() != null) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
    }

    public void mediaBackPressed() {
            // The controller may handle back itself. Only when it does not is its view removed
            // from its parent and the controller released.
            if (!mediaController.handleBackPressed()) {
                View view = mediaController.getView();
                if (view != null && view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                    mediaController.release();
                }
            }
    }
}
