/*
 * Shows the highlight videos of one match as a paged list with pull-to-refresh and auto load-more.
 * The match id arrives through the fragment arguments and is read when the view is created. Each
 * page request is built from the paging counters held by the refresh layout, and the callback then
 * replaces the list on the first page and appends on later pages.
 */
package com.evtalor.threebears.fragment.module.match;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.VideoListAdapter2;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.IdPagingRequest;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

/**
 * 赛事集锦视频
 */
public class TriviaVideoFragment extends BaseFragment {

    /**
     * 赛事id
     */
    private String matchId;
    private VideoListAdapter2 adapter;
    private AutoLoadRefreshLayout refreshLayout;

    /**
     * Stores the match id under the key "id"; onCreateView reads it back from the same key, so the
     * two must stay in step.
     */
    public static TriviaVideoFragment newInstance(String matchId) {
        Bundle args = new Bundle();
        args.putString("id", matchId);
        TriviaVideoFragment fragment = new TriviaVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_match_video_trivia, container,
                false);
        matchId = getArguments().getString("id");
        initViews(contentView);
        // initViews must run first, because loadVideos reads page counters from refreshLayout and
        // fills adapter, and both are assigned there.
        loadVideos();

        return contentView;
    }

    /**
     * 加载视频
     */
    private void loadVideos() {
        // A null or empty match id sends no request and leaves the list as it is.
        if (!TextUtils.isEmpty(matchId)) {
            IdPagingRequest request = new IdPagingRequest("Competition", "featureVideo");
            request.id = matchId;
            request.page = "" + refreshLayout.getPageCount();
            request.pagesize = "" + refreshLayout.getPageSize();
            getSystem(HttpService.class).sendRequest(getActivity(), request, new BaseRequestCallback<List<Video>>() {

                @Override
                public void onSuccess(List<Video> result, ResponseError error) {
                    super.onSuccess(result, error);
                    // The raw result is handed to the layout before the adapter, and isFirstPage
                    // then decides whether the rows replace the list or are appended to it.
                    refreshLayout.setLoadOver(result);
                    if (refreshLayout.isFirstPage()) {
                        adapter.setItems(result);
                    } else {
                        adapter.addItems(result);
                    }
                }

                @Override
                public void onError(ResponseError error) {
                    super.onError(error);
                    // Stops the refresh or load-more indicator on failure; the list keeps its
                    // current rows.
                    refreshLayout.finishLoad();
                }
            });
        }
    }

    private void initViews(View parent) {
        ListView listView = (ListView) parent.findViewById(R.id.listView);
        // The layout is taken as the list's direct parent, so the list must sit directly inside an
        // AutoLoadRefreshLayout in the inflated layout.
        refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
        refreshLayout.setEmptyText(getString(R.string.no_any_event_trivia));
        refreshLayout.setEmptyDrawable(R.drawable.empty_video_trivia);
        adapter = new VideoListAdapter2(getActivity(), "21", "21");
        adapter.setShowAnchorName(false);
        adapter.setShowDownload(false);
        listView.setAdapter(adapter);
        // Pull-to-refresh and load-more both call the same loader; which page it asks for comes
        // only from the layout's page counter at that moment.
        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {

            @Override
            public void onRefresh() {
                loadVideos();
            }

            @Override
            public void onLoadMore(AutoLoadRefreshLayout v, View footer, int state) {
                loadVideos();
            }
        });
    }

}
