/*
 * Shows one topic. onCreate takes the topic id from the intent or, when it is absent, from jump
 * params. It then builds the header views, an auto-playing video player and a four-tab pager of
 * feed fragments, and requests the topic details, which fill the title, counts, host name, image
 * and a blurred backdrop. The loaded topicMessage is shared state: the share and post handlers do
 * nothing until it arrives. The post and red-bag screens are started for results 60 and 90, and
 * their results reload or patch the cached feed fragments.
 */
package com.evtalor.threebears.activity.explorer;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.bean.ShareInfo;
import com.evtalor.framework.system.ActivityResultHandler;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.SystemManager;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.play.Logger2;
import com.evtalor.play.VideoView;
import com.evtalor.play.api.MediaPlayerControl;
import com.evtalor.play.api.OnCompletionListener;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.circle.ActivityRedBag;
import com.evtalor.threebears.adapter2.FragmentListPagerAdapter;
import com.evtalor.threebears.frame.BaseFragmentActivity;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.fragment.module.feed.CircleFeedFragment;
import com.evtalor.threebears.model.SocialGround;
import com.evtalor.threebears.model.TopicMessage;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.model.request.IdOnlyRequest2;
import com.evtalor.threebears.player.MediaController;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.SendRedBagDialog;
import com.evtalor.threebears.view.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 话题详情页面
 * 
 */
public class ActivityTopicInfo extends BaseFragmentActivity implements View.OnClickListener {

	private TextView titleView;
	private TextView readTalkView;
	private TextView hostNameView;
	private ImageView backdropView;
	private ImageView topicImageView;
	/**
	 * Topic being shown, taken from the "id" extra or from jump params; it goes into the info
	 * request and into every feed fragment's arguments.
	 */
	private String topicId;
	private TopicPagerAdapter pagerAdapter;
	/**
	 * Latest details from loadTopicInfo; it stays null until the first success, and the share and
	 * post handlers return early while it is null.
	 */
	private TopicMessage topicMessage;

	public static final String TOPIC_INFO_SHARE_URL = "http://api.videoapp.example/h5/topic/index.html?id=";
	public static final String RED_BAG_SHARE_URL = "http://api.videoapp.example/h5/redbag/index.html?id=";
	public static final String TOPIC_SHARE_URL = "http://api.videoapp.example/h5/topic/topic.html?tid=";

	public MediaController mMediaPlayerController;
	public VideoView mVideoView;
	public RelativeLayout mVideoLayout;

