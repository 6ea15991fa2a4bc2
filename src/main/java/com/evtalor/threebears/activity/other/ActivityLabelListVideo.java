/*
 * Opens with a VideoTag passed through launch and lists the videos that match it. The refresh
 * layout owns the paging: its page count and page size go into every request, its refresh and
 * load-more callbacks both call loadVideos, and isFirstPage decides whether a reply replaces the
 * adapter's items or extends them. Each page's list is handed to setLoadOver before the adapter is
 * updated.
 */
package com.evtalor.threebears.activity.other;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.VideoListAdapter2;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.request.SearchRequest;
import com.evtalor.threebears.model.resp.VideoCateList;
import com.evtalor.threebears.model.resp.VideoTag;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

/**
 * 标签视频列表
 * <p>
 * Lists the videos of one tag: a video search for the tag's title within the tag's cate_id,
 * paged by the refresh layout.
 */
public class ActivityLabelListVideo extends BaseToolBarActivity {

    /**
     * Extra key for the serialized VideoTag; launch writes it and onCreate reads it.
     */
    public static final String KEY_TAG = "key_tag";

    private VideoTag tag;
    private AutoLoadRefreshLayout refreshLayout;
    private VideoListAdapter2 videoAdapter;

    /**
     * 打开某个标签的视频列表
     */
    public static void launch(Context context, VideoTag tag) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_TAG, tag);
        ToastUtils.startActivity(context, ActivityLabelListVideo.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag is read before setContentView, because initToolBar runs inside it and shows the
        // tag's title.
        tag = (VideoTag) getIntent().getSerializableExtra(KEY_TAG);
        setContentView(R.layout.activity_order_update);
        // Without a tag there is nothing to search for, so the screen closes before any list setup
        // or request.
        if (tag == null) {
            finish();
            return;
        }
        // initListView must run first, because loadVideos reads refreshLayout and its callback
        // writes to videoAdapter.
        initListView();
        loadVideos();
    }

    @Override
    public String initToolBar(Toolbar toolbar) {
        // Null when the extra was missing, in which case onCreate then closes the screen.
        return tag == null ? null : tag.title;
    }

    /**
     * 加载标签视频
     */
    private void loadVideos() {
        SearchRequest request = new SearchRequest("Base", "search2");
        // The search combines the tag's title as the keyword with the tag's cate_id, with type
        // "video".
        request.keyword = tag.title;
        request.type = "video";
        request.cate_id = tag.cate_id;
        // Page and page size are sent as strings taken from the refresh layout, so each request
        // asks for whatever page the layout is on.
        request.page = "" + refreshLayout.getPageCount();
        request.pagesize = "" + refreshLayout.getPageSize();
        getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<VideoCateList>() {
            @Override
            public void onSuccess(VideoCateList response, ResponseError error) {
                super.onSuccess(response, error);
                // A null reply only ends the loading state; the list keeps its current items.
                if (response == null) {
                    refreshLayout.finishLoad();
                    return;
                }
                // Called before the adapter changes, even when data_list is null.
                refreshLayout.setLoadOver(response.data_list);
                // The first page replaces the list, and later pages are appended to it.
                if (refreshLayout.isFirstPage()) {
                    // On the first page setItems receives data_list even when it is null, while
                    // later pages skip a null list so the existing rows stay.
                    videoAdapter.setItems(response.data_list);
                } else if (response.data_list != null) {
                    videoAdapter.addItems(response.data_list);
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                // finishLoad ends the loading state so the user can pull or scroll again, and the
                // items already shown stay.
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
        // Pull-to-refresh and load-more both run the same loadVideos; the refresh layout's page
        // count is what tells the two requests apart.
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
