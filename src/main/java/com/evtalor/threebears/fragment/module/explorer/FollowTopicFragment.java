/*
 * Shows the topics the user follows as a paged list, with a swipe menu whose single item unfollows
 * a topic. onCreateView inflates the layout and wires the views. onResume and the layout's refresh
 * callback reload from the first page, and load-more appends the next page. Paging state (page
 * counter and page size) lives in the AutoLoadRefreshLayout, and each response goes to it through
 * setLoadOver as well as to the adapter. Unfollowing sends a "User"/"topic_follow" request with
 * status "0" for the row's topic id, then removes that row locally once the request succeeds.
 */
package com.evtalor.threebears.fragment.module.explorer;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.evtalor.threebears.model.request.FollowsRequest;
import com.evtalor.threebears.model.request.PagedRequest;
import com.evtalor.threebears.model.resp.HotChatBanner;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.pullToRefreshSwipeMenuListView.MenuCreator;
import com.evtalor.threebears.view.pullToRefreshSwipeMenuListView.PullToRefreshSwipeMenuListView;
import com.evtalor.threebears.view.pullToRefreshSwipeMenuListView.SwipeMenu;
import com.evtalor.threebears.view.pullToRefreshSwipeMenuListView.SwipeMenuItem;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

/**
 * 已关注的话题列表，支持侧滑取消关注
 */
public class FollowTopicFragment extends BaseFragment {

	private PullToRefreshSwipeMenuListView listView;
	/**
	 * Holds only the most recent page returned by the server; the adapter holds the accumulated
	 * rows.
	 */
	private List<HotChatBanner> banners;
	private HotChatAdapter adapter;

	private int type;

	private int pageSize = 10;

	private boolean isHidden = false;
	private AutoLoadRefreshLayout autoLoadLayout;

	/**
	 * Only builds the views here; the first data load happens in onResume, which runs after this.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_explorer_focus, container, false);
		init();

		return rootView;
	}

	/**
	 * A refresh resets the layout's paging before the page number is read, so the request asks for
	 * the first page again; otherwise it asks for whatever page the layout has reached.
	 */
	private void loadFollowTopics(final boolean isRefresh, boolean showLoading) {
		if (isRefresh) {
			autoLoadLayout.resetPaging();
		}
		PagedRequest request = new PagedRequest("Find",
				"followTopic");

		request.page = autoLoadLayout.getPageCount() + "";
		request.pagesize = autoLoadLayout.getPageSize() + "";

		getSystem(HttpService.class).send(getActivity(), request,
				new BaseRequestCallback<List<HotChatBanner>>() {

					@Override
					public void onSuccess(List<HotChatBanner> list,
							ResponseError error) {
						super.onSuccess(list, error);
						// The layout gets each page list here, and null on failure, to decide its
						// load-more and empty states.
						autoLoadLayout.setLoadOver(list);
						banners = list;
						if (adapter == null) {
							adapter = new HotChatAdapter();
						}
						// A refresh replaces the rows and load-more appends them, so two
						// successful pages of 10 give 20 rows.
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

						// A failure whose message equals the no_more_data string is silent; any
						// other message is toasted only while isHidden is false.
						if (getString(R.string.no_more_data).equals(
								e.errorMsg)) {

						} else if (!isHidden) {
							showToast(e.errorMsg);
						}
						// With type 1 and error code 4000, the last page is emptied and handed to
						// the adapter so the list shows no rows.
						if (type == 1 && 4000 == e.errorCode) {
							if (banners != null)
								banners.clear();
							if (adapter != null)
								adapter.setItems(banners);

						}
					}

				});

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Stores the visibility flag that gates the failure toast in loadFollowTopics.
		isHidden = isVisibleToUser;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads from the first page and replaces the list contents.
		loadFollowTopics(true, true);
	}

	/**
	 * Uses the view-holder pattern, inflating item_hot_chat only when no recycled row is passed in
	 * and caching its three views in the tag; each bind sets the title, the join count with a
	 * suffix string, and the image with default_img for every placeholder state.
	 */
	class HotChatAdapter extends ListBaseAdapter<HotChatBanner> {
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
			holder.num.setText(bannman.join_num
					+ getString(R.string.user_kuso_num));
			getService(ImageLoader.class).display(FollowTopicFragment.this,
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

	private void init() {
		initViews();
	}

	private void initViews() {
		autoLoadLayout = (AutoLoadRefreshLayout) rootView
				.findViewById(R.id.autoRefreshLayout);
		listView = (PullToRefreshSwipeMenuListView) rootView
				.findViewById(R.id.swiplv);
		autoLoadLayout
				.setEmptyText(getString(R.string.You_haven_not_noticed_topic_fast_to_pay_attention_to_it));
		autoLoadLayout.setEmptyDrawable(R.drawable.empty_topic);
		adapter = new HotChatAdapter();
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		// There is no header view, so the click position indexes the adapter items directly; any
		// exception, such as an out-of-range index, shows a generic error toast instead of opening
		// the topic.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				try {
					bundle.putString("id", adapter.getItems().get(position)
							.id);
					bundle.putString("title", adapter.getItems().get(position)
							.title);
					ToastUtils.startActivity(getActivity(),
							ActivityTopicInfo.class, bundle);
				} catch (Exception e) {
					showToast(getString(R.string.An_unknown_error));
				}
			}
		});

		// Both callbacks load without the loading flag; refresh restarts paging and load-more
		// appends the next page.
		autoLoadLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
			@Override
			public void onRefresh() {
				loadFollowTopics(true, false);
			}

			@Override
			public void onLoadMore(AutoLoadRefreshLayout refreshLayout,
					View loadMoreView, int pageCount) {
				loadFollowTopics(false, false);
			}

		});
		// 菜单项
		initMenu();
		listView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Only one menu item exists, so the item index is ignored and any menu tap
				// unfollows the row.
				unfollowTopic(position);
			}
		});
	}

	// 删除某个关注的话题
	private void unfollowTopic(final int position) {
		AppUtils.showLoading(getActivity());
		FollowsRequest request = new FollowsRequest("User",
				"topic_follow");
		request.follows = new FollowsRequest.FollowStatusItem[1];
		FollowsRequest.FollowStatusItem followItem = request.new FollowStatusItem();
		followItem.id = adapter.getItem(position).id;
		followItem.status = "0";
		request.follows[0] = followItem;
		getSystem(HttpService.class).send(getActivity(), request,
				new BaseRequestCallback() {
					public void onSuccess(Object info, ResponseError e) {
						super.onSuccess(info, e);
						// The server's message is shown on success as well as on failure.
						showToast(e.errorMsg);
						adapter.getItems().remove(position);
						adapter.notifyDataSetChanged();
						// Passes the remaining rows to the layout, as the load callbacks do with
						// each page, so it can reflect a list that is now empty.
						autoLoadLayout.setLoadOver(adapter.getItems());
					};

					public void onFailure(ResponseError e) {
						super.onFailure(e);
						showToast(e.errorMsg);
					};

					@Override
					public void onFinish() {
						super.onFinish();
						AppUtils.hideLoading();
					}

				});
	}

	// 初始化菜单
	private void initMenu() {
		// Builds one red delete item that is 90dp wide, with white 18-size text.
		MenuCreator creator = new MenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem openItem = new SwipeMenuItem(getActivity()
						.getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				openItem.setWidth(dpToPx(90));
				// set item title
				openItem.setTitle(R.string.delete);
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);
			}
		};
		listView.setMenuCreator(creator);
	}

	/**
	 * Converts density-independent pixels to pixels for this screen, so 90dp on a density of 2.0
	 * gives 180px.
	 */
	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
}
