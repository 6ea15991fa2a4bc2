/*
 * Shows a paged list of videos for one game category, taking the category id and title from
 * LoginNavigator jump data or, failing that, from intent extras. onCreate resolves both values,
 * then builds the list and sends the first request. initListView has to run before loadVideos,
 * because loadVideos reads the page and page size from refreshLayout. Each reply either replaces
 * the adapter rows (first page) or appends to them, and pull-to-refresh and load-more both go back
 * through loadVideos.
 */
package com.evtalor.threebears.activity.game;

import android.content.Context;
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
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏分类视频列表
 */
public class ActivityGameListVideo extends BaseToolBarActivity {
    /**
     * Intent extra keys, read only when no jump data is present.
     */
    public static final String PUTKEY_GAMEID = "gameId";
    public static final String PUTKEY_TITLE = "appTitle";

    private TextView titleView;
    /**
     * Stays empty when the jump data lacks a title; the intent path overwrites it, and that value
     * can be null.
     */
    private String title = "";
    private AutoLoadRefreshLayout refreshLayout;
    private VideoListAdapter2 videoAdapter;
    private String gameId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_update);
        // Jump data takes precedence: when it parses to a JSON object, the intent extras are
        // ignored entirely.
        JSONObject jsonObject = getSystem(LoginNavigator.class).parseJumpData((Context) this);
        if (jsonObject!=null) {
            try {
                // A missing key throws JSONException and whatever was read before it is kept. A
                // missing cate_id leaves gameId null, and a missing title leaves title empty.
                gameId = jsonObject.getString("cate_id");
                title = URLDecoder.decode(jsonObject.getString("title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            gameId = getIntent().getStringExtra(PUTKEY_GAMEID);
            title = getIntent().getStringExtra(PUTKEY_TITLE);
        }

        // titleView is assigned only in initToolBar, so this guard skips the title view if that
        // has not run yet.
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        // Order matters: loadVideos dereferences refreshLayout and videoAdapter, which
        // initListView creates.
        initListView();
        loadVideos();
    }

    /**
     * 加载视频列表
     */
    private void loadVideos() {
        IdPagingRequest req = new IdPagingRequest("Base", "cateVideo");
        req.id = gameId;
        // Paging values are read from the layout on every call, so the same request code serves
        // the first load, a refresh and each load-more.
        req.page = "" + refreshLayout.getPageCount();
        req.pagesize = "" + refreshLayout.getPageSize();
        getSystem(HttpService.class).sendRequest(ActivityGameListVideo.this, req, new BaseRequestCallback<List<Video>>() {
            @Override
            public void onSuccess(final List<Video> videos, ResponseError error) {
                super.onSuccess(videos, error);
                refreshLayout.setLoadOver(videos);
                // A first-page reply replaces the rows so a refresh drops stale items; later pages
                // are appended.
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

        // The ListView must be a direct child of an AutoLoadRefreshLayout in the layout file; any
        // other parent makes this cast throw.
        refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
        refreshLayout.setEmptyText(getString(R.string.there_is_no_video));
        refreshLayout.setEmptyDrawable(R.drawable.empty_order);
        videoAdapter = new VideoListAdapter2(ActivityGameListVideo.this, "21", "21");
        listView.setAdapter(videoAdapter);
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

    @Override
    public String initToolBar(Toolbar toolbar) {
        titleView = (TextView) toolbar.findViewById(R.id.tool_title);
        // Concatenating with an empty string turns a null title into the text "null" instead of
        // passing null on.
        return "" + title;
    }
}
