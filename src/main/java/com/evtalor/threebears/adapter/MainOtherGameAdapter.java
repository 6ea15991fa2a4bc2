/*
 * Binds each section page of a home list into one row. Each row has a title label styled by its
 * position, an ad carousel whose taps are logged to the server, a GridView of videos, and a More
 * button that opens a screen chosen by the page's jump_type. HeadFootRecyclerAdapter asks
 * newViewHolder for holders and then calls bindItemView. Header rows shift data positions, so
 * styling compares against getHeaderCount(). The nested grid adapter stays on the GridView and is
 * reused across binds while its exact class still fits the page type. The autoPlay, fragment and
 * categoryName settings held here are passed down to it.
 */
package com.evtalor.threebears.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.game.ActivityGame;
import com.evtalor.threebears.activity.game.ActivityMainListVideo;
import com.evtalor.threebears.activity.match.ActivityMatch;
import com.evtalor.threebears.adapter2.BaseViewHolder;
import com.evtalor.threebears.adapter2.HeadFootRecyclerAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.MatchGame;
import com.evtalor.threebears.model.VideoPage;
import com.evtalor.threebears.model.request.AdLogRequest;
import com.evtalor.threebears.model.request.ItemDetailRequest;
import com.evtalor.threebears.model.resp.Game;
import com.evtalor.threebears.model.resp.GameTab;
import com.evtalor.threebears.model.resp.RespAd;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.AdView;
import com.evtalor.threebears.view.ViewFilter;

