/*
 * Shows a paged, pull-to-refresh list of albums whose title and source come from the intent. When
 * the isAll extra is true it loads Find/hotAlbum, otherwise Index/menuUserAlbum for the given id.
 * Refresh and load-more both call loadAlbums, which takes page and page size from the refresh
 * layout, replaces the items when refreshing and appends them otherwise.
 */
package com.evtalor.threebears.activity.main;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.PlaySingleAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.PlaySingleEntity;
import com.evtalor.threebears.model.request.CateIdPagedRequest;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

public class ActivityMenuUserAlbum extends BaseToolBarActivity {

    public static final String KEY_TITLE = "title";
    public static final String KEY_ID = "id";
    private AutoLoadRefreshLayout listLayout;
    private PlaySingleAdapter albumAdapter;
    /**
     * Read from the isAll extra; chooses the hot-album request over the per-menu one.
     */
    private boolean allAlbums = false;
    /**
     * Sent as the request id only for menuUserAlbum.
     */
    private String albumId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(KEY_TITLE);
        albumId = getIntent().getStringExtra(KEY_ID);
        allAlbums = getIntent().getBooleanExtra("isAll", false);
        setContentView(R.layout.activity_player_short_videos);
        ((TextView)findViewById(R.id.tool_title)).setText(title);
        findViewById(R.id.tool_title).setVisibility(View.VISIBLE);
        // initList must run first: loadAlbums reads listLayout for paging.
        initList();
        loadAlbums();
    }

    private void initList() {
        ListView listView = (ListView) findViewById(R.id.listView);
        // The ListView's direct parent in the layout must be the AutoLoadRefreshLayout, or this
        // cast throws.
        listLayout = (AutoLoadRefreshLayout) listView.getParent();
        albumAdapter = new PlaySingleAdapter(this);
        listView.setAdapter(albumAdapter);
        // Both callbacks issue the same request; the page number read from listLayout is what
        // tells a refresh from a next page.
        listLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
            @Override
            public void onRefresh() {
                loadAlbums();
            }

            @Override
            public void onLoadMore(AutoLoadRefreshLayout autoLoadRefreshLayout, View view, int i) {
                loadAlbums();
            }
        });
    }

    @Override
    public String initToolBar(Toolbar toolBar) {
        // Returns null; the intent's title is written into tool_title in onCreate instead.
        return null;
    }

    private void loadAlbums() {
        CateIdPagedRequest request;
        if (allAlbums) {
            request = new CateIdPagedRequest("Find", "hotAlbum");
        } else {
            request = new CateIdPagedRequest("Index", "menuUserAlbum");
            request.id = albumId;
        }
        request.setRequestMode(0);
        // Page number and size come from the layout's paging state at the time of the call.
        request.page = listLayout.getPageCount();
        request.pagesize = listLayout.getPageSize();
        request.setCacheEnabled(false);
        request.setShowLoading(false);
        getSystem(HttpService.class).a(this, request, new BaseRequestCallback<List<PlaySingleEntity>>() {
            @Override
            public void onSuccess(List<PlaySingleEntity> entities, ResponseError f) {
                super.onSuccess(entities, f);
                // The layout is given each page's result before the adapter is updated.
                listLayout.setLoadOver(entities);
                // A refresh replaces the list; any other load appends to it.
                if (listLayout.isRefreshing()) {
                    albumAdapter.setItems(entities);
                } else {
                    albumAdapter.addItems(entities);
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                // Failures go back to the layout through loadFailed; the adapter keeps its current
                // items.
                listLayout.loadFailed();
            }
        });
    }
}
