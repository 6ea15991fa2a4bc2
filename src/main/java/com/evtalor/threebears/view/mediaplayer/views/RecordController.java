/*
 * Interface for the controller of the GIF record component: the base player controls plus the
 * record button, delayed hiding of the bars and pause.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.view.View;

import com.evtalor.threebears.player.PlayerControl;

/**
 * Gif录制组件需要的控制器，{@link ComponentRecord#setController} 只接受它的实现
 */
public interface RecordController extends PlayerControl {
    /**
     * 录制按钮，没有时返回null
     */
    View getRecordButton();

    /**
     * 延迟隐藏控制条
     */
    void hideDelayed(int delay);

    void pause();
}
