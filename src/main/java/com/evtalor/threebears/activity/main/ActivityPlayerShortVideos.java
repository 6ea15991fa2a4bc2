/*
 * Shows a paged list of short videos for the list id and title passed in the intent. One method,
 * loadVideos, serves the first load, pull-to-refresh and load-more alike, taking the page number
 * and size from AutoLoadRefreshLayout; on success the layout's loading state decides whether the
 * results are appended or replace the list.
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
import com.evtalor.threebears.adapter.MyVideoAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.CateIdPagedRequest;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

public class ActivityPlayerShortVideos extends BaseToolBarActivity {
	/**
	 * Intent extra keys; the title is shown in tool_title and the id is sent as the request id.
	 */
	public static final String KEY_TITLE = "title";
	public static final String KEY_ID = "id";

	private String videoListId;
	private AutoLoadRefreshLayout refreshLayout;
	private MyVideoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra(KEY_TITLE);
		videoListId = getIntent().getStringExtra(KEY_ID);
		setContentView(R.layout.activity_player_short_videos);
		((TextView) findViewById(R.id.tool_title)).setText(title);
		findViewById(R.id.tool_title).setVisibility(View.VISIBLE);
		initViews();
		loadVideos();
	}

	private void initViews() {
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setDivider(getResources().getDrawable(R.color.color_line));
		// The refresh layout is the ListView's direct parent in this layout, so the cast depends
		// on that nesting.
		refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
		adapter = new MyVideoAdapter(this);
		adapter.setSource("11");

		listView.setAdapter(adapter);

		// Both callbacks reload the same way; the layout's page count alone decides which page is
		// fetched.
		refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
			@Override
			public void onRefresh() {
				loadVideos();
			}

			@Override
			public void onLoadMore(AutoLoadRefreshLayout layoutView, View rootView, int page) {
				loadVideos();
			}
		});
	}

	@Override
	public String initToolBar(Toolbar toolBar) {
		// The title is set on tool_title in onCreate instead.
		return null;
	}

	private void loadVideos() {
		CateIdPagedRequest request = new CateIdPagedRequest("Index",
				"menuShortVideo");
		request.id = videoListId;
		request.setFilter(0);
		request.page = refreshLayout.getPageCount();
		request.pagesize = refreshLayout.getPageSize();
		getSystem(HttpService.class).request(this, request, new BaseRequestCallback<List<Video>>() {
			@Override
			public void onSuccess(List<Video> videos, ResponseError error) {
				super.onSuccess(videos, error);
				// The result is handed to setLoadOver first; isLoadingMore then appends load-more
				// pages and replaces the list on a first load or refresh.
				refreshLayout.setLoadOver(videos);
				if (refreshLayout.isLoadingMore()) {
					adapter.addItems(videos);
				} else {
					adapter.setItems(videos);
				}
			}

			@Override
			public void onError(ResponseError error) {
				super.onError(error);
				// Ends the loading state after an error, leaving the adapter's items as they were.
				refreshLayout.finishLoad();
			}
		});
	}
}
