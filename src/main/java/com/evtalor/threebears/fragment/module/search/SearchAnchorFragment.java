/*
 * Lists anchors that match the search keyword of the hosting ActivitySearchResult, with a sort tab
 * row and a game-category tab row above a paged list. Every load sends the keyword, the layout's
 * page counters and the current cateId and sortKey. Each response carries both the anchors and the
 * category list, and the category tabs are built from the first successful reply. Tab selections
 * change cateId or sortKey and reload from the first page, while setScrollState and onUserVisible
 * together decide whether coming back to this page reloads with default filters.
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
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.anchor.ActivityAnchorZone;
import com.evtalor.threebears.activity.search.ActivitySearchResult;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.Anchor;
import com.evtalor.threebears.model.request.SearchRequest;
import com.evtalor.threebears.model.resp.AnchorCateList;
import com.evtalor.threebears.model.resp.GameTab;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.LabelTextView;
import com.evtalor.threebears.view.circular.CircularImage;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索-主播
 */
public class SearchAnchorFragment extends SearchBaseFragment {

    /**
     * Category tabs, filled from the response's cate_list; each tab's tag holds the id sent as
     * cate_id.
     */
    private TabLayout gameTypeTabs;

    /**
     * Sort tabs; each tab's tag holds the key sent as sort.
     */
    private TabLayout gameNumTabs;

    /**
     * 游戏类型id,默认传0
     */
    private String cateId = "0";
    /**
     * 排序，默认传matchNum
     */
    private String sortKey = "matchNum";

    private AutoLoadRefreshLayout refreshLayout;

    private AnchorAdapter adapter;

    /**
     * Shared by the category tabs and kept in a field so it can be detached and re-attached while
     * those tabs are rebuilt.
     */
    private TabLayout.OnTabSelectedListener tabListener;

    /**
     * Source of the keyword for every request; it is set in onCreateView before the first load.
     */
    private ActivitySearchResult searchActivity;

    /**
     * 筛选栏父布局
     */
    private View parentLayout;

