/*
 * Relays each player event to all registered plugins and decides which plugin views sit in the
 * player's control container. Plugins are kept in registration order, and each callback walks that
 * list, calling the same method on every plugin in turn. View placement depends on each plugin's
 * priority and the last orientation seen: priority 3 views stay in, priority 4 views never enter,
 * priority 1 belongs to orientation 1 and priority 0 to orientation 0. onPluginAdded applies this
 * to a new plugin and onOrientationChanged moves existing ones. The loops use an ArrayList
 * iterator, so adding a plugin from inside a dispatched callback would throw
 * ConcurrentModificationException.
 */
package com.evtalor.threebears.player.plugin;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.evtalor.threebears.player.LoopVideoController;
import com.evtalor.threebears.player.PlayerControl;
import com.evtalor.threebears.player.VideoInfo;
import com.evtalor.threebears.player.plugin.base.Plugin;
import com.evtalor.threebears.player.plugin.base.PluginListener;

import java.util.ArrayList;
import java.util.List;

public class PluginManager implements PluginListener {
    /**
     * Taken from player.getControlView() once in the constructor; every plugin view is added to
     * and removed from this layout.
     */
    private FrameLayout container;
    private Context context;
    private PlayerControl player;
    private List<Plugin> plugins;
    /**
     * Starts at 1, so plugins added before any orientation event get priority 1 and 3 views
     * placed; updated by onOrientationChanged and read by onPluginAdded.
     */
    private int orientation = 1;

    public PluginManager(PlayerControl player, Context context) {
        this.player = player;
        this.context = context;
        this.container = player.getControlView();
        plugins = new ArrayList<>();
    }
    
    @Override
    public void onPluginAdded(Plugin plugin) {
        // attach comes first so createView can already use the player and context.
        plugin.attach(player, context);
        plugin.createView();
        // Listed even when its view is not placed, so every plugin receives every event whatever
        // its priority. Example: with orientation 1, a priority 0 plugin is listed but its view
        // waits for onOrientationChanged(0).
        plugins.add(plugin);
        // 优先级4不添加视图；3总是添加；1、0分别在方向为1、0时添加
        if (plugin.getPriority() != 4 && ((orientation == 1 && plugin.getPriority() == 1) || (orientation == 0 && plugin.getPriority() == 0) || plugin.getPriority() == 3) && plugin.getView() != null) {
            container.addView(plugin.getView());
            plugin.onAttach();
        }
    }

    @Override
    public void onStart() {
        // Plugins are called in the order they were added.
        for (Plugin plugin: plugins) {
            plugin.onStart();
        }
    }

    @Override
    public void onResume() {
        for (Plugin plugin: plugins) {
            plugin.onResume();
        }
    }

    @Override
    public void onPause() {
        for (Plugin plugin: plugins) {
            plugin.onPause();
        }
    }

    @Override
    public void onProgress(long currentProgress) {
        for (Plugin plugin: plugins) {
            plugin.onProgress(currentProgress);
        }
    }

    @Override
    public void onTip(int type, String tip) {
        for (Plugin plugin: plugins) {
            plugin.onTip(type, tip);
        }
    }

    @Override
    public void onBuffering() {
        for (Plugin plugin: plugins) {
            plugin.onBuffering();
        }
    }

    @Override
    public void onBufferEnd() {
        for (Plugin plugin: plugins) {
            plugin.onBufferEnd();
        }
    }

    @Override
    public void onState(int state) {
        // The state code is passed on unchanged.
        for (Plugin plugin : plugins) {
            plugin.onState(state);
        }
    }

    @Override
    public void onSeekStart() {
        for (Plugin plugin: plugins) {
            plugin.onSeekStart();
        }
    }

    @Override
    public void onVideoReady() {
        // BasePlugin subclasses refresh currentVideo from the player here.
        for (Plugin plugin: plugins) {
            plugin.onVideoReady();
        }
    }

    @Override
    public void onLoopChanged(LoopVideoController control) {
        for (Plugin plugin: plugins) {
            plugin.onLoopChanged(control);
        }
    }

