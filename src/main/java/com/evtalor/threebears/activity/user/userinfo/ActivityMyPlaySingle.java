/*
 * Shows two PlaySingleFragment pages in a ViewPager, switched by a radio group that initToolBar
 * inflates into the toolbar. Checking a tab moves the pager to that page, and selecting a page
 * checks the tab at the same index, so page order must match the group's child order. A toolbar
 * menu item toggles an edit mode and pushes it to every fragment. setEdit is the public way to
 * flip that mode from outside.
 */
package com.evtalor.threebears.activity.user.userinfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.TabPagerAdapter;
import com.evtalor.threebears.fragment.module.user.PlaySingleFragment;
import com.evtalor.threebears.frame.BaseToolBarActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityMyPlaySingle extends BaseToolBarActivity {

    private ViewPager viewPager;
    private RadioGroup tabGroup;
    private MenuItem editMenuItem;
    /**
     * Shared by the menu item and setEdit; each change is pushed to every fragment in fragments.
     */
    private boolean editMode = false;
    private List<Fragment> fragments;
    private TabPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_play_single);
        initTabs();
        initPager();
    }

    /**
     * Reads tabGroup, which only initToolBar assigns, and checks the first tab before any listener
     * is attached.
     */
    private void initTabs() {
        viewPager = (ViewPager) findViewById(R.id.play_single_pager);
        ((RadioButton) tabGroup.getChildAt(0)).setText(R.string.create_the_sowing_single);
        ((RadioButton) tabGroup.getChildAt(1)).setText(R.string.collection_of_sowing_single);
        ((RadioButton) tabGroup.getChildAt(0)).setChecked(true);

        if (tabGroup != null && viewPager != null) {
            tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Only these two radio ids move the pager, to page 0 and page 1; any other id
                    // is ignored.
                    switch (checkedId) {
                        case R.id.activity_my_cache_downloading:
                            viewPager.setCurrentItem(0);
                            break;
                        case R.id.activity_my_cache_cache:
                            viewPager.setCurrentItem(1);
                            break;
                    }
                }
            });
        }
    }

    private void initPager() {
        // Clearing an existing list keeps repeated calls at two fragments instead of piling up
        // more.
        if (fragments != null) {
            fragments.clear();
        } else {
            fragments = new ArrayList<>();
        }
        for (int i = 0; i < 2; i++) {
            // Fragments are created with index 0 and 1, matching the tab positions used by the two
            // listeners.
            fragments.add(PlaySingleFragment.newInstance(i));
        }
        // The adapter is built once around the fragments list, so later calls reuse it with the
        // refilled list.
        if (pagerAdapter == null) {
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, null);
        }
        viewPager.setAdapter(pagerAdapter);

        if (viewPager != null) {
            // keeps the tab selection in sync with the current page
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    ((RadioButton) tabGroup.getChildAt(position)).setChecked(true);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        editMenuItem = menu.add(R.string.edit);
        editMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each tap flips the mode; the title shows cancel while editing and edit
                // otherwise.
                editMode = !editMode;
                if (editMode) {
                    item.setTitle(R.string.cancel);
                } else {
                    item.setTitle(R.string.edit);
                }
                for (int i = 0; i < fragments.size(); i++) {
                    ((PlaySingleFragment) fragments.get(i)).setEditMode(editMode);
                }

                // Returning false leaves the click unconsumed, so the activity's normal
                // options-item handling can still run.
                return false;
            }
        }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /**
     * Flips editMode and pushes it to every fragment, but always sets the title to edit.
     */
    public void setEdit() {
        editMode = !editMode;
        editMenuItem.setTitle(R.string.edit);
        for (int i = 0; i < fragments.size(); i++) {
            ((PlaySingleFragment) fragments.get(i)).setEditMode(editMode);
        }
    }

    @Override
    public String initToolBar(Toolbar toolBar) {
        // Inflated with toolBar as parent for layout params but not attached, then added once
        // through addView.
        View tabView = getLayoutInflater().inflate(R.layout.view_toolbar_content, toolBar, false);
        tabGroup = (RadioGroup) tabView.findViewById(R.id.activity_my_cache_rg);
        toolBar.addView(tabView);
        return null;
    }
}
