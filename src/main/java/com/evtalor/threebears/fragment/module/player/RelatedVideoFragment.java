/*
 * Shows a paged grid of videos related to the Video passed under "key_video", inside a panel that
 * the host activity can hide. onCreate reads the video, and onCreateView inflates the layout,
 * wires the close control, the grid and the refresh layout, then starts the first load. loadVideos
 * sends a cached PageAlbumRequest whose paging comes from the refresh layout, and it fills the
 * adapter on success. onCreateData switches to a new video and reloads in place when the view
 * already exists. onDestroyView drops the grid and the adapter so that late network callbacks stop
 * touching views.
 */
package com.evtalor.threebears.fragment.module.player;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.system.resource.ResourceSystem;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.adapter.VideoGridAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.PageAlbumRequest;
import com.evtalor.threebears.view.GridViewWithHeaderAndFooter;
import com.evtalor.threebears.view.ViewFilter;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

public class RelatedVideoFragment extends BaseFragment {
    private AutoLoadRefreshLayout refreshLayout;
    private VideoGridAdapter adapter;
    /**
     * The video whose related list is loaded; onCreateData replaces it, and each request reads it
     * afresh.
     */
    private Video video;
    private GridViewWithHeaderAndFooter gridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must carry a Serializable Video under key_video; if no arguments bundle was
        // set, getArguments() returns null and this line throws.
        video = (Video) getArguments().getSerializable("key_video");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.rootView = (ViewGroup) inflater.inflate(R.layout.fragment_play_page_aboutlist, container, false);
        initView();
        // The first load passes false: it appends to the still-empty adapter and lets the request
        // show its loading indicator.
        loadVideos(false);
        return rootView;
    }

    private void initView() {
        TextView tvMore = (TextView) rootView.findViewById(R.id.tv_more);
        // tv_more becomes the close control, with the cancel_text drawable on its right side.
        Drawable drawable = getSystem(ResourceSystem.class).getDrawable(R.drawable.cancel_text);
        tvMore.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        tvMore.setVisibility(View.VISIBLE);
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.search_text_video);
        // The cast requires the host activity to implement FlashFragmentHost, otherwise a tap
        // throws ClassCastException.
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏
                ((FlashFragmentHost) getActivity()).hideFlashFragment();
            }
        });
        //点击父容器提供事件处理
        rootView.findViewById(R.id.parent).setOnClickListener(new View.OnClickListener() {
            // Registering even an empty listener makes the container clickable, so taps on its
            // blank areas are consumed here instead of reaching views behind the panel.
            @Override
            public void onClick(View v) {
                //为其提供事件处理
            }
        });
        gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.fragment_tab_game_gv);
        // The refresh layout is taken to be the grid's direct parent, so the layout must nest the
        // grid directly inside an AutoLoadRefreshLayout or this cast fails.
        refreshLayout = (AutoLoadRefreshLayout) gridView.getParent();
        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnAutoRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh replaces the grid contents, while onLoadMore below appends the
                // next page.
                loadVideos(true);
            }

            @Override
            public void onLoadMore(AutoLoadRefreshLayout autoLoadRefreshLayout, View v, int position) {
                loadVideos(false);
            }
        });

        adapter = new VideoGridAdapter(getActivity());
        adapter.setItemClickListener(new ViewFilter() {
            @Override
            public boolean accept(View v, int position) {
                //隐藏
                ((FlashFragmentHost) getActivity()).hideFlashFragment();
                // Item clicks handled inside the adapter also hide the panel, and false is
                // returned to VideoGridAdapter.
                return false;
            }
        });
        adapter.setFragment(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens ActivityVideoPlay with the tapped video's id under video_id; any failure
                // here, such as a bad cast or lookup, is printed and the tap does nothing else.
                try {
                    Bundle bundle = new Bundle();
                    Video one = (Video) adapter.getItem(position);
                    bundle.putString("video_id", one.id);
                    ToastUtils.startActivity(getContext(), ActivityVideoPlay.class, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 加载源数据
     */
    private void loadVideos(final boolean refresh) {
        PageAlbumRequest request = new PageAlbumRequest("Base", "relatedVideo");
        request.id = video.id;
        // Paging values are the layout's counters turned into strings, e.g. page count 2 and page
        // size 20 become "2" and "20".
        request.page = refreshLayout.getPageCount() + "";
        request.pagesize = refreshLayout.getPageSize() + "";
        request.setUseCache(true);
        // The request's loading indicator is shown only when refresh is false, so a
        // pull-to-refresh runs without it.
        request.setShowLoading(!refresh);
        getSystem(HttpService.class).sendRequest(getContext(), request, new BaseRequestCallback<List<Video>>() {
            @Override
            public void onSuccess(List<Video> t, ResponseError error) {
                super.onSuccess(t, error);
                // After onDestroyView the adapter is null, so a response that arrives late returns
                // here without touching views.
                if (refreshLayout == null || adapter == null) return;
                refreshLayout.setLoadOver(t);
                // A refresh replaces all items and scrolls back to the first cell; any other load
                // appends the page after the current items.
                if (refresh) {
                    adapter.setItems(t);
                    gridView.smoothScrollToPosition(0);
                } else {
                    adapter.addItems(t);
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                // The message is shown before the null check, so it still appears after the view
                // is gone; finishLoad is called only while the view exists.
                showMessage(error.message);
                if (refreshLayout == null || adapter == null) return;
                refreshLayout.finishLoad();
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // refreshLayout is kept, but a null adapter is enough for the checks in the request
        // callbacks and in onCreateData to skip work on views.
        gridView = null;
        adapter = null;
    }

    /**
     * 切换视频后刷新相关视频
     *
     * @param arguments 包含 key_video
     */
    @Override
    public void onCreateData(Bundle arguments) {
        super.onCreateData(arguments);
        // The new video is stored even when there is no view, so the next onCreateView loads for
        // it; an existing view is refreshed at once.
        video = (Video) arguments.getSerializable("key_video");
        if (refreshLayout != null && adapter != null) {
            loadVideos(true);
        }
    }
}
