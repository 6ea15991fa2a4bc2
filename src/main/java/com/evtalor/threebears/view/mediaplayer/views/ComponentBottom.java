/*
 * Bottom control bar of the video player, built from two inflated layouts: a portrait one and a
 * landscape one. Only one of them is attached at a time, chosen by the fullscreen flag. Seek bars
 * run from 0 to 1000 and are mapped to playback positions through videoPlay.duration. The bar also
 * hosts a popup for picking video quality, a popup for typing danmaku, and a slide animation that
 * hides the bar after a 5 second delay. No child views exist until setVideoPlay gets a non-null
 * VideoPlay, and setController must come before show or updateProgress, because both read player
 * state from the controller.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtalor.framework.service.PresetBarrageService;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.framework.utils.LogUtil;
import com.evtalor.threebears.R;
import com.evtalor.threebears.service.ConfirmDialog;
import com.evtalor.threebears.service.LoginChecker;
import com.evtalor.threebears.util.LoadingHelper;
import com.evtalor.threebears.model.VideoFormat;
import com.evtalor.threebears.model.VideoPlay;
import com.evtalor.threebears.model.req.ReqPresetBarrage;
import com.evtalor.threebears.player.LoopVideoController;
import com.evtalor.threebears.player.MediaController;
import com.evtalor.threebears.view.mediaplayer.component.PlayerControlListener;

/**
 * Receives player callbacks through PlayerControlListener and forwards user actions to the
 * BottomPlayerController it was given.
 */
public class ComponentBottom extends FrameLayout implements PlayerControlListener {
	private TextView landscapePos;
	private ImageView nextButton;
	private ImageView landscapeStartButton;
	private TextView landscapeDuration;
	private SeekBar landscapeSeekBar;
	private ImageView portraitStartButton;
	private TextView portraitDuration;
	/**
	 * Each position label has a twin in the other layout, and every time update writes to both so
	 * that switching orientation shows current values.
	 */
	private volatile TextView portraitPos;
	private SeekBar portraitSeekBar;
	private ViewGroup portraitControls;
	private ViewGroup landscapeControls;
	/**
	 * Remembered even while videoPlay is null, so that setVideoPlay can reattach the layout
	 * matching the latest fullscreen state.
	 */
	private boolean fullscreen;
	private ImageView screenButton;
	private TextView rateView;
	private ViewGroup ratePopupContent;
	/**
	 * Built lazily by toggleRatePopup; set back to null by setILoopVideoController so that the
	 * options are rebuilt on the next toggle.
	 */
	PopupWindow ratePopup;
	BottomPlayerController controller;
	private View.OnClickListener playClickListener;
	private View.OnClickListener screenClickListener;
	private SeekBar.OnSeekBarChangeListener seekListener;
	private Context context;
	LayoutInflater inflater;
	PopupWindow danmakuPopup;
	ViewGroup wordsLayout;
	EditText commentEdit;
	InputMethodManager inputMethodManager;
	/**
	 * When true, hide() pushes the hide back by another 5 seconds instead of animating;
	 * scheduleHide resets it to false.
	 */
	boolean hidePending;
	Runnable hideRunnable = new HideRunnable(this);

	ValueAnimator hideAnimator;
	VideoPlay videoPlay;
	LoopVideoController loopController;

	public ComponentBottom(Context context) {
		this(context, null);
	}

