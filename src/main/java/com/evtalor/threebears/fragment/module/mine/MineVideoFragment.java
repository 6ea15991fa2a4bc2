/*
 * Shows the signed-in user's videos in a sticky-header list, filtered by a horizontal menu of
 * games and loaded 20 per page. loadMenus fetches the menu, selects its first entry and calls
 * loadVideos; if the menu request fails it hides the menu and loads with gameId "0". loadVideos is
 * also started by menu clicks and pull-to-refresh (page 1) and by the scroll listener (next page),
 * all sharing page, gameId, videos and the loadingMore and lastPageLoaded flags. Each time the
 * fragment becomes visible in its ViewPager after its view exists, the menu reloads; a failed
 * first video load switches the pager to index 1. Login and logout EventBus events reload or hide
 * the content.
 */
package com.evtalor.threebears.fragment.module.mine;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseInfo;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.adapter.VideoListAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.LazyLoadFragment;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.model.VideoItem;
import com.evtalor.threebears.model.request.BaseRequest;
import com.evtalor.threebears.model.request.GameIdPagedRequest;
import com.evtalor.threebears.model.resp.CheckableItem;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.system.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MineVideoFragment extends LazyLoadFragment {

    /**
     * The pager is kept so a failed first load can switch to its index 1.
     */
    public static MineVideoFragment newInstance(ViewPager vp) {
        MineVideoFragment instance = new MineVideoFragment();
        instance.setViewPager(vp);
        return instance;
    }

    private void setViewPager(ViewPager vp) {
        viewPager = vp;
    }

    /**
     * SwipeRefreshLayout
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * 游戏标签列表
     */
    private RecyclerView menuRecycler;
    /**
     * StickyHeadersListView 分组列表
     */
    private StickyListHeadersListView videoList;
    /**
     * 顶部菜单的容器
     */
    private View menuContainer;
    /**
     * 未登录时显示的View
     */
    private ImageView loginImage;
    /**
     * 空用户数据
     */
    private View emptyView;
    /**
     * 列表尾部加载View
     */
    private View loadEndView;
    /**
     * 游戏标签的Adapter
     */
    private MenuAdapter menuAdapter;
    /**
     * listview的Adapter
     */
    private VideoListAdapter videoAdapter;
    /**
     * 当前选中Checked的标签View对象
     */
    private TextView checkedMenu;
    /**
     * 视频列表的Item实体类集合
     */
    private List<VideoItem> videos;
    /**
     * 游戏标签的实体类集合
     */
    private List<CheckableItem> menus;

    /**
     * Sent with every video request: the id of the selected menu entry, or "0" when the menu
     * request failed.
     */
    private String gameId;
    /**
     * Set by the scroll listener before it asks for the next page and cleared when a page arrives;
     * while it is set, no further page is requested.
     */
    private boolean loadingMore;
    /**
     * Set when the last successful load returned a short page, so no further page is requested.
     */
    private boolean lastPageLoaded;
    /**
     * True until the first video request finishes; a failure while it is true switches the pager.
     */
    private boolean firstLoad = true;
    /**
     * 1-based page number; menu loads, menu clicks and refreshes reset it to 1, and the scroll
     * listener increments it.
     */
    private int page = 1;
    /**
     * Index in menus of the entry whose check is "check", so the next click can clear that flag.
     */
    private int checkedIndex;

    // 所属的ViewPager
    private ViewPager viewPager;
    // 当前View是否已经创建完成
    private boolean viewCreated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset in onCreate so setUserVisibleHint does nothing until onCreateView has built the
        // views.
        viewCreated = false;
        Logger2.log("TEST", "F-1被创建了");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refresh_self, container, false);
        // Paired with the unregister call in onDestroy, which stops the login and logout events.
        EventBus.getDefault().register(this);

        initViews(view);
        hideViews();
        // Shows either the login image or the refresh layout, depending on whether the user is
        // logged in.
        loadMenus();

        viewCreated = true;

        return view;
    }

    /**
     * 加载游戏标签列表
     */
    private void loadMenus() {
        if (!getSystem(UserManager.class).isLoggedIn()) {//未登录
            loginImage.setVisibility(View.VISIBLE);
        } else {
            if (refreshLayout.getVisibility() != View.VISIBLE)
                refreshLayout.setVisibility(View.VISIBLE);
            // The spinner shown here stops in loadVideos' onFinish, or stays on when the menu
            // request succeeds with no loadVideos call.
            refreshLayout.setRefreshing(true);
            BaseRequest request = new BaseRequest("Mine", "myOrderGame");
            getSystem(HttpService.class).request(getActivity(), request,
                    new BaseRequestCallback<List<CheckableItem>>() {
                        @Override
                        public void onSuccess(List<CheckableItem> response, ResponseInfo info) {
                            super.onSuccess(response, info);
                            if (menuContainer.getVisibility() != View.VISIBLE)
                                menuContainer.setVisibility(View.VISIBLE);
                            // The first entry becomes the selection: its check flag, checkedIndex
                            // 0 and its id as gameId, followed by a page-1 video load and a
                            // statistics event for that id.
                            response.get(0).setCheck("check");
                            checkedIndex = 0;
                            menus = response;
                            gameId = menus.get(0).getId();
                            //更新标签列表
                            menuAdapter.notifyDataSetChanged();
                            menuRecycler.scrollToPosition(0);

                            page = 1;
                            getSystem(StatisticsService.class).onEvent(
                                    "mine_game_menu",
                                    response.get(0).getId(), "");
                            loadVideos();
                        }

                        @Override
                        public void onFailure(ResponseInfo info) {
                            super.onFailure(info);
                            if (menuContainer.getVisibility() != View.GONE)
                                menuContainer.setVisibility(View.GONE);
                            // Without a menu, videos load for the default gameId "0" from page 1.
                            gameId = "0";
                            page = 1;
                            loadVideos();
                        }
                    });
        }
    }

    /**
     * 加载视频列表
     */
    private void loadVideos() {
        GameIdPagedRequest req = new GameIdPagedRequest("Mine", "myVideo");
        req.game_id = gameId;
        req.page = "" + page;
        // Page size 20 must match the threshold in onSuccess and the multiple-of-20 test in the
        // scroll listener.
        req.pagesize = "20";

        getSystem(HttpService.class).request(getActivity(), req,
                new BaseRequestCallback<List<VideoItem>>() {
                    @Override
                    public void onSuccess(List<VideoItem> response, ResponseInfo info) {
                        super.onSuccess(response, info);
                        videoList.setDrawingListUnderStickyHeader(true);
                        videoList.setAreHeadersSticky(true);
                        // The end footer is made visible on each success; it is shown only while
                        // it is still attached.
                        loadEndView.setVisibility(View.VISIBLE);
                        // A page shorter than 20 is the last one: paging stops and the footer is
                        // removed. For example, 7 items on page 1 give lastPageLoaded true and no
                        // further page request.
                        lastPageLoaded = response.size() < 20;
                        if (response.size() < 20) {
                            videoList.removeFooterView(loadEndView);
                        }
                        // Page 1 replaces the list; later pages are appended.
                        if (page == 1)
                            videos.clear();
                        videos.addAll(response);
                        videoAdapter.notifyDataSetChanged();
                        loadingMore = false;
                    }

                    @Override
                    public void onFailure(ResponseInfo info) {
                        super.onFailure(info);
                        // Only a failure of the very first request switches the pager.
                        if (firstLoad) {
                            if (viewPager != null)
                                viewPager.setCurrentItem(1);
                        }
                        if (page == 1)
                            videos.clear();
                        videoList.removeFooterView(loadEndView);
                        // With no items left, sticky headers are turned off so the empty view is
                        // not drawn under a header.
                        if (videos.size() <= 0) {
                            videoList.setDrawingListUnderStickyHeader(false);
                            videoList.setAreHeadersSticky(false);
                        }

                        videoAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after either outcome, ending the first-load state and the refresh
                        // spinner.
                        firstLoad = false;
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (viewCreated) {
                if (loadEndView.getVisibility() == View.VISIBLE) {
                    loadEndView.setVisibility(View.GONE);
                }
                loadMenus();
                if (videoList.getFooterViewsCount() <= 0)
                    videoList.addFooterView(loadEndView, null, false);
                videoAdapter.notifyDataSetChanged();
                if (videoList.getCount() > 0) {
                    videoList.setSelection(0);
                }
            }
        }
    }

    @Override
    protected void loadData() {
    }

    @Subscriber(tag = "loginCallBack")
    private void login(User user) {
        if (loginImage != null)
            loginImage.setVisibility(View.GONE);
        // After login the menu reload shows the content again and loads videos.
        loadMenus();
    }

    @Subscriber(tag = "action_logout")
    private void logout(String action) {
        // Logout hides the content and shows the login image; the video list is left as it is.
        hideViews();
        if (loginImage != null)
            loginImage.setVisibility(View.VISIBLE);
        if (refreshLayout != null)
            refreshLayout.setVisibility(View.GONE);
        if (emptyView != null)
            emptyView.setVisibility(View.GONE);
    }

    private void hideViews() {
        if (refreshLayout.getVisibility() != View.GONE)
            refreshLayout.setVisibility(View.GONE);
        if (loginImage.getVisibility() != View.GONE)
            loginImage.setVisibility(View.GONE);
        if (emptyView.getVisibility() != View.GONE)
            emptyView.setVisibility(View.GONE);
        if (menuContainer.getVisibility() != View.GONE)
            menuContainer.setVisibility(View.GONE);
    }

    /**
     * 初始化控件
     */
    private void initViews(View view) {
        menuRecycler = (RecyclerView) view.findViewById(R.id.select_recycler);
        menuContainer = view.findViewById(R.id.head);
        loginImage = (ImageView) view.findViewById(R.id.refresh_self_login_img);
        menuRecycler.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        menuAdapter = new MenuAdapter();
        menuRecycler.setAdapter(menuAdapter);
        loginImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtils.startActivity(getContext(), ActivityLogin.class);
            }
        });

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_refresh_self);
        refreshLayout.setColorSchemeResources(R.color.main_color);
        videoList = (StickyListHeadersListView) view.findViewById(R.id.list_refresh_self);
        emptyView = view.findViewById(R.id.empty_view);
        View emptyTextView = emptyView.findViewById(R.id.tv_empty);
        // The list's empty view is the text inside emptyView, while the emptyView container starts
        // hidden.
        videoList.setEmptyView(emptyTextView);
        emptyView.setVisibility(View.GONE);

        videos = new ArrayList<VideoItem>();
        // A single footer instance is inflated here; it starts hidden, is removed after short or
        // failed pages, and is re-added on refresh or when the fragment becomes visible.
        loadEndView = LayoutInflater.from(getContext()).inflate(
                R.layout.view_autoload_end, null, false);
        loadEndView.setVisibility(View.GONE);
        if (videoList.getFooterViewsCount() <= 0)
            videoList.addFooterView(loadEndView, null, false);
        videoAdapter = new VideoListAdapter(getActivity(), videos);
        videoAdapter.skipFrom = "31";
        videoList.setAdapter(videoAdapter);
        videoList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                // The next page is requested only when no page is in flight, the last page has not
                // arrived, no refresh is running and the list is not empty.
                if (!loadingMore && !lastPageLoaded && !refreshLayout.isRefreshing() && videos.size() != 0) {
                    // The size must be a multiple of 20 and fewer than 3 rows must remain below
                    // the visible ones. For example, with 40 videos, totalItemCount 41,
                    // firstVisible 35 and 4 visible, 41 - 39 = 2 < 3, so page goes from 2 to 3.
                    if (videos.size() % 20 == 0 && i3 - (i + i2) < 3) {
                        loadingMore = true;
                        page++;
                        loadVideos();
                    }
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads page 1 of the current gameId without reloading the menu, and
                // re-adds the footer if a short page removed it.
                page = 1;
                loadVideos();
                if (videoList.getFooterViewsCount() <= 0)
                    videoList.addFooterView(loadEndView, null, false);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads and updates the fragment's menus, checkedIndex, checkedMenu and gameId directly.
     */
    public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

        @Override
        public void onBindViewHolder(MenuViewHolder holder, final int position) {
            bindMenu(holder, position);
        }

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMenuHolder(parent, viewType);
        }

        public void bindMenu(MenuViewHolder holder, final int position) {
            holder.titleView.setText(menus.get(position).getTitle());
            // The entry flagged "check" is drawn as selected and becomes checkedMenu, so after
            // rebinding checkedMenu refers to the view now showing that entry.
            if ("check".equals(menus.get(position).getCheck())) {
                holder.titleView
                        .setBackgroundDrawable(getSystem(ColorProvider.class).getDrawable(R.drawable.check_game_menu_self));
                holder.titleView.setTextColor(getSystem(ColorProvider.class)
                        .getColor(R.color.color_white));
                checkedMenu = holder.titleView;
            } else {
                holder.titleView.setBackgroundDrawable(getSystem(
                        ColorProvider.class).getDrawable(R.drawable.uncheck_game_menu_self));
                holder.titleView.setTextColor(getSystem(
                        ColorProvider.class).getColor(R.color.text_color_default));
            }
            // There is no index comparison, so a click on the already-selected entry also reloads
            // page 1.
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView menuView = (TextView) v;
                    menuView
                            .setBackgroundDrawable(getSystem(
                                    ColorProvider.class)
                                    .getDrawable(R.drawable.check_game_menu_self));
                    menuView.setTextColor(getSystem(
                            ColorProvider.class).getColor(
                            R.color.color_white));
                    if (checkedMenu != null && checkedMenu != v) {
                        checkedMenu.setBackgroundDrawable(getSystem(
                                ColorProvider.class)
                                .getDrawable(R.drawable.uncheck_game_menu_self));
                        checkedMenu
                                .setTextColor(getSystem(
                                        ColorProvider.class)
                                        .getColor(R.color.text_color_default));
                    }
                    gameId = menus.get(position).getId();
                    videoList.setSelection(0);
                    page = 1;
                    loadVideos();

                    // The check flags move so that recycled views rebind with the right selected
                    // state.
                    menus.get(checkedIndex).setCheck("");
                    menus.get(position).setCheck("check");
                    checkedIndex = position;
                    checkedMenu = menuView;

                    getSystem(StatisticsService.class).onEvent(
                            "mine_game_menu", gameId, "");
                }
            });
        }

        public MenuViewHolder createMenuHolder(ViewGroup parent, int viewType) {
            return new MenuViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_head_game_self, null, false));
        }

        @Override
        public int getItemCount() {
            // Counts menus, which loadMenus replaces with the response list.
            return menus.size();
        }

        class MenuViewHolder extends RecyclerView.ViewHolder {

            /**
             * 标签名字
             */
            private final TextView titleView;

            public MenuViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.game_menu_self);
            }
        }
    }
}
