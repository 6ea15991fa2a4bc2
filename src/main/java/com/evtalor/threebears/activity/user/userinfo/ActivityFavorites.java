/*
 * Shows the user's favorites as three swipeable pages (favorite videos, posts and playlists), each
 * paired with a radio button in one tab row. A page-change listener checks the matching radio
 * button, and a checked-change listener moves the pager, so tabs and pages stay in step whichever
 * one the user touches. The options menu adds one always-visible delete-all action. It asks for
 * confirmation and then hands the deletion to the fragment on the current page through
 * DeleteAllListener.
 */
package com.evtalor.threebears.activity.user.userinfo;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.FragmentListPagerAdapter;
import com.evtalor.threebears.fragment.module.user.FavoritesFragment;
import com.evtalor.threebears.fragment.module.user.FragmentFavoritePost;
import com.evtalor.threebears.fragment.module.user.UserPlayListFragment;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.view.ConfirmDialog;

import java.util.ArrayList;

/**
 * 我的收藏
 */
public class ActivityFavorites extends BaseToolBarActivity {

    private ViewPager viewPager;
    private RadioGroup tabGroup;
    /**
     * Pages in pager order: index 0 is videos, 1 is posts and 2 is playlists. The delete-all
     * handler indexes into this list with the pager's current item.
     */
    private ArrayList<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        // The tab group must be found before initViewPager runs, because the page listener and
        // initTabs both use it.
        tabGroup = (RadioGroup) findViewById(R.id.activity_my_cache_rg);
        initViewPager();
    }

    @Override
    public String initToolBar(Toolbar toolbar) {
        toolbar.setBackgroundColor(getSystem(ColorProvider.class).getColor(R.color.color_white));

        return "我的收藏";
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.activity_my_cache_vp);
        fragments = new ArrayList<>(3);
        fragments.add(new FavoritesFragment()); // 视频
        fragments.add(new FragmentFavoritePost()); // 帖子

        // The playlist page reuses UserPlayListFragment with isFav set true in its arguments, and
        // the arguments are set before the fragment goes into the adapter.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFav", true);
        UserPlayListFragment userPlayListFragment = new UserPlayListFragment();
        userPlayListFragment.setArguments(bundle);

        fragments.add(userPlayListFragment);

        viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) tabGroup.getChildAt(position)).setChecked(true);
            }
        });
        initTabs();
    }

    private void initTabs() {
        findViewById(R.id.bbs).setVisibility(View.VISIBLE);

        // Children are addressed by position, so the tab row in the layout must hold at least
        // three RadioButtons in the same order as the pages.
        RadioButton radioButton = (RadioButton) tabGroup.getChildAt(0);
        radioButton.setText(R.string.videos);

        radioButton = (RadioButton) tabGroup.getChildAt(1);
        radioButton.setText("帖子");

        radioButton = (RadioButton) tabGroup.getChildAt(2);
        radioButton.setText("播单");

        // The listener is attached before the first tab is checked at the end of this method, so
        // that initial check also drives the pager to page 0.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Ids map to pages as follows: the downloading id goes to page 0, the bbs id to
                // page 2, and any other checked id to page 1.
                if (checkedId == R.id.activity_my_cache_downloading) {
                    viewPager.setCurrentItem(0);
                } else if (checkedId == R.id.bbs) {
                    viewPager.setCurrentItem(2);
                } else {
                    viewPager.setCurrentItem(1);
                }
            }
        });

        ((RadioButton) tabGroup.getChildAt(0)).setChecked(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(getString(R.string.delete_all)).setIcon(R.drawable.ico_sc_shanchu)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        String tabName = "";
                        // The tab name in the prompt follows the current page. For example,
                        // current item 1 yields the posts name, and a position outside 0..2 would
                        // leave the name empty.
                        tabName = viewPager.getCurrentItem() == 0 ? "视频" : tabName;
                        tabName = viewPager.getCurrentItem() == 1 ? "帖子" : tabName;
                        tabName = viewPager.getCurrentItem() == 2 ? "播单" : tabName;
                        ServiceLocator.getInstance().getSystem(LoginNavigator.class).showConfirmDialog(ActivityFavorites.this, getString(R.string.sure_to_delete_all, tabName),
                                new ConfirmDialog.ButtonListener() {
                                    @Override
                                    public void onButtonClick(Dialog dialog, View view, String msg) {
                                        // 当前页的 Fragment 负责清空自己的收藏
                                        DeleteAllListener listener = (DeleteAllListener) fragments.get(viewPager.getCurrentItem());
                                        // The cast above requires each of the three page fragments
                                        // to implement DeleteAllListener, or it throws
                                        // ClassCastException. The page is read when the user
                                        // confirms, not when the menu item was tapped.
                                        listener.deleteAll();
                                        dialog.dismiss();
                                    }
                                }, new ConfirmDialog.ButtonListener() {
                                    @Override
                                    public void onButtonClick(Dialog dialog, View view, String msg) {
                                        dialog.dismiss();
                                    }
                                });
                        // Returning false lets the click continue to the activity's normal
                        // menu-item handling after the dialog is shown.
                        return false;
                    }
                }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);


        return true;
    }

    /**
     * Each favorites page implements this so the activity can clear that page's items without
     * knowing its concrete type.
     */
    public interface DeleteAllListener {
        void deleteAll();
    }
}
