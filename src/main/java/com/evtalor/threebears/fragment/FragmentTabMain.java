/*
 * Builds the home tab. The Index/menu reply is split into showGames (fixed menus in front, then
 * games switched on) and otherGames. The pager adapter then rebuilds one child fragment per shown
 * menu, and the tab strip follows. EventBus events reload the menus after an edit, a login or a
 * logout, and select a page from the editor. The register in onCreateView and unregister in
 * onDestroyView bracket these subscribers. pagerAdapter is set to null so that a late reply
 * updates only the lists.
 */
package com.evtalor.threebears.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.main.ActivityEditGameMenu;
import com.evtalor.threebears.fragment.module.main.FragmentPersonality;
import com.evtalor.threebears.fragment.module.main.MainFirstFragment;
import com.evtalor.threebears.fragment.module.main.MainOtherGameFragment;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.model.request.PlainRequest;
import com.evtalor.threebears.model.resp.Game;
import com.evtalor.threebears.player.VideoPlaybackView;
import com.evtalor.threebears.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 首页: a tab strip over one page per shown menu of Index/menu. The first menu is the picks page,
 * the other fixed menus are the personalised feed, and every game switched on gets its own page.
 * The edit button opens ActivityEditGameMenu with the shown and the other games.
 */
public class FragmentTabMain extends BaseFragment {

    /**
     * Log tag for the load result in loadMenus.
     */
    private String tag = "FragmentTabMain";

    /**
     * Bound in onCreateView; setCurrentItem and the tab strip rely on it, which is why the
     * subscribers are unregistered before the unbind.
     */
    @BindView(R.id.fragment_tab_main_vp)
    ViewPager mViewPager;
    @BindView(R.id.pagerSlidingTab)
    TabLayout mTabLayout;

