/*
 * Base for services handed out by ServiceLocator: createSystem binds the application context and
 * then calls onInit, and release calls onRelease while that context is still set, then clears it.
 */
package com.evtalor.framework.frame;

import android.content.Context;

import com.evtalor.framework.Framework;
import com.evtalor.framework.system.ServiceLocator;

/**
 * 寄生在主类生命周期中的组件,持有java对象
 *
 */
public class FrameworkComponent {
    protected Context context;

    
    public void createSystem() {
        this.context = Framework.appContext;
        onInit();
    }

    
    public void release() {
        onRelease();
        this.context = null;
    }

    
    protected void onInit() {
    }

    
    protected void onRelease() {
    }

    protected <T extends FrameworkComponent> T getSystem(Class<T> clazz) {
        return ServiceLocator.getInstance().getService(clazz);
    }
}