    @Override
    public void onLoopStart() {
        for (Plugin plugin: plugins) {
            plugin.onLoopStart();
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Stored before dispatch so plugins added afterwards are placed for the new orientation.
        this.orientation = orientation;
        for (Plugin plugin: plugins) {
            // Each plugin hears about the change before its own view is moved.
            plugin.onOrientationChanged(orientation);
            // 根据方向添加或移除对应优先级的插件视图
            if (orientation == 1) {
                if (plugin.getPriority() == 0) {
                    // Removal has no parent check, so onDetach is called even when the view was
                    // not in the container.
                    container.removeView(plugin.getView());
                    plugin.onDetach();
                } else if (plugin.getPriority() == 1 && plugin.getView().getParent() == null) {
                    container.addView(plugin.getView());
                    plugin.onAttach();
                }
            } else {
                // Any orientation value other than 1 is handled like 0; priority 3 and 4 views are
                // left alone in both branches.
                if (plugin.getPriority() == 0) {
                    if (plugin.getView().getParent() == null) {
                        container.addView(plugin.getView());
                        plugin.onAttach();
                    }
                } else if (plugin.getPriority() == 1) {
                    container.removeView(plugin.getView());
                    plugin.onDetach();
                }
            }
        }
    }
    
    @Override
    public void onLock(boolean isLock) {
        for (Plugin plugin: plugins) {
            plugin.onLock(isLock);
        }
    }
    
    @Override
    public void onReset() {
        for (Plugin plugin: plugins) {
            plugin.onReset();
        }
    }

    @Override
    public void onMessage(String message) {
        for (Plugin plugin: plugins) {
            plugin.onMessage(message);
        }
    }
    
    @Override
    public void onStop() {
        for (Plugin plugin: plugins) {
            plugin.onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (Plugin plugin: plugins) {
            // Only forwards; the plugin list and the container's views stay as they are.
            plugin.onDestroy();
        }
    }
    
    @Override
    public void onRelease() {
        for (Plugin plugin: plugins) {
            // Like onDestroy, this forwards only and keeps every plugin registered.
            plugin.onRelease();
        }
    }
    
    @Override
    public void onRetry() {
        for (Plugin plugin: plugins) {
            plugin.onRetry();
        }
    }

    @Override
    public void onCancel() {
        for (Plugin plugin: plugins) {
            plugin.onCancel();
        }
    }
    
    @Override
    public void onError() {
        for (Plugin plugin: plugins) {
            // The no-argument onError and onError(boolean) are separate events, each forwarded on
            // its own.
            plugin.onError();
        }
    }
    
    @Override
    public void onShowControls() {
        for (Plugin plugin: plugins) {
            plugin.onShowControls();
        }
    }
    
    @Override
    public void onHideControls() {
        for (Plugin plugin: plugins) {
            plugin.onHideControls();
        }
    }

    @Override
    public void onLockChanged() {
        for (Plugin plugin: plugins) {
            plugin.onLockChanged();
        }
    }
    
    @Override
    public void onViewsChanged(View switchView, View originView) {
        for (Plugin plugin: plugins) {
            plugin.onViewsChanged(switchView, originView);
        }
    }

    @Override
    public void onPluginDetach() {
        for (Plugin plugin: plugins) {
            // Forwarded only; the manager removes no views here.
            plugin.onPluginDetach();
        }
    }

    @Override
    public void onAdStart() {
        for (Plugin plugin: plugins) {
            plugin.onAdStart();
        }
    }

    @Override
    public void onAdEnd() {
        for (Plugin plugin: plugins) {
            plugin.onAdEnd();
        }
    }

    @Override
    public void onSwitchBranch() {
        for (Plugin plugin: plugins) {
            plugin.onSwitchBranch();
        }
    }

    @Override
    public void onTitle(String title) {
        for (Plugin plugin : plugins) {
            plugin.onTitle(title);
        }
    }

    @Override
    public void onCode(int code, String message) {
        for (Plugin plugin : plugins) {
            plugin.onCode(code, message);
        }
    }

    @Override
    public void onReport(int code, String message, String tag, boolean abort) {
        for (Plugin plugin: plugins) {
            plugin.onReport(code, message, tag, abort);
        }
    }

    @Override
    public void onVideoInfo(VideoInfo videoInfo) {
        for (Plugin plugin: plugins) {
            plugin.onVideoInfo(videoInfo);
        }
    }

    @Override
    public void onFullScreen(boolean isFullscreen) {
        for (Plugin plugin: plugins) {
            // The flag is forwarded as is; view placement follows onOrientationChanged only.
            plugin.onFullScreen(isFullscreen);
        }
    }

    @Override
    public void onNetworkChanged(boolean networkAvailable) {
        for (Plugin plugin: plugins) {
            plugin.onNetworkChanged(networkAvailable);
        }
    }

    @Override
    public void onMute(boolean mute) {
        for (Plugin plugin: plugins) {
            plugin.onMute(mute);
        }
    }

    @Override
    public void onShowControlView(boolean landscape) {
        for (Plugin plugin : plugins) {
            plugin.onShowControlView(landscape);
        }
    }

    @Override
    public void hideControls() {
        // Commands like this one, show, hide and toggle go to every plugin; BasePlugin's defaults
        // ignore them, so only plugins that override them act.
        for (Plugin plugin : plugins) {
            plugin.hideControls();
        }
    }

    @Override
    public void onSourceSet(VideoInfo video) {
        for (Plugin plugin : plugins) {
            plugin.onSourceSet(video);
        }
    }

    @Override
    public void showLoading(String message) {
        for (Plugin plugin : plugins) {
            plugin.showLoading(message);
        }
    }

    @Override
    public void showError(String message) {
        for (Plugin plugin : plugins) {
            plugin.showError(message);
        }
    }

    @Override
    public void onLoadFinished() {
        for (Plugin plugin : plugins) {
            plugin.onLoadFinished();
        }
    }

    @Override
    public void requestUrl(boolean fromChange) {
        for (Plugin plugin : plugins) {
            // Every plugin receives the request, so each plugin that overrides requestUrl may
            // start its own request.
            plugin.requestUrl(fromChange);
        }
    }

    @Override
    public void onError(boolean fromUser) {
        for (Plugin plugin : plugins) {
            plugin.onError(fromUser);
        }
    }

    @Override
    public void onInfo(int what) {
        for (Plugin plugin : plugins) {
            plugin.onInfo(what);
        }
    }

    @Override
    public void onCompletion() {
        for (Plugin plugin : plugins) {
            plugin.onCompletion();
        }
    }

    @Override
    public void onFirstStart() {
        for (Plugin plugin : plugins) {
            plugin.onFirstStart();
        }
    }

    @Override
    public void onSetUrl() {
        for (Plugin plugin : plugins) {
            plugin.onSetUrl();
        }
    }

    @Override
    public void onUrlLoaded() {
        for (Plugin plugin : plugins) {
            plugin.onUrlLoaded();
        }
    }

    @Override
    public void onSeekTo(long position) {
        for (Plugin plugin : plugins) {
            plugin.onSeekTo(position);
        }
    }

    @Override
    public void onActivityPause() {
        for (Plugin plugin : plugins) {
            plugin.onActivityPause();
        }
    }

    @Override
    public void setBarrageEnabled(boolean enable) {
        for (Plugin plugin : plugins) {
            plugin.setBarrageEnabled(enable);
        }
    }

    @Override
    public void sendBarrage() {
        for (Plugin plugin : plugins) {
            plugin.sendBarrage();
        }
    }

    @Override
    public void onShowPlayList() {
        for (Plugin plugin : plugins) {
            plugin.onShowPlayList();
        }
    }

    @Override
    public void onHidePlayList() {
        for (Plugin plugin : plugins) {
            plugin.onHidePlayList();
        }
    }

    @Override
    public void onPlayListNextVideo() {
        for (Plugin plugin : plugins) {
            plugin.onPlayListNextVideo();
        }
    }

    @Override
    public void show() {
        for (Plugin plugin : plugins) {
            plugin.show();
        }
    }

    @Override
    public void hide() {
        for (Plugin plugin : plugins) {
            plugin.hide();
        }
    }

    @Override
    public void onLoadingStart() {
        for (Plugin plugin : plugins) {
            plugin.onLoadingStart();
        }
    }

    @Override
    public void onScreenLocked() {
        for (Plugin plugin : plugins) {
            plugin.onScreenLocked();
        }
    }

    @Override
    public void onScreenUnlocked() {
        for (Plugin plugin : plugins) {
            plugin.onScreenUnlocked();
        }
    }

    @Override
    public void showVideoFormat(View parent, View view) {
        for (Plugin plugin : plugins) {
            plugin.showVideoFormat(parent, view);
        }
    }

    @Override
    public void toggle() {
        for (Plugin plugin : plugins) {
            plugin.toggle();
        }
    }

    @Override
    public void onShowTipsBright(int seekBarProgress, String percentage) {
        for (Plugin plugin : plugins) {
            plugin.onShowTipsBright(seekBarProgress, percentage);
        }
    }

    @Override
    public void onShowTipsVolume(int seekBarProgress, String percentage) {
        for (Plugin plugin : plugins) {
            plugin.onShowTipsVolume(seekBarProgress, percentage);
        }
    }

    @Override
    public void onShowTipsSeekUI(int seekBarProgress, String newPosition, String duration, boolean ifForward) {
        for (Plugin plugin : plugins) {
            plugin.onShowTipsSeekUI(seekBarProgress, newPosition, duration, ifForward);
        }
    }

    @Override
    public void onHideTipsSeekUI() {
        for (Plugin plugin : plugins) {
            plugin.onHideTipsSeekUI();
        }
    }

    @Override
    public void onRecord() {
        for (Plugin plugin : plugins) {
            plugin.onRecord();
        }
    }

    @Override
    public void cancelRequests() {
        for (Plugin plugin : plugins) {
            // Each plugin that overrides this cancels its own requests; the manager tracks none
            // itself.
            plugin.cancelRequests();
        }
    }

    @Override
    public void requestFormatList() {
        for (Plugin plugin : plugins) {
            plugin.requestFormatList();
        }
    }

    @Override
    public void requestBranchUrl() {
        for (Plugin plugin : plugins) {
            // Forwarded to all plugins; which one fetches the branch URL depends on which ones
            // override it.
            plugin.requestBranchUrl();
        }
    }

    @Override
    public void hideBufferingTips() {
        for (Plugin plugin : plugins) {
            plugin.hideBufferingTips();
        }
    }
}
