/*
 * Gives plugins a base class that implements every Plugin callback as a no-op, so a subclass
 * overrides only the events it handles. A few hooks keep state. attach stores the player and
 * context, onAttach and onDetach track whether the view is placed, onVideoReady refreshes
 * currentVideo from the player, and onOrientationChanged sets isIdle. attach must run before any
 * helper that reads player; PluginManager calls it first when a plugin is added.
 */
package com.evtalor.threebears.player.plugin;

import android.content.Context;
import android.view.View;

import com.evtalor.play.Logger2;
import com.evtalor.threebears.player.LoopVideoController;
import com.evtalor.threebears.player.PlayerControl;
import com.evtalor.threebears.player.VideoInfo;
import com.evtalor.threebears.player.plugin.base.Plugin;

import java.util.Locale;

abstract public class BasePlugin implements Plugin {
    /**
     * Set by onAttach and cleared by onDetach, which PluginManager calls as it adds and removes
     * this plugin's view.
     */
    private boolean isShown;
    protected VideoInfo currentVideo;
    /**
     * getClass() returns the runtime class, so log lines carry the concrete subclass name.
     */
    private String tag = getClass().getSimpleName();
    protected Context context;
    protected PlayerControl player;
    /**
     * Nothing in this class assigns it; getView returns whatever a subclass stores, and the
     * manager places that view.
     */
    protected View view;
    /**
     * True only after onOrientationChanged(0); starts false.
     */
    protected boolean isIdle;
    
    protected String formatTime(long currentPosition) {
        // Milliseconds are truncated to whole seconds and minutes are not wrapped into hours:
        // 3725000 ms gives 3725 s, so "62:05".
        int totalSeconds = (int) (currentPosition / 1000);
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60;
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
    
    protected String getCurrentTimeText() {
        // Formats the player's duration, not its current position.
        return formatTime(player.getDuration());
    }
    
    @Override
    public View getView() {
        return view;
    }
    
    @Override
    public void onAttach() {
        isShown = true;
    }
    
    @Override
    public void onDetach() {
        isShown = false;
    }

    @Override
    public void attach(PlayerControl player, Context context) {
        this.player = player;
        this.context = context;
    }

    /**
     * Empty default; most callbacks from here on do nothing until a subclass overrides them.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onProgress(long currentPosition) {

    }

    @Override
    public void onBuffering() {

    }

    @Override
    public void onBufferEnd() {

    }

    @Override
    public void onState(int state) {
        
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onFullScreen(boolean isLandscape) {

    }

    @Override
    public void onVideoReady() {
        // Each ready video replaces currentVideo with the player's current bean; subclasses
        // overriding this must call super to keep it updated.
        currentVideo = player.getVideoBean();
    }

    @Override
    public void onLoopChanged(LoopVideoController control) {

    }

    @Override
    public void onLoopStart() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Subclasses overriding this must call super to keep isIdle in step with the last
        // orientation.
        isIdle = orientation == 0;
    }

    @Override
    public void onLock(boolean isLock) {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onPluginDetach() {

    }

    public void log(String message) {
        // Uses the subclass name as the log tag.
        Logger2.debug(tag, message);
    }

    @Override
    public void onAdStart() {

    }

    @Override
    public void onAdEnd() {

    }

    @Override
    public void onTip(int type, String tip) {

    }

    @Override
    public void onTitle(String title) {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onViewsChanged(View switchView, View originView) {

    }

    @Override
    public void onCode(int code, String message) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onNetworkChanged(boolean networkAvailable) {

    }

    @Override
    public void onSwitchBranch() {

    }

    @Override
    public void onShowControls() {

    }

    @Override
    public void onHideControls() {

    }

    @Override
    public void onReport(int code, String message, String tag, boolean abort) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onLockChanged() {

    }

    @Override
    public void onVideoInfo(VideoInfo videoInfo) {

    }

    @Override
    public void onMute(boolean mute) {

    }

    @Override
    public void onShowControlView(boolean landscape) {

    }

    @Override
    public void hideControls() {

    }

    @Override
    public void onSourceSet(VideoInfo video) {

    }

    @Override
    public void showLoading(String message) {

    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public void requestUrl(boolean fromChange) {

    }

    @Override
    public void onError(boolean fromUser) {

    }

    @Override
    public void onInfo(int what) {

    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onFirstStart() {

    }

    @Override
    public void onSetUrl() {

    }

    @Override
    public void onUrlLoaded() {

    }

    @Override
    public void onSeekTo(long position) {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void setBarrageEnabled(boolean enable) {

    }

    @Override
    public void sendBarrage() {

    }

    @Override
    public void onShowPlayList() {

    }

    @Override
    public void onHidePlayList() {

    }

    @Override
    public void onPlayListNextVideo() {

    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void onLoadingStart() {

    }

    @Override
    public void onScreenLocked() {

    }

    @Override
    public void onScreenUnlocked() {

    }

    @Override
    public void showVideoFormat(View parent, View view) {

    }

    @Override
    public void toggle() {

    }

    @Override
    public void onShowTipsBright(int seekBarProgress, String percentage) {

    }

    @Override
    public void onShowTipsVolume(int seekBarProgress, String percentage) {

    }

    @Override
    public void onShowTipsSeekUI(int seekBarProgress, String newPosition, String duration, boolean ifForward) {

    }

    @Override
    public void onHideTipsSeekUI() {

    }

    @Override
    public void onRecord() {

    }

    @Override
    public void cancelRequests() {

    }

    @Override
    public void requestFormatList() {

    }

    @Override
    public void requestBranchUrl() {

    }

    @Override
    public void hideBufferingTips() {

    }

    protected boolean isActive() {
        // True only when the player's target state is 8.
        return player.getTargetState() == 8;
    }

    protected boolean isActiveInPortrait() {
        // True when the target state is 8, 14 or 15 and the player is not in landscape.
        return (player.getTargetState() == 8 || player.getTargetState() == 14 || player.getTargetState() == 15) && !player.isLandscape();
    }
}
