package com.evtalor.threebears.view.mediaplayer.views;

import com.evtalor.threebears.player.PlayerControl;

/**
 * 手势视图需要的控制器，{@link ComponentGestures#setController} 只接受它的实现
 */
public interface GestureController extends PlayerControl {
    /**
     * 开始或结束拖动进度，结束时跳到最后一次 onSeek 的位置
     */
    void setDragging(boolean dragging);

    /**
     * 拖动中的目标位置
     */
    void onSeek(long position, boolean forward);
}
