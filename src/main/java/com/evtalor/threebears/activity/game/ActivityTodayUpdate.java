/*
 * Shows a paged list of today's updated videos for the game id given in the intent, using the Game
 * todayUpdate request. onCreate builds the list and adapter first, then sends the first request.
 * Pull-to-refresh and load-more both call loadTodayUpdates again. Each reply replaces the adapter
 * rows on the first page and is appended on later ones.
 */
package com.evtalor.threebears.activity.game;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.VideoListAdapter2;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.IdPagingRequest;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

/**
 * 今日更新
 */
public class ActivityTodayUpdate extends BaseToolBarActivity {
    public static final String PUTKEY_GAMEID = "gameId";

    private AutoLoadRefreshLayout refreshLayout;
    private VideoListAdapter2 videoAdapter;

    /**
     * Null when the intent carries no gameId extra; it is sent in the request as it stands.
     */
    private String gameId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_update);

        gameId = getIntent().getStringExtra(PUTKEY_GAMEID);

        // Must come before loadTodayUpdates, which reads refreshLayout and videoAdapter.
        initListView();
        loadTodayUpdates();
    }

    /**
     * 加载今日更新
     */
    private void loadTodayUpdates() {
        IdPagingRequest req = new IdPagingRequest("Game", "todayUpdate");
        req.id = gameId;
        // The page number and size are taken from the layout on each call, so one method serves
        // the first load, a refresh and each load-more.
        req.page = "" + refreshLayout.getPageCount();
        req.pagesize = "" + refreshLayout.getPageSize();
        req.setMode(0);
        getSystem(HttpService.class).sendRequest(ActivityTodayUpdate.this, req, new BaseRequestCallback<List<Video>>() {
            @Override
            public void onSuccess(final List<Video> videos, ResponseError error) {
                super.onSuccess(videos, error);
                refreshLayout.setLoadOver(videos);
                // A first-page reply replaces the rows so a refresh drops stale items.
                if (refreshLayout.isFirstPage()) {
                    videoAdapter.setItems(videos);
                } else {
                    videoAdapter.addItems(videos);
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                // The layout's load is finished on failure too, and the server's error message is
                // shown as a toast.
                refreshLayout.finishLoad();
                showToast(error.message);
            }
        });
    }

    private void initListView() {
        ListView listView = (ListView) findViewById(R.id.listView);

        // Depends on the ListView sitting directly inside an AutoLoadRefreshLayout; another parent
        // makes this cast throw.
        refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
        refreshLayout.setEmptyText(getString(R.string.text_no_update));
        refreshLayout.setEmptyDrawable(R.drawable.empty_order);
        videoAdapter = new VideoListAdapter2(ActivityTodayUpdate.this, "21", "21");
        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
            @Override
            public void onRefresh() {
                loadTodayUpdates();
            }

            @Override
            public void onLoadMore(AutoLoadRefreshLayout loadRefreshLayout, View footerView, int currentSize) {
                loadTodayUpdates();
            }
        });
        listView.setAdapter(videoAdapter);
    }

    @Override
    public String initToolBar(Toolbar toolbar) {
        return getString(R.string.game_Today_update);
    }
}
