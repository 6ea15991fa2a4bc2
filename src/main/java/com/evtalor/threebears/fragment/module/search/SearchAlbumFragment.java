/*
 * Lists album search results for the keyword held by the host ActivitySearchResult, filtered by a
 * category tab row and ordered by a sort tab row. Selecting a tab in either row stores its tag in
 * cateId or sortKey and reloads through loadSearchResults, which sends a search2 request and fills
 * the PlaySingleVideoAdapter. Pull-to-refresh and auto load-more from the AutoLoadRefreshLayout
 * call the same method, replacing or appending. Category tabs are built from a response's
 * cate_list, and setScrollState marks a pending reset reload that onVisibleChanged runs when the
 * fragment next becomes visible.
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
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.search.ActivitySearchResult;
import com.evtalor.threebears.activity.user.userinfo.ActivityPlayAlbumInfo;
import com.evtalor.threebears.adapter.PlaySingleVideoAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.PlaySingleEntity;
import com.evtalor.threebears.model.request.SearchRequest;
import com.evtalor.threebears.model.resp.GameTab;
import com.evtalor.threebears.model.resp.PlaySingleCateList;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchAlbumFragment extends SearchBaseFragment {


    /**
     * Category filter sent as cate_id; "0" is the tag of the prepended "all" tab, so it is the
     * unfiltered default that a reset restores.
     */
    private String cateId = "0";
    /**
     * Sort key sent as sort; it holds one of the numTabs tags set in initTabs, and "matchNum" is
     * both the first tab and the reset default.
     */
    private String sortKey = "matchNum";
    /**
     * Set by setScrollState and consumed by onVisibleChanged, which runs one reset reload when the
     * fragment next becomes visible.
     */
    private boolean pendingRefresh = false;
    private ActivitySearchResult searchActivity;
    private PlaySingleVideoAdapter adapter;
    private AutoLoadRefreshLayout refreshLayout;
    private View parentLayout;
    private TabLayout cateTabs;
    private TabLayout numTabs;
    /**
     * Kept in a field so showCateTabs can attach it only after building the category tabs and
     * detach it while rebuilding them.
     */
    private TabLayout.OnTabSelectedListener cateTabListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_search_video, container, false);
        // initViews must run before the first load, because loadSearchResults reads refreshLayout
        // and numTabs, which it assigns.
        initViews();
        // Assigned before the first load because loadSearchResults reads the keyword from it; a
        // host that is not an ActivitySearchResult makes this cast throw.
        searchActivity = (ActivitySearchResult) getActivity();
        loadSearchResults(true, false);
        return rootView;
    }

    @Override
    public void loadSearchResults(final boolean refresh, final boolean reset) {

        // resetPaging runs before the page number is read below, so a refresh requests the page
        // count left after the reset, and its response replaces the list instead of appending.
        if (refresh)
            refreshLayout.resetPaging();
        // A reset restores both filters. If another sort tab is selected, selecting the first one
        // fires the numTabs listener, which sets sortKey from the tag and starts its own refresh
        // load; if it is already selected, TabLayout reports a reselect, which is ignored.
        if (reset) {
            cateId = "0";
            sortKey = "matchNum";
            numTabs.getTabAt(0).select();
        }
        SearchRequest request = new SearchRequest("Base", "search2");
        request.keyword = searchActivity.getEditValue();
        request.type = "album";
        request.get_cate = "1";
        request.cate_id = cateId;
        // Page number and size are read from refreshLayout as strings, so load-more depends on its
        // counter, not on the pageCount passed to onLoadMore.
        request.page = refreshLayout.getPageCount() + "";
        request.pagesize = refreshLayout.getPageSize() + "";
        request.sort = sortKey;
        getSystem(HttpService.class).sendRequest(getActivity(), request, new BaseRequestCallback<PlaySingleCateList>() {

            @Override
            public void onSuccess(PlaySingleCateList result, ResponseError error) {
                super.onSuccess(result, error);
                // reset is passed on so that a reset load also rebuilds the category row from this
                // response.
                showCateTabs(result.cate_list,reset);
                // A refresh replaces the whole list, even with a null data_list; a load-more
                // appends only a non-null page.
                if (refresh)
                    adapter.replaceItems(result.data_list);
                else if (result.data_list != null)
                    adapter.addItems(result.data_list);
                refreshLayout.setLoadOver(result.data_list);
            }

            @Override
            public void onFail(ResponseError error) {
                super.onFail(error);
                // Only a failed refresh clears the list; a failed load-more keeps the pages
                // already shown.
                if (refresh)
                    adapter.setItems(null);
                refreshLayout.finishLoad();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Dismisses the loading dialog that the tab listeners and onVisibleChanged show
                // before they call loadSearchResults.
                AppUtils.dismissLoadingDialog();
            }
        });
    }

    /**
     * Hides the category row when cate_list is null. Otherwise tabs are built only while the row
     * is empty or when reset is true, so later loads keep the existing tabs and selection. The
     * "all" entry is inserted into the passed list itself; for example cate_list [A, B] becomes
     * tabs all (tag "0"), A, B.
     */
    public void showCateTabs(List<GameTab> cate_list, boolean reset){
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
                // The listener is attached only after the tabs are added: TabLayout selects the
                // first tab added to an empty row, and a listener already in place would start a
                // reload for that selection.
                cateTabs.setOnTabSelectedListener(cateTabListener);
            }
            if (reset) {
                cateTabs.removeAllTabs();
                // Detached for the rebuild so that auto-selecting the first re-added tab does not
                // start a category reload; it is attached again afterwards and the row is scrolled
                // back to its start.
                cateTabs.setOnTabSelectedListener(null);
                GameTab tab = new GameTab();
                tab.id = "0";
                tab.title = getString(R.string.all);
                cate_list.add(0, tab);
                for (GameTab g : cate_list) {
                    addTab(cateTabs, g);
                }
                cateTabs.setOnTabSelectedListener(cateTabListener);
                cateTabs.scrollTo(0,0);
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
        cateTabs.setVisibility(View.VISIBLE);
        numTabs = (TabLayout) rootView.findViewById(R.id.search_game_nums);
        List<GameTab> tabs = new ArrayList<>();
        // Each id becomes its tab's tag and is sent as sort when that tab is selected.
        addGameTab(tabs, "matchNum", getString(R.string.search_multi));
        addGameTab(tabs, "videoNum", getString(R.string.anchor_video_nums));
        addGameTab(tabs, "collectNum", getString(R.string.anchor_collection_nums));
        // Tabs are added before the listener is set, so the automatic selection of the first tab
        // does not trigger a load.
        setTabs(numTabs, tabs);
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
    }

    private void addGameTab(List<GameTab> tabs, String id, String name) {
        GameTab tab = new GameTab();
        tab.id = id;
        tab.title = name;
        tabs.add(tab);
    }

    public void setTabs(TabLayout tabLayout, List<GameTab> tabs) {
        // Existing tabs are removed first, so a second call replaces the row instead of extending
        // it.
        if (tabLayout != null && tabLayout.getChildCount() > 0) {
            tabLayout.removeAllTabs();
        }
        for (GameTab tab : tabs) {
            addTab(tabLayout, tab);
        }
    }

    /**
     * Each tab carries its GameTab id as tag, which the selection listeners read back as cateId or
     * sortKey; a null layout or tab adds nothing.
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
            adapter = new PlaySingleVideoAdapter(getActivity());
            adapter.setItems(null);
            listView.setAdapter(adapter);
            // The ListView must sit directly inside an AutoLoadRefreshLayout, because its parent
            // is cast to one here.
            refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
            refreshLayout.setBackgroundResource(R.color.page_bg);
            refreshLayout.setEmptyText(getString(R.string.empty_search_result));
            refreshLayout.setEmptyDrawable(R.drawable.icon_search_result);
            // Pull-to-refresh replaces the list, while load-more appends the next page to it.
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
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Any exception while reading the item or opening ActivityPlayAlbumInfo, such
                    // as an item that is not a PlaySingleEntity, is printed and the click is
                    // ignored.
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("play_id", ((PlaySingleEntity) adapter.getItem(position)).getId());
                        ToastUtils.startActivity(getActivity(), ActivityPlayAlbumInfo.class, bundle);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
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
        // Only state 2 clears the flag; every other state marks a reset reload for the next time
        // the fragment becomes visible.
        if (2 == state) {
            pendingRefresh = false;
        } else {
            pendingRefresh = true;
        }
    }

    @Override
    public void onVisibleChanged(boolean isVisible) {
        super.onVisibleChanged(isVisible);
        if (isVisible && pendingRefresh) {
            // Cleared before loading so that each pending mark causes one reload.
            pendingRefresh = false;
            AppUtils.showLoadingDialog(getActivity());
            loadSearchResults(true, true);
        }
    }

}
