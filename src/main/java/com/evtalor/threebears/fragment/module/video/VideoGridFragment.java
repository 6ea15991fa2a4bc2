/*
 * Shows a grid of videos of one type, where the type is passed as the "type" argument through
 * newInstance. onCreate reads the argument, onCreateView inflates the layout, and onViewCreated
 * wires the refresh layout and adapter and makes the first load. Every load, whether refresh or
 * more, goes through loadVideos. loadVideos sends the refresh layout's page and page size, then
 * replaces the grid items on the first page and appends them otherwise.
 */
package com.evtalor.threebears.fragment.module.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.VideoGridAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.TypedListRequest;
import com.evtalor.threebears.view.GridViewWithHeaderAndFooter;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

public class VideoGridFragment extends BaseFragment {

    private AutoLoadRefreshLayout refreshLayout;
    private String type;
    private VideoGridAdapter adapter;

    /**
     * Stores the type in the arguments bundle that onCreate reads back; a fragment built with the
     * bare constructor has no arguments.
     */
    public static VideoGridFragment newInstance(String type) {
        VideoGridFragment fragment = new VideoGridFragment();
        Bundle arguments = new Bundle();
        arguments.putString("type", type);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getString("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so the root's layout attributes are not resolved against
        // container.
        rootView = (ViewGroup)inflater.inflate(R.layout.view_autoload_grid,null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GridViewWithHeaderAndFooter gridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.gridView);
        // The grid's direct parent in the layout has to be the AutoLoadRefreshLayout for this cast
        // to hold.
        refreshLayout = (AutoLoadRefreshLayout) gridView.getParent();
        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
            @Override
            public void onRefresh() {
                // Refresh and load-more both go through loadVideos; the page fetched depends only
                // on the layout's page count.
                loadVideos();
            }

            @Override
            public void onLoadMore(AutoLoadRefreshLayout refreshLayout, View view, int position) {
                loadVideos();
            }
        });
        adapter = new VideoGridAdapter(getContext());
        adapter.setFragment(this);
        gridView.setAdapter(adapter);
        loadVideos();
    }

    private void loadVideos() {
        TypedListRequest request = new TypedListRequest("Game", "otherVideos");
        request.type = type;
        request.page = ""+refreshLayout.getPageCount();
        request.pagesize = ""+refreshLayout.getPageSize();
        getSystem(HttpService.class).send(getActivity(), request, new BaseRequestCallback<List<Video>>() {
            @Override
            public void onSuccess(List<Video> videos, ResponseError error) {
                super.onSuccess(videos, error);
                // setLoadOver sees the page before isFirstPage is checked, so replace or append is
                // chosen from the layout's state after this page.
                refreshLayout.setLoadOver(videos);
                if (refreshLayout.isFirstPage()) {
                    adapter.setItems(videos);
                } else {
                    adapter.addItems(videos);
                }
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                // On failure the layout's loading state ends, the error message is shown, and the
                // grid keeps its current items.
                refreshLayout.finishLoad();
                showToast(error.message);
            }
        });
    }
}