	public ComponentBottom(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Builds no child views here; inflation waits for setVideoPlay.
	 */
	public ComponentBottom(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void showPosition(int progress) {
		long progressToMillis = progressToMillis(progress);
		String time = LoadingHelper.formatTime(progressToMillis);
		portraitPos.setText(time + "/");
		landscapePos.setText(time + "/");
	}

	/**
	 * Clearing the container first keeps reopened input popups from piling up old preset entries;
	 * PresetBarrageCallback receives the result along with the container to fill.
	 */
	private void loadPresetBarrage(ViewGroup container) {
		container.removeAllViews();
		ReqPresetBarrage req = new ReqPresetBarrage("Base", "presetBarrage");
		req.setUseCache(true);
		req.setCacheEnable(true);
		req.id = videoPlay.vid;
		ServiceLocator.getInstance().getService(PresetBarrageService.class).request(getContext(), req, new PresetBarrageCallback(this, container));
	}

	/**
	 * Empty or null text only shows a toast and leaves the popup open; otherwise the text goes to
	 * the controller, and the field, keyboard and popup are reset for the next entry.
	 */
	void sendDanmaku(String content) {
		if (TextUtils.isEmpty(content)) {
			AppUtils.showToast("弹幕不能为空");
		} else {
			controller.sendDanmaku(content);
			commentEdit.setText("");
			inputMethodManager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
			danmakuPopup.dismiss();
		}
	}

	/**
	 * Maps a 0–1000 seek bar value to the units of videoPlay.duration, for example duration 120000
	 * and progress 250 give 120000 × 250 × 0.001 = 30000; a missing video or zero duration yields
	 * 0.
	 */
	private long progressToMillis(int progress) {
		if (videoPlay == null || videoPlay.duration == 0) {
			return 0;
		}
		return (long) (videoPlay.duration * progress * 0.001);
	}

	/**
	 * Toggles the soft keyboard first, then shows the input popup full-width from the top-left of
	 * the anchor's window.
	 */
	private void showDanmakuInput(View anchor) {
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		// A new popup with fresh views and listeners is built when none exists or when the current
		// one is still showing; otherwise the existing popup is reused.
		if (danmakuPopup == null || danmakuPopup.isShowing()) {
			ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.pop_send_damaku, null);
			danmakuPopup = new PopupWindow(contentView, LoadingHelper.getScreenWidth(getContext()), WindowManager.LayoutParams.MATCH_PARENT, true);
			danmakuPopup.setBackgroundDrawable(context.getResources().getDrawable(R.color.touming_black_color));
			Button send = (Button) contentView.findViewById(R.id.comment_btn_send);
			wordsLayout = (ViewGroup) contentView.findViewById(R.id.layout_words);
			commentEdit = (EditText) contentView.findViewById(R.id.fragment_play_page_comment_et_msg);
			commentEdit.setFocusable(true);
			contentView.findViewById(R.id.back).setOnClickListener(new DanmakuBackClickListener(this));
			send.setOnClickListener(new DanmakuSendClickListener(this));
			View view = danmakuPopup.getContentView();
			if (view != null && view.getParent() != null) {
				ViewGroup viewGroup = (ViewGroup) view.getParent();
				viewGroup.removeView(view);
			}
			danmakuPopup.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, 0, 0);
			danmakuPopup.setOnDismissListener(new DanmakuDismissListener(this));
		} else {
			danmakuPopup.setWidth(LoadingHelper.getScreenWidth(getContext())); // 再显示的时候设置宽度
			danmakuPopup.showAtLocation(anchor, Gravity.TOP|Gravity.LEFT,0,0);
		}
		// Runs on both branches, so preset entries are reloaded into wordsLayout each time the
		// input opens.
		loadPresetBarrage(wordsLayout);
	}

	/**
	 * Adds one 50×30 dp option per video format, in list order, colouring the currently selected
	 * one with main_color.
	 */
	private void fillRateOptions(ViewGroup parent) {
		for (VideoFormat videoFormat : videoPlay.videoFormat) {
			TextView rateTextView = new TextView(context);
			rateTextView.setText(videoFormat.title);
			rateTextView.setTextSize(14);
			// Prefixing with "" turns a null title into the text "null" instead of throwing, so
			// the comparison still runs.
			if (videoPlay != null && (("" + videoFormat.title).equals(videoPlay.currentVideoFormat))) {
				rateTextView.setTextColor(getResources().getColor(R.color.main_color));
			} else {
				rateTextView.setTextColor(context.getResources().getColor(R.color.text_color_white));
			}
			rateTextView.setGravity(Gravity.CENTER);
			rateTextView.setWidth(AppUtils.dp2px(50));
			rateTextView.setHeight(AppUtils.dp2px(30));
			rateTextView.setOnClickListener(new RateClickListener(this, videoFormat));
			parent.addView(rateTextView);
		}

	}

