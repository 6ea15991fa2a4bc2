/*
 * Shows one circle's detail page: it takes the circle id from the "id" extra or from jump data,
 * fetches the circle info, and fills the header, hot-topic block and join icon from it. Four feed
 * tabs are built by CircleTabAdapter, and results from the post and red-bag screens push new items
 * into those tabs. The join button follows the circle through UserManager and changes the shown
 * member count by one locally. A single VideoView moves between its in-feed parent and
 * mVideoLayout on rotation, and the paused flag turns that off while in the background.
 */
package com.evtalor.threebears.activity.circle;

import android.content.Intent;
import android.content.res.Configuration;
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

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.bean.ShareInfo;
import com.evtalor.framework.system.ActivityResultHandler;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.play.VideoView;
import com.evtalor.play.api.MediaPlayerControl;
import com.evtalor.play.api.OnCompletionListener;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.explorer.ActivityPostTopic;
import com.evtalor.threebears.activity.explorer.ActivityTopicInfo;
import com.evtalor.threebears.adapter2.FragmentListPagerAdapter;
import com.evtalor.threebears.frame.BaseFragmentActivity;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.fragment.module.feed.CircleFeedFragment;
import com.evtalor.threebears.model.CircleInfo;
import com.evtalor.threebears.model.SocialGround;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.model.request.IdOnlyRequest2;
import com.evtalor.threebears.player.MediaController;
import com.evtalor.threebears.system.CircleFollowCallback;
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
 * socialcircle imformation
 */
