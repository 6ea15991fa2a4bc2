/*
 * Extends PlayerControl with what the bottom menu bar needs: sending danmaku, pausing, and
 * checking whether the player is ready, seeking or buffering.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import com.evtalor.threebears.player.PlayerControl;

/**
 * 播放器底部菜单栏需要的控制器，{@link ComponentBottom#setController} 只接受它的实现
 */
public interface BottomPlayerController extends PlayerControl {
    /**
     * 发送弹幕
     */
    void sendDanmaku(String content);

    /**
     * 播放器是否没有正在进行的请求
     */
    boolean isPlayerReady();

    /**
     * 是否正在拖动进度
     */
    boolean isSeeking();

    /**
     * 是否正在缓冲
     */
    boolean isBuffering();

    void pause();
}
