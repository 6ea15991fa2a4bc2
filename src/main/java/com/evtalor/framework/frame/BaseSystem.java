package com.evtalor.framework.frame;

/**
 * 框架系统的基类,由SystemManager创建并管理,每个系统只有一个实例
 */
public class BaseSystem extends FrameworkComponent {
}