public class ActivityCircle extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Bound in bindViews, so every text and image view here stays null until initLayout has run.
	 */
	private TextView joinNumView, actNumView, topicJoinNumsView, topicActNumsView, titleView, topicTitleView;

	private ImageView backdropView, joinCircleView;

	//圈子信息
	private CircleInfo circleInfo;

	//话题布局
	private View topicLayout;

	/**
	 * Public, and assigned to the send_act view in bindViews.
	 */
	public FloatingActionButton mFloatingActionButton;

	/**
	 * Comes from the "id" extra, or from jump data when that extra is empty; it becomes the id of
	 * every request, tab and report.
	 */
	private String circleId;

	/**
	 * Created in initTabs; onActivityResult reaches the feed fragments through it.
	 */
	private CircleTabAdapter tabAdapter;

	//判断当前的circle是否已经关注
	private boolean joined = false;

	//可播放视频
	public RelativeLayout mVideoLayout;

	//视频控制器
	public MediaController mMediaPlayerController;

	/**
	 * One player view for the whole activity; it is not added to any layout here and is moved
	 * between parents on rotation and pause.
	 */
	public VideoView mVideoView;

	/**
	 * Holds the parent the VideoView had when the screen turned landscape, so that portrait can
	 * hand it back; it is null until the first landscape switch.
	 */
	private ViewGroup videoParent;

	// 是否已处于后台
	private boolean paused = false;

	/**
	 * The order matters here: the circle id is resolved before reportCircleClick so the event
	 * carries it, and initLayout runs before loadCircleInfo because the callback writes into the
	 * bound views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle);
		getSystem(StatisticsService.class).reportPageView("inside_view", "0", "9");
		// Registered here and unregistered in onDestroy; the login subscriber below depends on it.
		EventBus.getDefault().register(this);
		circleId = getIntent().getStringExtra("id");
		//如果不显示圈子Id的话应该是路由过来
		if (TextUtils.isEmpty(circleId)) {
			// When the jump data is null, circleId stays empty and creation carries on.
			resolveCircleIdFromJump();
		}
		reportCircleClick(getIntent().getStringExtra("from"));
		initLayout();
		loadCircleInfo();
	}

	/**
	 * 如果没有圈子Id的话应该是路由过来的，要把路由的包解析后再执行
	 */
	private void resolveCircleIdFromJump() {
		// getString throws JSONException when "id" is missing, so a missing id and an empty id
		// both end in the failure toast and finish().
		JSONObject jso = getSystem(LoginNavigator.class).getJumpData(this);
		if (jso != null) {
			try {
				String jumpCircleId = jso.getString("id");
				if (!TextUtils.isEmpty(jumpCircleId)) {
					circleId = jumpCircleId;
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

	/**
	 * Reports only when the launcher passed a non-empty "from" extra, and sends that value as the
	 * event type.
	 */
	private void reportCircleClick(String reportType) {
		if (!TextUtils.isEmpty(reportType)) {
			getSystem(StatisticsService.class).reportEvent("circle_click", circleId, reportType, null);
		}
	}


	/**
	 * 加载圈子信息
	 */
	private void loadCircleInfo() {
		IdOnlyRequest2 circleRequest = new IdOnlyRequest2("Find", "circleInfo");
		circleRequest.id = circleId;
		circleRequest.setMode(0).setCacheable(false).setShowProgress(false);
		getSystem(HttpService.class).request(this, circleRequest, new BaseRequestCallback<CircleInfo>() {
			@Override
			public void onSuccess(CircleInfo data, ResponseError e) {
				super.onSuccess(data, e);
				// Stored before updateBaseInfo because updateJoinState and the click handlers read
				// circleInfo later.
				circleInfo = data;
				updateBaseInfo(data);
			}

			@Override
			public void onFailure(ResponseError responseError) {
				super.onFailure(responseError);
				showToast(responseError.message);
			}
		});
	}

	private void initLayout() {
		View parent_view = findViewById(R.id.parent_view);
		// Below Lollipop the root view gets a solid translucent colour as its background.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			parent_view.setBackgroundColor(getSystem(ColorProvider.class).getColor(
					R.color.touming_light_black_color));
		}
		mVideoLayout = (RelativeLayout) findViewById(R.id.video_layout_content);
		// The player objects are built before the views are bound, and the tabs come last.
		initVideoPlayer();
		initPlaceholder();
		bindViews();
		initTabs();
	}

	private void initVideoPlayer() {
		mVideoView = new VideoView(this);
		mMediaPlayerController = new com.evtalor.threebears.player.MediaController
				(this, false, false, mVideoView);
		mMediaPlayerController.setAutoPlay(true);
		// When playback ends, the view is detached from whatever holds it and the controller is
		// released; if it has no parent, neither step runs.
		mMediaPlayerController.setCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayerControl mp) {
				if (mVideoView.getParent() != null) {
					((ViewGroup) (mVideoView.getParent())).removeView(mVideoView);
					mMediaPlayerController.release();
				}
			}
		});
	}


	/**
	 * Does nothing when data is null. Each count is joined to a unit string: a join_num of 12
	 * shows "12" followed by the R.string.person text.
	 */
	public void updateBaseInfo(CircleInfo data) {
		if (data != null) {
			joinNumView.setText(String.valueOf(data.join_num + getString(R.string.person)));
			actNumView.setText(String.valueOf(data.dynamic_num + getString(R.string.stripe)));
			titleView.setText(data.title);
			getSystem(ImageLoader.class).displayImage(this, backdropView,
					data.background, R.drawable.default_img, R.drawable.default_img,
					R.drawable.default_img);
			// saveNum is true here, so only the icon is set and the server's count stays as it is.
			updateJoinState(data.join_status, true);
			// With no hot topic, the topic layout and both divider lines are hidden.
			if (data.hot_topic == null) {
				//如果topic为空
				topicLayout.setVisibility(View.GONE);
				findViewById(R.id.social_line_2).setVisibility(View.GONE);
				findViewById(R.id.social_line_1).setVisibility(View.GONE);
			} else {
				topicTitleView.setText(ToastUtils.formatText(data.hot_topic.title));
				topicActNumsView.setText(String.valueOf(data.hot_topic.dynamic_num + getString(R.string.stripe)));
				topicJoinNumsView.setText(String.valueOf(data.hot_topic.join_num + getString(R.string.person)));
			}
		}
	}


	/**
	 * A status of "1" shows the joined icon, and any other value, null included, shows the join
	 * icon. With saveNum false the count also moves by one and is redrawn: 12 becomes 13 on "1",
	 * or 11 otherwise. That path needs circleInfo to be loaded.
	 */
	public void updateJoinState(String join_status, boolean saveNum) {
		if ("1".equals(join_status)) {
			joinCircleView.setImageResource(R.drawable.icon_joined);
			if (!saveNum) {
				circleInfo.join_num = AppUtils.addNum(circleInfo.join_num, 1L);
				joinNumView.setText(String.valueOf(circleInfo.join_num + getString(R.string.person)));
			}
		} else {
			joinCircleView.setImageResource(R.drawable.icon_join);
			if (!saveNum) {
				circleInfo.join_num = AppUtils.subtractNum(circleInfo.join_num, 1L);
				joinNumView.setText(String.valueOf(circleInfo.join_num + getString(R.string.person)));
			}
		}
	}


	private void initPlaceholder() {
	}

	private void initTabs() {
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
		List<String> titles = new ArrayList<>();
		// Title order must match the positions in CircleTabAdapter.getItem: 0 all, 1 img, 2 album,
		// 3 video.
		titles.add(getString(R.string.all));
		titles.add(getString(R.string.graphic));
		titles.add(getString(R.string.user_play_list));
		titles.add(getString(R.string.A_short_video));
		tabAdapter = new CircleTabAdapter(getSupportFragmentManager(), titles);
		pager.setAdapter(tabAdapter);
		tabs.setupWithViewPager(pager);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Reports the 1-based tab number, so selecting position 2 sends "3".
				getSystem(StatisticsService.class).reportEvent("circle_menu", position + 1 + "", null, null);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void bindViews() {
		joinNumView = (((TextView) findViewById(R.id.join_num_value)));
		actNumView = (((TextView) findViewById(R.id.act_num_value)));
		topicJoinNumsView = (TextView) findViewById(R.id.topic_join_nums);
		topicActNumsView = (TextView) findViewById(R.id.topic_act_nums);
		topicTitleView = (TextView) findViewById(R.id.topic_title);
		titleView = (TextView) findViewById(R.id.title);
		backdropView = (ImageView) findViewById(R.id.backdrop);
		joinCircleView = (ImageView) findViewById(R.id.join_circle);
		joinCircleView.setOnClickListener(this);
		topicLayout = findViewById(R.id.topic_layout);
		mFloatingActionButton =  (FloatingActionButton) findViewById(R.id.send_act);
		findViewById(R.id.send_act).setOnClickListener(this);
		topicLayout.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.more_topic).setOnClickListener(this);
		findViewById(R.id.share_circle).setOnClickListener(this);
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Skipped while paused, because onPause has already detached the video and switched the
		// controller to portrait.
		if (!paused){
			mMediaPlayerController.onConfigurationChanged(newConfig);
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				// Going to portrait, the video leaves the full-screen layout and goes back to its
				// saved parent only when the controller reports a pending start.
				mVideoLayout.removeView(mVideoView);
				if (mMediaPlayerController.isStartPending()) {
					videoParent.addView(mVideoView);
				}
			} else {
				// Going to landscape, the current parent is saved for the return trip before the
				// view moves into mVideoLayout.
				videoParent = (ViewGroup) mVideoView.getParent();
				if (videoParent != null) {
					videoParent.removeView(mVideoView);
				}
				mVideoLayout.addView(mVideoView);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				this.onBackPressed();
				break;
			// Ignored until the circle info has loaded. A logged-out user is sent to login, and
			// the "join_circle" event is reported only when the status is "0".
			case R.id.join_circle:
				if (circleInfo != null) {
					if (!getSystem(UserManager.class).isLoggedIn()) {
						getSystem(LoginNavigator.class).startLogin(this);
					} else {

						if ("0".equals(circleInfo.join_status)) {
							getSystem(StatisticsService.class).reportEvent("join_circle", circleId, "2", null);
						}
						// The loading dialog opened here is closed in the callback's onFinish.
						AppUtils.showLoadingDialog(ActivityCircle.this);
						getSystem(UserManager.class).followCircles(this, new CircleFollowCallback(circleInfo) {
							@Override
							public void onSuccess(Object data, ResponseError error) {
								super.onSuccess(data, error);
								super.onSuccess(data, error);
								// Tells onBackPressed to post the "follow_circle" event when the
								// page closes.
								joined = true;
								showToast(error.message);
								// saveNum is false, so the shown member count changes by one
								// according to circleInfo.join_status.
								updateJoinState(circleInfo.join_status, false);
							}

							@Override
							public void onFailure(ResponseError error) {
								super.onFailure(error);
								showToast(error.message);
								super.onFailure(error);
							}

							@Override
							public void onFinish() {
								super.onFinish();
								AppUtils.dismissLoadingDialog();
							}
						});
					}
				}
				break;
			case R.id.topic_layout:
				// Opens the hot topic with "from" set to "2" and this circle's id as "other".
				if (circleInfo != null) {
					Bundle bundle = new Bundle();
					bundle.putString("id", circleInfo.hot_topic.id);
					bundle.putString("from", "2");
					bundle.putString("other", circleId);
					ToastUtils.startActivity(ActivityCircle.this, ActivityTopicInfo.class, bundle);
				}
				break;
			case R.id.more_topic:
				// The try catches and logs any exception, such as circleInfo not yet being loaded,
				// so the click then opens nothing.
				try {
					Bundle bundle = new Bundle();
					bundle.putString("id", circleInfo.id);
					ToastUtils.startActivity(ActivityCircle.this, ActivityAllTopics.class, bundle);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case R.id.send_act:
				// Both choices need login. A topic opens ActivityPostTopic under request code 50,
				// and the other choice opens ActivityRedBag with type "1" under request code 160.
				// onActivityResult handles both codes.
				getSystem(LoginNavigator.class).showSendDialog(this, new SendRedBagDialog.SelectListener() {
					@Override
					public void onSelect(boolean isTopic) {
						if (isTopic) {
							//点击话题
							getSystem(StatisticsService.class).reportEvent("send_dynamic", circleId, null, null);
							if (!getSystem(UserManager.class).isLoggedIn()) {
								getSystem(LoginNavigator.class).startLogin(ActivityCircle.this);
							} else {
								Intent intent = new Intent(ActivityCircle.this, ActivityPostTopic.class);
								intent.putExtra("cateId", circleId);
								startActivityForResult(intent, 50);
							}
						} else {
							//红包
							if (!getSystem(UserManager.class).isLoggedIn()) {
								getSystem(LoginNavigator.class).startLogin(ActivityCircle.this);
							} else {
								Intent intent = new Intent(ActivityCircle.this, ActivityRedBag.class);
								intent.putExtra("circleId", circleId);
								intent.putExtra("type", "1");
								startActivityForResult(intent, 160);
							}
						}
					}
				});

				break;
			case R.id.share_circle:
				// Sharing waits for the circle info, since the title, link and image come from it.
				if (circleInfo == null) {
					break;
				}
				ShareInfo shareInfo = new ShareInfo();
				shareInfo.title = circleInfo.title;
				shareInfo.url = "http://api.video-portal.example/h5/fx_topic/topic.html?tid=" + circleInfo.id;
				shareInfo.content = getString(R.string.share_content);
				shareInfo.imageUrl = circleInfo.image;
				getSystem(LoginNavigator.class).showShareDialog(this, shareInfo, new ShareDialog.OnShareListener() {
					@Override
					public void onShare(int shareType) {
						super.onShare(shareType);
						// After a share, the share is reported to the server and its result
						// message is shown as a toast.
						getSystem(UserManager.class).shareTopicMessage(ActivityCircle.this, circleInfo.id,new ResultCallback() {
							@Override
							public void onResult(boolean isSuccess, String message) {
								showToast(message);
							}
						});
					}
				});
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the shared ActivityResultHandler before this screen handles it.
		ServiceLocator.getInstance().getSystem(ActivityResultHandler.class).onActivityResult(requestCode, resultCode, data);
		// A successful 160 result (red bag) reloads the "all" tab. Any other successful result is
		// read as a "socialGround" extra and added to the "all" tab and to its matching type tab.
		if (requestCode == 160) {
			if (resultCode == RESULT_OK) {
				//刷新数据
				CircleFeedFragment fragment1 = tabAdapter.getFragment(0);
				if (fragment1 != null) {
					fragment1.reload();
				}
			}
		} else {
			if (resultCode == RESULT_OK) {
				try {
					SocialGround ground = (SocialGround) data.getSerializableExtra("socialGround");
					if (ground != null) {
						CircleFeedFragment fragment1 = tabAdapter.getFragment(0);
						if (fragment1 != null) {
							fragment1.updateGround(ground);
						}
						showGroundInTab(ground);
					}
				} catch (Exception e) {
					// Failures such as missing intent data or a wrong extra type are only logged.
					Logger2.d("ActivityCircle", "onActivityResult_e=" + e);
				}
			}
		}
	}

	/**
	 * Chooses the type tab: "28" goes to position 1 and "35" goes to position 3, and any other
	 * type, null included, goes to position 2.
	 */
	private void showGroundInTab(SocialGround ground) {
		CircleFeedFragment fragment;
		if ("28".equals(ground.type)) {
			fragment = tabAdapter.getFragment(1);
		} else if ("35".equals(ground.type)) {
			fragment = tabAdapter.getFragment(3);
		} else {
			fragment = tabAdapter.getFragment(2);
		}

		if (fragment != null) {
			fragment.updateGround(ground);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player and drops the EventBus registration made in onCreate.
		mMediaPlayerController.onActivityDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Runs on the "loginCallBack" event and refetches the circle info so the join state fits the
	 * user who just logged in.
	 */
	@Subscriber(tag = "loginCallBack")
	private void login(User user) {
		loadCircleInfo();
	}

	@Override
	public void onBackPressed() {
		// When the controller consumes the back press, the activity stays open and no event is
		// posted.
		if (!mMediaPlayerController.handleBackPressed()){
			if (joined) {
				// Posts "ss" under the "follow_circle" tag only after a follow succeeded on this
				// page.
				EventBus.getDefault().post("ss", "follow_circle");
			}
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 设置已经在前台
		paused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		//设置已处于后台
		paused = true;
		//视频释放
		ViewGroup parent = (ViewGroup) mVideoView.getParent();
		if (parent != null){
			parent.removeView(mVideoView);
		}
		mMediaPlayerController.switchToPortrait();
	}

	/**
	 * Creates one CircleFeedFragment per position on first request and keeps it in fragmentCache.
	 * getFragment reads that cache without creating anything.
	 */
	class CircleTabAdapter extends FragmentListPagerAdapter {

		private List<String> titles;

		private Map<Integer, Fragment> fragmentCache = new HashMap<Integer, Fragment>();

		public CircleTabAdapter(FragmentManager fm, List<String> titles) {
			super(fm);
			this.titles = titles;
		}

		public CircleFeedFragment getFragment(int position) {
			return (CircleFeedFragment) fragmentCache.get(position);
		}

		@Override
		public Fragment getItem(int position) {
			// A cached fragment is returned as it is, so its arguments are set only once.
			CircleFeedFragment fragment = (CircleFeedFragment) fragmentCache.get(position);
			if (fragment == null) {
				fragment = new CircleFeedFragment();

				fragmentCache.put(position, fragment);
				// Each position gets a "type" string and the circle id. A position outside 0 to 3
				// gets a fragment without arguments.
				switch (position) {
					case 0:
						Bundle bundle = new Bundle();
						bundle.putString("type", "all");
						bundle.putString("id", circleId);
						fragment.setArguments(bundle);
						break;
					case 1:
						Bundle bundle2 = new Bundle();
						bundle2.putString("type", "img");
						bundle2.putString("id", circleId);
						fragment.setArguments(bundle2);
						break;
					case 2:
						Bundle bundle3 = new Bundle();
						bundle3.putString("type", "album");
						bundle3.putString("id", circleId);
						fragment.setArguments(bundle3);
						break;
					case 3:
						Bundle bundle4 = new Bundle();
						bundle4.putString("type", "video");
						bundle4.putString("id", circleId);
						fragment.setArguments(bundle4);
						break;
				}
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// The tab count is the number of titles, which is four from initTabs, or zero when
			// titles is null.
			return titles == null ? 0 : titles.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

	}
}
