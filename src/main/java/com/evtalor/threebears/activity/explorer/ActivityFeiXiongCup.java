/*
 * Shows a paged list of cup entries (Action items) from the "Find"/"fxcupList_v2" request.
 * initViews must run before loadCups, because the request reads page counters from refreshLayout
 * and the callback fills cupAdapter. Refresh replaces the adapter's rows, while load-more and the
 * first load append. The inner adapter draws each entry as a cover image with a fixed 9:20 height
 * and a status icon chosen from is_current. A tap on a row hands the entry to a
 * BannerItemClickListener.
 */
package com.evtalor.threebears.activity.explorer;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.Action;
import com.evtalor.threebears.model.request.SearchRequest2;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.banner.BannerItemClickListener;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

public class ActivityFeiXiongCup extends BaseToolBarActivity {

	private AutoLoadRefreshLayout refreshLayout;
	private String logTag = "ActivityFeiXiongCup";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feixiong_cup);
		init();
		// The first load passes isRefresh false, so it appends to the empty adapter.
		loadCups(false, true);
	}

	@Override
	public String initToolBar(Toolbar toolbar) {
		return "飞熊杯";
	}

	/**
	 * 加载网络数据
	 */
	private void loadCups(final Boolean isRefresh, Boolean justShowLoadOnce) {
		SearchRequest2 request = new SearchRequest2("Find", "fxcupList_v2");
		request.type = "1";
		request.page = refreshLayout.getPageCount() + "";
		request.pageSize = refreshLayout.getPageSize() + "";
		getSystem(HttpService.class).request(this, request, new BaseRequestCallback<List<Action>>() {
			@Override
			public void onSuccess(List<Action> data, ResponseError error) {
				super.onSuccess(data, error);
				refreshLayout.setLoadOver(data);
				// A refresh replaces the rows, otherwise the page is added after the current ones.
				if (isRefresh) {
					cupAdapter.setItems(data);
				} else {
					cupAdapter.addItems(data);
				}
			}

			@Override
			public void onFailure(ResponseError error) {
				super.onFailure(error);
				// Failure only ends the loading state, and no message is shown.
				refreshLayout.finishLoad();
			}

			@Override
			public void onComplete() {
				super.onComplete();
				// AppUtils.onRequestFinished runs from onComplete, not from the success or failure
				// paths.
				AppUtils.onRequestFinished();
			}

		});
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		ListView listView = (ListView) findViewById(R.id.listView);
		refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
		// The adapter starts with null items, and the first page is filled in later by the request
		// callback.
		cupAdapter = new CupAdapter(null);
		listView.setAdapter(cupAdapter);
		refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {

			@Override
			public void onRefresh() {
				loadCups(true, false);
			}

			@Override
			public void onLoadMore(AutoLoadRefreshLayout container, View view, int pageCount) {
				loadCups(false, false);
			}
		});
	}

	/**
	 * Assigned in initViews and read by the request callback, so it is null until initViews has
	 * run.
	 */
	private CupAdapter cupAdapter;

	class CupAdapter extends ListBaseAdapter<Action> {
		/**
		 * Cover height is the screen width minus two 5dp margins, integer-divided by 20 and then
		 * times 9. For example, 1080px wide at density 3 gives 1080 - 30 = 1050, then 1050 / 20 =
		 * 52, then 52 * 9 = 468px.
		 */
		private int itemHeight = (ToastUtils.getScreenWidth(ActivityFeiXiongCup.this) - ToastUtils.dp2px(ActivityFeiXiongCup.this, 5.0F) * 2) / 20 * 9;

		private CupAdapter(List<Action> items) {
			super(items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A view is inflated only when none is recycled, and its looked-up children are cached
			// in the tag.
			if (convertView == null) {
				convertView = View.inflate(ActivityFeiXiongCup.this, R.layout.item_task_center, null);
				holder = new ViewHolder();
				holder.cover = (ImageView) convertView.findViewById(R.id.img);
				holder.statusIcon = (ImageView) convertView.findViewById(R.id.icon_have_end);
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Action data = (Action) getItem(position);
			// "1", "-1" and "0" each pick an icon. Any other value leaves whatever icon the
			// recycled view last showed.
			if ("1".equals(data.is_current)) {
				holder.statusIcon.setImageResource(R.drawable.icon_tasking);
			} else if ("-1".equals(data.is_current)) {
				holder.statusIcon.setImageResource(R.drawable.icon_have_end);
			} else if ("0".equals(data.is_current)) {
				holder.statusIcon.setImageResource(R.drawable.icon_will_go);
			}
			// The height is set on every bind, so recycled rows keep the fixed ratio.
			ViewGroup.LayoutParams layoutParams = holder.cover.getLayoutParams();
			layoutParams.height = itemHeight;
			holder.cover.setLayoutParams(layoutParams);
			//加载封面图片
			getService(ImageLoader.class).displayImage(ActivityFeiXiongCup.this, holder.cover, data.image, R.drawable.default_img, 5);
			// A fresh listener replaces the old one on each bind, so recycled rows act on their
			// current entry.
			convertView.setOnClickListener(new BannerItemClickListener(data));
			return convertView;
		}

		/**
		 * Holds the child views found at inflate time, so rebinding skips findViewById.
		 */
		class ViewHolder {
			TextView titleView;
			ImageView cover;
			ImageView statusIcon;
		}
	}

}
