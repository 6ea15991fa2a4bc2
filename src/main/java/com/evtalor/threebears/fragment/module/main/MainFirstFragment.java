/*
 * Builds a feed page for one game id: a list view whose header holds a banner carousel, a row of
 * five shortcut slots and a dismissable notice bar, followed by video pages. Loading is chained.
 * onCreateView starts the banner request, its onComplete requests the shortcuts, and their
 * onComplete requests the notice (page index 0 only) and then the video list, so each refresh
 * walks the same sequence. Pull-to-refresh restarts the chain without forcing the banner, and two
 * event-bus tags reload just the list. Network callbacks check the view fields first because
 * onDestroyView nulls them while requests may still be in flight.
 */
package com.evtalor.threebears.fragment.module.main;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.MainGameListAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.IndexBanner;
import com.evtalor.threebears.model.IndexNotice;
import com.evtalor.threebears.model.Shortcut;
import com.evtalor.threebears.model.request.BaseRequest;
import com.evtalor.threebears.model.request.FollowIdRequest;
import com.evtalor.threebears.model.request.IdPagedRequest;
import com.evtalor.threebears.model.request.TypeRequest2;
import com.evtalor.threebears.model.VideoPage;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.SpecialMessageStore;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.banner.BannerItemClickListener;
import com.evtalor.threebears.view.banner.BannerLayout;
import com.evtalor.threebears.view.circular.CircularImageView;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 主页面，精选
 */

public class MainFirstFragment extends BaseFragment {
	/**
	 * Taken as the parent of listView in initViews, so the layout must nest the list directly
	 * inside an AutoLoadRefreshLayout; it drives pull-to-refresh and is told when a list load
	 * ends.
	 */
	private AutoLoadRefreshLayout refreshLayout;
	private ListView listView;
	/**
	 * The banner, shortcut row, notice bar and notice text live in the list header built by
	 * addHeaderView, not directly in rootView, and are nulled in onDestroyView.
	 */
	private BannerLayout bannerLayout;
	private ViewGroup messageLayout;
	private LinearLayout modelLayout;
	private TextView messageText;
	private MainGameListAdapter listAdapter;

	/**
	 * Sent as the id or type of the banner, shortcut and list requests; read from the arguments in
	 * onCreate.
	 */
	private String gameId;
	/**
	 * Only the page at index 0 loads the notice bar.
	 */
	private int fragmentIndex;

	public static Fragment newInstance(String gameId, int index) {
		Fragment fragment = new MainFirstFragment();
		Bundle args = new Bundle();
		// The keys must match those read back in onCreate; arguments survive fragment re-creation,
		// unlike constructor parameters.
		args.putString("game_id", gameId);
		args.putInt("position", index);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		gameId = getArguments().getString("game_id");
		fragmentIndex = getArguments().getInt("position", 0);
		Logger2.log("FragmentTabMainFirst", "onCreate,index= id=" + gameId + " fragmentIndex=" + fragmentIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tab_main_first, container, false);
		initViews();
		// Registration pairs with the unregister in onDestroy rather than onDestroyView, so events
		// can arrive while no view exists; getListData's callbacks tolerate that by checking for
		// null views.
		EventBus.getDefault().register(this);
		// Starts the load chain with a forced refresh: banner, then shortcuts, then the notice
		// when allowed, then the list.
		loadBanner(true);
		Logger2.log("FragmentTabMainFirst", "onCreateView,index= id=" + gameId + " fragmentIndex=" + fragmentIndex);
		return rootView;
	}


	@Subscriber(tag = "updateGameMenus")
	private void commitEdit(boolean force) {
		Logger2.log("temp",force+"");
		getListData(false);
	}


