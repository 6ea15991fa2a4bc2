/*
 * Shows the outcome of one red bag, identified by the "id" extra: a header with the sender, their
 * note and the amount received (if any), and a paged list of entries below it. onCreate records a
 * statistics event, builds the RecyclerView with the header held inside the adapter, then sends
 * two independent requests. The info response fills the header, and the list response fills the
 * adapter. The first page replaces the items and later pages append, with paging state kept in the
 * AutoLoadRefreshLayout.
 */
package com.evtalor.threebears.activity.circle;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.RedBagAdapter;
import com.evtalor.threebears.frame.BaseFragmentActivity;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.Coupon;
import com.evtalor.threebears.model.RedBag;
import com.evtalor.threebears.model.request.IdOnlyRequest2;
import com.evtalor.threebears.model.request.VideoListRequest;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

public class ActivityRedBagResult extends BaseFragmentActivity {

    private RedBagAdapter      redBagAdapter;
    private AutoLoadRefreshLayout refreshLayout;
    private RecyclerView       recyclerView;
    private String             redBagId;
    /**
     * Inflated in addHeaderView and held by the adapter as its header. bindRedBagInfo looks up its
     * children, so it must exist before the info response arrives, which initViews running first
     * in onCreate ensures.
     */
    private View               headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_bag_result);
        redBagId = getIntent().getStringExtra("id");
        // The view event is recorded with the red bag id before any request is sent.
        getSystem(StatisticsService.class).recordEvent("red_packet", redBagId,
                                                           "4");
        // initViews must come before both loads, because loadRedBagList reads refreshLayout and
        // bindRedBagInfo reads headerView.
        initViews();
        loadRedBagInfo();
        loadRedBagList();
    }

    private void loadRedBagInfo() {
        IdOnlyRequest2 request = new IdOnlyRequest2("User",
                                                                          "redPacketInfo");
        request.id = redBagId;

        getSystem(HttpService.class).sendRequest(
                this, request, new BaseRequestCallback<Coupon>() {

                    @Override
                    public void onSuccess(Coupon result, ResponseError
                            error) {
                        super.onSuccess(result, error);
                        bindRedBagInfo(result);
                    }

                    @Override
                    public void onFailure(ResponseError error) {
                        super.onFailure(error);
                        showToast(error.message);
                    }
                });
    }

    private void bindRedBagInfo(Coupon result) {
        TextView name = (TextView) headerView.findViewById(R.id.name);
        TextView wish = (TextView) headerView.findViewById(R.id.content);
        TextView wolfSkin = (TextView) headerView.findViewById(R.id.wolves);
        TextView detail = (TextView) headerView.findViewById(R.id.detail);
        ImageView imgUser = (ImageView) headerView.findViewById(R.id.user_img);
        // The sender nickname is followed by the red_packet suffix string; the note goes through
        // ToastUtils.decodeText before display.
        name.setText(result.nickname + getString(R.string.red_packet));
        wish.setText(ToastUtils.decodeText(result.remark));
        detail.setText(result.title);
        // The received amount is shown only when is_get is "1"; otherwise the whole row containing
        // it, the TextView's parent, is hidden.
        if ("1".equals(result.is_get)) {
            wolfSkin.setText(result.get_price);
        } else {
            ((View)wolfSkin.getParent()).setVisibility(View.GONE);
        }
        // The sender image is loaded with the default user icon passed for all three fallback
        // arguments.
        ServiceLocator.getInstance().getService(ImageLoader.class).loadImage(this, imgUser,
                                                              result.image,
                                                              R.drawable.icon_user_default,
                                                              R.drawable.icon_user_default,
                                                              R.drawable.icon_user_default);
    }

    private void loadRedBagList() {
        VideoListRequest request = new VideoListRequest(
                "User", "redPacketList");

        request.id = redBagId;
        request.pagesize = refreshLayout.getPageSize() + "";
        request.page = refreshLayout.getPageCount() + "";

        getSystem(HttpService.class).sendRequest(
                this, request, new BaseRequestCallback<List<RedBag>>() {

                    @Override
                    public void onSuccess(List<RedBag> result, ResponseError
                            error) {
                        super.onSuccess(result, error);
                        // A first-page response replaces the adapter items and any later page is
                        // appended; after that the result goes to the layout.
                        if (refreshLayout.isFirstPage())
                            redBagAdapter.setItems(result);
                        else
                            redBagAdapter.addItems(result);
                        refreshLayout.setLoadOver(result);
                    }

                    @Override
                    public void onFailure(ResponseError error) {
                        super.onFailure(error);
                        // On failure the loading state is ended and the message shown; rows
                        // already listed stay.
                        refreshLayout.finishLoad();
                        showToast(error.message);
                    }
                });
    }

    private void initViews() {
        setupRecyclerView();
        setupHeader();
    }

    private void setupHeader() {
        // Besides wiring the back button, this gives the view with id line a height equal to the
        // status bar height.
        View line = findViewById(R.id.line);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((RelativeLayout.LayoutParams)line.getLayoutParams()).height = ToastUtils.getStatusBarHeight(this);
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView
                .setLayoutManager(new LinearLayoutManager(this,
                                                          LinearLayoutManager.VERTICAL,
                                                          false));
        // Assumes the RecyclerView's direct parent is the AutoLoadRefreshLayout; any other parent
        // makes this cast throw.
        refreshLayout = (AutoLoadRefreshLayout) recyclerView
                .getParent();
        redBagAdapter = new RedBagAdapter(this);
        // The layout is disabled here, yet the paging listener below is still registered, so
        // loadRedBagList stays the handler for any refresh or load-more callback it delivers.
        refreshLayout.setEnabled(false);
        // The header is added to the adapter before the adapter is attached to the RecyclerView.
        addHeaderView();
        recyclerView.setAdapter(redBagAdapter);
        refreshLayout
                .setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {

                    @Override
                    public void onRefresh() {
                        loadRedBagList();
                    }

                    @Override
                    public void onLoadMore(AutoLoadRefreshLayout layout, View footerView,
                                           int listSize) {
                        loadRedBagList();

                    }
                });
    }

    private void addHeaderView() {
        // Inflated with the RecyclerView as the parent for layout parameters but not attached to
        // it, since the adapter places it as the header row.
        headerView = inflater.inflate(R.layout.header_red_bag,
                                                        recyclerView, false);
        redBagAdapter.addHeader(headerView);
    }
}
