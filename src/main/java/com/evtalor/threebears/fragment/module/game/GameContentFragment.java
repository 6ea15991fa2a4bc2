/*
 * Shows one game's content inside ActivityGame: an optional header (bold game title with a filter
 * suffix, an anchor strip scrolled sideways, two sort toggles and a "more anchors" button) above a
 * two-column grid of videos loaded page by page. On the lazy first load, loadGameOrder fetches the
 * anchor list and then chains into loadVideos. Games of type "4" skip both the header and the
 * anchor request. Three fields, anchorId, sortType and titleSuffix, hold the current filter, and
 * every video request reads them. The sort is also written back to ActivityGame, so a sibling
 * fragment notices the change and reloads when it becomes visible.
 */
package com.evtalor.threebears.fragment.module.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.game.ActivityGame;
import com.evtalor.threebears.activity.game.ActivityGameAnchor;
import com.evtalor.threebears.adapter.GameContentHeadAdapter;
import com.evtalor.threebears.adapter.GridVideoRecyclerAdapter;
import com.evtalor.threebears.adapter.OnItemClickListener;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.LazyLoadFragment;
import com.evtalor.threebears.model.GameListEntity;
import com.evtalor.threebears.model.GameSubscribeItem;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.GameSortRequest;
import com.evtalor.threebears.model.request.TypedPagedRequest;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.decoration.DividerItemDecoration;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

/**
 * 游戏列表Fragment
 */
public class GameContentFragment extends LazyLoadFragment implements View.OnClickListener{
    /**
     * Title line in the header. Its text is always the game name in bold followed by titleSuffix.
     */
    private TextView screeningText;
    private TextView sortTextOne;
    private TextView sortTextTwo;
    private GridVideoRecyclerAdapter videoAdapter;
    private GameContentHeadAdapter headAdapter;
    private String gameId;

    /**
     * Set to the game_all string in onCreate. It becomes " | " plus an anchor name once an anchor
     * is chosen from the strip or from the picker activity.
     */
    private String titleSuffix;

    /**
     * Sent as request.sort for games not of type "4": "2" matches the first toggle and "1" the
     * second. It is overwritten from the arguments in onCreate and from ActivityGame in
     * updateSortColors.
     */
    private String sortType = "2";
    private RecyclerView recyclerView;
    private AutoLoadRefreshLayout refreshLayout;
    /**
     * 默认选中主播id
     */
    private String anchorId = "0";
    private GameListEntity gameEntity;
    private View headView;

    /**
     * 1.加载游戏主播列表  2.加载游戏下面视频列表
     */
    public static GameContentFragment newInstance(String id, String sort, GameListEntity entity) {
        Bundle args = new Bundle();
        args.putString("gameId",id);
        args.putSerializable("gameEntity",entity);
        args.putSerializable("sort",sort);
        GameContentFragment fragment = new GameContentFragment();
        fragment.setArguments(args);
        Logger2.log("OnTouchListener", "newInstance: " + id + " " + entity);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleSuffix = getString(R.string.game_all);
        // gameEntity must not be null, because initHeadView and every request read its type and
        // id.
        gameEntity = (GameListEntity) getArguments().getSerializable("gameEntity");
        gameId=getArguments().getString("gameId");
        sortType=getArguments().getString("sort");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // rootView and the inflater used later in initHeadView are fields of the base class, not
        // local variables.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tab_game_content, container, false);
        initRecyclerView(rootView);
        return rootView;
    }

    @Override
    protected void loadData() {
        // The spinner starts before the chain of requests, and the videos follow the anchor
        // request.
        refreshLayout.setRefreshing(true);
        loadGameOrder();
    }

