/*
 * Contract for player plugins. The interface declares no default bodies, so each plugin must
 * implement every callback, even the ones it ignores. Many callbacks come in start and end pairs,
 * such as buffering, ads, screen lock and the play list, while several take no arguments at all
 * and carry only the fact that the event happened.
 */
package com.evtalor.threebears.player.plugin.base;

import android.view.View;

import com.evtalor.threebears.player.LoopVideoController;
import com.evtalor.threebears.player.VideoInfo;

/**
 * 播放器回调：MediaController 通过 PluginManager 把每个回调转给所有插件。
 */
public interface PluginBase {

  /**
   * 开始播放
   */
  void onStart();

  void onResume();

  /**
   * 暂停播放
   */
  void onPause();

  void onProgress(long currentPosition);

  void onBuffering();

  void onBufferEnd();

  void onState(int state);

  void onSeekStart();

  void onFullScreen(boolean isFullscreen);

  /**
   * 新的视频已设置到播放器，getVideoBean() 返回它。
   */
  void onVideoReady();

  /**
   * 循环播放的数据源控制器已设置
   */
  void onLoopChanged(LoopVideoController control);

  void onLoopStart();

  void onReset();

  void onStop();

  /**
   * 所在页面销毁
   */
  void onDestroy();

  void onRelease();

  /**
   * 画面方向改变：0 横屏，1 竖屏
   */
  void onOrientationChanged(int orientation);

  /**
   * onLock carries the new state as a boolean, while onScreenLocked, onScreenUnlocked and
   * onLockChanged carry none.
   */
  void onLock(boolean isLock);

  void onRetry();

  void onPluginDetach();

  void onAdStart();

  void onAdEnd();

  void onTip(int type, String tip);

  void onTitle(String title);

  /**
   * Overloads onError(boolean), which is documented further down. A plugin implements both, and
   * which one runs depends on the signature the caller picks.
   */
  void onError();

  void onViewsChanged(View switchView, View originView);

  void onCode(int code, String message);

  void onMessage(String message);

  void onNetworkChanged(boolean networkAvailable);

  void onSwitchBranch();

  void onShowControls();

  /**
   * onHideControls and hideControls are separate methods, and each needs its own implementation.
   */
  void onHideControls();

  void onReport(int code, String message, String tag, boolean abort);

  void onCancel();

  void onLockChanged();

  void onVideoInfo(VideoInfo videoInfo);

  void onMute(boolean mute);

  /**
   * 控制条显示期间每秒一次
   *
   * @param landscape 是否锁定横屏
   */
  void onShowControlView(boolean landscape);

  /**
   * 隐藏控制条
   */
  void hideControls();

  /**
   * 需要先请求视频信息的视频
   */
  void onSourceSet(VideoInfo video);

  void showLoading(String message);

  void showError(String message);

  void onLoadFinished();

  /**
   * 请求播放地址，结果交给 PlayerControl.onUrlRequestResult
   */
  void requestUrl(boolean fromChange);

  /**
   * 播放出错（false），或在出错状态下再次开始播放（true）
   */
  void onError(boolean fromUser);

  void onInfo(int what);

  void onCompletion();

  void onFirstStart();

  void onSetUrl();

  void onUrlLoaded();

  void onSeekTo(long position);

  void onActivityPause();

  void setBarrageEnabled(boolean enable);

  void sendBarrage();

  void onShowPlayList();

  void onHidePlayList();

  void onPlayListNextVideo();

  void show();

  void hide();

  void hideBufferingTips();

  void onLoadingStart();

  void onScreenLocked();

  void onScreenUnlocked();

  /**
   * 显示清晰度选择
   */
  void showVideoFormat(View parent, View view);

  /**
   * 打开或关闭设置
   */
  void toggle();

  /**
   * The brightness and volume tips both pass the bar progress as an int and the percentage as a
   * ready string.
   */
  void onShowTipsBright(int seekBarProgress, String percentage);

  void onShowTipsVolume(int seekBarProgress, String percentage);

  /**
   * newPosition and duration arrive as ready strings, and ifForward gives the seek direction.
   * onHideTipsSeekUI ends this display.
   */
  void onShowTipsSeekUI(int seekBarProgress, String newPosition, String duration, boolean ifForward);

  void onHideTipsSeekUI();

  /**
   * 保存当前播放位置
   */
  void onRecord();

  void cancelRequests();

  void requestFormatList();

  void requestBranchUrl();
}
