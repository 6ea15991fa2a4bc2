/*
 * Lists one subscription's videos through Game/orderVideo and pages them with the refresh layout
 * as the tag video list does: the layout supplies the page number and size, both of its callbacks
 * call loadVideos, and isFirstPage picks between replacing and appending.
 */
package com.evtalor.threebears.activity.self;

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
import com.evtalor.threebears.model.request.GameSortRequest;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

/**
 * 订阅的视频列表
 * <p>
 * Opened from a subscription card with the extras oid (the subscription's id), type (its type)
 * and name (the title shown). Lists that subscription's videos, paged by the refresh layout.
 */
public class ActivityVideoList extends BaseToolBarActivity {

    /**
     * Subscription id from the oid extra, sent as the request's id.
     */
    private String orderId;
    private String type;
    /**
     * Toolbar title from the name extra; null when the extra is missing.
     */
    private String name;
    private AutoLoadRefreshLayout refreshLayout;
    private VideoListAdapter2 videoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before setContentView, because initToolBar runs inside it and shows
        // the name.
        orderId = getIntent().getStringExtra("oid");
        type = getIntent().getStringExtra("type");
        name = getIntent().getStringExtra("name");
        // Shares its layout with the tag video list, which holds the ListView inside an
        // AutoLoadRefreshLayout.
        setContentView(R.layout.activity_order_update);
        // initListView must run first, because loadVideos reads refreshLayout and its callback
        // writes to videoAdapter.
        initListView();
        loadVideos();
    }

    @Override
    public String initToolBar(Toolbar toolbar) {
        return name;
    }

    /**
     * 加载订阅的视频
     */
    private void loadVideos() {
        GameSortRequest request = new GameSortRequest("Game", "orderVideo");
        // Every request sends the same id and type, so only the page values change from one
        // request to the next.
        request.id = orderId;
        request.type = type;
        // Page and page size are read from the refresh layout at send time, so a refresh and a
        // load-more ask for different pages.
        request.page = "" + refreshLayout.getPageCount();
        request.pagesize = "" + refreshLayout.getPageSize();
        getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<List<Video>>() {
            @Override
            public void onSuccess(List<Video> videos, ResponseError error) {
                super.onSuccess(videos, error);
                refreshLayout.setLoadOver(videos);
                // The first page replaces the list, and later pages are appended to it.
                if (refreshLayout.isFirstPage()) {
                    videoAdapter.setItems(videos);
                } else {
                    videoAdapter.addItems(videos);
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                // On failure the items stay and only the loading state ends, so another pull or
                // scroll retries.
                refreshLayout.finishLoad();
                showToast(error.message);
            }
        });
    }

    private void initListView() {
        ListView listView = (ListView) findViewById(R.id.listView);
        // The layout must make the refresh layout the ListView's direct parent, or this cast
        // fails.
        refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
        refreshLayout.setEmptyText(getString(R.string.there_is_no_video));
        refreshLayout.setEmptyDrawable(R.drawable.empty_order);
        videoAdapter = new VideoListAdapter2(this);
        listView.setAdapter(videoAdapter);
        // Refresh and load-more share loadVideos; the refresh layout's page count is what differs
        // between them.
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
    }
}
