/*
 * FrameLayout that wraps a page's content view with an inflated toolbar and, under a translucent
 * status bar, a coloured strip standing in for the status bar background. setUserView is the
 * single entry point: it fills the parent, reads the theme attributes and builds the toolbar,
 * which may create the strip and set offsetTop. It then adds content, strip and toolbar in that
 * order and recycles the attributes. offsetTop is shared between the toolbar step and the content
 * step, so the two must run in this order.
 */
package com.evtalor.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evtalor.framework.R;
import com.evtalor.framework.system.ScreenSystem;
import com.evtalor.framework.system.SystemManager;
import com.evtalor.framework.util.Utils;

/**
 * FrameLayout代理类
 */
@SuppressWarnings("ConstantConditions")
public class ToolBarHelperView extends FrameLayout {
    // 主题属性
    private static int[] themeAttrs = {
            android.R.attr.windowActionBarOverlay,
            android.R.attr.actionBarSize,
            android.R.attr.windowTranslucentStatus,
            android.R.attr.colorPrimaryDark};
    private View toolBarContainer;
    private Toolbar toolBar;
    /**
     * Top margin of the content in pixels: toolbar height plus status bar height when a strip is
     * made, otherwise the theme's actionBarSize.
     */
    private int offsetTop;
    private View statusView;
    private String tag = "ToolBarHelperView";

    public ToolBarHelperView(Context context) {
        super(context);
    }

    public ToolBarHelperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolBarHelperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param view 设置为以此contentView为核心内容的,封装有Toolbar的Layout
     */
    public void setUserView(View view) {
        setFullScreenLayout();
        TypedArray a = getContext().obtainStyledAttributes(themeAttrs);
        initToolBar(a);
        addContentView(view, a);
        a.recycle();
    }

    private void setFullScreenLayout() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
    }

    private void initToolBar(TypedArray a) {
        toolBarContainer = LayoutInflater.from(getContext()).inflate(R.layout.view_toolbar, this, false);
        toolBar = (Toolbar) toolBarContainer.findViewById(R.id.toolbar);
        applyStatusBarPadding(toolBar, a);
    }

    private void addContentView(View view, TypedArray a) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int width;
        int height;
        if (lp != null) {
            width = lp.width;
            height = lp.height;
        } else {
            width = LayoutParams.MATCH_PARENT;
            height = LayoutParams.MATCH_PARENT;
        }
        LayoutParams params = new LayoutParams(width, height);
        // Indices 0 to 3 are positions in themeAttrs: overlay, actionBarSize, translucent status,
        // colorPrimaryDark.
        boolean overlay = a.getBoolean(0, false);
        if (offsetTop <= 0) {
            // Falls back to the theme's actionBarSize, or 100px if the theme lacks it.
            offsetTop = (int) a.getDimension(1, 100);
        }
        // Overlay themes or a hidden toolbar let the content start at the top edge.
        params.topMargin = (overlay || toolBarContainer.getVisibility() == View.GONE) ? 0 : offsetTop;
        addView(view, params);
        if (statusView != null) {
            //status view放在toolbar的下面
            addView(statusView);
        }
        // Added last so the toolbar draws above the content and the strip in the FrameLayout.
        addView(toolBarContainer, toolBarContainer.getLayoutParams());
    }

    private void applyStatusBarPadding(Toolbar toolBar, TypedArray a) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            boolean translucentStatus = a.getBoolean(2, false);
            if (translucentStatus && toolBar != null) {
                LayoutParams layoutParams = (LayoutParams) toolBar.getLayoutParams();
                if (layoutParams != null) {
                    int statusHeight = SystemManager.getInstance().getSystem(ScreenSystem.class).statusBarHeight;
                    // The status bar height is cached on the shared ScreenSystem the first time it
                    // is needed here.
                    if (statusHeight <= 0) {
                        statusHeight = SystemManager.getInstance().getSystem(ScreenSystem.class).statusBarHeight =
                                Utils.getStatusBarHeight(getContext());
                    }
                    statusView = new View(getContext());
                    int color = getResources().getColor(R.color.color_primary_dark);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        color = a.getColor(3, color);
                    statusView.setLayoutParams(
                            new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, statusHeight));
                    statusView.setBackgroundColor(color);
                    // Only a fixed pixel height is positive; match_parent and wrap_content are
                    // negative and leave the margin unchanged.
                    if (layoutParams.height > 0) {
                        layoutParams.topMargin = layoutParams.topMargin + statusHeight;
                    }
                    // Example: a toolbar height of 56px and a status bar of 24px give offsetTop
                    // 80, so the content starts just below the shifted toolbar.
                    offsetTop = layoutParams.height + statusHeight;
                }
            }
        }
    }

    public Toolbar getToolBar() {
        return toolBar;
    }

    public View getStatusView() {
        return statusView;
    }
}
