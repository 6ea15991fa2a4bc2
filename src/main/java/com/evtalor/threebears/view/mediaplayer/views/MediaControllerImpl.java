/*
 * Controller for the media player screen: it extends MediaController and implements the control
 * interface each component accepts, so one object serves the title, bottom bar, tips, gesture and
 * record views. bindViews must run first; it stores the views and hands this controller to each of
 * them, and setVideoPlay then passes a video to all of them. Player callbacks come back through
 * ComponentPlugin, a plugin with no view that is added in the constructor and forwards each
 * callback to the bound views.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.api.VideoPlayerControl;
import com.evtalor.threebears.model.VideoPlay;
import com.evtalor.threebears.model.request.DanmakuRequest;
import com.evtalor.threebears.player.LoopVideoController;
import com.evtalor.threebears.player.MediaController;
import com.evtalor.threebears.player.plugin.BasePlugin;
import com.evtalor.threebears.view.mediaplayer.component.PlayerControlListener;
import com.evtalor.threebears.view.mediaplayer.interfaces.GestureView;
import com.evtalor.threebears.view.mediaplayer.interfaces.RecordView;
import com.evtalor.threebears.view.mediaplayer.interfaces.TipsView;
import com.evtalor.threebears.view.mediaplayer.interfaces.TitleView;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

/**
 * MediaContentView 的控制器：播放器底层的通用逻辑操作的中介者。
 * 它就是 MediaController，再给各个组件提供它们的控制接口，并通过一个不带视图的插件把播放器的回调转给组件。
 */
