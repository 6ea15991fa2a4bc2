/*
 * Shows video results for the keyword held by ActivitySearchResult, filtered by three tab rows
 * (category, sort order, duration) above a paged list. The first load, tab changes,
 * pull-to-refresh, load-more and visibility changes all go through loadSearchResults, which sends
 * a search request built from cateId, sort, duration, the keyword and the refresh layout's paging.
 * Its response replaces or extends the list and builds the category row from the returned
 * cate_list. setScrollState marks results stale, and the next onVisibleChanged(true) then reloads
 * with paging and filters reset. Tapping a result opens ActivityVideoPlay.
 */
package com.evtalor.threebears.fragment.module.search;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.system.resource.ResourceSystem;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.activity.search.ActivitySearchResult;
import com.evtalor.threebears.adapter.VideoListAdapter2;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.SearchRequest;
import com.evtalor.threebears.model.resp.GameTab;
import com.evtalor.threebears.model.resp.VideoCateList;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频搜索结果页
 */
public class SearchVideoFragment extends SearchBaseFragment {
    private AutoLoadRefreshLayout refreshLayout;// 下拉刷新
    private VideoListAdapter2 adapter;
    private ActivitySearchResult searchActivity;// parent activity
    private View parentLayout;
    private TabLayout gameTypeTabs, sortTabs, durationTabs;
    /**
     * Kept in a field so setCategoryTabs can detach and reattach it while rebuilding the category
     * row.
     */
    private TabLayout.OnTabSelectedListener gameTypeListener;
    private String cateId = "0";// 分类ID，默认为0，全部
    private String sort = "matchNum";// 排序方式，综合排序，最多播放，最新视频，最多弹幕，最多评论
    private String duration = "";// 时长
    /**
     * Set by setScrollState; while true, the next onVisibleChanged(true) reloads with filters
     * reset and clears it.
     */
    private boolean needRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_search_video, container, false);
        initViews();
        // Must be assigned before loadSearchResults, which reads the keyword from this activity.
        searchActivity = (ActivitySearchResult) getActivity();
        loadSearchResults(true, false);
        return rootView;
    }

    @Override
    public void loadSearchResults(final boolean resetPaging, final boolean resetFilters) {
        // refreshLayout stays null when the list view is missing or before onCreateView, so calls
        // made then do nothing.
        if (refreshLayout == null) return;
        if (resetPaging) {
            refreshLayout.resetPaging();
        }
        // Resets category and sort while duration keeps its value; selecting the first sort tab
        // fires the sort listener if another tab was selected, and that listener starts its own
        // reload.
        if (resetFilters) {
            cateId = "0";// 分类ID，默认为0，全部
            sort = "matchNum";// 排序方式，综合排序，最多播放，最新视频，最多弹幕，最多评论
            sortTabs.getTabAt(0).select();
        }
        SearchRequest searchRequest = new SearchRequest("Base", "search2");
        searchRequest.keyword = searchActivity.getEditValue();
        searchRequest.type = "video";
        // Paging values come from the refresh layout, which resetPaging above rewinds for a fresh
        // search.
        searchRequest.page = refreshLayout.getPageCount() + "";
        searchRequest.pagesize = refreshLayout.getPageSize() + "";
        searchRequest.cate_id = cateId;
        searchRequest.get_cate = "1";
        searchRequest.sort = sort;
        searchRequest.duration = duration;
        // On success the category row is built from cate_list, then a fresh search passes
        // data_list to replaceItems while a page load appends it only when non-null; setLoadOver
        // receives data_list in both cases.
        getSystem(HttpService.class).sendRequest(getActivity(), searchRequest, new BaseRequestCallback<VideoCateList>() {
            @Override
            public void onSuccess(VideoCateList response, ResponseError error) {
                super.onSuccess(response, error);
                if (response != null) {
                    setCategoryTabs(response.cate_list, resetFilters);
                    if (resetPaging) {
                        adapter.replaceItems(response.data_list);
                    } else {
                        if (response.data_list != null) {
                            adapter.addItems(response.data_list);
                        }
                    }
                    refreshLayout.setLoadOver(response.data_list);
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                // A failed fresh search hides the category row and empties the list; a failed page
                // load keeps what is shown. Either way the layout's loading state is ended.
                if (resetPaging) {
                    setCategoryTabs(null, resetFilters);
                    adapter.setItems(null);
                }
                refreshLayout.finishLoad();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Closes the dialog that the tab listeners and onVisibleChanged open before
                // reloading.
                AppUtils.dismissLoadingDialog();
            }
        });
    }

    private void initViews() {
        initTabs();
        initListView();
    }

    /**
     * Replaces the tabs with one per entry of data, in order; data must be non-null, and a null
     * tabs makes each addTab return at once.
     */
    public void addTabs(TabLayout tabs, List<GameTab> data) {
        if (tabs != null && tabs.getChildCount() > 0) {
            tabs.removeAllTabs();
        }
        for (GameTab tab : data) {
            addTab(tabs, tab);
        }
    }

    /**
     * A null list hides the category row. Otherwise the row is built only when it has no tabs or
     * when filters are reset, and the server's list is ignored at other times. Building inserts an
     * "all" tab with id "0" into the passed list itself, matching cateId's default.
     */
    public void setCategoryTabs(List<GameTab> tabsList, boolean resetFilters) {
        if (tabsList == null) {
            gameTypeTabs.setVisibility(View.GONE);
        } else {
            gameTypeTabs.setVisibility(View.VISIBLE);
            if (gameTypeTabs.getTabCount() <= 0) {
                GameTab firstTab = new GameTab();
                firstTab.id = "0";
                firstTab.title = getString(R.string.all);
                tabsList.add(0, firstTab);
                for (GameTab tab : tabsList) {
                    addTab(gameTypeTabs, tab);
                }
                // Attached only after the tabs exist: TabLayout selects the first tab added, and a
                // listener already in place would start another search.
                gameTypeTabs.setOnTabSelectedListener(gameTypeListener);
            } else if (resetFilters) {
                gameTypeTabs.removeAllTabs();
                // Detached during the rebuild for the same reason; scrollTo(0, 0) then returns the
                // row to its start.
                gameTypeTabs.setOnTabSelectedListener(null);
                GameTab firstTab = new GameTab();
                firstTab.id = "0";
                firstTab.title = getString(R.string.all);
                tabsList.add(0, firstTab);
                for (GameTab tab : tabsList) {
                    addTab(gameTypeTabs, tab);
                }
                gameTypeTabs.setOnTabSelectedListener(gameTypeListener);
                gameTypeTabs.scrollTo(0, 0);
            }
        }
    }

    /**
     * The tab's tag carries the filter value that the listeners copy into cateId, sort or
     * duration; a null layout or tab adds nothing.
     */
    private void addTab(TabLayout tabLayout, GameTab tab) {
        if (tabLayout == null || tab == null) return;
        TabLayout.Tab newTab = tabLayout.newTab();
        View view = View.inflate(getActivity(), R.layout.tab_layout_custom, null);
        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText(tab.title);
        newTab.setTag(tab.id);
        newTab.setCustomView(view);
        tabLayout.addTab(newTab);
    }

    private void initTabs() {
        parentLayout = rootView.findViewById(R.id.parent_layout);
        gameTypeTabs = (TabLayout) rootView.findViewById(R.id.search_game_type);
        sortTabs = (TabLayout) rootView.findViewById(R.id.search_game_nums);
        durationTabs = (TabLayout) rootView.findViewById(R.id.search_time);
        durationTabs.setVisibility(View.VISIBLE);
        List<GameTab> tabs = new ArrayList<>();
        // The first sort id equals sort's default and the first duration id equals duration's
        // default, so the tab that TabLayout selects on creation matches the request state.
        addTabItem(tabs, "matchNum", getString(R.string.search_multi));
        addTabItem(tabs, "latest", getString(R.string.anchor_latest_video));
        addTabItem(tabs, "mostPlay", getString(R.string.search_most_play));
        addTabItem(tabs, "mostComment", getString(R.string.search_most_comments));
        addTabItem(tabs, "mostBarrage", getString(R.string.search_most_danmaku));
        // Tabs are added before any listener is set, so the automatic first-tab selection starts
        // no search.
        addTabs(sortTabs, tabs);
        // The list is emptied and reused for the duration row, since addTabs only reads it.
        tabs.clear();
        addTabItem(tabs, "", getString(R.string.search_time));
        addTabItem(tabs, "0-10", "10" + getString(R.string.search_minute) + getString(R.string.search_inside));
        addTabItem(tabs, "10-20", "10-20" + getString(R.string.search_minute));
        addTabItem(tabs, "20-30", "20-30" + getString(R.string.search_minute));
        addTabItem(tabs, "30-60", "30-60" + getString(R.string.search_minute));
        addTabItem(tabs, "60-", "60" + getString(R.string.search_minute)
                + getString(R.string.search_over));
        addTabs(durationTabs, tabs);
        // Each listener ignores tabs without a tag, shows the loading dialog, stores the tag and
        // restarts from page one with the other filters kept; reselecting the current tab does
        // nothing.
        gameTypeListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab != null && tab.getTag() != null) {
                    AppUtils.showLoadingDialog(getActivity());
                    cateId = tab.getTag().toString();
                    loadSearchResults(true, false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        sortTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab != null && tab.getTag() != null) {
                    AppUtils.showLoadingDialog(getActivity());
                    sort = tab.getTag().toString();
                    loadSearchResults(true, false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        durationTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab != null && tab.getTag() != null) {
                    AppUtils.showLoadingDialog(getActivity());
                    duration = tab.getTag().toString();
                    loadSearchResults(true, false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void addTabItem(List<GameTab> tabs, String id, String title) {
        GameTab tab = new GameTab();
        tab.id = id;
        tab.title = title;
        tabs.add(tab);
    }

    private void initListView() {
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        if (listView == null) return;
        listView.setBackgroundColor(getSystem(ResourceSystem.class).getColor(R.color.page_white));
        adapter = new VideoListAdapter2(getActivity());
        adapter.setEditMode(false);
        listView.setAdapter(adapter);
        // The list view's direct parent must be the AutoLoadRefreshLayout, or this cast throws.
        refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
        refreshLayout.setBackgroundResource(R.color.color_white);
        refreshLayout.setEmptyText(getString(R.string.empty_search_result));
        refreshLayout.setEmptyDrawable(R.drawable.icon_search_result);
        // Pull-down restarts at page one; reaching the end fetches the next page and appends it.
        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnAutoRefreshListener() {

            @Override
            public void onRefresh() {
                loadSearchResults(true, false);
            }

            @Override
            public void onLoadMore(AutoLoadRefreshLayout refreshLayout, View schoolSpecialRequest, int page) {
                loadSearchResults(false, false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Video video = (Video) adapter.getItem(position);
                Bundle bundle = ActivityVideoPlay.getSkipBundle(video.id, null, false, "62");
                ToastUtils.startActivity(getActivity(), ActivityVideoPlay.class, bundle);
            }
        });
    }

    @Override
    public void setParentVisible(boolean visible) {
        // parentLayout is null until onCreateView runs, so earlier calls are ignored.
        if (parentLayout != null) {
            parentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onVisibleChanged(boolean visible) {
        super.onVisibleChanged(visible);
        // Reloads only when shown while marked stale, resetting both paging and filters; the flag
        // is then cleared so the next show does not reload again.
        if (visible && needRefresh) {
            AppUtils.showLoadingDialog(getActivity());
            loadSearchResults(true, true);
            needRefresh = false;
        }
    }

    @Override
    public void setScrollState(int scrollState) {
        // Any nonzero state marks the results stale; zero clears the mark.
        if (scrollState == 0) {
            needRefresh = false;
        } else {
            needRefresh = true;
        }
    }
}
