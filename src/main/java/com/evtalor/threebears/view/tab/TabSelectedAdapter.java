/*
 * Adapter for TabLayout selection events with empty bodies for all three callbacks, so subclasses
 * override only the ones they need.
 */
package com.evtalor.threebears.view.tab;

import android.support.design.widget.TabLayout;

/**
 * 类描述：头部栏监听
 */
public abstract class TabSelectedAdapter implements TabLayout.OnTabSelectedListener {
    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