    private Unbinder unbinder;
    /**
     * Null after onDestroyView; the request callback checks it before notifying.
     */
    private MainPagerAdapter pagerAdapter;
    /**
     * Stays null when the host does not implement VideoPlaybackView.
     */
    private VideoPlaybackView videoPlayer;
    /**
     * One page each, in this order: the fixed menus first, then the games switched on.
     * ActivityEditGameMenu adds the fixed count to a tapped game's position before posting
     * "setCurrentItem", so the fixed menus must stay in front.
     */
    private ArrayList<Game> showGames = new ArrayList<>();
    /**
     * Games switched off. They get no page and are only handed to ActivityEditGameMenu.
     */
    private ArrayList<Game> otherGames = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The inline player lives in the host; any other host simply plays nothing here.
        if (context instanceof VideoPlaybackView) {
            videoPlayer = (VideoPlaybackView) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tab_main, container, false);
        // The Unbinder is kept and released in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        // Paired with the unregister in onDestroyView; the menu subscribers need the bound pager.
        EventBus.getDefault().register(this);
        initStatusBar();
        initViewPager();
        // The first load may answer from the cache; edits and account changes reload without it.
        loadMenus(true);
        return rootView;
    }

    /**
     * On KITKAT and above the status_bar_view placeholder takes the status bar height.
     */
    private void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusBarView = rootView.findViewById(R.id.status_bar_view);
            statusBarView.getLayoutParams().height = AppUtils.getStatusBarHeight(getActivity());
        }
    }

    private void initViewPager() {
        // Pages are child fragments, so they live and die with this tab.
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The tab strip follows the adapter, so each menu reload rebuilds the tabs as well.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            /**
             * Tapping the current tab again sends the pages back to the top of their lists.
             */
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // The bound check stops a tab index past the end of showGames from throwing; the
                // event carries that page's menu id.
                if (position < showGames.size()) {
                    EventBus.getDefault().post(showGames.get(position).id, "main_scroll_top");
                }
            }
        });
        rootView.findViewById(R.id.iv_edit_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditMenu();
            }
        });
    }

    /**
     * The editor removes the fixed menus from the list it gets, so both lists are handed over as
     * copies.
     */
    private void openEditMenu() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ActivityEditGameMenu.KEY_ShowGameMenus, new ArrayList<>(showGames));
        bundle.putSerializable(ActivityEditGameMenu.KEY_otherGameMenus, new ArrayList<>(otherGames));
        // The editor's results come back later through the updateGameMenus and setCurrentItem
        // events.
        ToastUtils.startActivity(getActivity(), ActivityEditGameMenu.class, bundle);
    }

    /**
     * Index/menu gives every menu with its flags. A failure keeps the pages already shown.
     */
    private void loadMenus(boolean cache) {
        PlainRequest request = new PlainRequest("Index", "menu");
        // Reading follows the argument, while saving is on for every call, including the reloads
        // that skip reading.
        request.setReadCache(cache);
        request.setSaveCache(true);
        getSystem(HttpService.class).request(this, request, new BaseRequestCallback<List<Game>>() {
            @Override
            public void onSuccess(List<Game> data, ResponseError error) {
                super.onSuccess(data, error);
                // splitMenus clears both lists first, so even an empty reply removes every page.
                splitMenus(data);
                Logger2.debug(tag, "loadMenus: shown=" + showGames.size() + " other=" + otherGames.size());
                if (pagerAdapter != null) {
                    // getItemPosition returns POSITION_NONE, so this drops every existing page and
                    // calls getItem again for each position.
                    pagerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                showToast(error.message);
            }
        });
    }

    /**
     * Fixed menus go in front of the shown games in server order; games switched off go to
     * otherGames. An empty result leaves no page.
     */
    private void splitMenus(List<Game> data) {
        // Both lists are cleared before the empty check, so null or empty data leaves no pages and
        // nothing to hand to the editor.
        showGames.clear();
        otherGames.clear();
        if (AppUtils.isEmpty(data)) {
            return;
        }
        int fixedCount = 0;
        for (Game game : data) {
            if (AppUtils.isFlagSet(game.flag_fixed)) {
                // Example: [P fixed, A on, F fixed, B off, C on] gives showGames [P, F, A, C] and
                // otherGames [B]. Inserting at fixedCount keeps the fixed menus in server order
                // ahead of every game.
                showGames.add(fixedCount++, game);
            } else if (AppUtils.isStatusOn(game.status)) {
                showGames.add(game);
            } else {
                otherGames.add(game);
            }
        }
    }

    /**
     * Posted by ActivityEditGameMenu once its save request has finished.
     */
    @Subscriber(tag = "updateGameMenus")
    private void updateGameMenus(boolean force) {
        // force is not read; every update reloads from the server without the cache.
        loadMenus(false);
    }

    /**
     * Posted by ActivityEditGameMenu with the page index of the tapped game.
     */
    @Subscriber(tag = "setCurrentItem")
    private void setCurrentItem(int index) {
        // index is a page index over showGames, fixed menus included.
        mViewPager.setCurrentItem(index);
    }

    /**
     * The menu belongs to the account, so login and logout both reload it.
     */
    @Subscriber(tag = "loginCallBack")
    private void login(User user) {
        // user is not read; any login triggers the same uncached reload.
        loadMenus(false);
    }

    @Subscriber(tag = "action_logout")
    private void logout(String action) {
        // Same uncached reload as login; the action string is not read.
        loadMenus(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The pages do not learn that the whole tab is hidden, so the inline player is paused here.
        if (hidden && videoPlayer != null) {
            videoPlayer.pauseVideo();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering before the unbind means no subscriber can reach the pager once its binding
        // is gone.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        // A reply that lands after this still refills showGames and otherGames but notifies
        // nothing.
        pagerAdapter = null;
    }

    /**
     * Pages follow showGames. Every reload rebuilds all pages, because a page's menu may have
     * moved or gone.
     */
    class MainPagerAdapter extends FragmentStatePagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is always the picks page, whatever its flags. Later fixed menus get the
            // personalised feed, and every other page gets the whole Game.
            Game game = showGames.get(position);
            if (position == 0) {
                //精选
                return MainFirstFragment.newInstance(game.id, position);
            } else if (AppUtils.isFlagSet(game.flag_fixed)) {
                //个性化
                return FragmentPersonality.newInstance(game.id, position);
            }
            return MainOtherGameFragment.newInstance(game, position);
        }

        @Override
        public int getCount() {
            return showGames.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // setupWithViewPager takes the tab titles from here, so tab labels are the menu
            // titles.
            return showGames.get(position).title;
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }
}
