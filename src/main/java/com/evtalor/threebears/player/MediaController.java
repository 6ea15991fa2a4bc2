/*
 * Drives one video player view and a set of UI plugins on behalf of the hosting Activity.
 * setVideoBean starts one of three paths: it plays the bean's subtitle field as a URL directly,
 * asks plugins for video info, or asks them for a URL. The result callbacks then call setUrl, and
 * the player's prepared listener acts on targetStatus, the state wanted once loading ends.
 * playState separately records which request phase is running, and outside STATUS_INIT it is what
 * getPlayStatus reports. A Handler loop shows and auto-hides the controls, orientation and
 * system-bar flags follow the orientation field, and onResume, onPause, onConfigurationChanged,
 * handleBackPressed and onActivityDestroy carry the Activity's lifecycle in.
 */
package com.evtalor.threebears.player;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.DebugLog;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.play.api.MediaPlayerControl;
import com.evtalor.play.api.OnCompletionListener;
import com.evtalor.play.api.OnErrorListener;
import com.evtalor.play.api.OnInfoListener;
import com.evtalor.play.api.OnPreparedListener;
import com.evtalor.play.api.VideoPlayerControl;
import com.evtalor.threebears.AppConfig;
import com.evtalor.threebears.R;
import com.evtalor.threebears.downloadvideos.DownloadManager2;
import com.evtalor.threebears.downloadvideos.VideoCache;
import com.evtalor.threebears.model.request.PlayStatusRequest;
import com.evtalor.threebears.player.plugin.PluginManager;
import com.evtalor.threebears.player.plugin.base.Plugin;
import com.evtalor.threebears.player.plugin.base.PluginListener;
import com.evtalor.threebears.player.plugin.custom.DanmakuPlugin;
import com.evtalor.threebears.player.plugin.custom.GesturePlugin;
import com.evtalor.threebears.player.plugin.custom.PlayListPlugin;
import com.evtalor.threebears.player.plugin.custom.PluginAdvertisement;
import com.evtalor.threebears.player.plugin.custom.PluginLarge;
import com.evtalor.threebears.player.plugin.custom.PluginSetting;
import com.evtalor.threebears.player.plugin.custom.PluginTips;
import com.evtalor.threebears.player.plugin.custom.PluginUrlBranch;
import com.evtalor.threebears.player.plugin.custom.PluginVideoFormat;
import com.evtalor.threebears.player.plugin.custom.RecordPlugin;
import com.evtalor.threebears.player.plugin.custom.SmallControlPlugin;
import com.evtalor.threebears.player.plugin.custom.VideoErrorPlugin;
import com.evtalor.threebears.player.plugin.custom.VideoInfoPlugin;
import com.evtalor.threebears.receiver.ApplicationReceiver;
import com.evtalor.threebears.receiver.NetworkReceiver;
import com.evtalor.threebears.system.PlayerConfig;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.util.SnackbarUtils;

import java.io.Serializable;

/**
 * 核心播放与UI控制的类
 * 
 */
public class MediaController implements PlayerControl, Serializable {

	private static final String TAG = MediaController.class.getSimpleName();

	/**
	 * Every playback call and every view query is delegated to this player view; it must be set
	 * before init runs, because init binds its listeners.
	 */
	private VideoPlayerControl videoView;
	/**
	 * Cast to Activity for orientation, window flags, finishing and dialogs, so it must be an
	 * Activity.
	 */
	private Context context;
	private VideoInfo videoBean;
	private NetworkReceiver networkReceiver;
	/**
	 * Its only assignment is in init, where it always becomes the PluginManager for this
	 * controller; every UI reaction is forwarded through it.
	 */
	private PluginListener pluginManager;


	/**
	 * Optional, so it may be null; finishPlayback calls it only when set, after the landscape lock
	 * has been dropped.
	 */
	private OnCompletionListener completionCallback;

	/**
	 * 是否锁定横屏
	 */
	private boolean landscape;

	/**
	 * 是否显示控制条
	 */
	private boolean controlsVisible;

	/**
	 * 切换码率、出错或异常结束时，保存当前播放位置
	 */
	private long lastPosition;

	/**
	 * 是否是第一次开始播放
	 */
	private boolean firstStart = true;

	/**
	 * 是否首次进入
	 */
	private boolean firstResume = true;

	/**
	 * 画面方向  默认竖直方向
	 */
	private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	/**
	 * 暂停切后台
	 */
	private boolean inBackground;

	/**
	 * 是否是用户手动暂停的
	 */
	private boolean pausedByUser;

	/**
	 * 控制条是否锁定
	 */
	private boolean controlsLocked;

	/**
	 * 是否以全屏方式创建
	 */
	private boolean fullScreen;

	/**
	 * 角度传感器控制方向
	 */
	private boolean autoRotate;

	/**
	 * 是否隐藏广告
	 */
	private boolean hideAdvert;

