/*
 * Declares the player's bottom menu bar: it is bound to a controller, a video and a separate loop
 * controller, switches between full-screen and normal layouts, is shown or hidden, reflects
 * playing or paused, refreshes progress and time text from a position, and handles format changes
 * and requests to open danmaku input.
 */
package com.evtalor.threebears.view.mediaplayer.component;

import android.view.View;

import com.evtalor.threebears.model.VideoPlay;
import com.evtalor.threebears.player.LoopVideoController;
import com.evtalor.threebears.player.MediaController;

/**
 * 播放器底部菜单栏，由 {@link com.evtalor.threebears.view.mediaplayer.views.ComponentBottom} 实现
 */
public interface PlayerControlListener {
    /**
     * 控制器须实现 BottomPlayerController
     */
    void setController(MediaController controller);

    void setVideoPlay(VideoPlay videoPlay);

    void setILoopVideoController(LoopVideoController loopController);

    void setFullscreen(boolean fullscreen);

    /**
     * 显示菜单栏并更新进度
     */
    void show(long position);

    void hide();

    void showPlaying();

    void showPaused();

    /**
     * Progress and time text take the same kind of position as show and can be refreshed
     * separately.
     */
    void updateProgress(long position);

    void updateTimeText(long position);

    /**
     * 清晰度改变
     */
    void onVideoFormatChanged(boolean changed, String format);

    /**
     * 打开弹幕输入
     */
    void requestDanmakuInput(View anchor);
}
