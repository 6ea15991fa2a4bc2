/*
 * Shows a paged list of Video items from the Mine/orderUpdate request in a ListView inside an
 * AutoLoadRefreshLayout. Pull-to-refresh is disabled, so after the first load in onCreate, further
 * pages come through the layout's load-more callback, which reuses loadOrders. The layout supplies
 * the page number and size and is told through setLoadOver how the page went. Its isRefreshing
 * state decides whether the results replace or extend the adapter's items.
 */
package com.evtalor.threebears.activity.message;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.VideoListAdapter2;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.PagingRequest;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

/**
 * 【订单更新】页面
 */
public class ActivityOrderUpdate extends BaseToolBarActivity {
    private AutoLoadRefreshLayout refreshLayout;
    private VideoListAdapter2 adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_update);
        initViews();

        // The mask is shown only here, but onComplete hides it after every request, including
        // later pages.
        AppUtils.showLoading(this);
        loadOrders();

    }
    private void loadOrders() {
        PagingRequest request = new PagingRequest("Mine", "orderUpdate");
        // Page number and size are read from the refresh layout and sent as strings; this class
        // never advances the page itself.
        request.page = "" + refreshLayout.getPageCount();
        request.pagesize = "" + refreshLayout.getPageSize();

        getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<List<Video>>() {
            @Override
            public void onSuccess(List<Video> videos, ResponseError error) {
                super.onSuccess(videos, error);
                // The layout sees the result list before the adapter changes. While refreshing,
                // the list replaces the adapter's items; otherwise it is appended.
                refreshLayout.setLoadOver(videos);
                if (refreshLayout.isRefreshing()) {
                    adapter.setItems(videos);
                } else {
                    adapter.addItems(videos);
                }
            }

            @Override
            public void onFailure(ResponseError responseError) {
                super.onFailure(responseError);
                showToast(responseError.message);
                // Reports the failure to the layout after the toast, so it can leave its loading
                // state.
                refreshLayout.onLoadFailed();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                AppUtils.hideLoading();
            }
        });
    }

    @Override
    public String initToolBar(Toolbar mToolBarView) {
        return getString(R.string.sub_referesh);
    }

    private void initViews() {
        ListView listView = (ListView) findViewById(R.id.listView);
        refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
        // 禁止下拉刷新
        refreshLayout.setEnabled(false);
        refreshLayout.setEmptyText(getString(R.string.sub_no_referesh));
        refreshLayout.setEmptyDrawable(R.drawable.empty_order);

        adapter = new VideoListAdapter2(this, "71", "71");
        listView.setAdapter(adapter);
        // Both callbacks call loadOrders; which page is fetched depends on the layout's page count
        // at that moment.
        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
            @Override
            public void onLoadMore(AutoLoadRefreshLayout refreshLayout, View footer,
                          int lastVisibleItem) {
                loadOrders();
            }

            @Override
            public void onRefresh() {
                loadOrders();
            }
        });



    }

}