	/**
	 * Inverse of progressToMillis: position 30000 with duration 120000 gives 1000 × 30000 / 120000
	 * = 250; a missing video or zero duration yields 0.
	 */
	private int millisToProgress(long duration) {
		if (videoPlay == null || videoPlay.duration == 0) {
			return 0;
		}
		return (int) (1000 * duration / videoPlay.duration);
	}

	private void initViews() {
		// Listeners must exist before the layouts are built, because both layout builders attach
		// them to their buttons and seek bars.
		initListeners();
		initPortraitLayout();
		initLandscapeLayout();
	}

	private void initLandscapeLayout() {
		// Inflated without attaching to this view; setFullscreen decides which layout is added.
		landscapeControls = (ViewGroup) inflater.inflate(R.layout.mediaplayer_controller_bottom_l_layout, this, false);
		landscapeStartButton = (ImageView) landscapeControls.findViewById(R.id.btn_start);
		nextButton = (ImageView) landscapeControls.findViewById(R.id.btn_next);
		landscapeDuration = (TextView) landscapeControls.findViewById(R.id.duration);
		landscapePos = (TextView) landscapeControls.findViewById(R.id.pos);
		landscapeSeekBar = (SeekBar) landscapeControls.findViewById(R.id.seekbar);
		landscapeSeekBar.setMax(1000);
		landscapeStartButton.setOnClickListener(playClickListener);
		landscapeSeekBar.setOnSeekBarChangeListener(seekListener);
		rateView = (TextView) landscapeControls.findViewById(R.id.tv_rate);
		rateView.setOnClickListener(new RateViewClickListener(this));
		nextButton.setOnClickListener(new NextClickListener(this));
		// 没有下一个视频时隐藏下一个按钮
		if (nextButton != null && loopController != null) {
			// Depends on loopController already being set; show() rechecks this each time the bar
			// reappears.
			nextButton.setVisibility(loopController.getNextVideo() == null ? GONE : VISIBLE);
		}
		// Short videos hide the quality button, so the rate popup is reachable only for other
		// videos.
		if (videoPlay.isShortVideo) {
			rateView.setVisibility(GONE);
		} else {
			rateView.setVisibility(VISIBLE);
		}
	}

	private void initPortraitLayout() {
		portraitControls = (ViewGroup) inflater.inflate(R.layout.mediaplayer_controller_bottom_layout, this, false);
		portraitStartButton = (ImageView) portraitControls.findViewById(R.id.btn_start);
		screenButton = (ImageView) portraitControls.findViewById(R.id.btn_screen);
		portraitDuration = (TextView) portraitControls.findViewById(R.id.duration);
		portraitPos = (TextView) portraitControls.findViewById(R.id.pos);
		portraitSeekBar = (SeekBar) portraitControls.findViewById(R.id.seekbar);
		portraitStartButton.setOnClickListener(playClickListener);
		screenButton.setOnClickListener(screenClickListener);
		portraitSeekBar.setOnSeekBarChangeListener(seekListener);
		portraitSeekBar.setMax(1000);
	}

	/**
	 * x places the popup one option width (50 dp) plus a 10 dp margin from the right screen edge;
	 * y lifts it above the landscape bar by 30 dp per option plus 10 dp, so 3 formats sit 100 dp
	 * above the bar.
	 */
	private int[] getPopPos() {
		int[] rateViewXY = new int[2];
		int[] pos = new int[2];
		rateView.getLocationOnScreen(rateViewXY);
		pos[0] = LoadingHelper.getScreenWidth(getContext()) - AppUtils.dp2px(50) - LoadingHelper.dip2px(10);
		int[] controlsXY = new int[2];
		landscapeControls.getLocationOnScreen(controlsXY);
		pos[1] = controlsXY[1] - AppUtils.dp2px(videoPlay.videoFormat.size() * 30 + 10);
		return pos;
	}

	private void initListeners() {
		playClickListener = new PlayClickListener(this);
		screenClickListener = new ScreenClickListener(this);
		seekListener = new SeekChangeListener(this);

	}

