package com.evtalor.framework.system;

import com.evtalor.framework.frame.BaseSystem;

/**
 * 启动系统,只在主进程中随Application创建
 */
public class StartupSystem extends BaseSystem {
}