public class MediaControllerImpl extends MediaController implements BottomPlayerController,
        GestureController, RecordController, TitleController {
    /**
     * These references are all null until bindViews runs, which is why setVideoPlay and the plugin
     * check them first.
     */
    private MediaContentView contentView;
    private TitleView titleView;
    private PlayerControlListener bottomView;
    private TipsView tipsView;
    private GestureView gestureView;
    private IDanmakuView danmakuView;
    private RecordView recordView;
    /**
     * 拖动进度中
     */
    private boolean seeking;
    /**
     * 拖动结束时要跳到的位置，0表示没有
     */
    private long seekTarget;
    /**
     * 701 开始缓冲，702 缓冲结束
     */
    private boolean buffering;

    /**
     * The context must be an Activity, as for MediaController.
     */
    public MediaControllerImpl(Context context, VideoPlayerControl videoView) {
        super(context, videoView);
        // The plugin is attached at construction, and its callbacks do nothing until bindViews has
        // stored the views.
        addPlugin(new ComponentPlugin());
    }

    /**
     * 由 MediaContentView.setController 调用，把控制器交给每个组件
     */
    public void bindViews(MediaContentView contentView, TitleView titleView,
                          PlayerControlListener bottomView, TipsView tipsView,
                          GestureView gestureView, IDanmakuView danmakuView,
                          ChoiceFragment choiceFragment, RecordView recordView) {
        this.contentView = contentView;
        this.titleView = titleView;
        this.bottomView = bottomView;
        this.tipsView = tipsView;
        this.gestureView = gestureView;
        this.danmakuView = danmakuView;
        this.recordView = recordView;
        // Every component receives this same instance, typed as the interface it accepts;
        // choiceFragment goes only to the title and is not stored.
        titleView.setController(this);
        titleView.setChoiceInterface(choiceFragment);
        bottomView.setController(this);
        tipsView.setController(this);
        gestureView.setController(this);
        recordView.setController(this);
    }

    /**
     * 把要播放的视频交给界面和每个组件
     */
    public void setVideoPlay(VideoPlay videoPlay) {
        // Before bindViews there is no view to show the video in, so the call is dropped.
        if (contentView == null) {
            return;
        }
        contentView.bindVideoPlay(videoPlay);
        titleView.bindVideo(videoPlay);
        bottomView.setVideoPlay(videoPlay);
        tipsView.bindVideo(videoPlay);
        gestureView.bindVideo(videoPlay);
        recordView.bindVideo(videoPlay);
    }

    /**
     * 弹幕开关，与大屏插件的弹幕按钮相同
     */
    public boolean isDanmakuEnabled() {
        // The danmaku switch shares its state with the hide-advert flag, so both always read the
        // same value.
        return isHideAdvert();
    }

    public boolean isRecording() {
        // Returns false while no record view is bound.
        return recordView != null && recordView.isRecording();
    }

    /**
     * 布局变化时需要刷新锁屏、弹幕和录制按钮
     */
    public boolean needsLayoutListener() {
        return true;
    }

    @Override
    public void sendDanmaku(String content) {
        // The local echo is added only when the danmaku view is prepared; the server request below
        // is sent either way.
        if (danmakuView != null && danmakuView.isPrepared()) {
            BaseDanmaku danmaku = DanmakuContext.create().mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
            if (danmaku != null) {
                danmaku.text = content;
                danmaku.textColor = Color.WHITE;
                // The danmaku is placed 1200 after the view's current danmaku time, e.g. at 1200
                // when the view is at 0.
                danmaku.time = danmakuView.getCurrentTime() + 1200;
                danmakuView.addDanmaku(danmaku);
            }
        }
        if (getVideoBean() != null) {
            DanmakuRequest request = new DanmakuRequest("User", "sendBarrage");
            request.id = getVideoBean().videoId;
            // The position is sent in whole seconds, e.g. 65432 becomes "65".
            request.node_time = String.valueOf(getCurrentPosition() / 1000);
            request.style = "1";
            request.size = String.valueOf(25);
            request.color = "ffffff";
            request.content = content;
            request.location_type = BaseDanmaku.TYPE_SCROLL_RL;
            // The request is passed null for its first and last arguments, and nothing here reads
            // a reply.
            ServiceLocator.getInstance().getService(HttpService.class).request(null, request, null);
        }
    }

    @Override
    public boolean isPlayerReady() {
        // 8 is the idle request stage, the same check as BasePlugin.isActive.
        return getTargetState() == 8;
    }

    @Override
    public boolean isSeeking() {
        return seeking;
    }

    @Override
    public boolean isBuffering() {
        // Only onInfo changes this flag: code 701 sets it and 702 clears it.
        return buffering;
    }

    @Override
    public void pause() {
        pause();
    }

    @Override
    public void setDragging(boolean dragging) {
        seeking = dragging;
        if (!dragging) {
            // Ending a drag seeks to the last onSeek target, e.g. onSeek(30000, true) followed by
            // setDragging(false) calls seekTo(30000); a target of 0 counts as none, so no seek is
            // made.
            if (seekTarget > 0) {
                seekTo(seekTarget);
            }
            seekTarget = 0;
        }
    }

    @Override
    public void onSeek(long position, boolean forward) {
        // Each onSeek overwrites the target, so only the latest position counts, and it shows the
        // seek tip with its direction.
        seekTarget = position;
        if (tipsView != null) {
            tipsView.showSeek(position, forward);
        }
    }

    @Override
    public View getRecordButton() {
        return contentView != null ? contentView.getRecordView() : null;
    }

    @Override
    public void hideDelayed(int delay) {
        // Each call posts a new runnable on the controller's handler, and earlier posts are not
        // removed.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setShowControlView(false, isLandscape());
            }
        }, delay);
    }

    @Override
    public void onBack() {
        back();
    }

    /**
     * 把播放器回调转给 MediaContentView 的组件；没有视图，组件绑定前什么也不做
     */
    private class ComponentPlugin extends BasePlugin {

        @Override
        public void createView() {

        }

        @Override
        public int getPriority() {
            return 4;
        }

        @Override
        public void onShowControlView(boolean landscape) {
            if (contentView != null) {
                // The position is read once, so every component is shown with the same value.
                long position = getCurrentPosition();
                titleView.showTitle(position);
                bottomView.show(position);
                recordView.showRecord(position);
                contentView.setControlsVisible(true);
                contentView.updatePlaybackControls(position);
            }
        }

        @Override
        public void hideControls() {
            if (contentView != null) {
                titleView.hideTitle();
                bottomView.hide();
                recordView.hideRecord();
                contentView.setControlsVisible(false);
                contentView.updateControlVisibility();
            }
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // The base class handles the orientation first; after that the title and bottom bar
            // switch layout, and gestures are enabled only in fullscreen.
            super.onOrientationChanged(orientation);
            if (contentView != null) {
                // 0 is landscape, which is the fullscreen mode.
                boolean fullscreen = orientation == 0;
                titleView.setFullscreen(fullscreen);
                bottomView.setFullscreen(fullscreen);
                gestureView.setGesturesEnabled(fullscreen);
            }
        }

        @Override
        public void showLoading(String message) {
            if (tipsView != null) {
                tipsView.showBuffer(message);
            }
        }

        @Override
        public void onLoadFinished() {
            if (tipsView != null) {
                tipsView.hideBuffer();
            }
        }

        @Override
        public void onInfo(int what) {
            // The buffering codes are sent through the plugin's own loading callbacks, so
            // buffering shows the same tip as loading.
            if (what == 701) {
                buffering = true;
                showLoading("");
            } else if (what == 702) {
                buffering = false;
                onLoadFinished();
            }
        }

        @Override
        public void showError(String message) {
            if (contentView != null) {
                contentView.showPlayError();
            }
        }

        @Override
        public void onStart() {
            if (contentView != null) {
                // Starting playback removes the background view and shows the playing state on the
                // bottom bar.
                contentView.removeBackgroundView();
                bottomView.showPlaying();
            }
        }

        @Override
        public void onPause() {
            // onPause and onLoopChanged check bottomView, which bindViews sets together with
            // contentView.
            if (bottomView != null) {
                bottomView.showPaused();
            }
        }

        @Override
        public void onLoopChanged(LoopVideoController control) {
            if (bottomView != null) {
                bottomView.setILoopVideoController(control);
            }
        }
    }
}
