/*
 * Lists one user's short videos in a vertical list with a banner header and category tabs, and
 * plays them inline through a VideoView and MediaController owned by the hosting
 * ActivityUserCreate. Tabs are fetched after the list is built; the automatic selection of the
 * first added tab loads the banner and the first page of videos for that category. playVideo moves
 * the shared VideoView into the given row container and hands the controller the video info.
 * handleOrientation moves the view into the activity's mLayout in landscape and back to the
 * remembered row container in portrait. Tab switches, losing visibility, pausing and pauseVideo
 * detach the video from its container.
 */
package com.evtalor.threebears.fragment.module.user;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.VideoView;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.main.ActivityUserCreate;
import com.evtalor.threebears.adapter.UserCreateVideoAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.IndexBanner;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.CateIdPagedRequest;
import com.evtalor.threebears.model.request.IdTypeRequest;
import com.evtalor.threebears.model.resp.GameTab;
import com.evtalor.threebears.player.MediaController;
import com.evtalor.threebears.player.VideoInfo;
import com.evtalor.threebears.player.VideoPlaybackView;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.banner.BannerLayout;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

public class UserCreateVideoFragment extends BaseFragment implements VideoPlaybackView {

    private String userId;
    /**
     * True after the video has been moved into the fullscreen container on a landscape change,
     * false after a portrait change; reported by isLanscape and checked by isVideoAttached.
     */
    private boolean fullscreen;

    /**
     * Set in onPause and cleared in onResume; while true, configuration changes are ignored so a
     * paused fragment does not move the video.
     */
    private boolean paused;

    //banner
    private BannerLayout bannerLayout;
    private View bannerLine;

    // 分类tab
    private TabLayout tabLayout;
    private String cateId;//分类Id
    // video列表，操作
    private RecyclerView recyclerView;
    private UserCreateVideoAdapter videoAdapter;
    private AutoLoadRefreshLayout refreshLayout;


    // video play
    private VideoView videoView;
    private MediaController mediaController;

