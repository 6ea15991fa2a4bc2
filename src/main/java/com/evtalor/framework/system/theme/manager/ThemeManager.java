/*
 * Serves as a page's LayoutInflater factory. Each tag is built first by the activity's AppCompat
 * delegate, then by reflection, and its color, drawable or mipmap attributes are recorded per view
 * in a weak map. Views built in code join the same map through addView. apply walks the map and
 * fetches every recorded attribute again from ColorProvider, which is looked up through
 * ServiceLocator on each use. release empties the map and detaches the activity, after which
 * onCreateView returns null.
 */
package com.evtalor.framework.system.theme.manager;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.LayoutInflaterFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.evtalor.framework.frame.FrameworkFragmentActivity;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.system.theme.attr.ThemeAttr;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 一个页面的换肤管理器。
 * 作为页面LayoutInflater的Factory创建布局中的View(AppCompat控件仍由AppCompat创建)，并记下每个View引用
 * 颜色或图片资源的皮肤属性; 代码中创建的View通过addView登记。apply按当前皮肤重新设置所有登记的属性。
 */
public class ThemeManager implements LayoutInflater.Factory2, LayoutInflaterFactory {
    private static final String TAG = "ThemeManager";
    /**
     * Prefixes tried in order for tag names without a package; for example, LinearLayout becomes
     * android.widget.LinearLayout.
     */
    private static final String[] VIEW_PREFIXES = {"android.widget.", "android.view.", "android.webkit."};
    private static final Class<?>[] CONSTRUCTOR_SIGNATURE = {Context.class, AttributeSet.class};
    /**
     * Shared by every ThemeManager, keyed by full class name, and filled the first time each class
     * is built.
     */
    private static final Map<String, Constructor<? extends View>> constructors = new HashMap<>();

    private FrameworkFragmentActivity activity;
    // Weak keys, so views dropped from the page are not kept alive here.
    private final Map<View, List<ThemeAttr>> themedViews = new WeakHashMap<>();

    public ThemeManager(FrameworkFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // <fragment> is left to the activity's own factory.
        if (activity == null || "fragment".equals(name)) {
            // Returning null hands the tag back to the inflater, which also happens after release
            // has cleared activity.
            return null;
        }
        // The AppCompat delegate goes first so AppCompat widgets are substituted as usual; only
        // tags it does not handle reach the reflection path.
        View view = activity.getDelegate().createView(parent, name, context, attrs);
        if (view == null) {
            view = createView(name, context, attrs);
        }
        if (view != null) {
            // Views with no skinnable attribute are not recorded, so the map holds only views that
            // apply must touch.
            List<ThemeAttr> themeAttrs = parseAttrs(context, attrs);
            if (!themeAttrs.isEmpty()) {
                themedViews.put(view, themeAttrs);
                // Inflated under a loaded skin, the view takes the skin's resources at once.
                ColorProvider provider = getColorProvider();
                // Under the default skin the inflated values already match, so the extra apply is
                // skipped.
                if (provider != null && !provider.isDefaultSkin()) {
                    for (ThemeAttr attr : themeAttrs) {
                        attr.apply(view, provider);
                    }
                }
            }
        }
        return view;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return onCreateView(null, name, context, attrs);
    }

    /**
     * 登记代码中创建的View的皮肤属性，并按当前皮肤立即设置; 同名属性覆盖之前登记的
     */
    public void addView(FrameworkFragmentActivity activity, View view, List<ThemeAttr> attrs) {
        if (view == null || attrs == null || attrs.isEmpty()) {
            return;
        }
        // An attribute replaces any older one with the same name. Registering src twice keeps only
        // the last resource, and other names stay.
        List<ThemeAttr> viewAttrs = themedViews.get(view);
        if (viewAttrs == null) {
            viewAttrs = new ArrayList<>();
            themedViews.put(view, viewAttrs);
        }
        for (ThemeAttr attr : attrs) {
            // The loop walks backwards so that a removal does not shift indexes it has yet to
            // visit.
            for (int i = viewAttrs.size() - 1; i >= 0; i--) {
                if (viewAttrs.get(i).attrName.equals(attr.attrName)) {
                    viewAttrs.remove(i);
                }
            }
            viewAttrs.add(attr);
        }
        ColorProvider provider = getColorProvider();
        if (provider != null) {
            // Unlike inflation, attributes added from code are applied even under the default
            // skin, so the view gets its resource at once.
            for (ThemeAttr attr : attrs) {
                attr.apply(view, provider);
            }
        }
    }

