/*
 * Hosts two video grid fragments in a ViewPager with a tab strip, and labels each tab from string
 * resources by page position.
 */
package com.evtalor.threebears.activity.game;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.FragmentListPagerAdapter;
import com.evtalor.threebears.fragment.module.video.VideoGridFragment;
import com.evtalor.threebears.frame.BaseToolBarActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityOther extends BaseToolBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_other);

        initViewPager();
    }

    /**
     * 初始化选项卡
     */
    private void initViewPager() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        TabLayout pagerTab = (TabLayout) findViewById(R.id.pagerSlidingTab);
        List<Fragment> fragments = new ArrayList<Fragment>();
        // The arguments "1" and "2" are passed to each fragment as given; list order sets page
        // order.
        fragments.add(VideoGridFragment.newInstance("1"));
        fragments.add(VideoGridFragment.newInstance("2"));

        // Must match the fragments list in length and order, since getPageTitle indexes this array
        // by page position.
        final String[] titles = {getString(R.string.other_new),getString(R.string.other_more_play)};

        viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments) {
            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });

        // Called after the adapter is set, so the tabs are built from the adapter's pages and
        // titles.
        pagerTab.setupWithViewPager(viewPager);
    }

    @Override
    public String initToolBar(Toolbar toolbar) {
        return getString(R.string.anchor_tab9);
    }
}