	/**
	 * Opens the quality popup if it is hidden and closes it if it is showing, building it on first
	 * use.
	 */
	final void toggleRatePopup() {
		if (ratePopup == null) {
			initRatePopup();
		}

		if (!ratePopup.isShowing()) {
			int[] pos = getPopPos();
			ratePopup.showAtLocation(landscapeControls, Gravity.NO_GRAVITY, pos[0], pos[1]);
		} else {
			ratePopup.dismiss();
		}
	}

	private void initRatePopup() {
		ratePopupContent = (ViewGroup) inflater.inflate(R.layout.view_player_pop_rate, null);
		fillRateOptions(ratePopupContent);
		// Wrap-content size lets the popup fit exactly the options added by fillRateOptions, which
		// is what getPopPos assumes.
		ratePopup = new PopupWindow(ratePopupContent, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		ratePopup.setOutsideTouchable(true);
		ratePopup.setFocusable(true);
		ratePopup.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.icon_pop_bg));
	}

	/**
	 * Removing any queued runnable first guarantees that only one delayed hide is pending and that
	 * the 5 second count restarts.
	 */
	final void scheduleHide() {
		hidePending = false;
		removeCallbacks(hideRunnable);
		postDelayed(hideRunnable, 5000);
	}


	private boolean isHidePending() {
		return hidePending;
	}

	@Override
	public void hide() {
		boolean hidePending = isHidePending();
		LogUtil.debug("ComponentControllerBottom", "hide: " + hidePending);
		if (hidePending) {
			removeCallbacks(hideRunnable);
			postDelayed(hideRunnable, 5000);
		} else {
			// Starts only while the bar is visible and no hide animation is already running, so
			// repeated calls don't stack animators; the value animates from 0 to the bar's height
			// over 300 ms.
			if (getVisibility() == View.VISIBLE && (hideAnimator == null || !hideAnimator.isRunning())) {
				hideAnimator = ValueAnimator.ofInt(0, getHeight());
				hideAnimator.setDuration(300);
				hideAnimator.setInterpolator(new DecelerateInterpolator());
				hideAnimator.addUpdateListener(new HideUpdateListener(this));
				hideAnimator.addListener(new HideAnimatorListener(this));
				hideAnimator.start();
			}

			// The quality popup is anchored to the bar, so it is closed along with it.
			if (ratePopup != null && ratePopup.isShowing()) {
				ratePopup.dismiss();
			}
		}
	}

	@Override
	public void show(long currentPosition) {
		if (videoPlay != null) {
			if (getVisibility() == View.GONE) {
				setVisibility(View.VISIBLE);
				// Reverse of the hide animation: the value runs from the full height back to 0.
				ValueAnimator showAnimator = ValueAnimator.ofInt(getHeight(), 0);
				showAnimator.setDuration(300);
				showAnimator.setInterpolator(new DecelerateInterpolator());
				showAnimator.addUpdateListener(new ShowUpdateListener(this));
				showAnimator.start();
				// 没有下一个视频时隐藏下一个按钮
				if (nextButton != null && loopController != null) {
					nextButton.setVisibility(loopController.getNextVideo() == null ? GONE : VISIBLE);
				}
			}
			// Leaves time and seek bar untouched while the player isn't ready, is seeking or is
			// buffering, so a user's drag or a stale position isn't overwritten.
			if (!controller.isPlayerReady() || controller.isSeeking() || controller.isBuffering()) {
				LogUtil.debug("ComponentControllerBottom", "show,not update time and seekbar");
				return;
			}
			LogUtil.debug("ComponentControllerBottom", "show,update time and seekbar");
			updateTimeText(currentPosition);
			updateProgress(currentPosition);

		}


	}

	@Override
	public void requestDanmakuInput(View view) {
		// Logged-in users get playback paused and the input popup; anyone else gets the confirm
		// dialog, which needs this view's context to be an Activity.
		if (ServiceLocator.getInstance().getService(LoginChecker.class).isLoggedIn()) {
			controller.pause();
			showDanmakuInput(view);
		} else {
			ServiceLocator.getInstance().getService(ConfirmDialog.class).show((Activity) getContext());
		}
	}

	@Override
	public void setVideoPlay(VideoPlay vp) {
		this.videoPlay = vp;
		if (vp != null) {
			context = getContext();
			inflater = LayoutInflater.from(context);
			inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			removeAllViews();
			initViews();
			// onNativeVideo is an empty public hook here, so it takes effect only where it is
			// overridden.
			if (videoPlay.isNativeVideo) {
				onNativeVideo();
			}
			// These text views exist only after initViews, so this order matters.
			portraitDuration.setText(vp.durationStr);
			landscapeDuration.setText(vp.durationStr);
			rateView.setText(vp.currentVideoFormat);
			// Called last, so it attaches the freshly built layout that matches the remembered
			// orientation.
			setFullscreen(fullscreen);
		}


	}

	@Override
	public void setFullscreen(boolean isFullScreen) {
		fullscreen = isFullScreen;
		if (videoPlay != null) {
			removeAllViews();
			if (isFullScreen) {
				addView(landscapeControls);
			} else {
				addView(portraitControls);
				if (danmakuPopup != null) {
					danmakuPopup.dismiss();
				}
				if (ratePopup != null && ratePopup.isShowing()) {
					ratePopup.dismiss();
				}
			}
		}

	}

	@Override
	public void onVideoFormatChanged(boolean isFood, String string) {
		if (isFood) {
			if (ratePopupContent != null && ratePopupContent.getChildCount() > 0) {
				for (int i = 0; i < ratePopupContent.getChildCount(); i++) {
					if (ratePopupContent.getChildAt(i) instanceof TextView) {
						TextView img = (TextView) ratePopupContent.getChildAt(i);
						if (img != null && img.getText().toString().trim().equals(string)) {
							img.setTextColor(getResources().getColor(R.color.main_color));
						} else {
							img.setTextColor(getResources().getColor(R.color.text_color_white));
						}
					}
				}
			}
			// Also updated when the popup hasn't been built yet, so fillRateOptions highlights the
			// right option once it runs.
			videoPlay.currentVideoFormat = string;
			rateView.setText(string);
		}

	}

	@Override
	public void showPlaying() {
		portraitStartButton.setImageResource(R.drawable.pause);
		landscapeStartButton.setImageResource(R.drawable.pause);
	}

	@Override
	public void updateProgress(long position) {
		int progress = millisToProgress(position);
		portraitSeekBar.setProgress(progress);
		landscapeSeekBar.setProgress(progress);

		int bufferPercent = controller.getBufferPercentage();
		portraitSeekBar.setSecondaryProgress(10 * bufferPercent);
		landscapeSeekBar.setSecondaryProgress(10 * bufferPercent);
	}

	@Override
	public void showPaused() {
		portraitStartButton.setImageResource(R.drawable.play);
		landscapeStartButton.setImageResource(R.drawable.play);
	}

	@Override
	public void updateTimeText(long position) {
		// The trailing slash is there because the duration label follows the position label.
		String time = LoadingHelper.formatTime(position);
		portraitPos.setText(time + "/");
		landscapePos.setText(time + "/");
	}

	public void onNativeVideo() {

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		LogUtil.debug("ComponentControllerBottom", "onSizeChanged: " + w + " " + h + " oldw=" + oldw + " oldh=" + oldh);
	}

	@Override
	public void onWindowSystemUiVisibilityChanged(int visibility) {
		super.onWindowSystemUiVisibilityChanged(visibility);
		LogUtil.debug("ComponentControllerBottom", "onWindowSystemUiVisibilityChanged: " + visibility);
	}

	@Override
	public void setController(MediaController controller) {
		if (!(controller instanceof BottomPlayerController)) {
			throw new ClassCastException(controller + " is not " + BottomPlayerController.class + " instance");
		}
		this.controller = (BottomPlayerController) controller;
	}

	@Override
	public void setILoopVideoController(LoopVideoController loopController) {
		this.loopController = loopController;
		ratePopup = null;
	}


}