	// 目标状态
	private static final int STATUS_IDLE = 0;
	/**
	 * Target states stored in targetStatus and applied in onPrepared: PREPARE starts, PAUSE
	 * pauses, and RESET and RELEASE tear down again.
	 */
	private static final int STATUS_PREPARE = 1;
	private static final int STATUS_PAUSE = 2;
	private static final int STATUS_RESET = 4;
	private static final int STATUS_RELEASE = 5;
	// 播放器返回的状态
	private static final int STATUS_ERROR = 6;
	/**
	 * STATUS_ERROR and STATUS_COMPLETED are compared against getPlayStatus(). While no request is
	 * in flight, that returns videoView.getStatus(), so these two only work if they equal the
	 * player's own codes.
	 */
	private static final int STATUS_COMPLETED = 7;
	// 请求过程中的状态
	private static final int STATUS_INIT = 8;
	/**
	 * Request-phase states kept in playState; any value other than STATUS_INIT hides the player's
	 * own status from getPlayStatus, and start branches on the two error phases.
	 */
	private static final int STATUS_REQUEST_RELATIVE = 9;
	private static final int STATUS_REQUEST_URL = 10;
	private static final int STATUS_CHANGE_FORMAT = 12;
	private static final int STATUS_RETRY = 13;
	private static final int STATUS_REQUEST_ERROR = 14;
	private static final int STATUS_REQUEST_URL_ERROR = 15;

	// 网络检查结果的网络类型
	private static final int NETWORK_NONE = -1;
	/**
	 * Network types passed to NetworkCheckCallback; start shows its mobile-data notice only for
	 * NETWORK_MOBILE and the no-network error only for NETWORK_NONE.
	 */
	private static final int NETWORK_WIFI = 0;
	private static final int NETWORK_MOBILE = 1;

	/**
	 * 画面目标状态
	 */
	private int targetStatus = STATUS_IDLE;

	/**
	 * 是否自动播放
	 */
	private boolean autoPlay = true;

	/**
	 * 播普器初始化的状态
	 */
	private int playState = STATUS_INIT;

	// 屏幕是否锁定
	private boolean screenLocked;
	// 是否停播
	private boolean suspended;
	// 是否正在显示播放记录提示
	private boolean recordTipShowing;
	// 控制条自动消失的消息
	private static final int WHAT_HIDE_CONTROL = 1;
	// 控制条一直显示消息
	private static final int WHAT_SHOW_CONTROL = 0;
	/**
	 * Cleared for each new video in setVideoBean, so reportStats sends at most one report per
	 * video.
	 */
	private boolean statsReported;

	/**
	 * 设置控制条是否出现,或是否隐藏
	 * 
	 * @param showControlView
	 *            是否显示
	 * @param animated
	 *            是否加动画
	 */
	@Override
	public void setShowControlView(boolean showControlView, boolean animated) {
		Logger2.log(TAG, "setShowControlView(),showControlView=" + showControlView);
		// Showing sends the refresh loop at once and re-arms a single hide 5000 ms later, because
		// any pending hide is removed first; e.g. calls at t=0 and t=3 s hide the controls at t=8
		// s.
		if (showControlView) {
			handler.sendEmptyMessage(WHAT_SHOW_CONTROL);
			handler.removeMessages(WHAT_HIDE_CONTROL);
			handler.sendMessageDelayed(handler.obtainMessage(WHAT_HIDE_CONTROL), 5000);
		} else {
			// Hiding is immediate; the hide handler also drops every pending show message, which
			// ends the refresh loop.
			handler.sendEmptyMessage(WHAT_HIDE_CONTROL);
		}
	}

