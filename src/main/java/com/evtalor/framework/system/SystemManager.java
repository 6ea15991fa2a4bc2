/*
 * Offers a singleton entry point for getting systems; it keeps no map of its own and passes every
 * lookup to ServiceLocator.
 */
package com.evtalor.framework.system;

import com.evtalor.framework.frame.FrameworkComponent;

/**
 * 系统管理器
 * Systems are kept by ServiceLocator, so a system got here is the same instance that
 * ServiceLocator hands out.
 */
public class SystemManager {

    /**
     * volatile so other threads see the fully built singleton after the double-checked test.
     */
    private static volatile SystemManager instance;

    private SystemManager() {
    }

    public static SystemManager getInstance() {
        if (instance == null) {
            synchronized (SystemManager.class) {
                if (instance == null) {
                    instance = new SystemManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取系统,不存在时创建并初始化
     */
    public <T extends FrameworkComponent> T getSystem(Class<T> clazz) {
        return ServiceLocator.getInstance().getService(clazz);
    }
}