    /**
     * 加载游戏主播
     */
    private void loadGameOrder() {
        // Only games not of type "4" have an anchor header, so only they fetch the anchor list.
        if (!gameEntity.getType().equals("4")) {
            TypedPagedRequest request = new TypedPagedRequest("Game", "orderList");
            request.id = gameEntity.getId();
            request.type = gameEntity.getType();
            request.setCacheEnabled(true);
            request.setRefresh(true);
            getSystem(HttpService.class).request(GameContentFragment.this, request,
                    new BaseRequestCallback<List<GameSubscribeItem>>() {
                        @Override
                        public void onSuccess(List<GameSubscribeItem> item, ResponseError error) {
                            super.onSuccess(item, error);
                            headAdapter.setItems(item);
                            View view=headView.findViewById(R.id.move_game);
                            // With one anchor or none there is nothing more to pick, so the
                            // move_game button is hidden; two or more anchors show it.
                            if (view!=null)
                                if (item.size()<=1)
                                    view.setVisibility(View.GONE);
                                else view.setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void onError(ResponseError error) {
                            super.onError(error);
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            // The video load is chained from onComplete rather than onSuccess, so
                            // the grid request is sent only after the anchor request has finished.
                            loadVideos(true);

                        }
                    });
        } else {
            loadVideos(true);
        }
    }

    /**
     * 加载视频
     *
     * @param isRefresh 是否要刷新加载
     */
    private void loadVideos(boolean isRefresh) {

        // In refresh mode the page replaces the grid; otherwise it is appended. setLoadOver gets
        // each returned page.
        BaseRequestCallback<List<Video>> callback = new BaseRequestCallback<List<Video>>() {
            @Override
            public void onSuccess(List<Video> items, ResponseError error) {
                super.onSuccess(items, error);
                if (refreshLayout.isRefreshMode()) {
                    videoAdapter.setItems(items);
                } else {
                    videoAdapter.addItems(items);
                }

                refreshLayout.setLoadOver(items);
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                if (refreshLayout.isRefreshMode()) {
                    // A failed refresh empties the grid so stale videos of an earlier filter are
                    // not left showing.
                    videoAdapter.setItems(null);
                }
                refreshLayout.finishLoading();
                // Auto-load is switched back on only when a load-more request fails with code
                // 1004.
                if (!refreshLayout.isRefreshMode())
                    if (error.code == 1004)
                        refreshLayout.setAutoLoad(true);

                showToast(error.message);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                if (refreshLayout.isRefreshMode()) {
                    // After a refresh the new first page is scrolled into view.
                    recyclerView.scrollToPosition(0);
                }
            }
        };
        GameSortRequest request = new GameSortRequest("Game", "orderVideo");
        // Page number and page size come from the refresh layout's paging state and are sent as
        // strings, for example page 1 becomes "1".
        request.page = "" + refreshLayout.getPageCount();
        request.pagesize = "" + refreshLayout.getPageSize();
        request.setCacheEnabled(true);
        request.setRefresh(isRefresh);
        // Type "4" calls choiceVideo with only the game id. Any other type calls orderVideo with
        // anchorId, sortType, type and game_id; by default that is id "0" and sort "2".
        if (gameEntity.getType().equals("4")) {
            request.setApi("choiceVideo");
            request.id = gameEntity.getId();
        } else {
            request.id = anchorId;
            request.sort = sortType;
            request.type = gameEntity.getType();
            request.game_id = gameEntity.getId();
        }
        getSystem(HttpService.class).request(GameContentFragment.this, request, callback);
    }

    /**
     * 初始化RecyclerView(配置头Adpater和内容Adapter）
     **/
    private void initRecyclerView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // A two-column vertical grid. The header view is added to the video adapter as a header
        // row rather than placed above the list in the layout.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getSystem(ColorProvider.class).getColor(R.color.color_line), AppUtils.dpToPx(0.5f), 0));
        // Runs after recyclerView is assigned, because the header is inflated against it. It must
        // also run before addHeader, which needs headView.
        initHeadView();
        videoAdapter = new GridVideoRecyclerAdapter();
        videoAdapter.setGridMode(true);
        //来源
        videoAdapter.setSource("21");
        recyclerView.setAdapter(videoAdapter);
        if (headView != null) {
            videoAdapter.addHeader(headView);
        }
        // The layout must make AutoLoadRefreshLayout the direct parent of the RecyclerView, or
        // this cast fails.
        refreshLayout = (AutoLoadRefreshLayout) recyclerView.getParent();
        // Pulling to refresh loads with refresh set to true. Reaching the end loads the next page
        // with refresh set to false.
        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnAutoRefreshListener() {
            @Override
            public void onLoadMore(AutoLoadRefreshLayout autoLoadView, View view, int pull_total) {
                loadVideos(false);
            }

            @Override
            public void onRefresh() {
                loadVideos(true);
            }
        });
    }

    /**
     * 初始化头部
     */
    private void initHeadView() {
        if (gameEntity.getType().equals("4")) {
            this.headView = null;
        } else {
            this.headView = inflater.inflate(R.layout.head_game_content_view, recyclerView, false);

            screeningText = (TextView) headView.findViewById(R.id.game_screening_txt);
            screeningText.setText(Html.fromHtml("<b>" + gameEntity.getName() + "</b>" + titleSuffix));

            ((TextView) headView.findViewById(R.id.move_game)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Analytics event with code "5" for opening the full anchor list; the strip
                    // tap uses "4" and the two sort toggles use "2" and "3".
                    getSystem(StatisticsService.class).recordEvent("game_inner", gameEntity.getId(), "5",gameId);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("gameEntity", gameEntity);
                    Intent intent = new Intent(getContext(), ActivityGameAnchor.class);
                    intent.putExtras(bundle);
                    // Request code 0 is the one onActivityResult checks for the picked anchor.
                    startActivityForResult(intent, 0);
                }
            });

            RecyclerView headRecyclerView = (RecyclerView) headView.findViewById(R.id.tab_game_head_recycler);
            headRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            headAdapter = new GameContentHeadAdapter();
            headRecyclerView.setAdapter(headAdapter);
            headAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    getSystem(StatisticsService.class).recordEvent("game_inner", gameEntity.getId(), "4",gameId);
                    // Tapping an anchor stores its id and rewrites the title. It then resets
                    // paging and reloads the first page with the spinner showing.
                    anchorId = headAdapter.getItem(position).getId();
                    updateTitle(position);
                    refreshLayout.resetPage();
                    refreshLayout.setRefreshing(true);
                    loadVideos(false);
                    recyclerView.smoothScrollToPosition(0);
                }
            });

            sortTextOne = (TextView) headView.findViewById(R.id.game_sort_1);
            sortTextTwo = (TextView) headView.findViewById(R.id.game_sort_2);
            sortTextOne.setOnClickListener(this);
            sortTextTwo.setOnClickListener(this);
            updateSortColors();
            // While a finger moves on the anchor strip, the parents are asked not to intercept, so
            // the strip can scroll sideways inside the vertical list. Up or cancel hands control
            // back. Returning false lets the strip's items still get their touches.
            headRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    switch (e.getAction()) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            rv.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            rv.getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 更新排序颜色
     */
    private void updateSortColors() {
        // The host must be ActivityGame, because the shared sort is read from it. "2" highlights
        // the first toggle. Both "0" and "1" highlight the second and store "1". Any other value
        // leaves the colors and sortType unchanged.
        switch (((ActivityGame)getActivity()).getSort()){
            case "2":
                sortTextOne.setTextColor(getResources().getColor(R.color.main_color));
                sortTextTwo.setTextColor(getResources().getColor(R.color.text_color2));
                sortType="2";
            break;
            case "0":
            case "1":
                sortTextTwo.setTextColor(getResources().getColor(R.color.main_color));
                sortTextOne.setTextColor(getResources().getColor(R.color.text_color2));
                sortType="1";
            break;
        }
    }

    /**
     * 更新筛选的头部
     */
    private void updateTitle(int position) {
        // Without an anchor adapter the current suffix is kept, and only the title text is
        // rebuilt.
        if (headAdapter != null) {
            titleSuffix = " | " + headAdapter.getItem(position).getName();
        }
        screeningText.setText(Html.fromHtml("<b>" + gameEntity.getName() + "</b>" + titleSuffix));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Applies the anchor picked in ActivityGameAnchor from its "anchorId" and "name" extras.
        // It resets paging, reloads and rebuilds the title. Only the request code and a non-null
        // intent are checked.
        if (requestCode == 0 && intent != null) {
            anchorId = intent.getStringExtra("anchorId");
            titleSuffix = " | " + intent.getStringExtra("name");
            refreshLayout.resetPage();
            loadVideos(false);
            recyclerView.smoothScrollToPosition(0);
            screeningText.setText(Html.fromHtml("<b>" + gameEntity.getName() + "</b>" + titleSuffix));
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger2.log("OnTouchListener", "setUserVisibleHint: " + gameId + " isVisibleToUser=" + isVisibleToUser);
        // Each time the fragment becomes visible, a page view is recorded. The videos reload only
        // if the view already exists and the activity's shared sort differs from this fragment's
        // sortType, as after a toggle in another tab. The game named by the game_choiceness string
        // never reloads here.
        if (isVisibleToUser) {
            if (gameEntity != null) {
                getSystem(StatisticsService.class).recordPageView("inside_view", gameEntity.getId(), "3");
            }
            if (refreshLayout != null && getActivity()!=null && gameEntity!=null && !getString(R.string.game_choiceness).equals(gameEntity.getName()) &&
                    !(((ActivityGame) getActivity()).getSort().equals(sortType))) {
                refreshLayout.resetPage();
                updateSortColors();
                loadVideos(false);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Either toggle sets sortType and records its event. Ids other than the two toggles still
        // reach the shared reset-and-reload steps below.
        switch (v.getId()) {
            case R.id.game_sort_1:
                sortType = "2";
                getSystem(StatisticsService.class).recordEvent("game_inner",gameEntity.getId(),"2",gameId);
                break;
            case R.id.game_sort_2:
                sortType = "1";
                getSystem(StatisticsService.class).recordEvent("game_inner",gameEntity.getId(),"3",gameId);
                break;
        }
        refreshLayout.resetPage();
        refreshLayout.setRefreshing(true);
        ((ActivityGame)getActivity()).setSort(sortType);
        updateSortColors();
        loadVideos(false);
    }

    @Override
    public void onDestroyView() {
        // Both adapters get a chance to release their resources, and the view references are
        // dropped while the fragment instance itself stays alive. videoAdapter keeps its reference
        // and is rebuilt in initRecyclerView.
        super.onDestroyView();
        if (videoAdapter != null)
            videoAdapter.release();
        if (headAdapter != null)
            headAdapter.release();
        headAdapter = null;
        recyclerView = null;
        refreshLayout = null;
        headView = null;
        screeningText = null;

        Logger2.log("OnTouchListener", "onDestroy: " + gameId + " " + (videoAdapter == null));
    }

}