	@SuppressWarnings("deprecation")
	private final Handler handler = new Handler() {// 控制控制条显示消失的消息

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Re-posts itself every 1000 ms, so plugins are refreshed every second while the
			// controls are visible; only WHAT_HIDE_CONTROL stops the loop.
			case WHAT_SHOW_CONTROL:
				controlsVisible = true;
				pluginManager.onShowControlView(landscape);
				sendMessageDelayed(this.obtainMessage(WHAT_SHOW_CONTROL), 1000);
				// While locked to landscape the system bars are left alone; otherwise landscape
				// keeps them hidden but reachable while the controls are up, and portrait shows
				// them.
				if (!landscape) {
					if (getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						setImmersiveUi();

					} else {
						clearImmersiveUi();
					}
				}
				break;
			case WHAT_HIDE_CONTROL:
				removeMessages(WHAT_SHOW_CONTROL);
				controlsVisible = false;
				pluginManager.hideControls();
				// In landscape with the controls hidden, the status and navigation bars are hidden
				// completely as well.
				if (getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					setFullImmersiveUi();
				} else {
					clearImmersiveUi();
				}
				break;
			}
		}
	};


	private void setImmersiveUi() {
		// SYSTEM_UI_FLAG_IMMERSIVE needs API 19; on older devices nothing changes.
		if (Build.VERSION.SDK_INT >= 19) {
			videoView.getControlViewContainer().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
		}
	}

	private void setFullImmersiveUi() {
		if (Build.VERSION.SDK_INT >= 19) {
			videoView.getControlViewContainer().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}

	/**
	 * No version check here, unlike the two setters above, so portrait always restores visible
	 * bars.
	 */
	private void clearImmersiveUi() {
		videoView.getControlViewContainer().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	}

	/**
	 * Defaults to portrait, with the system auto-rotate setting checked.
	 */
	public MediaController(Context context, VideoPlayerControl view) {
		this(context, false, view);
	}

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param isFullscreen
	 *            是否全屏
	 * @param checkAutoRotate
	 *            是否检测自动旋转 即角度传感器
	 * @param videoView
	 *            要播放的容器
	 */
	public MediaController(Context context, boolean isFullscreen, boolean checkAutoRotate, VideoPlayerControl videoView) {
		this.context = context;
		this.videoView = videoView;
		// context and videoView are assigned before init because init uses both.
		init(isFullscreen, checkAutoRotate);
	}

	public MediaController(Context context, boolean isFullscreen, VideoPlayerControl videoView) {
		this(context, isFullscreen, true, videoView);
	}

	public void addPlugin(Plugin plugin) {
		// Exceptions from the plugin manager are swallowed, so a plugin that fails to register
		// does not stop addPlugins from adding the rest.
		try {
			pluginManager.onPluginAdded(plugin);
		} catch (Exception e) {}
	}

	@Override
	public void setAspectRatio(int aspectRatio) {
		Logger2.log(TAG, "setAspectRatio aspectRatio=" + aspectRatio);
		videoView.setAspectRatio(aspectRatio);
	}

	/**
	 * 设置画面展示方向
	 * 
	 * @param orientation
	 */
	@Override
	public void setScreenOrientation(int orientation) {
		this.orientation = orientation;
		// Landscape requests sensor landscape and hides the bars, leaving them reachable while the
		// controls show; any other value is treated as portrait.
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			if (isControlsVisible()) {
				setImmersiveUi();
			} else {
				setFullImmersiveUi();
			}
			((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			clearImmersiveUi();
			((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		// With system auto-rotate on, the request is widened to SCREEN_ORIENTATION_USER after 3000
		// ms, so the forced orientation holds for 3 s before the sensor can turn the screen again.
		if (autoRotate) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					handler.removeCallbacks(this);
					((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}
			}, 3000);
		}
	}

	@Override
	public void setOrientationLock(boolean orientationLock) {
		// Unlocking requests no portrait; with auto-rotate on it hands orientation back to the
		// user setting after 2000 ms, otherwise the sensor-landscape request stays.
		if (orientationLock) {
			((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			if (autoRotate) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						handler.removeCallbacks(this);
						((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
					}
				}, 2000);
			}
		}
	}

	@Override
	public void back() {
		Logger2.log(TAG, "back()");
		// The Activity finishes only when handleBackPressed did not consume the press.
		if (!handleBackPressed()) {
			android.support.v4.app.ActivityCompat.finishAfterTransition((Activity) context);
		}
	}

	/**
	 * 设置播放完成时的回调
	 * 
	 * @param completionCallback
	 */
	public void setCompletionListener(OnCompletionListener completionCallback) {
		this.completionCallback = completionCallback;
	}

	/**
	 * 设置是否锁定横屏
	 * 
	 * @param isLandscape
	 *            如果true 则锁定横屏并隐藏控制条
	 */
	@Override
	public void setLandscape(boolean isLandscape) {
		// Stored first, because the handler reads landscape when it processes the show or hide;
		// locking hides the controls and unlocking shows them with the 5 s auto-hide.
		this.landscape = isLandscape;
		setOrientationLock(isLandscape);
		setShowControlView(!isLandscape, isLandscape);
	}

	@Override
	public FrameLayout getControlView() {
		return videoView.getControlViewContainer();
	}

	@Override
	public int getOrientation() {
		return orientation;
	}

	@Override
	public long getDuration() {
		return videoView.getDuration();
	}

	/** 当前播放到的时间 */
	@Override
	public long getCurrentPosition() {
		return videoView.getCurrentPosition();
	}

	/** 视屏缓冲百分比 */
	@Override
	public int getBufferPercentage() {
		return videoView.getBufferPercentage();
	}

	/** 当前播放状态安STATUS表示 */
	@Override
	public int getPlayStatus() {
		// Example: during a URL request this returns STATUS_REQUEST_URL; after a URL result resets
		// playState to STATUS_INIT, it returns the player's status.
		return playState == STATUS_INIT ? videoView.getStatus() : playState;
	}

	/** 目标播放状态 */
	@Override
	public int getTargetState() {
		return playState;
	}

	@Override
	public View getView() {
		return (View) videoView;
	}

	@Override
	public VideoInfo getVideoBean() {
		return videoBean;
	}

	public void setVideoBean(VideoInfo bean) {
		// A null bean throws at the isSelectedStream check.
		Logger2.log(TAG, "setVideoBean()");
		this.videoBean = bean;
		statsReported = false;
		// Clears the saved position and sets firstStart, so the first startPlay for this video
		// notifies plugins instead of seeking.
		resetPlayback();
		// Selected streams bypass every request; isLoaded beans go through the info request and
		// continue in onVideoRequestResult; all others request the URL.
		if(this.videoBean.isSelectedStream){
			pluginManager.onVideoReady();
			targetStatus = STATUS_PREPARE;
			setUrl(this.videoBean.subtitle);
		}else if (this.videoBean.isLoaded) {
			playState = STATUS_REQUEST_RELATIVE;
			pluginManager.showLoading(context.getString(R.string.player_request_video_info));
			pluginManager.onSourceSet(this.videoBean);
		} else {
			requestUrl();
		}
	}

	public void setLoopController(LoopVideoController controller) {
		pluginManager.onLoopChanged(controller);
	}

	private void requestUrl() {
		// In the background the target is left alone, so the pause set by onPause is not
		// overwritten.
		if (!inBackground) {
			if (autoPlay) {
				targetStatus = STATUS_PREPARE;
			} else {
				targetStatus = STATUS_PAUSE;
			}
		}
		// The phase stays STATUS_REQUEST_URL until onUrlRequestResult or onUrlResult resets
		// playState.
		pluginManager.onVideoReady();
		playState = STATUS_REQUEST_URL;
		pluginManager.showLoading(context.getString(R.string.media_get_url));
		pluginManager.requestUrl(false);
	}

	@Override
	public boolean isStartPending() {
		// A completed video is never pending, even while targetStatus is still STATUS_PREPARE.
		if (getPlayStatus() == STATUS_COMPLETED) {
			return false;
		} else {
			return targetStatus == STATUS_PREPARE;
		}
	}

	@Override
	public boolean isControlsVisible() {
		return controlsVisible;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	@Override
	public boolean isControlsLocked() {
		return controlsLocked;
	}

	@Override
	public boolean isLandscape() {
		return landscape;
	}

	@Override
	public void start() {
		Logger2.log(TAG, "start()");

		// Without a video nothing happens.
		if (videoBean != null) {
			// Selected streams skip the network check and play at once.
			if(videoBean.isSelectedStream) {
				startPlay();
			} else {
				checkCanPlayWithNetwork(new NetworkCheckCallback() {
					@Override
					public void onNetworkCheck(boolean canPlay, int type) {
						Logger2.log(TAG, "checkCanPlayWithNetwork result canPlay=" + canPlay);
						if (canPlay) {
							// Checked in this order: completed means start over by requesting the
							// URL again; a player error goes to the plugins' error path; a failed
							// info or URL request is retried; otherwise playback starts, with a
							// notice on mobile data.
							int playStatus = getPlayStatus();
							if (playStatus == STATUS_COMPLETED) {
								resetPlayback();
								requestUrl();
							} else if (playStatus == STATUS_ERROR) {
								pluginManager.onError(true);
							} else if (playState == STATUS_REQUEST_ERROR) {
								playState = STATUS_REQUEST_RELATIVE;
								pluginManager.showLoading(context.getString(R.string.player_request_video_info));
								pluginManager.onSourceSet(videoBean);
							} else if (playState == STATUS_REQUEST_URL_ERROR) {
								playState = STATUS_REQUEST_URL;
								pluginManager.showLoading(context.getString(R.string.media_get_url));
								pluginManager.requestUrl(false);
							} else {
								startPlay();
								if (type == NETWORK_MOBILE) {
									SnackbarUtils.showMessage(context.getString(R.string.media_flow_tips_1));
								}
							}

						} else if (type == NETWORK_NONE) {
							pluginManager.showError(context.getString(R.string.media_net_error));
						}
					}
				});
			}

		}
	}

	public void reset() {
		Logger2.log(TAG, "reset()");
		// Set before resetting, so an onPrepared that arrives later resets again instead of
		// starting.
		targetStatus = STATUS_RESET;
		pluginManager.onReset();
		videoView.reset();
	}

	public void release() {
		Logger2.log(TAG, "release()");
		targetStatus = STATUS_RELEASE;
		pluginManager.onRelease();
		videoView.release();
	}

	public void switchToPortrait() {
		release();
		// The orientation steps run only when currently landscape and repeat the portrait branch
		// of onConfigurationChanged.
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			clearImmersiveUi();
			videoView.setScreenLandscape(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			pluginManager.onOrientationChanged(orientation);
		}

	}

	@Override
	public void pause() {
		Logger2.log(TAG, "pause()");
		// With PAUSE as the target, an onPrepared that arrives later pauses instead of starting;
		// requestUrl in the foreground may replace it.
		targetStatus = STATUS_PAUSE;
		videoView.pause();
		pluginManager.onPause();
	}

	@Override
	public void stop() {
		pause();
		pluginManager.onStop();
	}

	@Override
	public void seekTo(long ms) {
		Logger2.log(TAG, "seekTo(),ms=" + ms);
		// Seeks beyond the duration are ignored. Targets close to the end are pulled back by 5000
		// ms for single streams and 15000 ms otherwise; e.g. duration 600000 and target 590000 on
		// a multi-stream video gives 585000.
		if (videoBean != null && getDuration() >= ms) {
			// 距末尾不足时回退：短视频5秒，其余15秒
			if (videoBean.isSingleStream) {
				if (getDuration() - ms < 5000) {
					ms = getDuration() - 5000;
				}
			} else if (getDuration() - ms < 15000) {
				ms = getDuration() - 15000;
			}
			Logger2.log(TAG, "seekTo ms2=" + ms);
			videoView.seekTo(ms);
			pluginManager.onSeekTo(ms);
		}
	}

	public void onResume() {
		Logger2.log(TAG, "onResume()");
		inBackground = false;
		// The first call only clears the flag; later resumes call start, which re-runs the network
		// check, unless the video has completed.
		if (firstResume) {
			firstResume = false;
		} else if (getPlayStatus() != STATUS_COMPLETED) {
			start();
		}
	}

	public void onPause() {
		Logger2.log(TAG, "onPause()");
		pluginManager.onActivityPause();
		// Makes requestUrl keep the PAUSE target that pause sets below while the Activity is in
		// the background.
		inBackground = true;
		pausedByUser = false;
		pause();
		Logger2.log("devlog","m on pause");
	}

	public void onActivityDestroy() {
		Logger2.log(TAG, "onActivityDestroy()");
		// Releases the player, unregisters the receiver registered in init and clears the field,
		// then lets the plugins tear down.
		release();
		ApplicationReceiver.unregister(networkReceiver);
		networkReceiver = null;
		pluginManager.onDestroy();
	}

	public boolean handleBackPressed() {
		Logger2.log(TAG, "onBackPressed()");
		// Returns true when back is consumed: always while locked to landscape, and for a
		// non-fullscreen player shown in landscape, which rotates back to portrait. A player
		// created fullscreen returns false, so back leaves.
		boolean result = false;
		if (!isLandscape()) {
			if (!fullScreen) {
				if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					result = true;
					setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			} else {
				result = false;
			}
		} else {
			result = true;
		}
		return result;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		Logger2.log(TAG, "onConfigurationChanged()");
		// Reacts to the rotation that actually happened: it stores the orientation, toggles
		// FLAG_FULLSCREEN and the bars, then tells the view and the plugins.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (isControlsVisible()) {
				setImmersiveUi();
			} else {
				setFullImmersiveUi();
			}

		} else {
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			clearImmersiveUi();
		}
		videoView.setScreenLandscape(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		pluginManager.onOrientationChanged(orientation);
	}

	private void init(boolean isHScreen, boolean checkAutoRotate) {
		// The initial advert flag comes from PlayerConfig; setHideAdvert can change it later.
		hideAdvert = ServiceLocator.getInstance().getService(PlayerConfig.class).hideAdvert;
		fullScreen = isHScreen;
		// Created before any show or hide message can reach the handler, which dereferences it.
		pluginManager = new PluginManager(this, context);
		addPlugins();

		if (checkAutoRotate) {
			// The system switch reads 1 when auto-rotate is on; it is read before
			// setScreenOrientation, so the first orientation request already hands control back to
			// the sensor after 3 s.
			autoRotate = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
		}
		if (isHScreen) {
			((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			videoView.setScreenLandscape(true);
			pluginManager.onOrientationChanged(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			videoView.setScreenLandscape(false);
			pluginManager.onOrientationChanged(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Listeners are bound before the controls are shown and the receiver is registered.
		bindPlayerListeners();
		setShowControlView(true, landscape);
		registerNetworkReceiver();

	}

	private void addPlugins() {
		addPlugin(new DanmakuPlugin());
		addPlugin(new GesturePlugin());
		addPlugin(new PluginTips(false));
		addPlugin(new SmallControlPlugin());
		addPlugin(new PluginLarge());
		addPlugin(new PlayListPlugin());
		addPlugin(new RecordPlugin());
		addPlugin(new VideoErrorPlugin());
		addPlugin(new PluginVideoFormat());
		addPlugin(new PluginSetting());
		addPlugin(new PluginUrlBranch());
		addPlugin(new PluginAdvertisement());
		addPlugin(new VideoInfoPlugin());
	}

	private void registerNetworkReceiver() {
		networkReceiver = new NetworkReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// On a mobile-network broadcast during playback, pausing and calling start
				// re-runs the network check, so the mobile-data prompt appears.
				if (intent.getExtras() != null) {
					// Broadcasts without this extra, or with a null value, are ignored.
					NetworkInfo ni = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
					if (ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE) {
						if (videoView.isPlaying()) {
							pause();
							start();
						}
					}
				}
			}
		};
		ApplicationReceiver.register(networkReceiver);
	}

	private void bindPlayerListeners() {

		videoView.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayerControl videoPlayerControl) {
				// Code 1 marks a successful prepare; because the flag is per video, a later error
				// on the same video sends no report.
				reportStats(1);
				Logger2.log(TAG, "onPrepared()");
				pluginManager.onLoadFinished();
				Logger2.log(TAG, "onPrepared(),mTargetStatus=" + targetStatus);

				// Applies whatever target was set while loading; e.g. onPause during buffering
				// leaves PAUSE, so the video stays paused, while PREPARE calls start, which runs
				// the network check again.
				if (targetStatus == STATUS_PAUSE) {
					pause();
				} else if (targetStatus == STATUS_RELEASE) {
					release();
				} else if(targetStatus == STATUS_RESET){
					reset();
				} else if (targetStatus == STATUS_PREPARE) {

					start();
				}
			}
		});

		videoView.setOnInfoListener(new OnInfoListener() {
			@Override
			public void onInfo(MediaPlayerControl view, int what, int extra) {
				pluginManager.onInfo(what);
			}
		});

		videoView.setOnErrorListener(new OnErrorListener() {
			@Override
			public void onError(MediaPlayerControl videoPlayerControl, int what, int extra) {
				reportStats(2);
				Logger2.log(TAG, "onError(),what=" + what + " extra=" + extra);
				// A selected stream leaves the screen on error; otherwise the position is saved,
				// so startPlay can seek back to it after recovery.
				if(videoBean.isSelectedStream) {
					back();
				} else {
					lastPosition = getCurrentPosition();
					pluginManager.onError(false);
				}
			}
		});

		videoView.setOnCompletionListener(new OnCompletionListener() {
			private void finishPlayback(MediaPlayerControl videoPlayerControl) {
				// Drops the landscape lock, then notifies the external callback and the plugins.
				setLandscape(false);
				if (completionCallback != null) {
					completionCallback.onCompletion(videoPlayerControl);
				}
				pluginManager.onCompletion();
			}

			@Override
			public void onCompletion(MediaPlayerControl videoPlayerControl) {
				long duration = videoView.getDuration() ;
				long currentPosition = videoView.getCurrentPosition();
				DebugLog.log(TAG, "onCompletion() mIsNativeVideo=%s isShort=%s 总时间=%s 完成时间=%s", videoBean.isSelectedStream, videoBean.isSingleStream, duration, videoView.getCurrentPosition());

				if(videoBean.isSelectedStream) {
					finishPlayback(videoPlayerControl);
					VideoCache videoCache = DownloadManager2.getInstance().getVideoCache(videoBean.videoId);
					// Share of the selected stream played, in percent; nothing more happens
					// without a cache entry.
					double playPercentage = videoView.getCurrentPosition()* 100d / videoView.getDuration();
					if(videoCache != null) {
						Logger2.log(TAG, "onCompletion: playPercentage=" + playPercentage + " downloading=" + videoCache.getBufferedPercent());
						// At 98% or more with a fully downloaded cache the screen closes. Below
						// 98% while the cache is buffered further than playback (e.g. 60% played,
						// 80% buffered), the URL is set again and playback resumes at the saved
						// position.
						if(playPercentage >= 98 && videoCache.getProgress() ==100) {
							back();
						} else if(playPercentage < 98 && playPercentage <videoCache.getBufferedPercent()) {
							DebugLog.log(TAG, "onCompletion:onSetUrl 更新url= " + videoBean.subtitle);
							lastPosition = currentPosition;
							setUrl(videoBean.subtitle);
						}

					}
				} else {
					// 小视频
					if (videoBean.isSingleStream) {
						finishPlayback(videoPlayerControl);
						setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else {
						// Ending within 10000 ms of the duration counts as a real finish; e.g.
						// duration 1800000 and position 1795000 finish, while position 1200000
						// saves the position and requests the URL again.
						if (Math.abs(duration - currentPosition) < 10000) {
							// 真正的播放完成.
							DebugLog.log(TAG, "onCompletion: 真的播放完成了。");
							finishPlayback(videoPlayerControl);
							setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							ServiceLocator.getInstance().getService(StatisticsService.class).report("player", videoBean.videoId, "2");
						} else {
							// 异常结束，重新获取地址
							DebugLog.log(TAG, "onCompletion: 异常播放完成，获取地址重播");
							lastPosition = currentPosition;
							requestUrl();
						}
					}
				}
			}
		});
	}
	
	private void reportStats(int stats) {
		// Codes used here are 1 for prepared, 2 for player error and 3 for URL failure; only the
		// first per video is sent, and the flag is set right after the request is issued.
		if(!statsReported) {
			ServiceLocator.getInstance().getService(HttpService.class).request(null, new PlayStatusRequest(videoBean.videoId, stats, videoBean.extraInfo),null);
			statsReported = true;
		}
	}

	/**
	 * 开始播放
	 */
	private void startPlay() {
		Logger2.log(TAG, "startPlay"+ firstStart+ " mLastPosition＝" +lastPosition);
		targetStatus = STATUS_PREPARE;
		// The first start of a video only notifies plugins. Later starts restore lastPosition once
		// and clear it; e.g. after an error at 120000 ms the next start seeks there, subject to
		// seekTo's end margin.
		if (firstStart) {
			firstStart = false;
			pluginManager.onFirstStart();
		} else if (lastPosition > 0) {

				// 恢复到之前保存的播放位置
				seekTo(lastPosition);

			lastPosition = 0;
		}
		videoView.start();
		pluginManager.onStart();
	}

	private void setUrl(String url) {
		DebugLog.log(TAG, "setUrl(),url=%s\nheader=%s", url, videoBean.extraHeaders);

			// The bean's extra headers are used only when present and non-empty.
			if (videoBean.extraHeaders != null && videoBean.extraHeaders.size() > 0) {
				videoView.setUrlWithHeaders(url, videoBean.extraHeaders);
			} else {
				videoView.setUrl(url);
			}


		pluginManager.onSetUrl();

		// The buffering message stays up until onPrepared calls onLoadFinished on the plugins.
		pluginManager.showLoading(context.getString(R.string.media_buffering));
	}

	@Override
	public Handler getHandler() {
		return handler;
	}


	@Override
	public VideoPlayerControl getVideoView() {
		return videoView;
	}

	private void resetPlayback() {
		lastPosition = 0;
		firstStart = true;
	}

	@Override
	public void setPluginViews(View topView, View bottomView) {
		pluginManager.showVideoFormat(topView, bottomView);
	}

	@Override
	public void changeFormat(String format) {
		pluginManager.showLoading(context.getString(R.string.media_change_video_format));
		setShowControlView(false, false);
		// The position is saved so playback resumes there once the new URL loads; the phase stays
		// STATUS_CHANGE_FORMAT until a URL result resets it.
		lastPosition = getCurrentPosition();
		playState = STATUS_CHANGE_FORMAT;
		pluginManager.requestUrl(false);
	}

	@Override
	public void onErrorRetry(boolean online) {
		pluginManager.showError(context.getString(R.string.media_error_handling));
		playState = STATUS_RETRY;
		// online is passed straight on to the plugin manager's URL request.
		pluginManager.requestUrl(online);
	}

	/** 请求URL的结果 */
	@Override
	public void onUrlResult(boolean success, String fileSize) {
		pluginManager.onLoadFinished();
		// Reset even on failure, so the next start takes the plain startPlay branch rather than a
		// retry branch; on failure the fileSize string is shown as the error text.
		playState = STATUS_INIT;
		if (success) {
			setUrl(videoBean.subtitle);
			pluginManager.onUrlLoaded();
		} else {
			pluginManager.showError(fileSize);
		}
	}

	@Override
	public void setHideAdvert(boolean hideAdvert) {
		this.hideAdvert = hideAdvert;
		pluginManager.setBarrageEnabled(hideAdvert);
	}

	@Override
	public void refreshPlugins() {
		pluginManager.sendBarrage();
	}

	@Override
	public boolean isHideAdvert() {
		return hideAdvert;
	}

	@Override
	public void setScreenLocked(boolean lock) {
		// Locking hides the controls; unlocking shows them with the usual 5 s auto-hide.
		this.screenLocked = lock;
		setShowControlView(!lock, landscape);
		if (lock) {
			pluginManager.onScreenLocked();
		} else {
			pluginManager.onScreenUnlocked();
		}
	}

	@Override
	public boolean isScreenLocked() {
		return screenLocked;
	}

	@Override
	public void setControlsLocked(boolean lock) {
		this.controlsLocked = lock;
		// Locking also shows the play list, and unlocking hides it.
		setShowControlView(!lock, landscape);
		if (lock) {
			pluginManager.onShowPlayList();
		} else {
			pluginManager.onHidePlayList();
		}

	}

	@Override
	public void hideBufferingTips() {
		pluginManager.hideBufferingTips();
	}

	@Override
	public void onLoadingStart() {
		pluginManager.onLoadingStart();
	}

	@Override
	public void setSuspended(boolean suspended) {
		this.suspended = suspended;
	}

	@Override
	public boolean isSuspended() {
		return suspended;
	}

	@Override
	public void setPluginMessage(int type, String message) {
		pluginManager.onTip(type, message);
	}

	@Override
	public void setPluginError(int type, String message) {
		pluginManager.onCode(type, message);
	}

	@Override
	public void setPluginInfo(int type, String id, String info, boolean visibility) {
		pluginManager.onReport(type, id, info, visibility);
	}

	@Override
	public void hideLoading() {
		pluginManager.onLoadFinished();
	}

	@Override
	public void onVideoRequestResult(boolean success, String message, VideoInfo video) {
		pluginManager.onLoadFinished();
		if (success) {
			playState = STATUS_INIT;
			// The returned bean replaces the current one; a loop controller is attached only when
			// it has loopVideo and is not yet loaded.
			videoBean = video;
			if (videoBean.loopVideo != null && !videoBean.isLoaded) {
				LoopVideoController loopVideoController = new LoopVideoController(context);
				loopVideoController.setLoopVideo(videoBean.loopVideo);
				setLoopController(loopVideoController);
			}
			requestUrl();
		} else {
			// Makes the next start repeat the info request instead of playing.
			playState = STATUS_REQUEST_ERROR;
			pluginManager.showError(message);
		}
	}

	@Override
	public void onUrlRequestResult(boolean success, String message) {
		pluginManager.onLoadFinished();
		if (success) {
			playState = STATUS_INIT;
			setUrl(videoBean.subtitle);
			pluginManager.onUrlLoaded();
		} else {
			// This state makes the next start request the URL again instead of playing.
			playState = STATUS_REQUEST_URL_ERROR;
			pluginManager.onError(false);
			videoView.reset();
			pluginManager.showError(message);
			reportStats(3);
		}
	}

	@Override
	public void setSpeed(float speed) {
		videoView.setSpeed(speed);
	}

	@Override
	public float getSpeed() {
		return videoView.getSpeed();
	}

	@Override
	public boolean isPlaying() {
		return videoView.isPlaying();
	}

	@Override
	public void openSettings() {
		pluginManager.toggle();
	}

	@Override
	public void playNext() {
		pluginManager.onPlayListNextVideo();
	}

	@Override
	public void showVolume(int progress, String percentage) {
		pluginManager.onShowTipsVolume(progress, percentage);
	}

	@Override
	public void showBrightness(int progress, String percentage) {
		pluginManager.onShowTipsBright(progress, percentage);
	}

	@Override
	public void showSeekProgress(int progress, String position, String duration, boolean forward) {
		pluginManager.onShowTipsSeekUI(progress, position, duration, forward);
	}

	@Override
	public void finishSeek() {
		pluginManager.onHideTipsSeekUI();
	}

	@Override
	public void setRecordTipShowing(boolean showing) {
		this.recordTipShowing = showing;
	}

	/**
	 * 根据网络环境决定是否可以播放，如果在移动网络环境，需要提示用户，由用户决定是否播放
	 * @param callback
	 */
	public void checkCanPlayWithNetwork(final NetworkCheckCallback callback) {
		// Wi-Fi plays at once. Mobile data plays at once only when AppConfig.isDebugMode is set;
		// otherwise a dialog asks, and the callback then runs after this method has returned.
		if(ToastUtils.isNetworkConnected(context)) {
			if(ToastUtils.isWifi(context)) {
				if(callback != null) {
					callback.onNetworkCheck(true, NETWORK_WIFI);
				}
			} else {
				if(AppConfig.isDebugMode) {
					if(callback != null) {
						callback.onNetworkCheck(true, NETWORK_MOBILE);
					}
				} else {
					new android.support.v7.app.AlertDialog.Builder(context)
							.setTitle(context.getString(R.string.media_flow_tips_2))
							.setMessage(context.getString(R.string.media_flow_tips_3))
							.setPositiveButton(context.getString(R.string.media_flow_tips_4), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Accepting sets the static flag, so later checks on mobile
									// data skip the dialog for the rest of the process.
									AppConfig.isDebugMode = true;
									if(callback != null) {
										callback.onNetworkCheck(true, NETWORK_MOBILE);
									}
								}
							})
							.setNegativeButton(context.getString(R.string.media_flow_tips_5), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if(callback != null) {
										callback.onNetworkCheck(false, NETWORK_MOBILE);
									}
									dialog.dismiss();
								}
							})
							.show();

				}
			}
		} else {
			// No connection reports false with NETWORK_NONE, which start turns into a network
			// error message.
			if(callback != null) {
				callback.onNetworkCheck(false, NETWORK_NONE);
			}
		}
	}

	/**
	 * type is NETWORK_WIFI, NETWORK_MOBILE or NETWORK_NONE.
	 */
	interface NetworkCheckCallback {
		void onNetworkCheck(boolean canPlay, int type);
	}
}
