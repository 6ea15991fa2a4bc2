/*
 * Supplies a ViewPager with fragments from a fixed list and, when a title list is given, the title
 * at the same index.
 */
package com.evtalor.threebears.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 *
 * 标签页的adapter
 **/
public class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Owned by the caller; the page count is its size.
     */
    private List<Fragment> fragments;
    private List<String> titles;

    public TabPagerAdapter(FragmentManager fm, List<Fragment>
            fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With a null title list, the default PagerAdapter title is used. Otherwise the list needs
        // at least one entry per fragment, or get throws IndexOutOfBoundsException.
        return titles == null ? super.getPageTitle(position) : titles.get(position);
    }

    // 空实现
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }
}
