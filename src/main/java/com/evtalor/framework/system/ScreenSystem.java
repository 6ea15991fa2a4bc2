package com.evtalor.framework.system;

import com.evtalor.framework.frame.BaseSystem;

/**
 * 屏幕信息
 */
public class ScreenSystem extends BaseSystem {

    /** 状态栏高度(像素),0表示还未获取 */
    public int statusBarHeight;
}
