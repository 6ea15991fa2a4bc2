/*
 * Shows hot topics as a banner header above a paged topic list. Loading is chained: loadBanners
 * fetches "Find"/"hotTopic", fills the banner, and calls loadTopics from onFinish, so the topic
 * list loads after the banner request completes, whether it succeeded or failed. The loading view
 * opened in loadBanners is closed in loadTopics's onFinish. Because the banner is added as a list
 * header, item click positions are shifted by one.
 */
package com.evtalor.threebears.fragment.module.explorer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.explorer.ActivityTopicInfo;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.request.BaseRequest;
import com.evtalor.threebears.model.request.PagedListRequest;
import com.evtalor.threebears.model.resp.HotChatBanner;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.banner.BannerLayout;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

/**
 * 热门话题：顶部Banner加话题列表
 */
public class HotTopicFragment extends BaseFragment {

	private ListView listView;
	private TopicAdapter adapter;
	private List<HotChatBanner> banners;
	private BannerLayout bannerLayout;
	private AutoLoadRefreshLayout autoLoadLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_explorer_hot,
				container, false);
		init();
		// Kicks off the banner request, which in turn triggers the first topic page.
		loadBanners(false);
		return rootView;
	}

	// 加载顶部的Banner
	private void loadBanners(boolean isRefresh) {
		AppUtils.showLoading(getActivity());
		BaseRequest request = new BaseRequest("Find", "hotTopic");
		getSystem(HttpService.class).send(getActivity(), request,
				new BaseRequestCallback<List<HotChatBanner>>() {

					@Override
					public void onSuccess(List<HotChatBanner> list,
							ResponseError error) {
						super.onSuccess(list, error);
						if (list != null) {
							for (int i = 0; i < list.size(); i++) {

								// Every banner item is tagged with type "14" before it is handed
								// to the banner view.
								list.get(i).type = "14";
								list.get(i).link = list.get(i).id; // 话题id赋值到link字段
							}
						}
						bannerLayout.setBannerData(list);

					}

					@Override
					public void onFailure(ResponseError e) {
						super.onFailure(e);
						// The banner gets null on failure rather than keeping stale data.
						bannerLayout.setBannerData(null);
						showToast(e.errorMsg);

					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish runs after success or failure, so the topic list loads even
						// when the banner request fails.
						loadTopics(isRefresh);
					}

				});

	}

	/**
	 * 加载热门话题的数据
	 */
	public void loadTopics(final boolean isRefresh) {
		PagedListRequest request = new PagedListRequest("Find",
				"topic");
		request.page = autoLoadLayout.getPageCount() + "";
		request.pagesize = autoLoadLayout.getPageSize() + "";

		getSystem(HttpService.class).send(getActivity(), request,
				new BaseRequestCallback<List<HotChatBanner>>() {

					@Override
					public void onSuccess(List<HotChatBanner> list,
							ResponseError error) {
						super.onSuccess(list, error);
						// The layout gets each page here, and null on failure, to manage its
						// load-more and empty states.
						autoLoadLayout.setLoadOver(list);
						banners = list;
						if (adapter == null) {
							adapter = new TopicAdapter();
						}
						if (isRefresh) {
							adapter.setItems(banners);
						} else {
							adapter.addItems(banners);
						}
					}

					@Override
					public void onFailure(ResponseError e) {
						super.onFailure(e);
						autoLoadLayout.setLoadOver(null);
						showToast(e.errorMsg);

					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Closes the loading view that loadBanners opened.
						AppUtils.hideLoading();
					}

				});

	}

	private void init() {
		initViews();
	}

	private void initViews() {
		listView = (ListView) rootView.findViewById(R.id.listView);
		// The refresh layout is taken as the ListView's direct parent, so the cast holds only
		// while fragment_explorer_hot nests the list directly inside an AutoLoadRefreshLayout.
		autoLoadLayout = (AutoLoadRefreshLayout) listView.getParent();
		initBanner();
		adapter = new TopicAdapter();


		listView.setAdapter(adapter);
		autoLoadLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
			@Override
			public void onRefresh() {
				// Refresh calls loadTopics(true) here directly, and loadBanners calls it once more
				// when its request finishes.
				loadBanners(true);
				loadTopics(true);
			}

			@Override
			public void onLoadMore(AutoLoadRefreshLayout refreshLayout,
					View loadMoreView, int pageCount) {
				loadTopics(false);
			}

		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				try {
					// 列表第一项是Banner头部，需减一
					bundle.putString("id", adapter.getItems()
							.get(position - 1).id);
					bundle.putString("title", adapter.getItems()
							.get(position - 1).title);
					ToastUtils.startActivity(getActivity(),
							ActivityTopicInfo.class, bundle);
				} catch (Exception e) {
					showToast(getString(R.string.An_unknown_error));
				}

			}
		});

	}

	private void initBanner() {
		bannerLayout = (BannerLayout) inflater.inflate(R.layout.view_banner,
				null);
		int dp5 = ToastUtils.dpToPx(getContext(), 5.0F);
		bannerLayout.setPadding(0, 0, 0, dp5);

		// The banner is 9/20 of the screen width tall plus its bottom padding; a 1080px-wide
		// screen with dp5 = 15 gives 486 + 15 = 501px.
		int height = (int) ((ToastUtils.getScreenWidth(getContext()) * 9d / 20d) + dp5);

		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, (int) height);
		bannerLayout.setLayoutParams(params);
		bannerLayout.setShowCorner(false);
		// initBanner runs before setAdapter in initViews, which older ListView versions require
		// for header views.
		listView.addHeaderView(bannerLayout);
	}

	/**
	 * 这个adapter中 私有实现 Holder模式
	 */
	class TopicAdapter extends ListBaseAdapter<HotChatBanner> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_hot_chat, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.num = (TextView) convertView.findViewById(R.id.num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HotChatBanner bannman = getItem(position);
			holder.title.setText(bannman.title);
			// Rows show the join count followed by the A_fun string, unlike the suffix used in the
			// followed-topic list.
			holder.num.setText(bannman.join_num + getString(R.string.A_fun));
			getService(ImageLoader.class).display(HotTopicFragment.this,
					holder.image, bannman.cate_image,
					R.drawable.default_img, R.drawable.default_img,
					R.drawable.default_img);

			return convertView;
		}

		class ViewHolder {
			ImageView image;
			TextView title, num;
		}
	}

}