	@Subscriber(tag = "GetListData")
	private void getListData(boolean isPullOrLoad) {
		IdPagedRequest request = new IdPagedRequest("Index", "choiceVideo");
		request.id = gameId;
		request.setCacheable(true);
		request.setForceRefresh(isPullOrLoad);
		getSystem(HttpService.class).request(this, request, new BaseRequestCallback<List<VideoPage>>() {
			@Override
			public void onSuccess(List<VideoPage> videoPages, ResponseError error) {
				super.onSuccess(videoPages, error);
				if (refreshLayout != null) {
					// The refresh layout gets the new pages so it can end its loading state; the
					// adapter is then refilled and the list scrolled back to the top.
					refreshLayout.setLoadOver(videoPages);
					listAdapter.setItems(videoPages);
					if (listView != null)
						listView.smoothScrollToPositionFromTop(0, 0);
				}
			}

			@Override
			public void onError(ResponseError error) {
				super.onError(error);
				if (refreshLayout == null || listAdapter == null) {
					return;
				}
				// On a forced load the stale items are dropped and the error is shown; otherwise
				// the items already listed stay.
				if (isPullOrLoad) {
					ToastUtils.show(error.message);
					listAdapter.setItems(null);
				}
				refreshLayout.finishLoad();
			}

			@Override
			public void onComplete() {
				super.onComplete();
				// Closes the dialog held by AppUtils once the request completes.
				AppUtils.dismissDialog();
			}
		});
	}

	/**
	 * First link of the load chain. A failure empties the banner, and the next link is started
	 * from onComplete rather than onSuccess.
	 */
	private void loadBanner(boolean isPullOrLoad) {
		FollowIdRequest request = new FollowIdRequest("Index", "menuBanner");
		request.id = gameId;
		request.setForceRefresh(isPullOrLoad);
		request.setCacheable(true);
		getSystem(HttpService.class).request(this, request, new BaseRequestCallback<List<IndexBanner>>() {
			@Override
			public void onSuccess(List<IndexBanner> banners, ResponseError error) {
				super.onSuccess(banners, error);
				if (bannerLayout != null)
					bannerLayout.setBannerData(banners);
			}

			@Override
			public void onError(ResponseError error) {
				if (bannerLayout != null)
					bannerLayout.setBannerData(null);
			}

			@Override
			public void onComplete() {
				super.onComplete();
				if (listView != null)
					listView.smoothScrollToPositionFromTop(0, 0);
				loadShortcuts(isPullOrLoad);
			}
		});
	}

	/**
	 * Unlike the other requests, the caller's flag controls caching here and the request never
	 * forces a refresh. onComplete passes the same flag on to the notice and list loads.
	 */
	public void loadShortcuts(boolean isPullOrLoad) {
		// update modelLayout
		TypeRequest2 req = new TypeRequest2("Base", "shortcut");
		req.setCacheable(isPullOrLoad);
		req.setForceRefresh(false);
		req.type = this.gameId;
		getSystem(HttpService.class).request(this, req, new BaseRequestCallback<List<Shortcut>>() {
			@Override
			public void onSuccess(List<Shortcut> shortcuts, ResponseError error) {
				super.onSuccess(shortcuts, error);
				// A null success body leaves the previous shortcuts in place.
				if (shortcuts != null) {
					updateModelView(shortcuts);
				}
			}

			@Override
			public void onError(ResponseError error) {
				// An error empties the shortcut row.
				updateModelView((List<Shortcut>) null);
			}

			@Override
			public void onComplete() {
				super.onComplete();
				if (listView != null)
					listView.smoothScrollToPositionFromTop(0, 0);
				if (fragmentIndex == 0) {
					loadNotice(isPullOrLoad);
				}
				getListData(isPullOrLoad);
			}
		});
	}

