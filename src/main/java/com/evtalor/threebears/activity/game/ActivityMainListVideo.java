/*
 * Shows a paged list of videos from the Index choiceVideoList request for the id passed in the
 * intent, with the heading taken from a second intent extra. onCreate fills the tool_title view
 * directly, then builds the list and sends the first request. The refresh and load-more listeners
 * reuse loadVideos, which reads its page and page size from the refresh layout each time.
 */
package com.evtalor.threebears.activity.game;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

public class ActivityMainListVideo extends BaseToolBarActivity {
    public static final String PUTKEY_GAMEID = "gameId";
    /**
     * Key for the heading shown in the tool_title view; if the extra is absent, getStringExtra
     * yields null and the view shows no text.
     */
    public static final String PUTKEY_GAMETitle = "GAMETitle";

    private AutoLoadRefreshLayout refreshLayout;
    private VideoListAdapter2 videoAdapter;
    private String gameId,gameTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_update);
        gameId = getIntent().getStringExtra(PUTKEY_GAMEID);
        gameTitle = getIntent().getStringExtra(PUTKEY_GAMETitle);
        ((TextView)findViewById(R.id.tool_title)).setText(gameTitle);
        findViewById(R.id.tool_title).setVisibility(View.VISIBLE);

        // initListView must run first because loadVideos reads refreshLayout and videoAdapter.
        initListView();
        loadVideos();
    }

    /**
     * 加载视频列表
     */
    private void loadVideos() {
        IdPagingRequest req = new IdPagingRequest("Index", "choiceVideoList");
        req.id = gameId;
        // Page values are read at send time, so a refresh and a load-more differ only by the
        // layout's paging state.
        req.page = "" + refreshLayout.getPageCount();
        req.pagesize = "" + refreshLayout.getPageSize();
        req.setMode(0);
        getSystem(HttpService.class).sendRequest(ActivityMainListVideo.this, req, new BaseRequestCallback<List<Video>>() {
            @Override
            public void onSuccess(final List<Video> videos, ResponseError error) {
                super.onSuccess(videos, error);
                refreshLayout.setLoadOver(videos);
                // The first page replaces the adapter rows; any later page is appended to them.
                if (refreshLayout.isFirstPage()) {
                    videoAdapter.setItems(videos);
                } else {
                    videoAdapter.addItems(videos);
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                refreshLayout.finishLoad();
                showToast(error.message);
            }
        });
    }

    private void initListView() {
        ListView listView = (ListView) findViewById(R.id.listView);

        // The ListView's direct parent must be an AutoLoadRefreshLayout, or this cast throws.
        refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
        refreshLayout.setEmptyText(getString(R.string.there_is_no_video));
        refreshLayout.setEmptyDrawable(R.drawable.empty_order);
        videoAdapter = new VideoListAdapter2(ActivityMainListVideo.this, "21", "21");
        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
            @Override
            public void onRefresh() {
                loadVideos();
            }

            @Override
            public void onLoadMore(AutoLoadRefreshLayout loadRefreshLayout, View footerView, int currentSize) {
                loadVideos();
            }
        });
        listView.setAdapter(videoAdapter);
    }

    @Override
    public String initToolBar(Toolbar toolbar) {
        return "";
    }
}