public class MainOtherGameAdapter extends
		HeadFootRecyclerAdapter<MainOtherGameAdapter.ViewHolder, VideoPage> {
	/**
	 * Delegates to createViewHolder, which is public and can be overridden to return a different
	 * ViewHolder.
	 */
	@Override
	public BaseViewHolder newViewHolder(View root, int viewType) {
		return createViewHolder(root, viewType);
	}

	/**
	 * Copied into the grid adapter's skipOther on every bind, whether the adapter is new or
	 * reused.
	 */
	protected String categoryName;
	private String logTag = "MainListVideoAdapter";

	/**
	 * Every row uses the main_game_item layout, which is passed to the base constructor.
	 */
	public MainOtherGameAdapter(String categoryName) {
		super(R.layout.main_game_item);
		this.categoryName = categoryName;
	}

	/**
	 * Forwarded as setHideGameName only when a grid adapter is created, so changing it later
	 * leaves grid adapters already on a GridView as they were.
	 */
	protected boolean autoPlay;

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	/**
	 * Like autoPlay, handed only to newly created grid adapters, never to reused ones.
	 */
	private Fragment fragment;

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public ViewHolder createViewHolder(View root2, int viewType) {
		return new ViewHolder(root2);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void bindItemView(ViewHolder holder, int position,
			final int item_pos) {
		final VideoPage page = (VideoPage) getItem(position);
		// position includes header rows. With one header, the first page is position 1 and gets
		// the long title background, position 2 gets the short one, and every later page gets the
		// default text color on label_bg.
		if (position == getHeaderCount()) {
			holder.item_title.setTextColor(Color.WHITE);
			holder.item_title.setBackgroundResource(R.drawable.main_long_title);
		} else if (position == getHeaderCount() + 1) {
			holder.item_title.setTextColor(Color.WHITE);
			holder.item_title
					.setBackgroundResource(R.drawable.main_short_title);
		} else {
			holder.item_title.setTextColor(ServiceLocator.getInstance()
					.getService(ColorProvider.class)
					.getColor(R.color.text_color_default));
			holder.item_title.setBackgroundResource(R.drawable.label_bg);
		}
		holder.item_more.setVisibility(View.VISIBLE);
		holder.item_more.setText(R.string.More);
		holder.item_more.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.arrow_right_blue, 0);
		holder.item_title.setText(page.title);
		holder.mAdView.setAdData(page.ad);
		// Each ad tap sends a click log with the ad's id, category and location. The request
		// passes null for context and callback, so its result is not handled here. position is the
		// ad's index in page.ad and shadows the row position.
		holder.mAdView.setOnOverrideClickListener(new ViewFilter() {

			@Override
			public boolean accept(View view, int position) {
				RespAd respAd = page.ad.get(position);
				AdLogRequest adLog = new AdLogRequest();
				adLog.ad_id = respAd.getId();
				adLog.cate_id = respAd.getCate_id();
				adLog.location = respAd.getLocation();
				adLog.position_id = "100";
				adLog.type = "click";
				ServiceLocator.getInstance().getService(HttpService.class)
						.request(null, adLog, null);
				return false;
			}
		});
		// The grid adapter lives on the GridView, so a recycled holder arrives with whatever
		// adapter the previous page left there.
		VideoGridAdapter adapter = (VideoGridAdapter) holder.item_gridview
				.getAdapter();
		if (adapter == null) {

			// Type "1" selects the large layout. Any other value, including null, selects the
			// standard grid.
			if ("1".equals(page.type)) {
				adapter = new LargeVideoGridAdapter(context, gameType);
			} else {
				adapter = new VideoGridAdapter(context, gameType);
			}
			adapter.setHideGameName(autoPlay);
			adapter.setFragment(fragment);
			adapter.setItems(page.video_list);
			holder.item_gridview.setAdapter(adapter);

		} else {
			Logger2.debug(logTag,
					"getView: " + position + " =" + adapter.getClass());
			if ("1".equals(page.type)) {
				// The exact class comparison is needed because LargeVideoGridAdapter is assignable
				// to VideoGridAdapter, so an instanceof test could not tell them apart.
				if (adapter.getClass() != LargeVideoGridAdapter.class) {
					adapter = new LargeVideoGridAdapter(context, gameType);
					adapter.setHideGameName(autoPlay);
					adapter.setFragment(fragment);
					holder.item_gridview.setAdapter(adapter);
				}
			} else {
				if (adapter.getClass() != VideoGridAdapter.class) {
					adapter = new VideoGridAdapter(context, gameType);
					adapter.setHideGameName(autoPlay);
					adapter.setFragment(fragment);
					holder.item_gridview.setAdapter(adapter);
				}
			}
			// Compares references, so items are reset only when the adapter holds a different list
			// object than page.video_list. A replacement adapter created just above also gets its
			// items here.
			if (adapter.getItems() != page.video_list)
				adapter.setItems(page.video_list);
		}
		adapter.skipOther = categoryName;

		// The More listener first records an index_change event with the page id, then picks the
		// destination from jump_type.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ServiceLocator.getInstance().getService(StatisticsService.class)
						.onEvent("index_change", page.id, null);
				// jump_type 1 opens the page's own video list, keyed by page.id and titled with
				// page.title.
				if (page.jump_type == 1) {
					Bundle bundle = new Bundle();
					bundle.putString("gameId", page.id);
					bundle.putString("GAMETitle", page.title);
					AppUtils.startActivity(context,
							ActivityMainListVideo.class, bundle);
				} else {
					Bundle bundle = new Bundle();
					// Every other jump_type builds a Game from game_id and game_title. Unless the
					// type is 6, it then opens ActivityGame with that Game.
					Game game = new Game();
					game.id = page.game_id;
					game.title = page.game_title;
					bundle.putSerializable("game", game);
					if (page.jump_type == 2) {
						// For type 2 the bundle also carries a GameTab, with cate_type turned into
						// a string, e.g. 4 becomes "4".
						GameTab gameTab = new GameTab();
						gameTab.id = page.id;
						gameTab.type = "" + page.cate_type;
						gameTab.title = page.game_title;
						bundle.putSerializable("mGameTab", gameTab);
					} else if (page.jump_type == 3) {

					} else if (page.jump_type == 6) {
						// For type 6 the match id is fetched first. ActivityMatch opens from the
						// success callback, with the game title copied onto the returned
						// MatchGame.
						ItemDetailRequest itemDetailRequest = new ItemDetailRequest(
								"Competition", "getGameIdById");
						itemDetailRequest.id = game.id;
						ServiceLocator.getInstance().getService(HttpService.class)
								.request(context, itemDetailRequest,
										new BaseRequestCallback<MatchGame>() {
											@Override
											public void onSuccess(
													MatchGame matchGame,
													ResponseError error) {
												super.onSuccess(matchGame,
														error);
												matchGame.title = game.title;
												Logger2.debug("matchGame",
														"id=" + matchGame.id);
												Bundle bundle = new Bundle();
												bundle.putSerializable(
														"matchGame", matchGame);
												AppUtils.startActivity(context,
														ActivityMatch.class,
														bundle);
											}
										});
						// Returns so that ActivityGame is not opened as well as the match screen.
						return;
					}
					ToastUtils.startActivity(context, ActivityGame.class,
							bundle);
				}
			}
		};
		holder.item_more.setOnClickListener(listener);
	}

	/**
	 * Holds a page row's four views; ButterKnife fills the annotated fields in the constructor, so
	 * they are set before any bind.
	 */
	class ViewHolder extends BaseViewHolder {
		@BindView(R.id.ad_image_cycle_view)
		AdView mAdView;
		@BindView(R.id.item_title)
		TextView item_title;
		@BindView(R.id.gridview)
		GridView item_gridview;
		@BindView(R.id.item_more)
		TextView item_more;

		public ViewHolder(View root2) {
			super(root2);
			ButterKnife.bind(this, root2);
		}

	}

	/**
	 * Passed unchanged to every grid adapter this class creates.
	 */
	private static String gameType = "13";

}
