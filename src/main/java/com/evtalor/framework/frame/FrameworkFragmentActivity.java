/*
 * Base activity that installs a ThemeManager as the inflater factory so views can be restyled,
 * registers with the activity, theme and color services, and tracks sessions in analytics.
 * onCreate wires this up in a fixed order around super.onCreate, and onDestroy undoes the
 * registrations and releases the theme manager. Intent extras are copied into the saved state so a
 * recreated activity can hand them back to its intent.
 */
package com.evtalor.framework.frame;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.evtalor.framework.Framework;
import com.evtalor.framework.FrameworkResources;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.ActivityProvider;
import com.evtalor.framework.system.AnalyticsComponent;
import com.evtalor.framework.system.FragmentManagerHelper;
import com.evtalor.framework.system.ThemeRefresher;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.system.theme.attr.ThemeAttr;
import com.evtalor.framework.system.theme.listener.ThemeAware;
import com.evtalor.framework.system.theme.listener.ThemeUpdateListener;
import com.evtalor.framework.system.theme.manager.ThemeManager;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;

import java.util.List;

/**
 * 继承AppCompatActivity使用框架的封装Activity
 *
 */
public class FrameworkFragmentActivity extends AppCompatActivity implements ThemeUpdateListener, ThemeAware {

    protected LayoutInflater inflater;
    protected ServiceLocator systemManager;

    /**
     * Resource id of the last theme passed to onApplyThemeResource; it stays 0 until that callback
     * runs.
     */
    private int themeResId;
    private ThemeManager themeManager;
    private boolean autoThemeUpdate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 初始化布局加载器
        inflater = getLayoutInflater();

        // 初始化ThemeUtil管理器
        themeManager = new ThemeManager(this);
        // The factory must be set before super.onCreate, because AppCompat installs its own
        // inflater factory there and an inflater accepts only one factory.
        LayoutInflaterCompat.setFactory2(inflater, themeManager);

        // 默认主题且非深色模式时,设置窗口背景色
        if (themeResId == FrameworkResources.style.AppTheme && !ServiceLocator.getInstance().getService(ColorProvider.class).isDark()) {
            getWindow().setBackgroundDrawable(new ColorDrawable(getSystem(ColorProvider.class).getColor(FrameworkResources.color.page_bg)));
        }


        super.onCreate(savedInstanceState);
        // 保存数据到intent中
        if (savedInstanceState != null) {
            if (getIntent().getExtras() != null) {
                getIntent().getExtras().putAll(savedInstanceState);
            } else {
                getIntent().putExtras(savedInstanceState);
            }
        }

        // 初始化管理器
        systemManager = ServiceLocator.getInstance();

        // 委托Activity管理器进行管理
        systemManager.getService(ActivityProvider.class).register(this);
        // 刷新皮肤
        systemManager.getService(ThemeRefresher.class).refresh();

        // Subclasses opt in by overriding isTransNavigation; the flag needs API 19 (KITKAT), so
        // older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isTransNavigation()) {
            //透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        getSystem(ColorProvider.class).register(this);
    }

    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        super.onApplyThemeResource(theme, resid, first);
        themeResId = resid;
    }

    @Override
    protected void onResume() {
        super.onResume();
        systemManager.getService(AnalyticsComponent.class).resumeTracking(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        systemManager.getService(AnalyticsComponent.class).pauseTracking(this);
    }

    @Override
    protected void onDestroy() {
        // HTTP requests keyed to this activity are cancelled before super.onDestroy; the
        // registrations made in onCreate are removed afterwards, and systemManager is nulled last
        // because the lines above still use it.
        systemManager.getService(HttpService.class).cancelAll(this);
        super.onDestroy();
        systemManager.getService(ActivityProvider.class).unregister(this);
        systemManager.getService(FragmentManagerHelper.class).unregister(this);
        getSystem(ColorProvider.class).unregister(this);
        themeManager.release();
        inflater = null;
        systemManager = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存数据到intent中
        if (getIntent() != null && getIntent().getExtras() != null) {
            outState.putAll(getIntent().getExtras());
        }

    }

    
    public void showToast(int id) {
        showToast(Framework.appContext.getString(id));
    }

    
    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    
    protected <T extends FrameworkComponent> T getSystem(Class<T> clazz) {
        return ServiceLocator.getInstance().getService(clazz);
    }

    
    public <V extends View> V findView(int id) {
        return (V) findViewById(id);
    }

    
    @SuppressWarnings("unused")
    public void backClick(View v) {
        finish();
    }

    
    /**
     * Read once in onCreate; override it to return true for a translucent navigation bar.
     */
    public boolean isTransNavigation() {
        return false;
    }

    @SuppressWarnings("unused")
    public void dynamicAddView(View view, List<ThemeAttr> pDAttrs) {
        // Registers views created in code with the ThemeManager, together with their theme
        // attributes, so the manager's apply() can restyle them.
        themeManager.addView(this, view, pDAttrs);
    }

    protected void addThemedView(View view, String themeAttr, int resId) {
        themeManager.addView(this, view, themeAttr, resId);
    }

    @Override
    public void onThemeUpdate() {
        // When autoThemeUpdate is false, the update is ignored and the views keep their current
        // styling.
        if (autoThemeUpdate) {
            themeManager.apply();
        }
    }
}
