/*
 * Activity base that wraps any layout passed to setContentView(int) in a helper view holding a
 * toolbar. It makes that toolbar the support action bar, sends its navigation click to backClick,
 * and shows the title string that the subclass returns from initToolBar.
 */
package com.evtalor.threebears.frame;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evtalor.framework.widget.ToolBarHelperView;
import com.evtalor.threebears.R;

/**
 * 为开发者提供了toolbar快速构建的基类，Activity继承自这个类即可
 */

public abstract class BaseToolBarActivity extends BaseFragmentActivity {
    /**
     * Subclasses set up the toolbar here and return its title; it is called after the toolbar
     * becomes the action bar.
     */
    public abstract String initToolBar(Toolbar toolBar);

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with a null parent, so the helper view becomes the parent of the layout.
        View inflate = LayoutInflater.from(this).inflate(layoutResID, null);
        setUpToolBar(inflate);
    }

    private void setUpToolBar(View view) {
        ToolBarHelperView toolBarHelper = new ToolBarHelperView(this);
        toolBarHelper.setUserView(view);
        // This calls the View overload of setContentView, not the int overload above, so it does
        // not recurse.
        setContentView(toolBarHelper);
        final Toolbar toolBar = toolBarHelper.getToolBar();
        if (toolBar != null) {
            TextView toolTitle = (TextView) toolBar.findViewById(R.id.tool_title);
            setSupportActionBar(toolBar);
            // The built-in title is hidden because the title is shown in the custom tool_title
            // view instead.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backClick(v);
                }
            });
            String title = initToolBar(toolBar);
            // A null or empty title leaves tool_title with the visibility set in its layout.
            if (!TextUtils.isEmpty(title)) {
                toolTitle.setText(title);
                toolTitle.setVisibility(View.VISIBLE);
            }
        }
    }
}
