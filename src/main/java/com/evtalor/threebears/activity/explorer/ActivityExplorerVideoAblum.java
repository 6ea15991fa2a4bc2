/*
 * Shows a paged list of videos for one album, whose id and toolbar title come from the launching
 * intent. onCreate stores both extras, builds the list and refresh views, then requests the first
 * page. Each request uses the refresh layout's page counters. A pull-to-refresh replaces the
 * adapter's items, and a load-more or the first load appends them. Tapping a row opens the player
 * with that video's id.
 */
package com.evtalor.threebears.activity.explorer;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.adapter.VideoListAdapter2;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.IdPagingRequest;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

public class ActivityExplorerVideoAblum extends BaseToolBarActivity {
	private String albumId;
	private AutoLoadRefreshLayout refreshLayout;
	private ListView listView;
	private VideoListAdapter2 adapter;
	private String title = "视频专题";

	@Override
	public String initToolBar(Toolbar toolbar) {
		return title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both extras are read before super.onCreate, and a missing "title" extra replaces the
		// default with null.
		albumId = getIntent().getStringExtra("id");
		title = getIntent().getStringExtra("title");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anchor_ablum_video_list);
		init();
		loadVideos(false, true);
	}

	private void loadVideos(final boolean isRefresh, boolean justShowLoadOnce) {
		IdPagingRequest request = new IdPagingRequest("Index", "albumVideoList");
		request.id = albumId;
		// Page number and size come from the refresh layout's counters and are sent as strings.
		request.page = refreshLayout.getPageCount() + "";
		request.pagesize = refreshLayout.getPageSize() + "";
		getSystem(HttpService.class).request(this, request,
				new BaseRequestCallback<List<Video>>() {
					@Override
					public void onSuccess(List<Video> data, ResponseError error) {
						super.onSuccess(data, error);
						// The layout is told about the returned page before the adapter changes.
						refreshLayout.setLoadOver(data);
						// A refresh swaps out all rows, while load-more and the first load append
						// to what is already shown.
						if (isRefresh) {
							adapter.setItems(data);
						} else {
							adapter.addItems(data);
						}
					}
					@Override
					public void onFailure(ResponseError error) {
						super.onFailure(error);
						// The loading state is ended on failure too, and the server's message is
						// shown as a toast.
						refreshLayout.finishLoad();
						showToast(error.message);
					}
					@Override
					public void onComplete() {
						super.onComplete();
					}

				});
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.listView);
		// The ListView's direct parent in the layout must be an AutoLoadRefreshLayout, or this
		// cast throws.
		refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
		// An existing adapter is kept, so running this again does not drop loaded rows.
		if (adapter == null) {
			adapter = new VideoListAdapter2(this);
		}
		listView.setAdapter(adapter);
		refreshLayout
				.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
					@Override
					public void onLoadMore(AutoLoadRefreshLayout container, View view,
							int pageCount) {
						loadVideos(false,false);
					}

					@Override
					public void onRefresh() {
						loadVideos(true,false);
					}
				});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle data = new Bundle();
				// The tapped position indexes straight into the adapter, and only the video id is
				// passed on as "video_id".
				data.putString("video_id", ((Video) adapter.getItem(position)).id);
				ToastUtils.startActivity(ActivityExplorerVideoAblum.this,ActivityVideoPlay.class,data);
			}
		});
	}
}
