/*
 * Base fragment that reports each page view to analytics under its class's simple name, keeps the
 * inflater from onCreateView for subclasses, and cancels its HTTP requests when its view is torn
 * down. The locator is fetched in onCreate, so onResume, onPause and onDestroyView depend on
 * onCreate having run; getSystem goes to the locator directly.
 */
package com.evtalor.framework.frame;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.AnalyticsComponent;
import com.evtalor.framework.system.theme.listener.ThemeUpdateListener;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;

public class BaseFragment extends Fragment implements ThemeUpdateListener {

    protected ServiceLocator systemManager;
    protected ViewGroup rootView;
    protected LayoutInflater inflater;
    private ThemeUpdateListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host is used as listener only if it implements ThemeUpdateListener; any other
            // host leaves the field null instead of failing the attach.
            listener = (ThemeUpdateListener) context;
        } catch (ClassCastException ignored) {
            listener = null;
        }
    }

    /**
     * 空实现,子类可覆写
     */
    public void onCreateData(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        systemManager = ServiceLocator.getInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        // getSimpleName() gives each subclass its own page name, and onPause ends the page under
        // the same name, so start and end calls stay paired.
        systemManager.getService(AnalyticsComponent.class).startPage(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        systemManager.getService(AnalyticsComponent.class).endPage(getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for subclasses; cleared again at the end of onDestroyView().
        this.inflater = inflater;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Requests keyed to this fragment are cancelled before super tears down the view.
        systemManager.getService(HttpService.class).cancelAll(this);
        super.onDestroyView();
        if (rootView != null) {
            rootView.destroyDrawingCache();
        }
        rootView = null;
        inflater = null;
    }

    
    @SuppressWarnings("unused")
    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    
    protected <T extends FrameworkComponent> T getSystem(Class<T> clazz) {
        return ServiceLocator.getInstance().getService(clazz);
    }

    
    public <V extends View> V findView(int id) {
        // getView() is null before onCreateView returns a view and after onDestroyView, so call
        // this only while the view exists; the cast is unchecked, so a wrong V fails where the
        // caller assigns the result.
        return ((V) getView().findViewById(id));
    }

}
