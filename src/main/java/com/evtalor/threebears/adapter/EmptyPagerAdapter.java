/*
 * Gives a pager nothing to show: no pages and no fragments.
 */
package com.evtalor.threebears.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * 空数据的fragment
 */

public class EmptyPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    public EmptyPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // getCount is zero, so the pager should never ask for a page.
        return null;
    }

    @Override
    public int getCount() {
        return 0;
    }
}
