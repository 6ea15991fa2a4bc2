/*
 * Shows a page for one game id: a header with a banner carousel and a three-column album grid,
 * above a vertical list of short videos, with one video playing inline at a time. Loading is
 * chained: loadBanners fetches the banners, and its onComplete starts loadOriginalMenu, which
 * fills the video list and album grid by section content type and ends the pull-to-refresh
 * spinner. A single VideoView and MediaController are shared by every list item; playVideo moves
 * the view into the tapped item's container, and rotation moves it between that container and the
 * activity content root. The isLandscape and isPaused flags, set by the configuration and
 * lifecycle callbacks, steer back handling and rotation.
 */
package com.evtalor.threebears.activity.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ActivityResultHandler;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.VideoView;
import com.evtalor.play.api.MediaPlayerControl;
import com.evtalor.play.api.OnCompletionListener;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.circle.ActivityAllShortVideos;
import com.evtalor.threebears.activity.user.userinfo.ActivityPlayAlbumInfo;
import com.evtalor.threebears.adapter.MainShortVideoAdapter;
import com.evtalor.threebears.adapter.OnItemClickListener;
import com.evtalor.threebears.adapter.OriginalAlbumAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.IndexBanner;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.CateIdPagedRequest;
import com.evtalor.threebears.model.resp.VideoSection;
import com.evtalor.threebears.player.MediaController;
import com.evtalor.threebears.player.VideoInfo;
import com.evtalor.threebears.player.VideoPlaybackView;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.banner.BannerLayout;
import com.evtalor.threebears.view.decoration.DividerItemDecoration;

import java.util.List;

