/*
 * Shows a paged play list over the player, with one PlayListFragment per page that the
 * LoopVideoController reports and tabs titled by each page's range. onLoopChanged supplies the
 * controller, onVideoReady creates the fragment cache and refreshes the pager, and onShowPlayList
 * reveals the panel and moves the highlight to the playing item. Picking an item, or asking for
 * the next video, hands a Video to the hosting Activity through VideoUpdateListener, so the
 * context must be a FragmentActivity that also implements that interface.
 */
package com.evtalor.threebears.player.plugin.custom;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtalor.play.Logger2;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.EmptyPagerAdapter;
import com.evtalor.threebears.fragment.module.player.PlayListFragment;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.player.LoopVideoController;
import com.evtalor.threebears.player.VideoUpdateListener;
import com.evtalor.threebears.player.plugin.BasePlugin;
import com.evtalor.threebears.system.StatisticsService;

import java.util.HashMap;
import java.util.Map;

/**
 * 播放列表插件
 */
public class PlayListPlugin extends BasePlugin {
    private static final String TAG = PlayListPlugin.class.getSimpleName();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PlayListPagerAdapter pagerAdapter;
    /**
     * Fragments by page index, filled by getItem. The map is created in onVideoReady, so getItem
     * and onShowPlayList need that call to have happened first.
     */
    private Map<Integer, PlayListFragment> fragmentCache;
    private PlayListFragment.OnItemSelectListener itemClickListener;
    private LoopVideoController videoController;

    @Override
    public void createView() {
        view = LayoutInflater.from(context).inflate(R.layout.media_plugin_play_list, null);
        view.setVisibility(View.GONE);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        pagerAdapter = new PlayListPagerAdapter(fragmentManager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // A click on the panel background toggles the controls lock.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.setControlsLocked(!player.isControlsLocked());
            }
        });
        // The Video passed on carries only the id; the lock is toggled as on a background click,
        // and a statistics event is reported with the id.
        itemClickListener = new PlayListFragment.OnItemSelectListener() {
            @Override
            public void onItemClick(View v, int pos, String vid) {
                Video item = new Video();
                item.id = vid;
                ((VideoUpdateListener) context).onUpdateVideo(item, true);
                player.setControlsLocked(!player.isControlsLocked());
                ServiceLocator.getInstance().getService(StatisticsService.class).report("video", vid, "101");
            }
        };
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public void onLoopChanged(LoopVideoController p) {
        // Only stores the controller and logs its page count; the pager picks it up on the next
        // onVideoReady or onShowPlayList refresh.
        videoController = p;
        int p1 = videoController.getCount();
        Logger2.log(TAG, "pageCount=" + p1);
    }

    @Override
    public void onVideoReady() {
        super.onVideoReady();
        if (fragmentCache == null) {
            fragmentCache = new HashMap<>();
        }
        // Makes the pager re-read getCount, which is 0 until a controller is set.
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayListNextVideo() {
        super.onPlayListNextVideo();
        Logger2.log(TAG, "onPlayListNextVideo");
        // Nothing happens when the controller has no next video; videoController must already be
        // set.
        Video item = videoController.getNextVideo();
        if (item != null) {
            ((VideoUpdateListener) context).onUpdateVideo(item, true);
        }
    }

    @Override
    public void onShowPlayList() {
        view.setVisibility(View.VISIBLE);
        pagerAdapter.notifyDataSetChanged();
        if (videoController != null) {
            // Jumps to the playing page only when a controller exists.
            viewPager.setCurrentItem(videoController.getCurrentPage());
        }
        // highlight the playing item only on the current page
        for (Integer integer : fragmentCache.keySet()) {
            // The key is unboxed for this comparison, so page numbers compare by value.
            if (integer == videoController.getCurrentPage()) {
                fragmentCache.get(integer).selectItem(videoController.getPositionInPage());
            } else {
                fragmentCache.get(integer).selectItem(-1);
            }
        }
    }

    @Override
    public void onHidePlayList() {
        view.setVisibility(View.GONE);
    }

    class PlayListPagerAdapter extends EmptyPagerAdapter {

        public PlayListPagerAdapter(FragmentManager p) {
            super(p);
        }

        @Override
        public int getCount() {
            // With no controller the pager is empty and titles are empty strings.
            return videoController != null ? videoController.getCount() : 0;
        }

        @Override
        public CharSequence getPageTitle(int p) {
            return videoController != null ? videoController.getPageRange(p) : "";
        }

        @Override
        public Fragment getItem(int p) {
            // A cached fragment is reused, so its listener and controller are set only once per
            // page, while its selection is refreshed on every call.
            PlayListFragment fragment = fragmentCache.get(p);
            if (fragment == null) {
                fragment = (PlayListFragment) PlayListFragment.newInstance(p);
                fragment.setOnItemSelectListener(itemClickListener);
                fragment.setLoopVideoController(videoController);
                fragmentCache.put(p, fragment);
            }
            // Same rule as onShowPlayList: the playing position on the current page, and -1 on the
            // other pages.
            if (p == videoController.getCurrentPage()) {
                fragment.selectItem(videoController.getPositionInPage());
            } else {
                fragment.selectItem(-1);
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup p, int p1, Object p2) {
            // Only delegates; the fragment stays in fragmentCache after the pager destroys its
            // page.
            super.destroyItem(p, p1, p2);
        }
    }
}
