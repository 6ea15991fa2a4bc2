package com.evtalor.threebears.view.mediaplayer.views;

import com.evtalor.threebears.player.PlayerControl;

/**
 * 头部组件需要的控制器，{@link ComponentTitle#setController} 只接受它的实现
 */
public interface TitleController extends PlayerControl {
    /**
     * 返回
     */
    void onBack();
}
