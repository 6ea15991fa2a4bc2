package com.evtalor.framework.system.skin.listener;

/**
 * 皮肤加载结果监听，按需覆写
 */
public abstract class SkinLoaderListener {
    /**
     * 皮肤已加载并应用
     */
    public void onSuccess() {
    }

    /**
     * 皮肤加载失败，原皮肤保持不变
     */
    public void onFailed() {
    }
}