public class ActivityPlayerOriginal extends BaseToolBarActivity implements VideoPlaybackView {
	/**
	 * Read from the "game_id" extra; it is sent as the request id of both loads and as the third
	 * value of banner click reports.
	 */
	private String gameId;
	private RecyclerView recyclerView;
	private SwipeRefreshLayout refreshLayout;
	private MainShortVideoAdapter shortVideoAdapter;
	private OriginalAlbumAdapter albumAdapter;
	private BannerLayout bannerLayout;
	private TextView videoMoreView, videoLabelTitle, albumTitle, albumMoreView;
	/**
	 * True between onPause and onResume; while it is set, onConfigurationChanged does not move the
	 * video view.
	 */
	private boolean isPaused;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be read before initViews and loadBanners, since the banner request is built from
		// it.
		gameId = getIntent().getStringExtra("game_id");
		setContentView(R.layout.fragment_player_original);
		initViews();
		// The first load passes true for cache; a swipe refresh calls loadBanners(false).
		loadBanners(true);
	}

	private void initViews() {
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
		refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
		LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.addItemDecoration(new DividerItemDecoration(0, AppUtils.dp(10), 1));
		recyclerView.setLayoutManager(manager);
		// Creates the shared player before the list is filled, because playVideo and onPause call
		// mediaController directly.
		initVideoPlayer();
		shortVideoAdapter = new MainShortVideoAdapter(this, true, "11", null);

		recyclerView.setAdapter(shortVideoAdapter);
		if (recyclerView != null) {
			recyclerView.scrollToPosition(0);
		}

		// Runs after the adapter exists, because initHeaderView ends by adding its header to
		// shortVideoAdapter.
		initHeaderView();

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadBanners(false);
			}
		});

		// The activity content root; a landscape rotation moves the video view here to show it
		// full screen.
		fullscreenContainer = (ViewGroup) findView(android.R.id.content);
	}

	/**
	 * 初始化头部布局
	 */
	private void initHeaderView() {
		// Inflated against recyclerView for its layout params but not attached; it is added later
		// as the adapter's header.
		View headerViews = inflater.inflate(R.layout.head_player_original_view, recyclerView, false);
		bannerLayout = (BannerLayout) headerViews.findViewById(R.id.banner_view);
		// 改变高度
		ViewGroup.LayoutParams para = bannerLayout.getLayoutParams();
		para.width = ServiceLocator.getInstance().getService(LoginNavigator.class).screenWidth;
		// A 20:9 banner, e.g. a 1080 px wide screen gives 1080 * 9 / 20 = 486 px of height.
		para.height = (int) (para.width * 9d / 20d);

		// The shared header layout also holds a model row and a grid that this page does not use.
		headerViews.findViewById(R.id.linear_model).setVisibility(View.GONE);
		headerViews.findViewById(R.id.head_gridView).setVisibility(View.GONE);

		bannerLayout.setBannerClickListener(new BannerLayout.OnBannerItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Positions are reported 1-based, so the first banner is sent as "1", together
				// with gameId.
				getSystem(StatisticsService.class).reportClick("index", "" + (position + 1), gameId);
			}
		});

		ViewGroup layout_album_view = (ViewGroup) headerViews.findViewById(R.id.layout_album_view);
		albumTitle = (TextView) layout_album_view.findViewById(R.id.tv_title);
		RecyclerView album_recyclerView = (RecyclerView) headerViews.findViewById(R.id.item_recycler);
		// The "More" link is only prepared here; loadOriginalMenu gives it a click listener once
		// the album section arrives.
		albumMoreView = setUpToolBar(layout_album_view);
		album_recyclerView.setLayoutManager(new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false));
		album_recyclerView.addItemDecoration(new DividerItemDecoration(getSystem(ColorProvider.class).getColor(R.color.color_line),
				AppUtils.dp(0.5F), 0));
		albumAdapter = new OriginalAlbumAdapter();
		album_recyclerView.setAdapter(albumAdapter);
		albumAdapter.setOnItemClickListener(
				new OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						// Opens the album info page with the item's id as "play_id", then reports
						// the click under "album".
						Video video = (Video) albumAdapter.getItem(position);
						Bundle b = new Bundle();
						b.putString("play_id", video.id);
						AppUtils.startActivity(ActivityPlayerOriginal.this,
								ActivityPlayAlbumInfo.class, b);
						getSystem(StatisticsService.class).reportClick("album", video.id,
								"1");
					}
				});

		View layout_video_label = headerViews.findViewById(R.id.layout_video_label);
		videoLabelTitle = (TextView) AppUtils.findView(layout_video_label, R.id.tv_title);
		videoMoreView = setUpToolBar(layout_video_label);

		shortVideoAdapter.addHeader(headerViews);
	}

	/**
	 * Finds tv_more inside the given section header, gives it the "More" text with a right arrow,
	 * makes it visible and returns it so the caller can attach a listener later. It serves both
	 * the album header and the video label header.
	 */
	private TextView setUpToolBar(View layout_album_view) {
		TextView tv_more = (TextView) layout_album_view.findViewById(R.id.tv_more);
		tv_more.setText(R.string.More);
		tv_more.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.arrow_right_blue, 0);
		tv_more.setVisibility(View.VISIBLE);
		return tv_more;
	}

	/**
	 * Requests page 1 of up to 20 banners, always with force refresh and with the caller's cache
	 * flag. A success sets the banner data and an error clears it with null. onComplete, not
	 * onSuccess, starts loadOriginalMenu with the same cache flag, so the menu load is started
	 * from there, and the spinner stays on until that second request completes.
	 */
	private void loadBanners(final boolean cache) {
		CateIdPagedRequest request = new CateIdPagedRequest("Index",
				"menuBanner");
		request.id = gameId;
		request.setCache(cache);
		request.setForceRefresh(true);
		request.page = 1;
		request.pagesize = 20;

		getSystem(HttpService.class).request(this, request, new BaseRequestCallback<List<IndexBanner>>() {
			@Override
			public void onSuccess(List<IndexBanner> banners, ResponseError error) {
				super.onSuccess(banners, error);
				if (bannerLayout != null) {
					bannerLayout.setBannerData(banners);
				}
			}

			@Override
			public void onError(ResponseError error) {
				super.onError(error);
				if (bannerLayout != null) {
					bannerLayout.setBannerData(null);
				}
			}

			@Override
			public void onComplete() {
				super.onComplete();
				loadOriginalMenu(cache);
				if (recyclerView != null) {
					recyclerView.smoothScrollToPosition(0);
				}
			}
		});
	}

	/**
	 * Requests every section in one page of up to 99 entries, using the cache flag passed on from
	 * loadBanners.
	 */
	private void loadOriginalMenu(boolean cache) {
		CateIdPagedRequest request = new CateIdPagedRequest("Index",
				"menuOriginal");
		request.id = gameId;
		request.page = 1;
		request.pagesize = 99;
		request.setCache(cache);
		request.setForceRefresh(true);
		getSystem(HttpService.class).request(this, request, new BaseRequestCallback<List<VideoSection>>() {
			@Override
			public void onSuccess(List<VideoSection> videoSections, ResponseError error) {
				super.onSuccess(videoSections, error);
				// A null shortVideoAdapter means onDestroy has run, so a late response is dropped.
				// Sections of content_type 2 fill the short video list, type 3 fill the album
				// grid, and any other type is ignored; if two sections share a type, the later one
				// wins.
				if (shortVideoAdapter != null && videoSections != null) {
					for (VideoSection section : videoSections) {
						if (section.content_type == 2) {
							videoLabelTitle.setText(section.title);
							shortVideoAdapter.setItems(section.data_list);
							videoMoreView.setOnClickListener(new JumpClickListener(section));
						} else if (section.content_type == 3) {
							albumTitle.setText(section.title);
							albumAdapter.setItems(section.data_list);
							albumMoreView.setOnClickListener(new JumpClickListener(section));
						}
					}
				}
			}

			@Override
			public void onComplete() {
				super.onComplete();
				if (refreshLayout != null) {
					// This is the only place the swipe spinner is stopped, so it stays visible
					// through both chained requests.
					refreshLayout.setRefreshing(false);
				}
				if (recyclerView != null) {
					recyclerView.smoothScrollBy(0, AppUtils.dp(100));
				}
			}
		});


	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every result on to the shared ActivityResultHandler service.
		getSystem(ActivityResultHandler.class).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		isPaused = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
		// The player view is detached and the controller put back in portrait before the activity
		// goes to the background.
		removeVideoView();
		mediaController.switchToPortrait();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the adapter makes pending menu responses skip their update.
		shortVideoAdapter = null;
		if (mediaController != null) {
			mediaController.onActivityDestroy();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rotations that arrive while paused are ignored, so the detached video view is not
		// reattached off screen.
		if (isPaused) {
			return;
		}
		// The controller sees the new configuration first; then portrait returns the view to the
		// last item container stored by playVideo, and landscape moves it to the content root.
		mediaController.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			attachVideoView(portraitContainer);
			isLandscape = false;
		} else {
			attachVideoView(fullscreenContainer);
			isLandscape = true;
		}
	}

	/**
	 * This check is not side-effect free: in portrait it calls release before returning. The view
	 * reference is read before that call, and the result is whether that view still has a parent.
	 */
	public boolean haveVideoAlive() {
		View view = mediaController.getView();
		if (!isLandscape) {
			mediaController.release();
		}
		return view != null && view.getParent() != null;
	}

	@Override
	public void onBackPressed() {
		// While the player view is attached, back goes to the player instead of closing the page.
		if (haveVideoAlive()) {
			mediaBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	private VideoView videoView;
	private MediaController mediaController;

	private boolean isLandscape;
	private ViewGroup portraitContainer, fullscreenContainer;

	/**
	 * The null check keeps one VideoView and controller for the activity's life. On completion, if
	 * the view is still attached, it is removed, the adapter's position is set to -1 and the
	 * controller is reset.
	 */
	private void initVideoPlayer() {
		if (videoView == null) {
			videoView = new VideoView(this);
			mediaController = new MediaController(this, false, false, videoView);
			mediaController.setCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayerControl player) {
					ViewGroup parent = (ViewGroup) mediaController.getView().getParent();
					if (parent != null) {
						parent.removeView(videoView);
						shortVideoAdapter.setPosition(-1);
						mediaController.reset();
					}
				}
			});
		}
	}

	@Override
	public String initToolBar(Toolbar toolBar) {
		return "玩家原创";
	}

	/**
	 * Built once per section; jump_type 4 opens the short video list with isOriginal set to true,
	 * jump_type 5 opens the user album page, and other types do nothing.
	 */
	class JumpClickListener implements View.OnClickListener {
		VideoSection item;

		public JumpClickListener(VideoSection item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			Bundle extras = new Bundle();
			if (item.jump_type == 4) {
				extras.putString("id", item.id);
				extras.putString("title", item.title);
				extras.putBoolean("isOriginal", true);
				AppUtils.startActivity(ActivityPlayerOriginal.this,
						ActivityAllShortVideos.class, extras);
			} else if (item.jump_type == 5) {
				extras.putString("id", item.id);
				extras.putString("title", item.title);
				AppUtils.startActivity(ActivityPlayerOriginal.this,
						ActivityMenuUserAlbum.class, extras);
			}
		}
	}

	@Override
	public void playVideo(Video video, ViewGroup container) {
		// Converts the item with its own mIsShortVideo flag and hands it to the VideoInfo
		// overload.
		playVideo(VideoInfo.fromVideo(video, video.mIsShortVideo), container);
	}

	/**
	 * Stores the container as the portrait target for later rotations. If the same videoId is
	 * still waiting to start, the call returns, so a second tap on that item does not restart it.
	 * Otherwise a view already attached elsewhere resets the controller before being moved into
	 * the container and given the new video.
	 */
	public void playVideo(VideoInfo vi, ViewGroup v) {
		portraitContainer = v;
		if (mediaController.getVideoBean() != null
				&& TextUtils.equals(mediaController.getVideoBean().videoId, vi.videoId)
				&& mediaController.isStartPending()) {
			return;
		}
		if (videoView.getParent() != null) {
			mediaController.reset();
		}
		attachVideoView(v);
		mediaController.setVideoBean(vi);
	}

	@Override
	public void pauseVideo() {
		// The view is detached first, then playback is paused.
		removeVideoView();
		if (mediaController != null) {
			mediaController.pause();
		}
	}

	@Override
	public boolean isLanscape() {
		return isLandscape;
	}

	/**
	 * Does nothing when either view is null or the video view already sits in the target. Android
	 * refuses to add a view that still has a parent, so it is removed from its old parent before
	 * being added.
	 */
	private void attachVideoView(ViewGroup targetView) {
		if (videoView != null && targetView != null) {
			if (videoView.getParent() != null) {
				if (videoView.getParent() != targetView) {
					((ViewGroup) videoView.getParent()).removeView(videoView);
					targetView.addView(videoView);
				}
			} else {
				targetView.addView(videoView);
			}
		}
	}

	public void removeVideoView() {
		if (videoView != null && videoView.getParent() != null) {
			((ViewGroup) videoView.getParent()).removeView(videoView);
		}
	}

	/**
	 * The controller gets the first chance to consume back; if it declines and its view is
	 * attached, the view is removed and the controller released.
	 */
	public void mediaBackPressed() {
		if (!mediaController.handleBackPressed()) {
			View v = mediaController.getView();
			if (v != null && v.getParent() != null) {
				((ViewGroup) v.getParent()).removeView(v);
				mediaController.release();
			}
		}
	}

}
