package com.evtalor.framework.system.theme.listener;

import android.view.View;

import com.evtalor.framework.system.theme.attr.ThemeAttr;

import java.util.List;

/**
 * 可以为代码中创建的View登记皮肤属性的页面
 */
public interface ThemeAware {
    /**
     * 登记view的皮肤属性，换肤时按这些属性重新取资源
     */
    void dynamicAddView(View view, List<ThemeAttr> pDAttrs);
}
