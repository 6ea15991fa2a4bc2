/*
 * Runs framework start-up when the module is created: it makes the configured cache directory when
 * caching is on and creates the systems that every page needs.
 */
package com.evtalor.framework.system;

import com.evtalor.framework.Framework;
import com.evtalor.framework.frame.BaseSystem;

import java.io.File;

/**
 * 框架初始化模块,由Framework.init创建
 * Reads Framework.config, so Framework.init stores the config before requesting this module.
 */
public class InitModule extends BaseSystem {

    @Override
    protected void onInit() {
        super.onInit();
        // 创建缓存目录
        if (Framework.config.isCacheEnabled()) {
            // mkdirs also creates missing parent directories and does nothing when the directory
            // already exists.
            new File(Framework.config.getCacheDir()).mkdirs();
        }
        // 启动每个页面都会用到的系统,其余系统在第一次获取时创建
        getSystem(ActivityProvider.class);
        getSystem(AnalyticsComponent.class);
    }
}