    /**
     * 切换至当前Fragment时是否刷新数据
     */
    private boolean refresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is the inherited field that the init methods read, so it must be assigned
        // before initViews.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_search_video, container, false);
        initViews();
        // Assigned before the first load because loadSearchResults reads the keyword from it; the
        // host must be an ActivitySearchResult or the cast fails.
        searchActivity = (ActivitySearchResult) getActivity();
        loadSearchResults(true, false);
        return rootView;
    }

    @Override
    public void loadSearchResults(final boolean resetPaging, final boolean modifyParams) {
        // refreshLayout is null when the list view was not found, and in that case nothing is
        // requested.
        if (refreshLayout != null) {
            if (resetPaging) {
                refreshLayout.resetPaging();
            }

            // Restores the default filters. Selecting sort tab 0 can also fire the sort listener,
            // which starts its own reload if that tab was not already selected.
            if (modifyParams) {
                cateId = "0";
                sortKey = "matchNum";
                gameNumTabs.getTabAt(0).select();
            }

            SearchRequest request = new SearchRequest("Base", "search2");
            request.keyword = searchActivity.getEditValue();
            request.type = "anchor";
            request.page = "" + refreshLayout.getPageCount();
            request.pagesize = "" + refreshLayout.getPageSize();
            request.cate_id = cateId;
            // get_cate is always "1", and each reply's cate_list is passed to updateGameTabs.
            request.get_cate = "1";
            request.sort = sortKey;
            getSystem(HttpService.class).sendRequest(getActivity(), request, new BaseRequestCallback<AnchorCateList>() {

                @Override
                public void onSuccess(AnchorCateList result, ResponseError error) {
                    super.onSuccess(result, error);
                    // The category tabs are updated before the rows; cate_list may have an All
                    // entry inserted at its front in place.
                    updateGameTabs(result.cate_list, modifyParams);
                    // A reset replaces all rows. A next page appends only a non-null list, so a
                    // missing data_list leaves earlier pages in place.
                    if (resetPaging) {
                        adapter.replaceItems(result.data_list);
                    } else {
                        if (result.data_list != null) {
                            adapter.addItems(result.data_list);
                        }
                    }

                    // setLoadOver receives the raw page list, including null, after the adapter is
                    // updated.
                    refreshLayout.setLoadOver(result.data_list);
                }

                @Override
                public void onError(ResponseError error) {
                    super.onError(error);
                    // Only a failed first-page load clears the rows and hides the category tabs; a
                    // failed next page keeps what is shown.
                    if (resetPaging) {
                        adapter.setItems(null);
                        updateGameTabs(null, modifyParams);
                    }

                    refreshLayout.finishLoad();
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    // Runs after either outcome and closes the loading dialog opened by tab
                    // selections and onUserVisible.
                    AppUtils.hideLoading();
                }
            });
        }
    }

    private void initViews() {
        initTabs();
        initList();
    }

    /**
     * 根据主播搜索结果中的游戏Tab列表刷新游戏Tab
     */
    public void updateGameTabs(List<GameTab> cateList, boolean modifyParams) {
        // A null list hides the category row but keeps any tabs already built.
        if (cateList == null) {
            gameTypeTabs.setVisibility(View.GONE);
        } else {
            gameTypeTabs.setVisibility(View.VISIBLE);
            // On the first build, an All tab with id "0" is put in front, matching cateId's
            // default. The listener is attached only after the tabs are added, so the first tab
            // being selected as it is added does not start another search.
            if (gameTypeTabs.getTabCount() <= 0) {
                GameTab tabAll = new GameTab();
                tabAll.id = "0";
                tabAll.title = getString(R.string.all);
                cateList.add(0, tabAll);
                for (GameTab gameTab : cateList) {
                    addTabView(gameTypeTabs, gameTab);
                }

                gameTypeTabs.setOnTabSelectedListener(tabListener);
            }
            // Rebuilding for default filters detaches the listener first, so removing and
            // re-adding tabs starts no loads.
            if (modifyParams) {
                gameTypeTabs.removeAllTabs();
                gameTypeTabs.setOnTabSelectedListener(null);
                // All is added only if it is not already first. For example, when the first-build
                // branch above ran in this same call, it already inserted All. An empty list gets
                // no All tab, and the row stays empty.
                if (cateList.size() > 0 && !getString(R.string.all).equals(cateList.get(0).title)) {
                    GameTab tabAll = new GameTab();
                    tabAll.id = "0";
                    tabAll.title = getString(R.string.all);
                    cateList.add(0, tabAll);
                }

                for (GameTab gameTab : cateList) {
                    addTabView(gameTypeTabs, gameTab);
                }

                gameTypeTabs.setOnTabSelectedListener(tabListener);
                // Resets the horizontal scroll so the first tab is in view.
                gameTypeTabs.scrollTo(0, 0);
            }
        }
    }

    private void initTabs() {
        parentLayout = rootView.findViewById(R.id.parent_layout);
        gameTypeTabs = (TabLayout) rootView.findViewById(R.id.search_game_type);
        gameNumTabs = (TabLayout) rootView.findViewById(R.id.search_game_nums);

        ArrayList<GameTab> list = new ArrayList<>();
        addGameTab(list, "matchNum", getString(R.string.all));
        addGameTab(list, "videoNum", getString(R.string.anchor_video_nums));
        addGameTab(list, "orderNum", getString(R.string.anchor_order_nums));
        // The sort tags are matchNum, videoNum and orderNum; the first matches sortKey's default,
        // and the listener below is attached only after filling.
        fillTabs(gameNumTabs, list);

        tabListener = new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab without a tag is ignored; otherwise its tag becomes cateId and the list
                // reloads from page one with the current sort.
                if (tab != null && tab.getTag() != null) {
                    AppUtils.showLoading(getActivity());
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

        gameNumTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab != null && tab.getTag() != null) {
                    AppUtils.showLoading(getActivity());
                    // Selecting a sort tab keeps the current cateId and reloads from page one.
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

    /**
     * Clears existing tabs only when the layout already has child views, then adds one tab per
     * entry in list order.
     */
    public void fillTabs(TabLayout tabLayout, List<GameTab> gameTabs) {
        if (tabLayout != null && tabLayout.getChildCount() > 0) {
            tabLayout.removeAllTabs();
        }
        for (GameTab gameTab : gameTabs) {
            addTabView(tabLayout, gameTab);
        }
    }

    /**
     * A null layout or null entry adds nothing. The entry's id is kept as the tab tag, which both
     * listeners read back as a string.
     */
    private void addTabView(TabLayout tab, GameTab gameTab) {
        if (tab != null && gameTab != null) {
            TabLayout.Tab tabItem = tab.newTab();
            View tabView = View.inflate(getActivity(), R.layout.tab_layout_custom, null);
            ((TextView) tabView.findViewById(R.id.text)).setText(gameTab.title);
            tabItem.setTag(gameTab.id);
            tabItem.setCustomView(tabView);
            tab.addTab(tabItem);
        }
    }

    private void initList() {
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        if (listView != null) {
            // Starts with no items; rows arrive through replaceItems, addItems or setItems in the
            // load callbacks.
            adapter = new AnchorAdapter(null);
            listView.setAdapter(adapter);

            refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
            refreshLayout.setBackgroundColor(getSystem(ColorProvider.class).getColor(R.color.page_white));
            refreshLayout.setEmptyText(getString(R.string.empty_search_result));
            refreshLayout.setEmptyDrawable(R.drawable.icon_search_result);
            // Pull-to-refresh reloads from page one. Load-more keeps the paging and the filters,
            // and its rows are appended.
            refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
                @Override
                public void onRefresh() {
                    loadSearchResults(true, false);
                }

                @Override
                public void onLoadMore(AutoLoadRefreshLayout v, View footer, int state) {
                    loadSearchResults(false, false);
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Any exception while reading the item or starting the zone activity is
                    // printed, and the tap does nothing further.
                    try {
                        Anchor anchor = (Anchor) adapter.getItem(position);
                        Bundle bundle = new Bundle();
                        bundle.putString("anchor_id", anchor.id);
                        bundle.putString("anchor_name", anchor.name);
                        bundle.putString("skipType", "61");
                        bundle.putString("anchorFrom", "search");
                        ToastUtils.startActivity(getActivity(), ActivityAnchorZone.class, bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void setParentVisible(boolean visible) {
        if (parentLayout != null) {
            parentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setScrollState(int scrollState) {
        // Any scroll state other than 1 marks the page for reload; for example, 0 or 2 set the
        // flag and 1 clears it.
        this.refresh = 1 != scrollState;
    }

    @Override
    public void onUserVisible(boolean visible) {
        super.onUserVisible(visible);
        // Reloads with default filters only once per flag; clearing the flag stops later
        // visibility changes from reloading again.
        if (visible && refresh) {
            AppUtils.showLoading(getActivity());
            loadSearchResults(true, true);
            refresh = false;
        }
    }

    class AnchorAdapter extends ListBaseAdapter<Anchor> {

        public AnchorAdapter(List<Anchor> list) {
            super(list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AnchorViewHolder holder;

            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_my_attention, null);

                holder = new AnchorViewHolder();
                holder.logoView = (CircularImage) convertView.findViewById(R.id.my_attention_logo);
                holder.nameView = (LabelTextView) convertView.findViewById(R.id.my_attention_name);
                holder.contextView = (TextView) convertView.findViewById(R.id.my_attention_context);
                holder.cancelView = (TextView) convertView.findViewById(R.id.my_attention_cancel);
                // The cancel control in this row layout is hidden, since this list only shows
                // anchors.
                holder.cancelView.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (AnchorViewHolder) convertView.getTag();
            }

            Anchor anchor = (Anchor) getItem(position);
            ImageLoader loader = (ImageLoader) getService(ImageLoader.class);
            loader.loadImage(
                    SearchAnchorFragment.this,
                    holder.logoView,
                    anchor.image,
                    R.drawable.default_img,
                    R.drawable.default_img,
                    R.drawable.default_img);
            holder.nameView.setText(anchor.name);
            // Joins four string resources with the counts. For example, video_num 12 and order_num
            // 30 give the video label, 12, the separator, the subscriber label and 30.
            holder.contextView.setText(getString(R.string.user_video_nums) + anchor.video_num + getString(R.string.line)
                    + getString(R.string.subscribed_num) + anchor.order_num);
            return convertView;
        }

        class AnchorViewHolder {

            private CircularImage logoView;

            private LabelTextView nameView;

            private TextView contextView;

            private TextView cancelView;
        }
    }
}