    /**
     * 登记一条皮肤属性，如addView(activity, imageView, "src", R.drawable.icon)
     */
    public void addView(FrameworkFragmentActivity activity, View view, String attrName, int resId) {
        List<ThemeAttr> attrs = new ArrayList<>();
        attrs.add(new ThemeAttr(attrName, resId, null));
        addView(activity, view, attrs);
    }

    /**
     * 按当前皮肤重新设置所有登记的属性
     */
    public void apply() {
        ColorProvider provider = getColorProvider();
        if (provider == null) {
            return;
        }
        // Entries are copied first so the walk is not disturbed if the map changes meanwhile. An
        // entry whose view has already been collected reads as null and is skipped.
        for (Map.Entry<View, List<ThemeAttr>> entry : new ArrayList<>(themedViews.entrySet())) {
            View view = entry.getKey();
            if (view == null) {
                continue;
            }
            for (ThemeAttr attr : entry.getValue()) {
                attr.apply(view, provider);
            }
        }
    }

    /**
     * 页面销毁时释放
     */
    public void release() {
        themedViews.clear();
        activity = null;
    }

    /**
     * The skinnable attributes of a layout tag: those that refer to a color, drawable or mipmap
     * resource.
     */
    private List<ThemeAttr> parseAttrs(Context context, AttributeSet attrs) {
        List<ThemeAttr> themeAttrs = new ArrayList<>();
        Resources resources = context.getResources();
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String attrName = attrs.getAttributeName(i);
            if (!ThemeAttr.isSupported(attrName)) {
                continue;
            }
            // Only direct references count; theme attributes (?attr/...) and literal values are
            // left as they are.
            int resId = attrs.getAttributeResourceValue(i, 0);
            if (resId == 0) {
                continue;
            }
            try {
                String typeName = resources.getResourceTypeName(resId);
                // Other types, such as dimen or string, are not skinned, even when the attribute
                // name is supported.
                if ("color".equals(typeName) || "drawable".equals(typeName) || "mipmap".equals(typeName)) {
                    themeAttrs.add(new ThemeAttr(attrName, resId, typeName));
                }
            } catch (Resources.NotFoundException e) {
                Log.w(TAG, "parseAttrs: " + attrName + " " + e.getMessage());
            }
        }
        return themeAttrs;
    }

    /**
     * Builds a view by its tag name the way LayoutInflater does, through its (Context,
     * AttributeSet) constructor. Null when no such class can be built; the inflater then builds
     * the view itself.
     */
    private View createView(String name, Context context, AttributeSet attrs) {
        // A bare tag is tried quietly with each platform prefix, because misses are expected
        // there. A dotted name is a full class name, and a miss on it is logged.
        if (name.indexOf('.') < 0) {
            for (String prefix : VIEW_PREFIXES) {
                View view = createView(prefix + name, context, attrs, true);
                if (view != null) {
                    return view;
                }
            }
            return null;
        }
        return createView(name, context, attrs, false);
    }

    private View createView(String className, Context context, AttributeSet attrs, boolean quiet) {
        try {
            Constructor<? extends View> constructor = constructors.get(className);
            if (constructor == null) {
                // With initialize false, the class is loaded through the page's class loader
                // without running its static initializer yet. asSubclass throws for a class that
                // is not a View, and the generic catch handles that.
                Class<? extends View> clazz = Class.forName(className, false, context.getClassLoader())
                        .asSubclass(View.class);
                // Only a public (Context, AttributeSet) constructor is accepted. A view without
                // one is logged and left to the inflater.
                constructor = clazz.getConstructor(CONSTRUCTOR_SIGNATURE);
                constructor.setAccessible(true);
                constructors.put(className, constructor);
            }
            return constructor.newInstance(context, attrs);
        } catch (ClassNotFoundException e) {
            if (!quiet) {
                Log.w(TAG, "createView: " + className + " not found");
            }
            return null;
        } catch (Exception e) {
            Log.w(TAG, "createView: " + className, e);
            return null;
        }
    }

    private ColorProvider getColorProvider() {
        // Looked up on each call, not stored; every caller checks the result for null before using
        // it.
        return ServiceLocator.getInstance().getService(ColorProvider.class);
    }
}
