/*
 * Shows an anchor's videos in a paged grid, filtered by category tabs. onViewCreated builds the
 * grid first and then loads the tabs from "Anchor"/"videoMenu". That request's onFinish loads
 * videos for currentCateId, which is "0" until a tab is tapped. Tapping a tab restyles all tabs,
 * resets paging and reloads. Pull-to-refresh and load-more reload the current category, and the
 * refresh layout supplies the page number and size. The skipType argument is passed to the grid
 * adapter and to the play screen.
 */
package com.evtalor.threebears.fragment.module.anchor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.adapter.VideoGridAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.DetailIdRequest2;
import com.evtalor.threebears.model.request.SortedCatePageRequest;
import com.evtalor.threebears.model.resp.GameTab;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class AnchorVideoFragment extends BaseFragment {
    private String anchorId;
    private AutoLoadRefreshLayout refreshLayout;
    private String skipType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_anchor_space_video, container, false);
        // Both values come from the arguments; a missing key leaves them null.
        anchorId = getArguments().getString("id");
        skipType = getArguments().getString("skipType");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initVideoGrid must run first, because the tab and video callbacks use refreshLayout and
        // videoAdapter, which it assigns.
        initVideoGrid();
        loadTabs();
    }

    private void loadTabs() {
        DetailIdRequest2 request = new DetailIdRequest2("Anchor", "videoMenu");
        request.id = anchorId;
        getSystem(HttpService.class).request(getActivity(), request,
                new BaseRequestCallback<List<GameTab>>() {
                    @Override
                    public void onSuccess(List<GameTab> list, ResponseError error) {
                        super.onSuccess(list, error);
                        showTabs(list);
                    }

                    @Override
                    public void onError(ResponseError error) {
                        super.onError(error);
                        showToast(error.message);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loadVideos(currentCateId);
                    }
                });
    }

    private void loadVideos(final String cateId) {
        SortedCatePageRequest request = new SortedCatePageRequest("Anchor",
                "videoList");
        request.id = anchorId;
        request.cate_id = cateId;
        request.sort = "1";
        // The page number and page size come from the refresh layout's own counters, which
        // resetPaging and load-more move, and are sent as strings.
        request.page = refreshLayout.getPageCount() + "";
        request.pagesize = refreshLayout.getPageSize() + "";
        // Read now: a load-more fired before this reply moves the layout's page on.
        final boolean firstPage = refreshLayout.isFirstPage();
        getSystem(HttpService.class).request(getActivity(), request,
                new BaseRequestCallback<List<Video>>() {
                    @Override
                    public void onSuccess(List<Video> list, ResponseError error) {
                        super.onSuccess(list, error);
                        refreshLayout.setLoadOver(list);
                        // Game names are shown only for category "0". Any other cate id, for
                        // example one set from a tab's tag, hides them.
                        videoAdapter.setHideGameName(!"0".equals(cateId));
                        // A first-page reply replaces the grid's items and later pages are
                        // appended. firstPage is read before the request is sent, for the reason
                        // given above it.
                        if (firstPage) {
                            videoAdapter.setItems(list);
                        } else {
                            videoAdapter.addItems(list);
                        }

                    }

                    @Override
                    public void onError(ResponseError error) {
                        super.onError(error);
                        refreshLayout.finishLoad();
                        videoAdapter.setHideGameName(!"0".equals(cateId));
                        // On failure the grid is redrawn so the hide-game-name setting for this
                        // category still applies to the existing items.
                        videoAdapter.notifyDataSetChanged();
                        showToast(error.message);
                    }
                });
    }


    private VideoGridAdapter videoAdapter;

    private void initVideoGrid() {
        videoAdapter = new VideoGridAdapter(getActivity());
        videoAdapter.setSource(skipType);
        GridView videoList = (GridView) rootView
                .findViewById(R.id.player_about_gv);
        // The GridView's direct parent must be an AutoLoadRefreshLayout, or this cast fails.
        refreshLayout = (AutoLoadRefreshLayout) videoList.getParent();
        refreshLayout
                .setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
                    @Override
                    public void onRefresh() {
                        // Refresh and load-more both reload currentCateId. The page comes from the
                        // layout's counters, so the pageCount argument is not used.
                        loadVideos(currentCateId);
                    }

                    @Override
                    public void onLoadMore(AutoLoadRefreshLayout layout,
                                           View scrollChild, int pageCount) {
                        loadVideos(currentCateId);
                    }
                });
        videoList.setAdapter(videoAdapter);

        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // There is no header here, so position indexes the adapter directly.
                Bundle skipBundle = ActivityVideoPlay.getSkipBundle(((Video) videoAdapter.getItem(position)).id, null, false, skipType);
                ToastUtils.startActivity(getActivity(),
                        ActivityVideoPlay.class, skipBundle);

            }
        });
    }

    private LinearLayout tabLayout;

    /**
     * Each tab is a TextView tagged with its GameTab id, which onTabSelected reads back as the
     * category id. A null list adds no tabs.
     */
    private void showTabs(List<GameTab> list) {
        tabLayout = (LinearLayout) rootView
                .findViewById(R.id.anchor_paly_type);
        if (list == null) {
            list = new ArrayList<GameTab>();
        }
        for (int i = 0; i < list.size(); i++) {
            TextView textView = new TextView(getActivity());
            textView.setTag(list.get(i).id);
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins and setPadding take raw pixels, so these spacings are not scaled to
            // screen density.
            layout.setMargins(15, 15, 15, 15);
            textView.setLayoutParams(layout);
            textView.setText(list.get(i).title);
            textView.setPadding(10, 10, 10, 10);
            // The first tab is drawn as selected and the rest use the unselected drawable and
            // default text color.
            if (i == 0) {
                textView.setTextColor(getSystem(ColorProvider.class).getColor(R.color.color_white));
                textView.setBackgroundResource(R.color.main_color);
            } else {
                textView.setBackgroundDrawable(getSystem(ColorProvider.class).getDrawable(R.drawable.shape_video_text_select));
                textView.setTextColor(getSystem(ColorProvider.class).getColor(R.color.text_color_default));
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabSelected(v);
                }
            });
            tabLayout.addView(textView);
        }
    }

    /**
     * Draws the tapped tab as selected and every other child as unselected. The cast assumes every
     * child of tabLayout is a TextView and every tag is a String.
     */
    private void onTabSelected(View view) {
        TextView textView = (TextView) view;
        textView.setTextColor(getSystem(ColorProvider.class).getColor(R.color.color_white));
        textView.setBackgroundResource(R.color.main_color);
        for (int i = 0; i < this.tabLayout.getChildCount(); i++) {
            if (view != this.tabLayout.getChildAt(i)) {
                TextView cView = (TextView) this.tabLayout.getChildAt(i);
                cView.setTextColor(getSystem(ColorProvider.class).getColor(R.color.text_color_default));
                cView.setBackgroundDrawable(getSystem(ColorProvider.class).getDrawable(R.drawable.shape_video_text_select));
            }
        }
        this.currentCateId = (String) view.getTag();
        // Records the zone_hot_cate event with the new category and the anchor id before
        // reloading.
        getSystem(StatisticsService.class).recordEvent("zone_hot_cate", this.currentCateId, "0", this.anchorId);
        // Paging is reset before loading, so the request asks for the first page and isFirstPage
        // makes the reply replace the grid instead of appending.
        refreshLayout.resetPaging();
        loadVideos(this.currentCateId);
    }


    /**
     * Category "0" is used until a tab is tapped. It is also the only category that shows game
     * names in the grid.
     */
    private String currentCateId = "0";

}
