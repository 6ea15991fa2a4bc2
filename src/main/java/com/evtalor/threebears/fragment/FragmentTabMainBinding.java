/*
 * Looks up the main tab's ViewPager and TabLayout in the source and stores them in the target
 * fragment's fields; unbind clears both fields and drops the target.
 */
package com.evtalor.threebears.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;

public class FragmentTabMainBinding<T extends FragmentTabMain> implements Unbinder {
    protected T target;

    public FragmentTabMainBinding(T target, Finder finder, Object source) {
        this.target = target;

        target.mViewPager = finder.findRequiredViewAsType(source, R.id.fragment_tab_main_vp, "field 'mViewPager'", ViewPager.class);
        target.mTabLayout = finder.findRequiredViewAsType(source, R.id.pagerSlidingTab, "field 'mTabLayout'", TabLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws, so each binding must be unbound
        // exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mViewPager = null;
        target.mTabLayout = null;

        this.target = null;
    }
}
