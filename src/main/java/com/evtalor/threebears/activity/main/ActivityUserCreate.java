/*
 * Hosts two tabs for one game id, an image fragment and a video fragment, in a ViewPager linked to
 * a TabLayout. The activity also owns one VideoView and MediaController, kept in public fields
 * together with the content root. Fragments are created once per position and cached, so getItem
 * returns the same instance each time; onBackPressed relies on this when it casts position 1 to
 * UserCreateVideoFragment to ask whether its video is attached. Only then does back go to the
 * player; otherwise the activity closes as usual.
 */
package com.evtalor.threebears.activity.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evtalor.framework.system.ActivityResultHandler;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.play.VideoView;
import com.evtalor.play.api.MediaPlayerControl;
import com.evtalor.play.api.OnCompletionListener;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.FragmentListPagerAdapter;
import com.evtalor.threebears.fragment.module.user.UserCreateImageFragment;
import com.evtalor.threebears.fragment.module.user.UserCreateVideoFragment;
import com.evtalor.threebears.frame.BaseFragmentActivity;
import com.evtalor.threebears.player.MediaController;

import java.util.HashMap;
import java.util.Map;

public class ActivityUserCreate extends BaseFragmentActivity {

	private TabLayout tabLayout;
	private ViewPager viewPager;

	private FragmentTabAdapter pagerAdapter;
	private String gameId;

	/*---------视频播放控制-----------*/
	public VideoView mVideoView;
	public MediaController mMediaPlayerController;
	/**
	 * Set to the activity content root at the end of initViews.
	 */
	public ViewGroup mLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_create);
		gameId = getIntent().getStringExtra("game_id");
		initViews();
	}

	private void initViews() {
		initToolbar();
		initVideoPlayer();
		viewPager = (ViewPager) findViewById(R.id.circle_page);
		// getCount follows this array's length, so a new tab needs both a title here and a case in
		// getItem.
		String[] titleList = new String[2];
		titleList[0] = getString(R.string.media_player_play_list);
		titleList[1] = getString(R.string.short_videos);
		pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), titleList);
		viewPager.setAdapter(pagerAdapter);

		tabLayout.setupWithViewPager(viewPager);
		mLayout = (ViewGroup) findView(android.R.id.content);
	}

	private void initVideoPlayer() {
		mVideoView = new VideoView(this);
		mMediaPlayerController = new com.evtalor.threebears.player.MediaController(this, false, false, mVideoView);
		// Videos start playing on their own once given to the controller.
		mMediaPlayerController.setAutoPlay(true);
		mMediaPlayerController.setCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayerControl player) {
				// When playback ends with the view still attached, the view is removed and the
				// controller released.
				if (mVideoView.getParent() != null) {
					((ViewGroup) mVideoView.getParent()).removeView(mVideoView);
					mMediaPlayerController.release();
				}
			}
		});
	}

	@Override
	public boolean isTransNavigation() {
		return true;
	}

	private void initToolbar() {

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		tabLayout = (TabLayout) findViewById(R.id.pagerSlidingTab);

		View lineView = findViewById(R.id.line);

		// From KitKat on, the line view is given the status bar height, which pairs with
		// isTransNavigation returning true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int height = ToastUtils.getStatusBarHeight(this);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lineView
					.getLayoutParams();
			lp.height = height;
		}

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		// getItem(1) returns the cached video fragment. If its video is not attached, back closes
		// normally; otherwise the controller may consume it, and if it does not, its view is
		// removed and the controller released.
		if (!((UserCreateVideoFragment) pagerAdapter.getItem(1)).isVideoAttached()) {
			super.onBackPressed();
		} else if (!mMediaPlayerController.handleBackPressed()) {
			View v = mMediaPlayerController.getView();
			if (v != null && v.getParent() != null) {
				((ViewGroup) v.getParent()).removeView(v);
				mMediaPlayerController.release();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getSystem(ActivityResultHandler.class).onActivityResult(requestCode, resultCode, data);
	}

	class FragmentTabAdapter extends FragmentListPagerAdapter {
		public String[] titles;
		/**
		 * Keyed by position, so each tab's fragment is built only once and its arguments stay
		 * fixed.
		 */
		private Map<Integer, Fragment> fragmentCache;

		public FragmentTabAdapter(FragmentManager fm,
								  String[] titles) {
			super(fm);
			fragmentCache = new HashMap<Integer, Fragment>();
			this.titles = titles;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = fragmentCache.get(position);
			if (fragment == null) {
				// Each fragment receives gameId under "id"; only positions 0 and 1 create a
				// fragment.
				Bundle args = new Bundle();
				args.putString("id", gameId);
				switch (position) {
					case 0:
						fragment = new UserCreateImageFragment();
						fragment.setArguments(args);
						break;
					case 1:
						fragment = new UserCreateVideoFragment();
						fragment.setArguments(args);
						break;
				}
				fragmentCache.put(position, fragment);
			}

			return fragment;
		}

		@Override
		public int getCount() {
			// A null titles array yields no tabs.
			return titles == null ? 0 : titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}

}
