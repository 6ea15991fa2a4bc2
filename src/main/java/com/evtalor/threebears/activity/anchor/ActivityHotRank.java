/*
 * Lists one anchor's videos ranked by heat, one page at a time. onCreate takes the anchor id, sets
 * up the list inside its AutoLoadRefreshLayout and requests the first page. Later refresh and
 * load-more calls reuse the same request builder, which takes the page number and page size from
 * the layout each time. Results replace the items or are appended to them, depending on the
 * layout's page state.
 */
package com.evtalor.threebears.activity.anchor;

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
import com.evtalor.threebears.model.request.SortedCatePageRequest;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

/**
 * Hot ranking of one anchor's videos, opened from the zone's recommend tab with the anchor id
 * under "id". Pages come from Anchor/videoList over all categories.
 */
public class ActivityHotRank extends BaseToolBarActivity {
    /**
     * Read from the "id" extra and sent as request.id on every page request.
     */
    private String anchorId;
    private AutoLoadRefreshLayout refreshLayout;
    private VideoListAdapter2 adapter;

    @Override
    public String initToolBar(Toolbar toolbar) {
        return getString(R.string.video_rank);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // view_autoload_list must hold the listView inside an AutoLoadRefreshLayout, which
        // initViews relies on.
        setContentView(R.layout.view_autoload_list);
        anchorId = getIntent().getStringExtra("id");
        // Views must exist before the first load, because it reads paging state from
        // refreshLayout.
        initViews();
        loadVideos();
    }

    private void initViews() {
        ListView listView = (ListView) findViewById(R.id.listView);
        // The ListView must sit directly inside an AutoLoadRefreshLayout in the layout, or this
        // cast fails.
        refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
        // This text is shown when the ranking has no videos.
        refreshLayout.setEmptyText(getString(R.string.anchor_no_video_up));
        // Row taps open the player through the adapter.
        adapter = new VideoListAdapter2(this);
        listView.setAdapter(adapter);
        refreshLayout
                .setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
                    // Refresh and load-more both ask for the page the layout's state holds.
                    @Override
                    public void onRefresh() {
                        loadVideos();
                    }

                    @Override
                    public void onLoadMore(AutoLoadRefreshLayout layout,
                                           View scrollChild, int pageCount) {
                        // Like onRefresh, this builds the request from the layout's own page
                        // count, not from the pageCount argument.
                        loadVideos();
                    }
                });
    }

    /**
     * cate_id "0" is every category, as on the zone's video tab. Sort "2" ranks by heat, where
     * the video tab asks for sort "1".
     */
    private void loadVideos() {
        SortedCatePageRequest request = new SortedCatePageRequest("Anchor",
                "videoList");
        request.id = anchorId;
        request.cate_id = "0";
        request.sort = "2";
        // The page number and page size are sent as strings. For example, page count 2 and size 10
        // become "2" and "10".
        request.page = refreshLayout.getPageCount() + "";
        request.pagesize = refreshLayout.getPageSize() + "";
        getSystem(HttpService.class).request(this, request,
                new BaseRequestCallback<List<Video>>() {
                    @Override
                    public void onSuccess(List<Video> list, ResponseError error) {
                        // The base callback runs first, and then the layout and the adapter are
                        // updated.
                        super.onSuccess(list, error);
                        refreshLayout.setLoadOver(list);
                        // The first page replaces the items and later pages append to them.
                        if (refreshLayout.isFirstPage()) {
                            adapter.setItems(list);
                        } else {
                            adapter.addItems(list);
                        }
                    }

                    @Override
                    public void onError(ResponseError error) {
                        // On failure the adapter is not touched, so the rows already shown stay on
                        // screen.
                        super.onError(error);
                        refreshLayout.finishLoad();
                        showToast(error.message);
                    }
                });
    }
}
