package com.evtalor.framework.system.skin.callback;

/**
 * 换肤过程回调
 */
public interface SkinSwitchCallback {
    /**
     * 开始加载皮肤
     */
    void onStart();

    /**
     * 皮肤已切换
     */
    void onSuccess();

    /**
     * 皮肤加载失败，原皮肤保持不变
     */
    void onFailure();
}
