/*
 * Lists one team's videos page by page, using the team id from the "id" extra, such as the one
 * ActivityMatchTeam passes from its check_more view. Pull-to-refresh and load-more both call
 * loadVideos, which reads the page number and size from AutoLoadRefreshLayout, so the layout's
 * paging state decides which page is asked for. After a response the layout is updated first, and
 * isFirstPage then decides whether the adapter's items are replaced or extended.
 */
package com.evtalor.threebears.activity.match;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.evtalor.framework.bean.ErrorInfo;
import com.evtalor.framework.system.http.SystemHttp;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.VideoListAdapter2;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.framework.system.callback.RequestCallback;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.PageIdRequest;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

public class ActivityVideoListMatch extends BaseToolBarActivity {
    /**
     * Owns the paging state (page count, page size, refreshing flag) that every request reads.
     */
    private AutoLoadRefreshLayout refreshLayout;
    private VideoListAdapter2 videoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list_match);
        initViews();
        loadVideos();
    }

    private void initViews() {
        refreshLayout = (AutoLoadRefreshLayout) findViewById(R.id.video_list_refresh);
        ListView videoList = (ListView) findViewById(R.id.video_list_match);
        videoAdapter = new VideoListAdapter2(
                this, "81", "");
        videoList.setAdapter(videoAdapter);
        // Both callbacks call the same method, and the layout's page count decides which page is
        // fetched.
        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
            @Override
            public void onLoadMore(AutoLoadRefreshLayout refreshLayout, View view, int cursorPosition) {
                loadVideos();
            }

            @Override
            public void onRefresh() {
                loadVideos();
            }
        });
    }

    private void loadVideos() {
        // The id is read from the intent again for each page, so every page asks for the same
        // team.
        String id = getIntent().getStringExtra("id");
        PageIdRequest request = new PageIdRequest(
                "Competition", "teamVideo");
        request.id = id;
        // Page number and page size are sent as strings.
        request.page = refreshLayout.getPageCount() + "";
        request.pagesize = refreshLayout.getPageSize() + "";
        request.setCacheEnabled(true);
        // No loading dialog while the pull-to-refresh indicator is showing
        request.setShowLoading(!refreshLayout.isPullRefreshing());
        getSystem(SystemHttp.class).request(this, request,
                new RequestCallback<List<Video>>() {
                    @Override
                    public void onSuccess(List<Video> object,ErrorInfo exception) {
                        super.onSuccess(object,exception);
                        // The layout is given the page before the adapter is updated, and the
                        // first page replaces the list so a refresh drops older pages.
                        refreshLayout.setLoadOver(object);
                        if (refreshLayout.isFirstPage()) {
                            videoAdapter.setItems(object);
                        } else {
                            videoAdapter.addItems(object);
                        }
                    }

                    @Override
                    public void onFailure(ErrorInfo exception) {
                        super.onFailure(exception);
                        // The layout is told the load failed before the toast appears.
                        refreshLayout.onLoadFailed();
                        showToast(exception.message);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // Stops the pull-to-refresh indicator only when it is running, so a
                        // load-more response leaves it alone.
                        if (refreshLayout.isPullRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    @Override
    public String initToolBar(Toolbar toolbar) {
        // The toolbar title comes from this return value.
        return getString(R.string.videos);
    }
}
