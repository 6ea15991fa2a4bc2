/*
 * Shows one user's image albums in a two-column grid, with a banner header and category tabs
 * fetched from the server. onCreateView builds the grid, adapter, paging layout and banner header
 * first, then requests the tab list. When the first tab is added, its selection fires the tab
 * listener, which resets paging and requests both the banner and the first page for that tab's id.
 * That id is kept in cateId so later refresh and load-more calls reuse it. Banner auto-scroll
 * follows visibility and lifecycle callbacks, and tapping a grid item opens the album detail
 * screen with the item's play id.
 */
package com.evtalor.threebears.fragment.module.user;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.userinfo.ActivityPlayAlbumInfo;
import com.evtalor.threebears.adapter.UserCreateVideoAdapter2;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.IndexBanner;
import com.evtalor.threebears.model.PlaySingleEntity;
import com.evtalor.threebears.model.request.CateIdPagedRequest;
import com.evtalor.threebears.model.request.IdTypeRequest;
import com.evtalor.threebears.model.resp.GameTab;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.banner.BannerLayout;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

/**
 * 图集游戏列表
 */
public class UserCreateImageFragment extends BaseFragment {

    /**
     * User whose albums are listed, read from the "id" fragment argument and sent with every list
     * request.
     */
    private String userId;
    private RecyclerView recyclerView;
    private UserCreateVideoAdapter2 adapter;
    private AutoLoadRefreshLayout refreshLayout;
    private BannerLayout bannerLayout;
    private TabLayout tabLayout;
    /**
     * String form of the selected tab's tag; stays null until the first tab is selected, so a
     * refresh before that sends a null category.
     */
    private String cateId;
    private View bannerLine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_user_create_short_video,
                container, false);
        // Requires arguments carrying "id"; a fragment created without arguments fails here.
        userId = getArguments().getString("id");
        // Must run before loadTabs, because the tab listener uses refreshLayout, adapter and
        // bannerLayout, which are created here.
        loadContent();
        loadTabs();
        return rootView;
    }

    private void loadContent() {
        initViews();
    }

    private void loadTabs() {
        // Asks for the album category list ("album" type); the reply becomes the tabs.
        IdTypeRequest request = new IdTypeRequest("Index", "originalType");
        request.type = "album";
        request.setCacheable(true).setRefresh(true);
        getSystem(HttpService.class)
                .sendRequest(this,
                        request,
                        new BaseRequestCallback<List<GameTab>>() {
                            @Override
                            public void onSuccess(List<GameTab> result, ResponseError err) {
                                super.onSuccess(result, err);
                                bindTabs(result);
                            }

                            @Override
                            public void onFailure(ResponseError err) {
                                super.onFailure(err);
                                showToast(err.message);
                            }
                        });
    }

    /**
     * The lookup and listener registration happen only on the first call; later calls append more
     * tabs without removing existing ones.
     */
    private void bindTabs(List<GameTab> result) {
        if (tabLayout == null) {
            tabLayout = (TabLayout) rootView.findViewById(R.id.hot_tab_lay);
            // The listener is registered before any tab is added, so the automatic selection of
            // the first added tab triggers the initial banner and list load.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    AppUtils.showLoading(getActivity());
                    // The tag is turned into a string by concatenation, e.g. id 0 becomes "0",
                    // which is the only category loadBanner fetches a banner for.
                    loadBanner(true, tab.getTag() + "");
                    loadVideoList(tab.getTag() + "", true);
                    // Stored after the requests are sent; those requests use the local value, and
                    // only later paging calls read cateId.
                    cateId = tab.getTag() + "";
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

        }
        for (int i = 0; i < result.size(); i++) {
            // 给tab创建view
            TabLayout.Tab tab = tabLayout.newTab();
            View inflate = View.inflate(getActivity(),
                    R.layout.tab_social_ground,
                    null);
            ((TextView) inflate.findViewById(R.id.text))
                    .setText(result.get(i).title);
            // The cast selects the setTag(Object) overload; the category id is read back in
            // onTabSelected.
            tab.setTag((Object) result.get(i).id);
            tab.setCustomView(inflate);
            tabLayout.addTab(tab);
        }
    }

    /**
     * Requests one page of the user's albums in a category; clear resets paging so the request
     * asks for the first page, otherwise page size and page number come from refreshLayout's
     * current state.
     */
    private void loadVideoList(final String cate_id, boolean clear) {
        CateIdPagedRequest request = new CateIdPagedRequest("Index", "menuUserAlbum");
        request.id = userId;
        request.cate_id = cate_id;
        if (clear) {
            refreshLayout.resetPaging();
        }
        request.pagesize = refreshLayout.getPageSize();
        request.page = refreshLayout.getPageCount();
        getSystem(HttpService.class).sendRequest(UserCreateImageFragment.this, request,
                new BaseRequestCallback<List<PlaySingleEntity>>() {
                    @Override
                    public void onSuccess(List<PlaySingleEntity> result, ResponseError err) {
                        super.onSuccess(result, err);
                        // The paging layout is updated with the raw result before the first-page
                        // check decides between replacing and appending.
                        refreshLayout.setLoadOver(result);
                        if (refreshLayout.isFirstPage()) {
                            adapter.setItems(result);
                        } else {
                            adapter.addItems(result);
                        }
                    }

                    @Override
                    public void onFailure(ResponseError err) {
                        super.onFailure(err);
                        showToast(err.message);
                        // Only a failed first page clears the grid; a failed later page keeps the
                        // items already shown.
                        if (refreshLayout.isFirstPage())
                            adapter.setItems((List<PlaySingleEntity>) null);
                        refreshLayout.finishLoad();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Dismisses the loading dialog that onTabSelected shows for a category
                        // change.
                        AppUtils.dismissLoading();
                    }
                });
    }

    private void addBannerHeader() {
        // Uses the inflater kept by BaseFragment; the recycler view is passed only for layout
        // params and the header is attached through the adapter, so the adapter must already
        // exist.
        View header = inflater.inflate(R.layout.header_main, recyclerView, false);
        bannerLayout = (BannerLayout) header.findViewById(R.id.banner_view);
        bannerLine = header.findViewById(R.id.banner_line);
        adapter.addHeader(header);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Visibility can change before the views exist, hence the null checks around the banner.
        if (!visible) {
            if (bannerLayout != null)
                bannerLayout.stopAutoScroll();
        } else if (bannerLayout != null) {
            bannerLayout.startAutoScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerLayout != null)
            bannerLayout.startAutoScroll();
    }

    @Override
    public void onStop() {
        super.onStop();
        bannerLayout.stopAutoScroll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerLayout != null)
            bannerLayout.destroyDrawingCache();
        // References are dropped so the fragment no longer holds the views and adapter after
        // destruction.
        bannerLayout = null;
        if (recyclerView != null)
            recyclerView.destroyDrawingCache();
        recyclerView = null;
        adapter = null;
        refreshLayout = null;
    }

    private void loadBanner(boolean clear, String cate_id) {
        // Only category "0" has a banner: any other id, e.g. "3", clears the banner data and
        // returns without sending a request.
        if (!"0".equals(cate_id)) {
            bannerLayout.setBannerData(null);
            return;
        }
        IdTypeRequest request = new IdTypeRequest("Base", "jumpCenter");
        request.type = "original_album";
        request.setRefresh(clear);
        request.setCacheable(true);
        getSystem(HttpService.class).sendRequest(UserCreateImageFragment.this, request,
                new BaseRequestCallback<List<IndexBanner>>() {
                    @Override
                    public void onSuccess(List<IndexBanner> result, ResponseError err) {
                        super.onSuccess(result, err);
                        // The divider under the banner is shown only when at least one banner item
                        // came back.
                        if (result != null && result.size() > 0)
                            bannerLine.setVisibility(View.VISIBLE);
                        else
                            bannerLine.setVisibility(View.GONE);
                        bannerLayout.setBannerData(result);
                    }

                    @Override
                    public void onFailure(ResponseError err) {
                        super.onFailure(err);
                        bannerLine.setVisibility(View.GONE);
                        bannerLayout.setBannerData(null);
                    }
                });
    }

    /**
     * 初始化View
     */
    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Two-column grid.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        // The paging layout is taken as the recycler view's direct parent, so the layout must nest
        // the recycler view directly inside an AutoLoadRefreshLayout or this cast fails.
        refreshLayout = (AutoLoadRefreshLayout) recyclerView.getParent();
        adapter = new UserCreateVideoAdapter2(getActivity());
        recyclerView.setAdapter(adapter);
        addBannerHeader();
        // 加载更多
        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh and load-more both pass clear=false, leaving the page number to
                // the paging layout.
                loadVideoList(cateId, false);
            }

            @Override
            public void onLoadMore(AutoLoadRefreshLayout layout, View targetView, int pagingIndex) {
                loadVideoList(cateId, false);
            }
        });
        adapter.setItemClickListener(new UserCreateVideoAdapter2.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Bundle bundle = new Bundle();
                // The detail screen receives the tapped item's play id under the key "play_id".
                bundle.putString("play_id", adapter.getItem(position).getPlayId());
                ToastUtils.startActivity(getActivity(), ActivityPlayAlbumInfo.class, bundle);
            }
        });
    }
}
