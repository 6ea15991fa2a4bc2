package com.evtalor.threebears.player;

import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.evtalor.play.api.VideoPlayerControl;

/**
 * Control surface over one player view: playback, orientation, control-bar visibility, locks and
 * plugin messages.
 */
public interface PlayerControl {

	void setLandscape(boolean isLandscape);

	FrameLayout getControlView();

	int getOrientation();

	long getDuration();

	long getCurrentPosition();

	int getBufferPercentage();

	/**
	 * In MediaController, this is the request stage while one is in flight, otherwise the player
	 * view's own status.
	 */
	int getPlayStatus();

	int getTargetState();

	View getView();

	VideoInfo getVideoBean();

	void seekTo(long ms);

	void setShowControlView(boolean value,boolean hasAmin);

	void stop();

	void setScreenOrientation(int orientation);

	Handler getHandler();

	void setOrientationLock(boolean orientationLock);

	void start();

	/**
	 * True when playback is meant to start and has not completed.
	 */
	boolean isStartPending();

	boolean isControlsVisible();

	boolean isLandscape();

	void back();

	boolean isControlsLocked();

	boolean isScreenLocked();

	boolean isHideAdvert();

	void hideLoading();

	VideoPlayerControl getVideoView();

	void changeFormat(String format);

	void onVideoRequestResult(boolean success, String message, VideoInfo video);

	void onUrlRequestResult(boolean success, String fileSize);

	void pause();

	void setAspectRatio(int aspectRatio);

	void onErrorRetry(boolean online);

	void refreshPlugins();

	void setHideAdvert(boolean hideAdvert);

	void setScreenLocked(boolean lock);

	void setControlsLocked(boolean lock);

	void hideBufferingTips();

	void onUrlResult(boolean success, String fileSize);

	void onLoadingStart();

	void setSuspended(boolean suspended);

	boolean isSuspended();

	void setPluginMessage(int type, String message);

	void setPluginError(int type, String message);

	void setPluginInfo(int type, String id, String info, boolean bAutoClose);

	void setPluginViews(View topViews, View bottomViews);

	void setSpeed(float speed);

	float getSpeed();

	boolean isPlaying();

	void openSettings();

	void playNext();

	/**
	 * Shows the volume tip; progress is on a 0..1000 scale.
	 */
	void showVolume(int progress, String percentage);

	/**
	 * Shows the brightness tip; progress is on a 0..1000 scale.
	 */
	void showBrightness(int progress, String percentage);

	/**
	 * Shows the seek tip while dragging; progress is on a 0..1000 scale.
	 */
	void showSeekProgress(int progress, String position, String duration, boolean forward);

	/**
	 * Ends a seek drag and hides the seek tip.
	 */
	void finishSeek();

	/**
	 * Set while the resume-from-history tip is on screen.
	 */
	void setRecordTipShowing(boolean showing);

}
