/*
 * A plain settings holder the list reads when it builds a row's button; unset fields keep Java
 * defaults: width 0 gives the button no space, title size 0 keeps the text view's default size,
 * and color 0 is fully transparent.
 */
package com.evtalor.threebears.view.pullToRefreshSwipeMenuListView;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: background, width in px, title text, its size (sp) and color.
 */
public class SwipeMenuItem {
    private Context context;
    private Drawable background;
    private int width;
    private String title;
    private int titleSize;
    private int titleColor;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setTitle(int resId) {
        // The string resource is resolved right here through the stored context, so the title is
        // fixed at the time of this call.
        this.title = context.getString(resId);
    }

    public String getTitle() {
        return title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleColor() {
        return titleColor;
    }
}
