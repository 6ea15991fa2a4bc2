/*
 * Shows a paged list of videos for one id, using the refresh layout both for pull-to-refresh and
 * for loading further pages. loadVideos sends the layout's current page and page size, then
 * replaces the list in refresh mode or appends to it in load-more mode.
 */
package com.evtalor.threebears.fragment.module.match;

import android.os.Bundle;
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
import com.evtalor.threebears.model.request.PagedIdRequest;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

public class MatchVideoFragment extends BaseFragment {

	/**
	 * Id from the arguments, sent with every video request.
	 */
	private String id;

	private VideoListAdapter2 adapter;

	private AutoLoadRefreshLayout refreshLayout;

	public static MatchVideoFragment newInstance(String id) {
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		MatchVideoFragment fragment = new MatchVideoFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_match_video, null);
		id = getArguments().getString("id");
		// initViews has to run first, since loadVideos reads the page number and size from
		// refreshLayout.
		initViews(rootView);
		loadVideos();
		return rootView;
	}
	private void loadVideos() {
		// The page comes from the refresh layout, so load-more asks for the next page.
		PagedIdRequest request = new PagedIdRequest("Competition", "matchVideoList");
		request.id = id;
		request.page = refreshLayout.getPageCount() + "";
		request.pagesize = refreshLayout.getPageSize() + "";
		getSystem(HttpService.class).execute(getActivity(), request, new BaseRequestCallback<List<Video>>() {
			@Override
			public void onSuccess(List<Video> data, ResponseError e) {
				super.onSuccess(data, e);
				refreshLayout.setLoadOver(data);
				// Refresh mode replaces the list; load-more appends the new page after the rows
				// already shown.
				if(refreshLayout.isRefreshMode()){
					adapter.setItems(data);
				}else{
					adapter.addItems(data);
				}
			}
			@Override
			public void onError(ResponseError e) {
				super.onError(e);
				// A failure leaves the videos already shown in place and only ends the loading
				// state.
				refreshLayout.finishLoad();
			}
		});


	}

	private void initViews(View rootView) {
		ListView listView = (ListView) rootView.findViewById(R.id.listView);
		// The list must sit directly inside an AutoLoadRefreshLayout; any other parent makes this
		// cast throw.
		refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
		// Sets the image and text the refresh layout uses for an empty video list.
		refreshLayout.setEmptyDrawable(R.drawable.icon_uploading);
		refreshLayout.setEmptyText(getString(R.string.video_updating));
		adapter = new VideoListAdapter2(getActivity(), "81", "81");
		listView.setAdapter(adapter);
		// Refresh and load-more both call loadVideos; the layout's page count is what tells the
		// two requests apart.
		refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {


			@Override
			public void onRefresh() {
				loadVideos();
			}

			@Override
			public void onLoadMore(AutoLoadRefreshLayout refreshLayout, View footView, int visibleItemCount) {
				loadVideos();
			}
		});
	}
}
