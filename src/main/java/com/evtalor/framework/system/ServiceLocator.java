/*
 * Keeps one instance per component class for the whole process, creating it on the first request
 * and returning it afterwards; getSystem, get and lookup all go to getService.
 */
package com.evtalor.framework.system;

import com.evtalor.framework.frame.FrameworkComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统服务定位器
 * 每个系统在第一次获取时用无参构造创建并初始化,之后一直返回同一个实例
 */
public class ServiceLocator {

    /**
     * volatile so the double-checked null test in getInstance never sees a half-built object.
     */
    private static volatile ServiceLocator instance;

    private final Map<Class<?>, FrameworkComponent> systems = new HashMap<>();

    private ServiceLocator() {
    }

    public static ServiceLocator getInstance() {
        if (instance == null) {
            synchronized (ServiceLocator.class) {
                if (instance == null) {
                    instance = new ServiceLocator();
                }
            }
        }
        return instance;
    }

    /**
     * 获取系统,不存在时创建
     * The instance is registered before createSystem() runs, so a system that asks for itself
     * from onInit gets the same instance instead of a second one.
     */
    public synchronized <T extends FrameworkComponent> T getService(Class<T> clazz) {
        // The whole lookup and creation hold this object's lock; Java locks are reentrant, so a
        // createSystem that fetches other systems on the same thread does not block.
        FrameworkComponent system = systems.get(clazz);
        if (system == null) {
            try {
                // Needs an accessible no-argument constructor; a failure is rethrown as a
                // RuntimeException naming the class.
                system = clazz.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException("cannot create system " + clazz.getName(), e);
            }
            systems.put(clazz, system);
            system.createSystem();
        }
        return clazz.cast(system);
    }

    /**
     * 同getService
     */
    public <T extends FrameworkComponent> T getSystem(Class<T> clazz) {
        return getService(clazz);
    }

    /**
     * 同getService
     */
    public <T extends FrameworkComponent> T get(Class<T> clazz) {
        return getService(clazz);
    }

    /**
     * 同getService
     */
    public <T extends FrameworkComponent> T lookup(Class<T> clazz) {
        return getService(clazz);
    }
}
