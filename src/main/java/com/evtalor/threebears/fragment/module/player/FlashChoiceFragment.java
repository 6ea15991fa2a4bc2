/*
 * Shows a tabbed panel of video lists, one page per format of a VideoDataSource, where tapping a
 * video hands it to the host activity for playback and closes the panel. onViewCreated builds the
 * title bar and pager (initTitle ends by calling initPager) and then calls refreshPages, which
 * does nothing until both pagerAdapter and pageSource exist, so setPageSource must be called
 * before the view is created or be followed by onCreateData. Pages are filled lazily: selecting a
 * tab runs pageChangeListener, which calls loadPage, which asks pageSource.loadPage and fills that
 * page's list in the callback. The current page carries a view tag so that its list jumps to the
 * current video after its first load.
 */
package com.evtalor.threebears.fragment.module.player;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.VideoListAdapter2;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.adapter2.ViewPagerAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.player.VideoDataSource;
import com.evtalor.threebears.player.VideoUpdateListener;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class FlashChoiceFragment extends BaseFragment {
    private Video video;
    private VideoDataSource pageSource;
    private ViewPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<View> pageViews;
    private VideoUpdateListener videoSelectListener;
    private ViewPager.SimpleOnPageChangeListener pageChangeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No null check here: the fragment must be created with arguments holding "key_video", or
        // this line throws.
        video = (Video) getArguments().getSerializable("key_video");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_play_flash_choice, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initTitle();
        refreshPages();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host context must implement VideoUpdateListener; otherwise this cast throws
        // ClassCastException when the fragment is attached.
        videoSelectListener = (VideoUpdateListener) context;
    }

    public void setPageSource(VideoDataSource pageSource) {
        this.pageSource = pageSource;
    }

    private void initTitle() {
        TextView tvMore = (TextView) rootView.findViewById(R.id.tv_more);
        tvMore.setCompoundDrawablesWithIntrinsicBounds(null, null, getSystem(ColorProvider.class).getDrawable(R.drawable.cancel_text), null);
        TextView titleView = (TextView) rootView.findViewById(R.id.tv_title);
        titleView.setText(R.string.user_play_list);
        tvMore.setVisibility(View.VISIBLE);
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FlashFragmentHost) getActivity()).hideFlashFragment();
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //阻止穿越
            }
        });

        initPager();
    }

    private void initPager() {
        // The pager is built once per view; onDestroyView sets pagerAdapter back to null so a
        // recreated view gets a fresh adapter. pageViews is still null at this point on first
        // creation, and refreshPages supplies the views later through setViews.
        if (pagerAdapter == null) {
            tabLayout = (TabLayout) getView().findViewById(R.id.pagerSlidingTab);
            viewPager = (ViewPager) getView().findViewById(R.id.viewpager);

            pagerAdapter = new ViewPagerAdapter(pageViews) {
                @Override
                public CharSequence getPageTitle(int position) {
                    String[] titles = pageSource == null ? null : pageSource.getFormats();
                    // A tab gets no title when there is no source or fewer formats than pages,
                    // e.g. 3 formats and 4 pages leaves page 3 untitled.
                    return titles == null || position >= titles.length ? null : titles[position];
                }
            };
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);

            pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);

                    // Guards against selection events for pages that are not yet created or that
                    // were trimmed by refreshPages.
                    if (pageViews != null && position < pageViews.size()) {
                        loadPage(pageViews.get(position), position);
                    }
                }


            };
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
    }

    private void refreshPages() {
        // A no-op before the view exists, after onDestroyView, or before setPageSource.
        if (pagerAdapter != null && pageSource != null) {
            if (pageViews == null) {
                pageViews = new ArrayList<>();
            }

            int count = pageSource.getCount();
            // Trims surplus views from the end, always at index count: e.g. 5 views with count 3
            // removes index 3 twice, leaving pages 0 to 2. Views that are kept are reused, so
            // their list adapters and loaded data survive.
            while (pageViews.size() > count) {
                pageViews.remove(count);
            }

            for (int i = 0; i < count; i++) {
                View pv;
                if (i < pageViews.size()) {
                    pv = pageViews.get(i);
                } else {
                    pv = createPageView();
                    pageViews.add(pv);
                }

                // mark the current page so its list scrolls to the current video once loaded
                if (i == pageSource.getCurrentPage()) {
                    pv.setTag(true);
                }
            }

            pagerAdapter.setViews(pageViews);

            // setCurrentItem with the already selected index does not dispatch onPageSelected, so
            // in that case the listener is invoked directly to load the page; otherwise
            // setCurrentItem triggers the load through the listener.
            int page = pageSource.getCurrentPage();
            if (page == viewPager.getCurrentItem()) {
                pageChangeListener.onPageSelected(page);
            } else {
                viewPager.setCurrentItem(page);
            }

            Logger2.log("FragmentPlayerFlashChoice", "setPageView " + pageSource.getCount() + " " + pageSource.getCurrentPage());
        }
    }

    private View createPageView() {
        // Each page is an auto-load list with both pull-to-refresh and auto-load turned off, so
        // its rows come only from loadPage.
        View pv = inflater.inflate(R.layout.view_autoload_list, null);
        ListView listView = (ListView) pv.findViewById(R.id.listView);
        // The layout must make an AutoLoadRefreshLayout the ListView's direct parent; loadPage
        // relies on the same cast.
        AutoLoadRefreshLayout refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
        refreshLayout.setAutoLoad(false);
        refreshLayout.setEnabled(false);
        final VideoListAdapter2 adapter = new VideoListAdapter2(getActivity());
        adapter.setEditMode(false);
        adapter.setFragment(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clicks do nothing before onAttach has set the listener. Otherwise the order is:
                // hand the video to the host with true, redraw the rows, close the panel, then
                // report the click to StatisticsService.
                if (videoSelectListener != null) {
                    Video item = adapter.getItem(i);
                    videoSelectListener.onUpdateVideo(item, true);
                    adapter.notifyDataSetChanged();
                    ((FlashFragmentHost) getActivity()).hideFlashFragment();
                    getSystem(StatisticsService.class).report("video",item.id,"102");
                }
            }
        });
        return pv;
    }

    private void loadPage(View pagerView, final int position) {
        ListView listView = (ListView) pagerView.findViewById(R.id.listView);
        // Pages without a list or without an adapter are skipped silently.
        if (listView == null || listView.getAdapter() == null) {
            return;
        }

        final ListBaseAdapter adapter = (ListBaseAdapter) listView.getAdapter();
        final AutoLoadRefreshLayout parent = (AutoLoadRefreshLayout) listView.getParent();
        // onFinished with isLoading true shows the spinner; onLoaded replaces the rows and hides
        // it.
        pageSource.loadPage(position, new VideoDataSource.LoadCallback() {
            @Override
            public void onFinished(boolean isLoading) {
                if (isLoading) {
                    parent.setRefreshing(true);
                }
            }

            @Override
            public void onLoaded(List<Video> data, int page) {
                adapter.setItems(data);
                parent.setRefreshing(false);

                // The jump happens once: refreshPages sets the tag on the current page and it is
                // cleared here, so reselecting the tab later keeps the user's scroll position.
                // E.g. current page 2 with positionInPage 7 selects row 7 after page 2 first
                // loads.
                if (position == pageSource.getCurrentPage() && pagerView.getTag() != null) {
                    listView.setSelection(pageSource.getPositionInPage());
                    pagerView.setTag(null);
                }
            }

        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dropping the adapter and views makes refreshPages a no-op until the next onViewCreated
        // rebuilds them; pageSource and video are kept.
        pagerAdapter = null;
        if (pageViews != null) {
            for (View itemView : pageViews) {
                itemView.destroyDrawingCache();
            }
            pageViews.clear();
            pageViews = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateData(Bundle bundle) {
        // A null bundle is ignored; otherwise the video is re-read and the pages refreshed, which
        // does nothing while there is no view.
        if (bundle != null) {
            video = (Video) bundle.getSerializable("key_video");
            refreshPages();
        }
    }
}