    /**
     * Row container the video returns to in portrait; set by startPlayback and, on a landscape
     * change, from the video's current parent.
     */
    private ViewGroup originalContainer;
    /**
     * The activity's mLayout, looked up the first time the device turns to landscape.
     */
    private ViewGroup fullscreenContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_user_create_short_video,
                container, false);
        userId = getArguments().getString("id");
        // The views must exist before loadTabs, because the tab listener uses the adapter, banner
        // and paging layout.
        initViews();
        loadTabs();
        return rootView;
    }

    private void initViews() {
        bindVideoView();
        initRecycler();
    }

    /**
     * Has a side effect: outside fullscreen it releases the controller. The controller's view is
     * read before the release, and the method returns whether that view still had a parent
     * afterwards.
     */
    public boolean isVideoAttached() {
        View view = mediaController.getView();
        if (!fullscreen) {
            mediaController.release();
        }
        return view != null && view.getParent() != null;
    }

    private void bindVideoView() {
        // The fragment only works inside ActivityUserCreate; the player view and controller are
        // shared with that activity and must be bound before initRecycler hands them to the
        // adapter.
        videoView = ((ActivityUserCreate) getActivity()).mVideoView;
        mediaController = ((ActivityUserCreate) getActivity()).mMediaPlayerController;
    }

    /**
     * Does nothing when there is no video view or container, or when the video is already in this
     * container.
     */
    private void attachVideo(final ViewGroup container) {
        if (videoView == null || container == null) {
            return;
        }
        if (videoView.getParent() != null) {
            if (videoView.getParent() == container) {
                return;
            }

            ((ViewGroup) videoView.getParent()).removeView(videoView);
            container.addView(videoView);
        } else {
            container.addView(videoView);
        }
    }

    public void detachVideo() {
        // 从当前控件中移除
        if (videoView != null && videoView.getParent() != null) {
            // Only acts when the video is on screen: the controller gets a back press first, then
            // the view is removed, then the controller is released.
            mediaController.handleBackPressed();
            ((ViewGroup) videoView.getParent()).removeView(videoView);
            mediaController.release();
        }
    }

    /**
     * 初始化列表
     */
    private void initRecycler() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false));
        refreshLayout = (AutoLoadRefreshLayout) recyclerView.getParent();
        // The adapter receives the shared player view and controller, so bindVideoView must have
        // run first.
        videoAdapter = new UserCreateVideoAdapter(getActivity(), videoView, mediaController);
        recyclerView.setAdapter(videoAdapter);

        // 添加Banner
        addBannerHeader();

        // 加载更多
        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
            @Override
            public void onRefresh() {
                loadVideoList(cateId, false);
            }

            @Override
            public void onLoadMore(AutoLoadRefreshLayout layout, View targetView, int pagingIndex) {
                loadVideoList(cateId, false);
            }
        });
    }

    private void addBannerHeader() {
        View header = inflater.inflate(R.layout.header_main, recyclerView, false);
        bannerLayout = (BannerLayout) header.findViewById(R.id.banner_view);
        bannerLine = header.findViewById(R.id.banner_line);
        videoAdapter.addHeader(header);
    }

    private void loadBanner(boolean clear, String cate_id) {
        // Only category "0" has a banner; any other id clears the banner data and returns without
        // a request, so the scroll-to-top in onFinish does not run for it.
        if (!"0".equals(cate_id)) {
            bannerLayout.setBannerData(null);
            return;
        }
        IdTypeRequest request = new IdTypeRequest("Base", "jumpCenter");
        // Banner request for the short-video section ("original_video").
        request.type = "original_video";
        request.setRefresh(clear);
        request.setCacheable(true);
        getSystem(HttpService.class).sendRequest(UserCreateVideoFragment.this, request,
                new BaseRequestCallback<List<IndexBanner>>() {
                    @Override
                    public void onSuccess(List<IndexBanner> result, ResponseError err) {
                        super.onSuccess(result, err);
                        if (result != null && result.size() > 0)
                            bannerLine.setVisibility(View.VISIBLE);
                        else
                            bannerLine.setVisibility(View.GONE);
                        bannerLayout.setBannerData(result);
                    }

                    @Override
                    public void onFailure(ResponseError err) {
                        bannerLine.setVisibility(View.GONE);
                        bannerLayout.setBannerData(null);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // After the banner request ends, the list scrolls back to the top and the
                        // loading dialog is dismissed.
                        recyclerView.smoothScrollToPosition(0);
                        AppUtils.dismissLoading();
                    }
                });
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Losing visibility takes the video out of its row, besides stopping the banner.
        if (!visible) {
            detachVideo();
            if (bannerLayout != null)
                bannerLayout.stopAutoScroll();
        } else if (bannerLayout != null) {
            bannerLayout.startAutoScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        bannerLayout.startAutoScroll();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // paused is set before detaching so any configuration change that follows is ignored by
        // handleOrientation.
        paused = true;
        detachVideo();
        // The controller is returned to portrait when the fragment pauses.
        mediaController.switchToPortrait();
    }

    @Override
    public void onStop() {
        super.onStop();
        bannerLayout.stopAutoScroll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerLayout != null)
            bannerLayout.destroyDrawingCache();
        bannerLayout = null;
        if (recyclerView != null)
            recyclerView.destroyDrawingCache();
        recyclerView = null;
        videoAdapter = null;
        refreshLayout = null;
        if (mediaController != null) {
            // Lets the shared controller clean up when this fragment is destroyed.
            mediaController.onActivityDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Exceptions while moving the video are caught and printed, so a rotation does not crash
        // the screen.
        try {
            handleOrientation(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleOrientation(Configuration newConfig) {
        if (paused) {
            return;
        }
        // The controller sees every configuration change before the video is moved.
        mediaController.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // If no container has been recorded yet, attachVideo returns and the video stays where
            // it is.
            attachVideo(originalContainer);
            fullscreen = false;
        } else {
            if (fullscreenContainer == null) {
                fullscreenContainer = ((ActivityUserCreate) getActivity()).mLayout;
            }
            // The current parent is captured before the move so portrait can put the video back.
            // If the video has no parent, nothing is moved to fullscreen.
            if (videoView == null || videoView.getParent() == null) {
                return;
            }
            // Skipped when the video is already fullscreen, so a second landscape event does not
            // overwrite the row container with mLayout and portrait can still restore the row.
            if (videoView.getParent() != fullscreenContainer)
                originalContainer = (ViewGroup) videoView.getParent();
            attachVideo(fullscreenContainer);
            fullscreen = true;
        }
    }

    private void bindTabs(List<GameTab> result) {
        if (tabLayout == null) {
            tabLayout = (TabLayout) rootView.findViewById(R.id.hot_tab_lay);
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    AppUtils.showLoading(getActivity());
                    // The video is taken out of its row before the list is reloaded for the new
                    // category.
                    detachVideo();
                    // The tag becomes a string by concatenation, e.g. id 0 becomes "0", the only
                    // category with a banner.
                    loadBanner(true, tab.getTag() + "");
                    loadVideoList(tab.getTag() + "", true);
                    cateId = tab.getTag() + "";
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

        }
        for (int i = 0; i < result.size(); i++) {
            // 给tab创建view
            TabLayout.Tab tab = tabLayout.newTab();
            View inflate = View.inflate(getActivity(),
                    R.layout.tab_social_ground,
                    null);
            ((TextView) inflate.findViewById(R.id.text))
                    .setText(result.get(i).title);
            tab.setTag((Object) result.get(i).id);
            tab.setCustomView(inflate);
            tabLayout.addTab(tab);
        }
    }

    private void loadTabs() {
        IdTypeRequest request = new IdTypeRequest("Index", "originalType");
        // Asks for the video category list ("video" type); the reply becomes the tabs.
        request.type = "video";
        request.setCacheable(true).setRefresh(true);
        getSystem(HttpService.class)
                .sendRequest(this,
                        request,
                        new BaseRequestCallback<List<GameTab>>() {
                            @Override
                            public void onSuccess(List<GameTab> result, ResponseError err) {
                                super.onSuccess(result, err);
                                bindTabs(result);
                            }

                            @Override
                            public void onFailure(ResponseError err) {
                                super.onFailure(err);
                                showToast(err.message);
                            }
                        });
    }

    /**
     * Requests one page of the user's short videos in a category; clear resets paging to the first
     * page, otherwise page size and number come from refreshLayout.
     */
    private void loadVideoList(final String cate_id, boolean clear) {
        CateIdPagedRequest request = new CateIdPagedRequest("Index", "menuShortVideo");
        request.id = userId;
        request.cate_id = cate_id;
        if (clear) {
            refreshLayout.resetPaging();
        }
        request.pagesize = refreshLayout.getPageSize();
        request.page = refreshLayout.getPageCount();
        getSystem(HttpService.class).sendRequest(UserCreateVideoFragment.this, request,
                new BaseRequestCallback<List<Video>>() {
                    @Override
                    public void onSuccess(List<Video> result, ResponseError err) {
                        super.onSuccess(result, err);
                        refreshLayout.setLoadOver(result);
                        if (refreshLayout.isFirstPage()) {
                            videoAdapter.setItems(result);
                        } else {
                            videoAdapter.addItems(result);
                        }
                    }

                    @Override
                    public void onFailure(ResponseError err) {
                        super.onFailure(err);
                        // The paging layout finishes its load state first; only a failed first
                        // page then empties the list, a failed later page keeps the shown items.
                        refreshLayout.finishLoad();
                        if (refreshLayout.isFirstPage())
                            videoAdapter.setItems((List<Video>) null);
                        showToast(err.message);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        AppUtils.dismissLoading();
                    }
                });
    }

    @Override
    public void playVideo(Video video, ViewGroup container) {
        // Converts the video to player info, passing along whether it is a short video.
        startPlayback(VideoInfo.fromVideo(video, video.mIsShortVideo), container);
    }

    public void startPlayback(VideoInfo videoInfo, ViewGroup container) {
        // Recorded before the early return, so even a repeated request updates the container
        // portrait returns to.
        originalContainer = container;
        // Returns without restarting when the controller already holds the same video id and its
        // start is still pending, e.g. a second tap on the same row before playback begins.
        if (mediaController.getVideoBean() != null &&
                TextUtils.equals(
                        mediaController.getVideoBean().videoId, videoInfo.videoId) &&
                mediaController.isStartPending()) {
            return;
        }
        // If the view is currently shown in some container, the controller is reset before the
        // view moves to the new row.
        if (videoView.getParent() != null) {
            mediaController.reset();
        }

        attachVideo(container);
        // The controller gets the new video only after the view sits in its new container.
        mediaController.setVideoBean(videoInfo);
    }

    @Override
    public void pauseVideo() {
        // Removes the video from its container before pausing the controller.
        detachVideo();
        if (mediaController != null) {
            mediaController.pause();
        }
    }

    @Override
    public boolean isLanscape() {
        // Reports whether the video is in the fullscreen container.
        return fullscreen;
    }
}
