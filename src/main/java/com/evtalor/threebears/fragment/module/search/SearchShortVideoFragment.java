/*
 * Lists short-video search results for the keyword held by the host ActivitySearchResult, filtered
 * by a category tab row and ordered by a four-tab sort row. Selecting a tab stores its tag in
 * cateId or sortKey and reloads through loadSearchResults, which sends a search2 request of type
 * shortVideo and fills the MyVideoAdapter. The AutoLoadRefreshLayout triggers refresh and
 * load-more through the same method. Category tabs come from a response's cate_list, and
 * setScrollState marks a pending reset reload that onVisibleChanged runs when the fragment next
 * becomes visible.
 */
package com.evtalor.threebears.fragment.module.search;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.search.ActivitySearchResult;
import com.evtalor.threebears.adapter.MyVideoAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.request.SearchRequest;
import com.evtalor.threebears.model.resp.GameTab;
import com.evtalor.threebears.model.resp.VideoCateList;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchShortVideoFragment extends SearchBaseFragment {

    /**
     * Category filter sent as cate_id; "0" is the tag of the prepended "all" tab and the default
     * that a reset restores.
     */
    private String cateId = "0";
    /**
     * Sort key sent as sort; "matchNum" is the first numTabs tag and the reset default.
     */
    private String sortKey = "matchNum";
    /**
     * Set by setScrollState and consumed by onVisibleChanged to run a single reset reload on the
     * next visibility.
     */
    private boolean pendingRefresh = false;

    private ActivitySearchResult searchActivity;
    private MyVideoAdapter adapter;
    private AutoLoadRefreshLayout refreshLayout;
    private View parentLayout;
    private TabLayout cateTabs;
    private TabLayout numTabs;
    /**
     * Held in a field so showCateTabs can attach it once the category tabs exist and detach it
     * while rebuilding them.
     */
    private TabLayout.OnTabSelectedListener cateTabListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_search_video, container, false);
        // initViews and the searchActivity assignment must both come before the first load, which
        // reads refreshLayout, numTabs and the keyword.
        initViews();
        searchActivity = (ActivitySearchResult) getActivity();
        loadSearchResults(true, false);
        return rootView;
    }

    @Override
    public void loadSearchResults(final boolean refresh, final boolean reset) {
        // resetPaging runs before the page number is read, so a refresh requests the page count
        // left after the reset and replaces the list.
        if (refresh) {
            refreshLayout.resetPaging();
        }
        // If another sort tab is selected, selecting the first one fires the numTabs listener,
        // which sets sortKey and starts its own refresh load; reselecting an already selected tab
        // is ignored.
        if (reset) {
            cateId = "0";
            sortKey = "matchNum";
            numTabs.getTabAt(0).select();
        }

        SearchRequest request = new SearchRequest("Base", "search2");
        request.keyword = searchActivity.getEditValue();
        request.type = "shortVideo";
        // Paging values come from refreshLayout, not from the pageCount passed to onLoadMore.
        request.page = refreshLayout.getPageCount() + "";
        request.pagesize = refreshLayout.getPageSize() + "";
        request.cate_id = cateId;
        request.get_cate = "1";
        request.sort = sortKey;
        getSystem(HttpService.class).sendRequest(getActivity(), request, new BaseRequestCallback<VideoCateList>() {

            @Override
            public void onSuccess(VideoCateList result, ResponseError error) {
                super.onSuccess(result, error);
                showCateTabs(result.cate_list, reset);
                // A refresh replaces the list even with a null data_list; a load-more appends only
                // a non-null page.
                if (refresh) {
                    adapter.replaceItems(result.data_list);
                } else if (result.data_list != null) {
                    adapter.addItems(result.data_list);
                }
                refreshLayout.setLoadOver(result.data_list);
            }

            @Override
            public void onFail(ResponseError error) {
                super.onFail(error);
                // A failed refresh also hides the category row through showCateTabs(null) and
                // empties the list; a failed load-more keeps both.
                if (refresh) {
                    showCateTabs(null, reset);
                    adapter.setItems(null);
                }
                refreshLayout.finishLoad();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Dismisses the loading dialog shown by the tab listeners and onVisibleChanged.
                AppUtils.dismissLoadingDialog();
            }
        });
    }

    /**
     * A null list hides the row. Otherwise tabs are built only while the row is empty or when
     * reset is true, so ordinary loads keep the current tabs. The "all" entry is inserted into the
     * passed list; for example [A, B] gives tabs all (tag "0"), A, B.
     */
    public void showCateTabs(List<GameTab> cate_list, boolean reset) {
        if (cate_list == null) {
            cateTabs.setVisibility(View.GONE);
        } else {
            cateTabs.setVisibility(View.VISIBLE);
            if (cateTabs.getTabCount() <= 0) {
                // Prepend the "all" category
                GameTab tab = new GameTab();
                tab.id = "0";
                tab.title = getString(R.string.all);
                cate_list.add(0, tab);
                for (GameTab g : cate_list) {
                    addTab(cateTabs, g);
                }
                // Attached after adding the tabs, because TabLayout selects the first tab added to
                // an empty row and an attached listener would reload for it.
                cateTabs.setOnTabSelectedListener(cateTabListener);
            }
            if (reset) {
                cateTabs.removeAllTabs();
                // Detached while rebuilding so that auto-selecting the first new tab starts no
                // reload, then attached again and the row scrolled back to its start.
                cateTabs.setOnTabSelectedListener(null);
                GameTab tab = new GameTab();
                tab.id = "0";
                tab.title = getString(R.string.all);
                cate_list.add(0, tab);
                for (GameTab g : cate_list) {
                    addTab(cateTabs, g);
                }
                cateTabs.setOnTabSelectedListener(cateTabListener);
                cateTabs.scrollTo(0, 0);
            }
        }
    }

    private void initViews() {
        initTabs();
        initList();
    }

    private void initTabs() {
        parentLayout = rootView.findViewById(R.id.parent_layout);
        cateTabs = (TabLayout) rootView.findViewById(R.id.search_game_type);
        numTabs = (TabLayout) rootView.findViewById(R.id.search_game_nums);

        List<GameTab> tabs = new ArrayList<>();
        // These ids become the tab tags that are sent as sort.
        addGameTab(tabs, "matchNum", getString(R.string.search_multi));
        addGameTab(tabs, "latest", getString(R.string.anchor_latest_video));
        addGameTab(tabs, "mostPlay", getString(R.string.search_most_play));
        addGameTab(tabs, "mostComment", getString(R.string.search_most_comments));
        // Tabs are added before the numTabs listener is set, so the automatic first selection does
        // not load.
        setTabs(numTabs, tabs);
        cateTabListener = new TabLayout.OnTabSelectedListener() {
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
        numTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab != null && tab.getTag() != null) {
                    AppUtils.showLoadingDialog(getActivity());
                    sortKey = tab.getTag().toString();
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

    private void addGameTab(List<GameTab> tabs, String id, String name) {
        GameTab tab = new GameTab();
        tab.id = id;
        tab.title = name;
        tabs.add(tab);
    }

    public void setTabs(TabLayout tabLayout, List<GameTab> tabs) {
        // Existing tabs are removed first, so calling this again replaces the row.
        if (tabLayout != null && tabLayout.getChildCount() > 0) {
            tabLayout.removeAllTabs();
        }
        for (GameTab tab : tabs) {
            addTab(tabLayout, tab);
        }
    }

    /**
     * The GameTab id is stored as the tab tag, which the listeners read back; a null layout or tab
     * is skipped.
     */
    private void addTab(TabLayout tabLayout, GameTab tab) {
        if (tabLayout != null && tab != null) {
            TabLayout.Tab tabIcon = tabLayout.newTab();
            View view = View.inflate(getActivity(), R.layout.tab_layout_custom, null);
            TextView text = (TextView) view.findViewById(R.id.text);
            text.setText(tab.title);
            tabIcon.setTag(tab.id);
            tabIcon.setCustomView(view);
            tabLayout.addTab(tabIcon);
        }
    }

    private void initList() {

        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        if (listView != null) {
            listView.setBackgroundColor(getSystem(ColorProvider.class).getColor(R.color.page_white));
            adapter = new MyVideoAdapter(getActivity());
            listView.setAdapter(adapter);
            // The ListView's parent must be an AutoLoadRefreshLayout, because it is cast to one
            // here.
            refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
            refreshLayout.setBackgroundResource(R.color.color_white);
            refreshLayout.setEmptyText(getString(R.string.empty_search_result));
            refreshLayout.setEmptyDrawable(R.drawable.icon_search_result);

            // Refresh replaces the list and load-more appends the next page.
            refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnAutoRefreshListener() {

                @Override
                public void onRefresh() {
                    loadSearchResults(true, false);
                }

                @Override
                public void onLoadMore(AutoLoadRefreshLayout container, View currentView, int pageCount) {
                    loadSearchResults(false, false);
                }
            });
        }
    }

    @Override
    public void setParentVisible(boolean isVisible) {
        if (parentLayout != null)
            parentLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setScrollState(int state) {
        // Only state 3 clears the flag; every other state marks a reset reload for the next
        // visibility.
        if (3 == state) {
            pendingRefresh = false;
        } else {
            pendingRefresh = true;
        }
    }

    @Override
    public void onVisibleChanged(boolean isVisible) {
        super.onVisibleChanged(isVisible);
        // A pending mark leads to one reset reload with a loading dialog, after which the flag is
        // cleared.
        if (isVisible && pendingRefresh) {
            AppUtils.showLoadingDialog(getActivity());
            loadSearchResults(true, true);
            pendingRefresh = false;
        }
    }

}
