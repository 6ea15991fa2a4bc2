package com.evtalor.framework.system;

import com.evtalor.framework.frame.BaseSystem;

/**
 * Activity创建时的系统回调,在Activity入栈之后调用
 */
public class ActivityCreateSystem extends BaseSystem {

    /**
     * 空实现,Activity创建时不需要额外工作
     */
    public void onActivityCreate() {
    }
}