	private void initViews() {
		listView = (ListView) rootView.findViewById(R.id.listView);
		refreshLayout = (AutoLoadRefreshLayout) listView.getParent();

		refreshLayout.setAutoLoad(false);
		// The header is added before setAdapter, which older ListView versions require; it also
		// creates bannerLayout, used further down.
		addHeaderView();
		// onDestroyView nulls the adapter, so each new view tree gets a new one.
		if (listAdapter == null) {
			listAdapter = new MainGameListAdapter(getContext(), "11");
		}
		listView.setDividerHeight(AppUtils.dp(10.0F));
		listView.setAdapter(listAdapter);
		if (listView != null)
			listView.smoothScrollToPositionFromTop(0, 0);
		//上啦与下拉的监听
		refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reruns the whole chain with the flag false, which also turns off
				// caching for the shortcut request.
				loadBanner(false);
			}
			@Override
			public void onLoadMore(AutoLoadRefreshLayout incrementalListView, View view, int index) {
			}
		});


		bannerLayout.setBannerClickListener(new BannerLayout.OnBannerItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Banner positions are reported 1-based together with the game id.
				getSystem(StatisticsService.class).record("index", "" + (position + 1), gameId);
			}
		});
	}


	private void addHeaderView() {
		// Inflated with listView as parent for its layout params but not attached, because
		// addHeaderView at the end does the attaching.
		View headerConvertView = inflater.inflate(R.layout.header_main, listView, false);
		bannerLayout = (BannerLayout) headerConvertView.findViewById(R.id.banner_view);
		ViewGroup.LayoutParams params = bannerLayout.getLayoutParams();
		params.width = getSystem(LoginNavigator.class).screenWidth;
		// The banner spans the screen width at a 20:9 ratio; a width of 1080 gives a height of
		// 1080 * 9 / 20 = 486.
		params.height = (int) (params.width * 9.0 / 20.0);

		modelLayout = (LinearLayout) headerConvertView.findViewById(R.id.linear_model);
		messageLayout = (ViewGroup) headerConvertView.findViewById(R.id.linear_msg);
		messageText = (TextView) headerConvertView.findViewById(R.id.tv_msg);
		View messageCancelBtn = headerConvertView.findViewById(R.id.view_cancel);
		messageCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collapses the notice bar from its current height to zero over 300 ms.
				final ValueAnimator slider = ValueAnimator.ofInt(messageLayout.getHeight(), 0);
				slider.setInterpolator(new DecelerateInterpolator());
				slider.setDuration(300);
				slider.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						int h = (int) animation.getAnimatedValue();
						// At the final value the bar's children are removed and the pending notice
						// key is cleared, so loadNotice's child-count check keeps the bar from
						// coming back in this view.
						if (Math.abs(h) < 1) {
							messageLayout.removeAllViews();
							slider.cancel();
							getSystem(SpecialMessageStore.class).clearPending("main_text");
						} else {
							// Intermediate frames shrink the bar by rewriting its layout height.
							messageLayout.getLayoutParams().height = h;
							messageLayout.requestLayout();
						}

					}
				});
				slider.start();
			}
		});
		listView.addHeaderView(headerConvertView);
	}

	/**
	 * Collapses the bar without animation. Like the dismiss button it removes the children, so
	 * later notices are skipped until the view is rebuilt.
	 */
	private void hideNotice() {
		messageLayout.removeAllViews();
		messageLayout.getLayoutParams().height = 0;
		messageLayout.requestLayout();
	}

	/**
	 * Fills exactly five slots. Slot i shows shortcuts[i] when it exists and otherwise an
	 * invisible placeholder that keeps the spacing; three shortcuts leave slots 3 and 4 blank. A
	 * null or empty list leaves the row empty.
	 */
	private void updateModelView(List<Shortcut> shortcuts) {
		if (modelLayout == null) {
			return;
		}
		modelLayout.removeAllViews();
		Log.d("FragmentTabMainFirst", "updateModelView: ");
		if (ToastUtils.isEmpty(shortcuts)) {
			return;
		}
		for (int i = 0; i < 5; i++) {
			final Shortcut model;
			model = i < shortcuts.size() ? shortcuts.get(i) : null;
			if (inflater == null || modelLayout == null) {
				return;
			}
			View itemView = inflater.inflate(R.layout.main_model_item, modelLayout, false);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemView.getLayoutParams();
			// Width 0 with weight 1 splits the row evenly among the five slots.
			params.width = 0;
			params.weight = 1;
			CircularImageView imageView = (CircularImageView) itemView.findViewById(R.id.item_iv);
			TextView titleView = (TextView) itemView.findViewById(R.id.item_tv);
			if (model != null) {
				getSystem(ImageLoader.class).display(this, imageView, model.image, R.drawable.default_img, R.drawable.default_img, R.drawable.default_img);
				titleView.setText(model.title);
				titleView.setTextColor(getActivity().getResources().getColor(R.color.text_color_80));
				itemView.setOnClickListener(new BannerItemClickListener(model, 0, new BannerLayout.OnBannerItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						// A tap records the shortcut id with StatisticsService.
						ServiceLocator.getInstance().getService(StatisticsService.class).record("shortcut", model.id, null);
						Logger2.log("FragmentTabMainFirst", "shortcut~~" + model.type);
					}
				}));
			} else {
				itemView.setVisibility(View.INVISIBLE);
			}
			if (model != null)
				itemView.setVisibility(View.VISIBLE);
			modelLayout.addView(itemView);
		}
	}

	/**
	 * The bar is shown only when SpecialMessageStore.updateTimestamp accepts the notice's create
	 * time for the key main_text; otherwise it is collapsed.
	 */
	public void loadNotice(boolean isPullOrLoad) {
		BaseRequest request = new BaseRequest("Index", "notice");
		request.setForceRefresh(isPullOrLoad);
		request.setCacheable(true);
		getSystem(HttpService.class).request(this, request, new BaseRequestCallback<IndexNotice>() {
			@Override
			public void onSuccess(IndexNotice notice, ResponseError error) {
				super.onSuccess(notice, error);
				// A dismissed or hidden bar has no children, so this check stops a later response
				// from showing it again.
				if (messageLayout == null || messageLayout.getChildCount() < 1) {
					return;
				}
				// A missing create_time is passed on as timestamp 0.
				long createTime = TextUtils.isEmpty(notice.create_time) ? 0 : Long.parseLong(notice.create_time);
				String key = "main_text";
				boolean show = getSystem(SpecialMessageStore.class).updateTimestamp(key, createTime);
				if (show) {
					messageLayout.setVisibility(View.VISIBLE);
					if (messageText != null) {
						messageText.setText(notice.title);
						messageText.setTextColor(MainFirstFragment.this.getResources().getColor(R.color.text_color_80));
						messageText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								getSystem(StatisticsService.class).record("notice_bar", "0", "1");
								// Tapping the text records a click and hands the whole notice to
								// LoginNavigator.open.
								getSystem(LoginNavigator.class).open(MainFirstFragment.this.getActivity(), notice);
							}
						});
					}
				} else {
					hideNotice();
				}
			}


			@Override
			public void onError(ResponseError error) {
				if (messageLayout != null) {
					// Errors hide the bar with GONE instead of collapsing it to height 0.
					messageLayout.setVisibility(View.GONE);
				}

			}

			@Override
			public void onComplete() {
				super.onComplete();
				if (listView != null)
					listView.smoothScrollToPositionFromTop(0, 0);
			}
		});
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Logger2.log("FragmentTabMainFirst", "onAttach: " + context);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Logger2.log("FragmentTabMainFirst", "setUserVisibleHint: " + isVisibleToUser);
		if (!isVisibleToUser) {
			if (bannerLayout != null)
				bannerLayout.stopAutoScroll();
		} else {
			if (bannerLayout != null)
				bannerLayout.startAutoScroll();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Auto-scroll is also tied to the fragment's resumed and stopped states.
		bannerLayout.startAutoScroll();
	}

	@Override
	public void onStop() {
		super.onStop();
		bannerLayout.stopAutoScroll();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroyView() {
		// Views and the adapter are dropped so the fragment keeps no view tree while detached;
		// callbacks that are still pending see null and return.
		super.onDestroyView();
		if (bannerLayout != null)
			bannerLayout.destroyDrawingCache();
		bannerLayout = null;
		modelLayout = null;
		messageLayout = null;
		if (listView != null)
			listView.destroyDrawingCache();
		listView = null;
		if (listAdapter != null)
			listAdapter.release();
		listAdapter = null;
		refreshLayout = null;
	}
}
