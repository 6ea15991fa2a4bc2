/*
 * A base fragment that ties each page into the framework. It fetches the ServiceLocator in
 * onCreate and reports page start and end to AnalyticsComponent in onResume and onPause. In
 * onDestroyView it cancels this fragment's HTTP requests and clears its view and inflater fields.
 * Visibility changes from ViewPager hints and from show/hide both flow through
 * notifyVisibleChanged to three empty hooks that subclasses may override.
 */
package com.evtalor.framework.frame;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtalor.framework.system.AnalyticsComponent;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;

/**
 * 使用框架的Fragment基类
 */
public class FrameworkFragment extends Fragment {

    protected ServiceLocator systemManager;
    /** 根布局,由子类在onCreateView中设置 */
    protected ViewGroup rootView;
    /** 根布局,由子类在onCreateView中设置 */
    protected ViewGroup mRootView;
    /** onCreateView的LayoutInflater,onDestroyView后为null */
    protected LayoutInflater inflater;
    /** 同inflater */
    protected LayoutInflater layoutInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onResume, onPause and onDestroyView all rely on this field, and the fragment lifecycle
        // runs onCreate before each of them.
        systemManager = ServiceLocator.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both inflater fields are set only when a subclass's onCreateView override calls super.
        this.inflater = inflater;
        this.layoutInflater = inflater;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The simple class name is the page key.
        systemManager.getService(AnalyticsComponent.class).startPage(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        systemManager.getService(AnalyticsComponent.class).endPage(getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        // Pending HTTP work for this fragment is cancelled before the superclass call.
        systemManager.getService(HttpService.class).cancelAll(this);
        super.onDestroyView();
        // Clearing these fields once the view is gone drops the references to the destroyed view
        // hierarchy until onCreateView runs again.
        rootView = null;
        mRootView = null;
        inflater = null;
        layoutInflater = null;
    }

    /**
     * ViewPager页面切换时调用,只在视图创建后通知可见性变化
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the view exists, for example while a ViewPager is still building pages, no hook
        // fires; super still records the hint.
        if (getView() != null) {
            notifyVisibleChanged(isVisibleToUser);
        }
    }

    /**
     * show/hide时调用
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Unlike the hint path, show/hide reaches the hooks whether or not the view exists; hidden
        // true arrives as visible false.
        notifyVisibleChanged(!hidden);
    }

    private void notifyVisibleChanged(boolean visible) {
        // Every change calls all three hooks in this fixed order, so a subclass that overrides
        // more than one of them sees the same value several times.
        onVisibleChanged(visible);
        onUserVisible(visible);
        onVisibilityChanged(visible);
    }

    /**
     * 可见性变化,空实现,子类可覆写
     */
    public void onVisibleChanged(boolean visible) {
    }

    /**
     * 同onVisibleChanged,空实现,子类可覆写
     */
    public void onUserVisible(boolean visible) {
    }

    /**
     * 同onVisibleChanged,空实现,子类可覆写
     */
    public void onVisibilityChanged(boolean visible) {
    }

    /**
     * 接收数据,空实现,子类可覆写
     * Only updateData calls this, so it may come before or after the view exists.
     */
    public void onCreateData(Bundle data) {
    }

    /**
     * 更新数据,交给onCreateData处理
     */
    public void updateData(Bundle data) {
        // Runs synchronously on the caller's thread; FragmentManagerHelper.showFragment uses it to
        // pass new args to a fragment that is already added.
        onCreateData(data);
    }

    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    protected <T extends FrameworkComponent> T getSystem(Class<T> clazz) {
        // Reads the locator singleton directly instead of the systemManager field, so it does not
        // depend on onCreate having set that field.
        return ServiceLocator.getInstance().getService(clazz);
    }

    /**
     * 同getSystem
     */
    protected <T extends FrameworkComponent> T getService(Class<T> clazz) {
        return getSystem(clazz);
    }

    /**
     * 同getSystem
     */
    protected <T extends FrameworkComponent> T findSystem(Class<T> clazz) {
        return getSystem(clazz);
    }

    /**
     * Unchecked cast: a wrong V fails with ClassCastException at the caller.
     */
    public <V extends View> V findView(int id) {
        return (V) getView().findViewById(id);
    }

    public View findViewById(int id) {
        // getView() is null before onCreateView returns a view and after onDestroyView, so this
        // method and findView may only be called while the view exists.
        return getView().findViewById(id);
    }

    /**
     * 获取所在的Activity
     */
    public FragmentActivity getHostActivity() {
        // Returns null while the fragment is not attached to an activity.
        return getActivity();
    }

    /**
     * 获取所在Activity的Context
     */
    public Context getActivityContext() {
        return getActivity();
    }
}
