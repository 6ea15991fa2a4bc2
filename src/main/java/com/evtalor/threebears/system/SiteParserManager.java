/*
 * Holds one lazily created Module, shared by all callers until onRelease drops it; the next
 * getModule call after release creates a new one.
 */
package com.evtalor.threebears.system;

import com.evtalor.framework.frame.FrameworkComponent;

import cn.dolit.siteparser.Module;

/**
 * 视频网站解析模块的持有者
 * The module is created on first use and then shared.
 */
public class SiteParserManager extends FrameworkComponent {

    private Module module;

    public synchronized Module getModule() {
        if (module == null) {
            module = new Module();
        }
        return module;
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        module = null;
    }
}
