/*
 * Shows one game's home tab: a header with an auto-scrolling banner and a grid of category tabs,
 * followed by a vertical list of chosen videos. Loading is chained: loadBanner completes, then
 * loadMenuCate runs, then loadChoiceVideo, and each step passes the same cache flag along, so the
 * lazy first load may read from cache while pull-to-refresh fetches fresh data. The game and tab
 * index come from the arguments that newInstance sets. Between onCreate and onDestroy the fragment
 * is registered on the event bus so it can scroll back to the top on request, and banner
 * auto-scroll follows visibility and the resume and stop lifecycle.
 */
package com.evtalor.threebears.fragment.module.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.game.ActivityGame;
import com.evtalor.threebears.activity.game.ActivityTodayUpdate;
import com.evtalor.threebears.activity.match.ActivityMatch;
import com.evtalor.threebears.adapter.MainOtherGameAdapter;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.LazyLoadFragment;
import com.evtalor.threebears.model.IndexBanner;
import com.evtalor.threebears.model.MatchGame;
import com.evtalor.threebears.model.VideoPage;
import com.evtalor.threebears.model.request.DeleteIdRequest;
import com.evtalor.threebears.model.request.FollowIdRequest;
import com.evtalor.threebears.model.request.IdPagedRequest;
import com.evtalor.threebears.model.request.ItemDetailRequest;
import com.evtalor.threebears.model.resp.Game;
import com.evtalor.threebears.model.resp.GameTab;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.banner.BannerLayout;
import com.evtalor.threebears.view.decoration.DividerItemDecoration;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MainOtherGameFragment extends LazyLoadFragment {

    private GameTabAdapter gameTabAdapter;
    private BannerLayout bannerLayout;
    private MainOtherGameAdapter mAdapter;
    private RecyclerView recyclerView;
    private GridView headGridView;


    private AutoLoadRefreshLayout refreshLayout;

    /**
     * Index of this tab, taken from the arguments with a default of 0 and appended to the log tag.
     */
    private int position;
    private Game game;

    /**
     * Log prefix that onCreate extends with the position, so index 2 gives "FragmentOtherGame 2".
     */
    private String tag = "FragmentOtherGame ";

    /**
     * Packs the game and index into the arguments. onCreate reads them back and throws if the game
     * is missing, so instances must be built here.
     */
    public static Fragment newInstance(Game game, int index) {
        Fragment fragment = new MainOtherGameFragment();
        Bundle args = new Bundle();
        args.putSerializable("game", game);
        args.putInt("position", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        game = (Game) getArguments().getSerializable("game");
        position = getArguments().getInt("position", 0);
        // Fails at once, because every loader and click handler below reads game.id.
        if (game == null) throw new NullPointerException("getSerializable(\"game\") is Null");

        tag += position;
        // Registration lets scrollTop receive "main_scroll_top" events, and onDestroy undoes it.
        EventBus.getDefault().register(this);
        Logger2.debug(tag, "onCreate,index= id=" + game + " fragmentIndex=" + position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // rootView is inherited, and initRecyclerView finds its views inside it, so the layout
        // must be inflated first.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tab_main_other, container, false);
        initRecyclerView();
        Logger2.debug(tag, "onCreateView,index= id=" + game + " fragmentIndex=" + position);
        return rootView;
    }

    /**
     * Last step of the load chain: fetches the video list for game.id and replaces the adapter
     * items. With cache true, a failure stays silent and keeps the existing items; with cache
     * false, it shows the error and clears the list. onComplete ends the refresh layout's loading
     * state whatever the outcome.
     */
    private void loadChoiceVideo(final boolean cache) {
        IdPagedRequest request = new IdPagedRequest("Index", "choiceVideo");
        request.id = game.id;
        // The caller decides whether a cached response may answer, but the response is saved
        // either way so later cached loads have data.
        request.setUseCache(cache);
        request.setSaveCache(true);
        this.getSystem(HttpService.class).request(this, request, new BaseRequestCallback<List<VideoPage>>() {

            @Override
            public void onSuccess(List<VideoPage> data, ResponseError status) {
                super.onSuccess(data, status);
                mAdapter.setItems(data);
                if (recyclerView != null) recyclerView.smoothScrollToPosition(0);
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                if (!cache) {
                    ToastUtils.showToast(error.msg);
                    mAdapter.setItems(null);
                }

            }

            @Override
            public void onComplete() {
                super.onComplete();
                refreshLayout.finishLoad();
            }
        });
    }

    /**
     * First step of the chain: fetches the banner for game.id, and a failure gives the banner null
     * data. onComplete then scrolls to the top and calls loadMenuCate with the same cache flag, so
     * the next step runs whether the banner succeeded or not.
     */
    private void loadBanner(final boolean cache) {
        Logger2.debug(tag, "getBannerData: " + cache + " fragmentIndex=" + position);
        FollowIdRequest request
                = new FollowIdRequest("Index", "menuBanner");
        request.id = game.id;
        request.setUseCache(cache);
        request.setSaveCache(true);
        this.getSystem(HttpService.class).request(this, request, new BaseRequestCallback<List<IndexBanner>>() {

            @Override
            public void onSuccess(List<IndexBanner> data, ResponseError status) {
                super.onSuccess(data, status);
                bannerLayout.setBannerData(data);
            }

            @Override
            public void onFailure(ResponseError error) {
                bannerLayout.setBannerData(null);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                recyclerView.smoothScrollToPosition(0);
                loadMenuCate(cache);
            }
        });
    }

    /**
     * Sets up the list, its refresh container, the adapter and the header. The refresh listener
     * reloads from the network by calling loadBanner(false), and paging does nothing.
     */
    private void initRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // 设置RecyclerView 的layoutManager,必须要设置,否则无法显示
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // 设置RecyclerView 的分割线
        recyclerView.addItemDecoration(new DividerItemDecoration(0, AppUtils.dpToPx(10.0F), 1));
        // The recycler view's direct parent in fragment_tab_main_other must be an
        // AutoLoadRefreshLayout, or this cast throws.
        refreshLayout = (AutoLoadRefreshLayout) recyclerView.getParent();
        //初始化 MainOtherGameAdapter
        mAdapter = new MainOtherGameAdapter(game == null ? null : game.id);
        mAdapter.setAutoPlay(true);                     //设置允许自动播放
        mAdapter.setFragment(this);
        recyclerView.setAdapter(mAdapter);

        // initHeader assigns bannerLayout, so it must run before the banner click listener is set
        // below.
        initHeader();

        //当refreshLayout触发刷新的时候,将会执行下面的方法
        recyclerView.smoothScrollToPosition(0);
        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {

            @Override
            public void onRefresh() {
                loadBanner(false);
            }

            @Override
            public void onLoadMore(AutoLoadRefreshLayout refreshLayout, View loadView, int position) {
            }
        });

        bannerLayout.setBannerClickListener(new BannerLayout.OnBannerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The statistics position is one-based: position + 1 is added as ints before the
                // string join, so item 0 is sent as "1".
                getSystem(StatisticsService.class).onEvent("index", position + 1 + "", game.id);
            }
        });
    }

    /**
     * Builds the header from header_main with the inherited inflater, hides linear_model, connects
     * the category grid to gameTabAdapter and adds the header to mAdapter, which must already
     * exist.
     */
    private void initHeader() {
        View headView = inflater.inflate(R.layout.header_main, recyclerView, false);
        bannerLayout = (BannerLayout) headView.findViewById(R.id.banner_view);
        headView.findViewById(R.id.linear_model).setVisibility(View.GONE);

        headGridView = (GridView) headView.findViewById(R.id.head_gridView);
        gameTabAdapter = new GameTabAdapter();
        headGridView.setAdapter(gameTabAdapter);
        headGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // Each tap is logged and then routed by type. Type "5" opens ActivityTodayUpdate
                // with the tab id as gameId. Type "6" first asks the server for the match game of
                // this game. Any other type opens ActivityGame with both the game and the tab.
                GameTab mGameTab = (GameTab) gameTabAdapter.getItem(position);
                getSystem(StatisticsService.class).onEvent("index_hot_cate", mGameTab.id, game.id);
                if ("5".equals(mGameTab.type)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("gameId", mGameTab.id);
                    AppUtils.startActivity(getContext(), ActivityTodayUpdate.class, bundle);
                } else if (mGameTab.type.equals("6")) {
                    ItemDetailRequest request = new ItemDetailRequest("Competition", "getGameIdById");
                    request.id = game.id;
                    getSystem(HttpService.class).request(getActivity(), request, new BaseRequestCallback<MatchGame>() {

                        @Override
                        public void onSuccess(MatchGame data, ResponseError status) {
                            super.onSuccess(data, status);
                            // The server result takes this game's title before it is passed on to
                            // ActivityMatch.
                            data.title = game.title;
                            Logger2.debug("matchGame", "id=" + data.id);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("matchGame", data);
                            AppUtils.startActivity(getContext(), ActivityMatch.class, bundle);
                        }

                        @Override
                        public void onFailure(ResponseError error) {
                            super.onFailure(error);
                            showToast(error.msg);
                        }
                    });
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("game", game);
                    bundle.putSerializable("mGameTab", mGameTab);
                    ToastUtils.startActivity(getActivity(), ActivityGame.class, bundle);
                }
            }
        });
        mAdapter.addHeader(headView);
    }

    /**
     * Middle step of the chain: fetches the category tabs for game.id from page 0. Success shows
     * the grid with the data, and failure hides the grid and empties it. onComplete then calls
     * loadChoiceVideo with the same cache flag.
     */
    private void loadMenuCate(final boolean cache) {
        //设置参数
        DeleteIdRequest request = new DeleteIdRequest("Index", "menuCate");

        request.id = game.id;
        request.setUseCache(cache);
        request.setSaveCache(true);
        request.setPage(0);

        this.getSystem(HttpService.class).request(this, request, new BaseRequestCallback<List<GameTab>>() {

            @Override
            public void onSuccess(List<GameTab> data, ResponseError status) {
                super.onSuccess(data, status);
                headGridView.setVisibility(View.VISIBLE);
                gameTabAdapter.setItems(data);
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                headGridView.setVisibility(View.GONE);
                gameTabAdapter.setItems(null);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                loadChoiceVideo(cache);
            }
        });
    }


    /**
     * Event bus handler for "main_scroll_top". The null check covers the time before onCreateView
     * assigns the list.
     */
    @Subscriber(tag = "main_scroll_top")
    private void scrollTop(String data) {
        if (recyclerView != null) recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Can be called before the views exist, hence the null checks. The banner auto-scrolls only
     * while this tab is visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger2.debug(tag, "setUserVisibleHint: " + isVisibleToUser);

        if (isVisibleToUser) {
            if (bannerLayout != null) bannerLayout.startAutoScroll();
        } else {
            if (bannerLayout != null) bannerLayout.stopAutoScroll();
        }
    }

    /**
     * Lazy first load from the base class: starts the chain with cache true, so cached responses
     * can fill the screen and a failed video load shows no toast.
     */
    @Override
    protected void loadData() {
        loadBanner(true);
    }


    /**
     * Grid adapter for the category tabs. Each cell is the item_other_menu layout, whose root must
     * be a TextView because convertView is cast to one and given the tab title.
     */
    class GameTabAdapter extends ListBaseAdapter<GameTab> {

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // A fresh cell is inflated only when none is recycled and the inherited inflater is
            // set; otherwise the recycled cell is reused.
            if (convertView == null && inflater != null) {
                convertView = inflater.inflate(R.layout.item_other_menu, viewGroup, false);
            }
            GameTab mGameTab = (GameTab) getItem(i);
            TextView textView = (TextView) convertView;
            assert textView != null;
            textView.setText(mGameTab.title);
            return convertView;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Logger2.debug(tag, "onResume: ");

        // This and onStop start and stop the banner auto-scroll. They read bannerLayout without a
        // null check, so it must have been built in onCreateView.
        bannerLayout.startAutoScroll();
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger2.debug(tag, "onStop: ");

        bannerLayout.stopAutoScroll();
    }

    /**
     * Removes the bus subscription made in onCreate and drops the view, adapter and refresh
     * references.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.debug(tag, "onDestroy: ");
        EventBus.getDefault().unregister(this);
        if (bannerLayout != null) bannerLayout.destroyDrawingCache();
        bannerLayout = null;

        if (recyclerView != null) recyclerView.destroyDrawingCache();
        recyclerView = null;
        mAdapter = null;

        refreshLayout = null;
    }
}
