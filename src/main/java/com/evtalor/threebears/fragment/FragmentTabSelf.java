/*
 * Hosts the mine section as up to three swipeable pages, under a tab strip placed in the toolbar.
 * onViewCreated runs its steps in a fixed order. The pager is looked up first, because the
 * fragment list and the adapter need it, and the tab strip links only to a pager that already has
 * an adapter. Selecting a page reports a statistics event with the page index. Showing the
 * fragment again re-checks the tab strip and reports a menu event.
 */
package com.evtalor.threebears.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtalor.play.Logger2;
import com.evtalor.threebears.R;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.fragment.module.mine.AnchorFragment;
import com.evtalor.threebears.fragment.module.mine.GameSelfFragment;
import com.evtalor.threebears.fragment.module.mine.MineVideoFragment;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 首页中我的集合
 */
public class FragmentTabSelf extends BaseFragment {

    private ViewPager viewPager;
    private SelfPagerAdapter pagerAdapter;

    /**
     * Cleared and refilled in place by initFragments, handed to the adapter by reference, and
     * nulled in onDestroy.
     */
    private List<Fragment> fragments = null;
    /**
     * tabView is the tab strip already added to boundView's toolbar; it is reset when the view
     * changes, so the next view gets a fresh inflate.
     */
    private View tabView, boundView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tab_self, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //状态栏沉浸
        initStatusBar(view);
        //初始化frament集合
        initFragments();
        //初始化ViewPagerAdapter
        initViewPager();
        //初始化TabLayout
        initTabLayout(view);
        //初始化ViewPager的ChangeLisatener
        addPageChangeListener();

    }

    /**
     * On KitKat and above, the status bar height is written into the spacer's layout params. The
     * view passed here is the one onCreateView returned, so rootView and view are the same tree.
     */
    private void initStatusBar(View view) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusBarView = rootView.findViewById(R.id.status_bar_view);
            ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
            layoutParams.height = AppUtils.getStatusBarHeight(getActivity());
        }

        if (view != null)
            viewPager = (ViewPager) view.findViewById(R.id.pager_self);
    }

    /**
     * Reusing one list object keeps an adapter that already holds it in step. MineVideoFragment
     * needs the pager, so it is added only when a pager was found; the other two pages are always
     * added.
     */
    private void initFragments() {
        if (this.fragments == null) {
            this.fragments = new ArrayList<>();
        } else {
            this.fragments.clear();
        }
        if (this.viewPager != null)
            fragments.add(MineVideoFragment.newInstance(this.viewPager));
        fragments.add(AnchorFragment.newInstance());
        fragments.add(GameSelfFragment.newInstance());
    }

    private void initViewPager() {
        if (this.viewPager != null && this.fragments != null) {
            // The adapter uses the child fragment manager, so the page fragments belong to this
            // fragment, not to the activity.
            pagerAdapter = new SelfPagerAdapter(getChildFragmentManager());
            pagerAdapter.setFragments(this.fragments);
            // A limit of 3 is at least the page count minus one, so none of the three pages is
            // torn down while swiping.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setAdapter(pagerAdapter);
        }
    }

    /**
     * boundView is set on the first call for each new view and is reused by refreshTabLayout. The
     * tab view is inflated and added to the toolbar once per view, and tabs link to the pager only
     * when viewPager and pagerAdapter exist.
     */
    private void initTabLayout(View view) {
        if (boundView != view) {
            boundView = view;
            tabView = null;
        }
        // boundView is updated before this early return, so a later refreshTabLayout uses the new
        // view even when no activity is attached.
        if (getActivity() == null) {
            Logger2.log("FragmentTabSubs", "getActivity()==NULL");
            return;
        }
        Toolbar toolbar = (Toolbar) boundView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(null);
        if (tabView == null) {
            tabView = LayoutInflater.from(getActivity()).inflate(R.layout.pagertab_self, toolbar, false);
            TabLayout tabLayout = (TabLayout) tabView.findViewById(R.id.pagerSlidingTab);
            // Only this path clears the TabLayout background; the inflate in refreshTabLayout
            // leaves it as the layout defines.
            tabLayout.setBackgroundDrawable(null);
            toolbar.addView(tabView);
            if (tabLayout != null && viewPager != null && pagerAdapter != null)
                tabLayout.setupWithViewPager(viewPager);
        }

    }

    /**
     * Relies on boundView already set by initTabLayout. Once tabView exists, nothing is added, so
     * repeat calls only repeat the toolbar lookup.
     */
    private void refreshTabLayout() {
        if (getActivity() == null) {
            Logger2.log("FragmentTabSubs", "getActivity()==NULL");
            return;
        }
        Toolbar toolbar = (Toolbar) boundView.findViewById(R.id.toolbar);
        if (tabView == null) {
            tabView = LayoutInflater.from(getActivity()).inflate(R.layout.pagertab_self, toolbar, false);
            TabLayout tabLayout = (TabLayout) tabView.findViewById(R.id.pagerSlidingTab);
            toolbar.addView(tabView);
            if (tabLayout != null && viewPager != null && pagerAdapter != null)
                tabLayout.setupWithViewPager(viewPager);
        }
    }

    /**
     * The page position maps directly to the event's second argument. For example, selecting page
     * 1 reports "btn_click", "1", "1". Positions above 2 report nothing.
     */
    private void addPageChangeListener() {
        if (this.viewPager != null) {
            this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    switch (position) {
                        case 0:
                            getSystem(StatisticsService.class).reportEvent("btn_click", "0", "1");
                            break;
                        case 1:
                            getSystem(StatisticsService.class).reportEvent("btn_click",
                                    "1", "1");
                            break;
                        case 2:
                            getSystem(StatisticsService.class).reportEvent("btn_click", "2", "1");
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only this fragment's reference is cleared; the adapter keeps the list it was given.
        this.fragments = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible, the tab strip is re-checked and "main_menu" is
        // reported with "3" and a null third value.
        if (!hidden) {
            refreshTabLayout();
            getSystem(StatisticsService.class).reportEvent(
                    "main_menu", "3", null);

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Pages come straight from the shared list. Titles are chosen by position, and index 3 and
     * above fall back to R.string.other.
     */
    class SelfPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public SelfPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setFragments(List<Fragment> fragments) {
            this.fragments = fragments;
            // Here this runs before setAdapter, so no pager is attached yet to re-read getCount.
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // getCount is 0 when no list is set, so the pager requests no items in that state.
            return this.fragments != null ? fragments.get(position) : null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            switch (position) {
                case 0:
                    title = FragmentTabSelf.this.getString(R.string.update);
                    break;
                case 1:
                    title = FragmentTabSelf.this.getString(R.string.Anchor);
                    break;
                case 2:
                    title = FragmentTabSelf.this.getString(R.string.album);
                    break;
                default:
                    title = FragmentTabSelf.this.getString(R.string.other);
                    break;
            }
            return title;
        }

        @Override
        public int getCount() {
            return this.fragments != null ? fragments.size() : 0;
        }

    }

}
