/*
 * Describes one skinnable attribute of a view and sets it again by fetching its resource through
 * ColorProvider, so the value follows the current skin. The attribute name picks the setter, and
 * the resource type picks between a color and a drawable. Combinations the view cannot take are
 * skipped without notice.
 */
package com.evtalor.framework.system.theme.attr;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.system.resource.ColorProvider;

/**
 * 一个View的一条皮肤属性：属性名(如background、textColor、src)和它引用的应用资源
 */
public class ThemeAttr {
    public static final String BACKGROUND = "background";
    public static final String TEXT_COLOR = "textColor";
    public static final String TEXT_COLOR_HINT = "textColorHint";
    public static final String SRC = "src";
    public static final String DIVIDER = "divider";
    public static final String LIST_SELECTOR = "listSelector";

    /**
     * 属性名
     */
    public String attrName;
    /**
     * 引用的资源id
     */
    public int resId;
    /**
     * 资源类型，如color、drawable、mipmap
     */
    public String resTypeName;

    public ThemeAttr(String attrName, int resId, String resTypeName) {
        this.attrName = attrName;
        this.resId = resId;
        this.resTypeName = resTypeName;
    }

    /**
     * 能换肤的属性名
     */
    public static boolean isSupported(String attrName) {
        // ThemeManager keeps only attributes with these six names when it parses layouts.
        return BACKGROUND.equals(attrName) || TEXT_COLOR.equals(attrName) || TEXT_COLOR_HINT.equals(attrName)
                || SRC.equals(attrName) || DIVIDER.equals(attrName) || LIST_SELECTOR.equals(attrName);
    }

    /**
     * 按当前皮肤重新设置view的这条属性; 与view类型不符的属性不处理
     */
    public void apply(View view, ColorProvider provider) {
        if (view == null || provider == null) {
            return;
        }
        // An attribute added from code may come without its type. The type is then looked up once
        // from the view's resources and stored. An id the app lacks makes apply do nothing.
        if (resTypeName == null) {
            try {
                resTypeName = view.getResources().getResourceTypeName(resId);
            } catch (Resources.NotFoundException e) {
                return;
            }
        }
        // Any type other than color, such as drawable or mipmap, is fetched as a drawable.
        boolean isColor = "color".equals(resTypeName);
        if (BACKGROUND.equals(attrName)) {
            if (isColor) {
                view.setBackgroundColor(provider.getColor(resId));
            } else {
                view.setBackgroundDrawable(provider.getDrawable(resId));
            }
        } else if (TEXT_COLOR.equals(attrName)) {
            // Text colors are fetched as a ColorStateList, so selector colors keep their per-state
            // values. A drawable reference is ignored for text.
            if (view instanceof TextView && isColor) {
                ((TextView) view).setTextColor(provider.getColorStateList(resId));
            }
        } else if (TEXT_COLOR_HINT.equals(attrName)) {
            if (view instanceof TextView && isColor) {
                ((TextView) view).setHintTextColor(provider.getColorStateList(resId));
            }
        } else if (SRC.equals(attrName)) {
            // ImageView takes only drawables, so a color resource is wrapped in a ColorDrawable;
            // divider and listSelector wrap colors the same way.
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(isColor
                        ? new ColorDrawable(provider.getColor(resId)) : provider.getDrawable(resId));
            }
        } else if (DIVIDER.equals(attrName)) {
            if (view instanceof ListView) {
                ListView listView = (ListView) view;
                // setDivider resets the divider height to the drawable's, so it is kept.
                int dividerHeight = listView.getDividerHeight();
                listView.setDivider(isColor ? new ColorDrawable(provider.getColor(resId)) : provider.getDrawable(resId));
                listView.setDividerHeight(dividerHeight);
            }
        } else if (LIST_SELECTOR.equals(attrName)) {
            // AbsListView covers ListView and GridView, so a selector applies to both, while a
            // divider applies only to ListView.
            if (view instanceof AbsListView) {
                ((AbsListView) view).setSelector(isColor
                        ? new ColorDrawable(provider.getColor(resId)) : provider.getDrawable(resId));
            }
        }
    }
}
