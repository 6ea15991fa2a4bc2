/*
 * Lists the feature videos of the match whose id arrives in the intent, one page at a time.
 * loadVideos() sends a featureVideo request using the refresh layout's current page number and
 * page size. Both pull-to-refresh and load-more call it, and the layout's first-page state decides
 * whether a reply replaces the list or extends it.
 */
package com.evtalor.threebears.activity.match;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.VideoListAdapter2;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.IdPagingRequest;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

public class ActivityMatchNG extends BaseToolBarActivity {

	private AutoLoadRefreshLayout refreshLayout;
	private VideoListAdapter2 videoAdapter;
	private String videoId;

	@Override
	public String initToolBar(Toolbar toolbar) {
		return getString(R.string.event_trivia);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_today_update);
		videoId = getIntent().getStringExtra("id");
		initViews();
		loadVideos();
	}

	private void loadVideos() {
		// With an empty or missing id, no request is sent.
		if (!TextUtils.isEmpty(videoId)) {
			IdPagingRequest request = new IdPagingRequest("Competition",
					"featureVideo");
			request.id = videoId;
			request.page = "" + refreshLayout.getPageCount();
			request.pagesize = "" + refreshLayout.getPageSize();
			getSystem(HttpService.class).request(this, request,
					new BaseRequestCallback<List<Video>>() {
						@Override
						public void onSuccess(List<Video> data,
								ResponseError error) {
							super.onSuccess(data, error);
							// The layout receives the page before the adapter is updated;
							// isFirstPage() then decides whether the list is replaced or appended
							// to.
							refreshLayout.setLoadOver(data);
							if (refreshLayout.isFirstPage()) {
								videoAdapter.setItems(data);
							} else {
								videoAdapter.addItems(data);
							}
						}

						@Override
						public void onError(ResponseError error) {
							super.onError(error);
							// Ends the refresh or load-more indicator so that another pull can try
							// again.
							refreshLayout.finishLoad();
							showToast(error.message);
						}
					});
		}
	}

	private void initViews() {
		ListView listView = (ListView) findViewById(R.id.listView);
		// The layout must place the ListView directly inside AutoLoadRefreshLayout, or this cast
		// fails.
		refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
		refreshLayout.setEmptyText(getString(R.string.there_is_no_video));
		refreshLayout.setEmptyDrawable(R.drawable.empty_order);

		videoAdapter = new VideoListAdapter2(this, "21", "21");
		listView.setAdapter(videoAdapter);

		refreshLayout
				.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
					@Override
					public void onRefresh() {
						loadVideos();
					}

					@Override
					public void onLoadMore(AutoLoadRefreshLayout listView,
							View headerView, int fristitem) {
						loadVideos();
					}
				});
	}

}
