package com.evtalor.framework.system;

import com.evtalor.framework.frame.BaseSystem;

/**
 * Activity创建完成、设置布局之前的准备工作
 */
public class ActivityPrepareSystem extends BaseSystem {

    /**
     * 空实现,设置布局之前不需要额外准备
     */
    public void prepare() {
    }
}