	public FloatingActionButton mFloatingActionButton;
	// 判断界面是否在前台
	private boolean isPaused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so the loginCallBack subscriber below can
		// refetch the topic after a login.
		EventBus.getDefault().register(this);
		topicId = getIntent().getStringExtra("id");
		// With no id extra, getTopicId reads it from jump params; if those hold no usable id it
		// shows a toast and calls finish.
		if (TextUtils.isEmpty(topicId)) {
			getTopicId();
		}
		// Tracking comes after the id is resolved so the event carries it, and it only happens
		// when a "from" extra exists.
		trackTopicClick(getIntent().getStringExtra("from"), getIntent().getStringExtra("other"));
		setContentView(R.layout.activity_new_tpoic);
		initViews();
		loadTopicInfo();
	}

	/**
	 * An empty "other" is sent as null rather than as an empty string.
	 */
	private void trackTopicClick(String from, String other) {
		if (!TextUtils.isEmpty(from)) {
			if (!TextUtils.isEmpty(other)) {
				getSystem(StatisticsService.class).trackClick("topic_click", topicId, from, other);
			} else {
				getSystem(StatisticsService.class).trackClick("topic_click", topicId, from, null);
			}
		}
	}

	/**
	 * On success the response is stored in topicMessage before rendering; on error only the server
	 * message is shown and the header stays as laid out.
	 */
	private void loadTopicInfo() {
		IdOnlyRequest2 request = new IdOnlyRequest2("Find", "topicInfo");
		request.id = topicId;
		request.setRequestType(0);
		getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<TopicMessage>() {
			@Override
			public void handleSuccess(TopicMessage resp, ResponseError error) {
				super.handleSuccess(resp, error);
				topicMessage = resp;
				showTopicInfo(resp);
			}

			@Override
			public void handleError(ResponseError error) {
				super.handleError(error);
				showToast(error.msg);
			}
		});
	}

	/**
	 * A null response is ignored. The image is loaded twice: through ImageLoader into the small
	 * topic image, with the default user icon for every fallback, and through Glide as a raw
	 * bitmap to blur into the backdrop.
	 */
	private void showTopicInfo(TopicMessage topicMessage) {
		if (topicMessage != null) {
			titleView.setText(topicMessage.title);
			// Example: view_num 120 and dynamic_num 8 give reading_1 + "120" + dynamic_1 + "8".
			readTalkView.setText(String.valueOf(getString(R.string.reading_1) + topicMessage.view_num
					+ getString(R.string.dynamic_1) + topicMessage.dynamic_num));
			hostNameView.setText(String.valueOf(getString(R.string.The_host) + topicMessage.anchor_name));

			getSystem(ImageLoader.class).displayImage(this, topicImageView, topicMessage.image,
					R.drawable.icon_user_default, R.drawable.icon_user_default, R.drawable.icon_user_default);
			Glide.with(this).load(topicMessage.image).asBitmap().into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> f) {
					// Blurs with 50 as the AppUtils radius argument. If the load fails, the
					// bundled cover drawable is blurred instead, so a failed load still gets a
					// backdrop.
					Bitmap blurred = AppUtils.blurBitmap(ActivityTopicInfo.this, bitmap, 50);
					backdropView.setImageBitmap(blurred);
				}

				@Override
				public void onLoadFailed(Exception e, Drawable errorDrawable) {
					super.onLoadFailed(e, errorDrawable);
					Bitmap screenShot = BitmapFactory.decodeResource(getResources(), R.drawable.play_single_cover);
					Bitmap blurred = AppUtils.blurBitmap(ActivityTopicInfo.this, screenShot, 50);
					backdropView.setImageBitmap(blurred);
				}
			});
		}
	}

	/**
	 * Runs after setContentView and before loadTopicInfo, so the views that showTopicInfo fills
	 * are already found.
	 */
	private void initViews() {
		View parent_view = findViewById(R.id.parent_view);

		// Only below API 21 does the root get this fixed background colour.
		if (Build.VERSION.SDK_INT < 21) {
			parent_view.setBackgroundColor(getSystem(ColorProvider.class).getColor(R.color.touming_light_black_color));
		}

		initVideo();
		initFindViews();
		initViewPager();
	}

	/**
	 * The VideoView is created in code with no parent; onConfigurationChanged later moves it in
	 * and out of mVideoLayout, and the controller is set to start playing on its own.
	 */
	private void initVideo() {
		mVideoLayout = (RelativeLayout) findViewById(R.id.video_layout_content);
		mVideoView = new VideoView(this);
		mMediaPlayerController = new MediaController(this, false, false, mVideoView);
		mMediaPlayerController.setAutoPlay(true);
		mMediaPlayerController.setCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayerControl mediaPlayer) {
				// The view is detached and the player released only while the view is attached, so
				// a completion with no parent does nothing.
				if (mVideoView.getParent() != null) {
					((ViewGroup) mVideoView.getParent()).removeView(mVideoView);
					mMediaPlayerController.release();
				}
			}
		});
	}

	/**
	 * Four titles give four pages; TopicPagerAdapter maps positions 0 to 3 to the feed types all,
	 * img, album and video, so a new title needs a matching case there.
	 */
	private void initViewPager() {
		final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		List<String> titles = new ArrayList<String>();
		titles.add(getString(R.string.all));
		titles.add(getString(R.string.graphic));
		titles.add(getString(R.string.user_play_list));
		titles.add(getString(R.string.A_short_video));
		pagerAdapter = new TopicPagerAdapter(getSupportFragmentManager(), titles);
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
	}

	private void initFindViews() {
		titleView = (TextView) findViewById(R.id.title);
		readTalkView = (TextView) findViewById(R.id.read_talk_nums);
		hostNameView = (TextView) findViewById(R.id.topic_user_name);
		findViewById(R.id.share_circle).setOnClickListener(this);
		backdropView = (ImageView) findViewById(R.id.backdrop);
		topicImageView = (ImageView) findViewById(R.id.topic_image);
		findViewById(R.id.back).setOnClickListener(this);
		mFloatingActionButton = (FloatingActionButton) findViewById(R.id.send_act);

		// The same view as mFloatingActionButton; its clicks reach the send_act case in onClick.
		findViewById(R.id.send_act).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			super.onBackPressed();
			break;
		case R.id.share_circle:// 分享
			// A tap before the topic details have loaded does nothing.
			if (topicMessage == null) break;
			ShareInfo info = new ShareInfo();
			info.title = topicMessage.title;
			info.url = TOPIC_INFO_SHARE_URL + topicMessage.id;
			info.content = getString(R.string.share_content);
			info.imageUrl = topicMessage.image;
			getSystem(LoginNavigator.class).share(this, info, new ShareDialog.OnShareListener() {

				@Override
				public void onShare(int platform) {
					// After sharing to any platform, the share is reported through UserManager and
					// the returned message is shown as a toast.
					super.onShare(platform);
					getSystem(UserManager.class).shareTopicMessage(ActivityTopicInfo.this, topicMessage.id,
							new ResultCallback() {

								@Override
								public void onResult(boolean isSuccess, String message) {
									showToast(message);
								}
							});
				}

			});
			break;
		case R.id.send_act://选择发帖还是发红包
			// Either choice first requires login, otherwise the login screen opens; both also need
			// topicMessage for the category and topic ids.
			getSystem(LoginNavigator.class).showPostTypeDialog(this, new SendRedBagDialog.SelectListener() {

				@Override
				public void onSelect(boolean isPost) {
					if (isPost) {
						if (getSystem(UserManager.class).isLoggedIn()) {
							if (topicMessage == null) return;
							Intent intent = new Intent(ActivityTopicInfo.this, ActivityPostTopic.class);
							intent.putExtra("cateId", topicMessage.cate_id);
							intent.putExtra("TopicId", topicMessage.id);
							// Request code 60; its result lands in the non-90 branch of
							// onActivityResult, which reads a SocialGround extra.
							startActivityForResult(intent, 60);
						} else {
							getSystem(LoginNavigator.class).toLogin(ActivityTopicInfo.this);
						}
					} else {
						if (getSystem(UserManager.class).isLoggedIn()) {
							if (topicMessage == null) return;
							Intent intent2 = new Intent(ActivityTopicInfo.this, ActivityRedBag.class);
							intent2.putExtra("circleId", topicMessage.cate_id);
							intent2.putExtra("topicId", topicMessage.id);
							intent2.putExtra("type", "2");
							// Request code 90; an OK result reloads the "all" page.
							startActivityForResult(intent2, 90);
						} else {
							getSystem(LoginNavigator.class).toLogin(ActivityTopicInfo.this);
						}
					}

				}
			});

			break;
		default:
			break;
		}
	}

	/**
	 * Keeps each created fragment in fragmentCache by position, so onActivityResult and
	 * showSocialGround can reach a page; getCachedFragment returns null for a page never built.
	 */
	class TopicPagerAdapter extends FragmentListPagerAdapter {
		private List<String> titles;
		private Map<Integer, Fragment> fragmentCache = new HashMap<Integer, Fragment>();

		public TopicPagerAdapter(FragmentManager fm, List<String> titles) {
			super(fm);
			this.titles = titles;
		}

		public CircleFeedFragment getCachedFragment(int position) {
			return (CircleFeedFragment) fragmentCache.get(position);
		}

		@Override
		public Fragment getItem(int position) {
			// Arguments are set only when a fragment is created, and a cached fragment is returned
			// as it is. A position past 3 gets a fragment with no arguments.
			CircleFeedFragment f = (CircleFeedFragment) fragmentCache.get(position);
			if (f == null) {
				f = new CircleFeedFragment();
				fragmentCache.put(position, f);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isTopic", true);
				// topicId is read when a page is first built, so it must be resolved before the
				// pager asks for fragments.
				bundle.putString("id", topicId);
				switch (position) {
				case 0:
					bundle.putString("type", "all");
					f.setArguments(bundle);
					break;
				case 1:
					bundle.putString("type", "img");
					f.setArguments(bundle);
					break;
				case 2:
					bundle.putString("type", "album");
					f.setArguments(bundle);
					break;
				case 3:
					bundle.putString("type", "video");
					f.setArguments(bundle);
					break;
				default:
					break;
				}
			}
			return f;
		}

		@Override
		public int getCount() {
			return titles == null ? 0 : titles.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every request code goes to the shared ActivityResultHandler before this screen handles
		// it.
		SystemManager.getInstance().getSystem(ActivityResultHandler.class).onActivityResult(requestCode, resultCode, data);
		// Code 90 only refreshes the all page; any other code with RESULT_OK is treated as a post
		// result carrying a SocialGround.
		if (requestCode == 90) {
			if (resultCode == RESULT_OK) {
				CircleFeedFragment f = pagerAdapter.getCachedFragment(0);
				if (f != null) {
					f.reload();
				}
			}
		} else {
			if (resultCode == RESULT_OK) {
				// A null intent, or an extra of another type, throws here and is only logged.
				try {
					SocialGround ground = (SocialGround) data.getSerializableExtra("socialGround");
					if (ground != null) {
						// The new post goes into the all page and also into the page for its type.
						CircleFeedFragment f = pagerAdapter.getCachedFragment(0);
						if (f != null) {
							f.updateGround(ground);
						}

						showSocialGround(ground);
					}
				} catch (Exception e) {
					Logger2.d("ActivityTopicInfo", "onActivityResult_e=" + e);
				}

			}
		}

	}

	/**
	 * Example: type "28" goes to page 1 (img) and "35" to page 3 (video); any other type, null
	 * included, goes to page 2 (album).
	 */
	private void showSocialGround(SocialGround ground) {
		CircleFeedFragment f;
		if ("28".equals(ground.type)) {// 群组图片动态
			f = pagerAdapter.getCachedFragment(1);
		} else if ("35".equals(ground.type)) {// 群组视频動態
			f = pagerAdapter.getCachedFragment(3);
		} else {
			f = pagerAdapter.getCachedFragment(2);
		}
		if (f != null) {
			f.updateGround(ground);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The controller is told the screen is gone, and the EventBus registration from onCreate
		// is undone.
		mMediaPlayerController.onActivityDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscriber(tag = "loginCallBack")
	private void login(User user) {
		// Refetches the topic details whenever a loginCallBack event arrives.
		loadTopicInfo();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Skipped while paused; onPause has already detached the view and switched the controller
		// to portrait.
		if (!isPaused) {// 判断是否在前台
			mMediaPlayerController.onConfigurationChanged(newConfig);
			// Portrait takes the view out of the full-screen layout and, if a start is pending,
			// returns it to the parent saved at the last landscape switch. Landscape saves the
			// current parent, detaches the view and adds it to mVideoLayout.
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				((ViewGroup) mVideoLayout).removeView(mVideoView);
				if (mMediaPlayerController.isStartPending() && videoParent != null) {
					videoParent.addView(mVideoView);
				}
			} else {
				videoParent = (ViewGroup) mVideoView.getParent();
				if (videoParent != null) {
					videoParent.removeView(mVideoView);
				}
				((ViewGroup) mVideoLayout).addView(mVideoView);
			}
		}
	}

	/**
	 * Parent the video view had before the last switch to landscape; null until then.
	 */
	private ViewGroup videoParent;

	@Override
	public void onBackPressed() {
		// The controller gets the press first; only when it does not consume the press does the
		// activity handle it.
		if (mMediaPlayerController.handleBackPressed()) {

		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
		// Detaches the video view from any parent and forces portrait, so the screen comes back in
		// portrait with no video attached.
		ViewGroup video_layout_content = (ViewGroup) mVideoView.getParent();
		if (video_layout_content != null) {
			((ViewGroup) video_layout_content).removeView(mVideoView);
		}
		mMediaPlayerController.switchToPortrait();

	}

	/**
	 * Null params leave topicId unchanged. A missing "topic_id" key throws JSONException and, like
	 * an empty id, shows a toast and finishes the activity.
	 */
	public void getTopicId() {
		JSONObject jObject = getSystem(LoginNavigator.class).getJumpParams(this);
		if (jObject != null) {
			try {
				String id = jObject.getString("topic_id");
				if (!TextUtils.isEmpty(id)) {
					topicId = id;
				} else {
					showToast(getString(R.string.inner_jump_failed));
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast(getString(R.string.inner_jump_failed));
				finish();
			}
		}
	}
}
