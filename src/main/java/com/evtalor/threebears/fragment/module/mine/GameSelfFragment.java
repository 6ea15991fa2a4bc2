/*
 * Shows the signed-in user's game list under a horizontal menu of game filters, and falls back to
 * a second list from the "recOrder" request when the game request fails. loadGames does the work:
 * when logged out it only shows the login image; otherwise it requests the menu when refreshMenu
 * is true and always requests the games for the current gameId, where "0" is the default
 * selection. The menu click handler, pull-to-refresh and the request callbacks share the loading,
 * refreshMenu and pendingReload flags. The game request's onFinish sets refreshMenu back to true,
 * so a later plain load reloads the menu as well. Login and logout arrive as EventBus events that
 * reload or clear this state.
 */
package com.evtalor.threebears.fragment.module.mine;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseInfo;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.adapter.SelfMenuAdapter;
import com.evtalor.threebears.adapter.SelfSubscriptionAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.LazyLoadFragment;
import com.evtalor.threebears.model.AlbumInfo;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.model.VideoTag2;
import com.evtalor.threebears.model.request.BaseRequest;
import com.evtalor.threebears.model.request.GameIdRequest;
import com.evtalor.threebears.model.request.TypeRequest;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class GameSelfFragment extends LazyLoadFragment {

	// 数据
	private final List<VideoTag2> menuItems = new ArrayList<VideoTag2>();
	/**
	 * Backs gameAdapter; replaced on each successful load and shrunk in place by the adapter's
	 * item-changed listener.
	 */
	private final List<AlbumInfo> games = new ArrayList<AlbumInfo>();
	private SelfSubscriptionAdapter gameAdapter;
	private SelfMenuAdapter menuAdapter;

	// 控件
	private AutoLoadRefreshLayout refreshLayout;
	private ListView gameList;
	private RecyclerView menuRecycler;
	private LinearLayout headLayout;
	private View recommendHead, emptyHint;
	/**
	 * The TextView currently drawn as selected, kept so a click on another entry can redraw it as
	 * unselected.
	 */
	private TextView checkedMenu;
	private ImageView loginImage;

	/**
	 * loading stops menu clicks and refreshes from starting a second load; pendingReload marks a
	 * refresh on a non-default game, so a failure of that refresh is retried once.
	 */
	private boolean loading, pendingReload;
	/**
	 * True after each menu reload, so the next click first takes the adapter's selected view as
	 * checkedMenu.
	 */
	private boolean firstMenuCheck = true;
	/**
	 * When true, loadGames also requests the menu, and a failed game request falls back to the
	 * recOrder list.
	 */
	private boolean refreshMenu = true;
	private String gameId = "0";
	/**
	 * Set false when the game request succeeds and true when it fails.
	 */
	public boolean loadFailed;

	public static GameSelfFragment newInstance() {
		return new GameSelfFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_refresh_game_self,
				container, false);
		// Paired with the unregister call in onDestroy(); without it the login and logout events
		// below are never received.
		EventBus.getDefault().register(GameSelfFragment.this);
		// Emptied so a recreated view starts from an empty list until the first load returns.
		games.clear();
		initViews(view);
		// Every section starts hidden; loadGames later shows either the login image or the refresh
		// layout.
		hideViews();
		return view;
	}

	@Subscriber(tag = "loginCallBack")
	private void login(User user) {
		if (loginImage != null)
			loginImage.setVisibility(View.GONE);
		hideViews();
		// After login the selection goes back to the default "0" before reloading, and both lists
		// scroll back to their start.
		gameId = "0";
		loadGames();
		gameList.smoothScrollToPosition(0);
		menuRecycler.smoothScrollToPosition(0);
	}

	@Subscriber(tag = "action_logout")
	private void logout(String action) {
		// Both lists are emptied and their adapters notified, so nothing from the previous account
		// stays on screen.
		games.clear();
		menuItems.clear();
		gameAdapter.notifyDataSetChanged();
		if (menuAdapter != null)
			menuAdapter.notifyDataSetChanged();
		hideViews();
		if (refreshLayout != null) {
			refreshLayout.setVisibility(View.GONE);
			if (loginImage != null)
				loginImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews(View view) {
		headLayout = (LinearLayout) view
				.findViewById(R.id.head_game_self_my);
		recommendHead = view.findViewById(R.id.head_game_self_recommend);
		emptyHint = view.findViewById(R.id.txt_hint_game_self);
		menuRecycler = (RecyclerView) view
				.findViewById(R.id.recycler_game_self);
				
		loginImage = (ImageView) view.findViewById(R.id.game_self_login_img);
		loginImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtils.startActivity(getContext(), ActivityLogin.class);
			}
		});
		
		menuRecycler.setLayoutManager(new LinearLayoutManager(getContext(),
				LinearLayoutManager.HORIZONTAL, false));
		menuAdapter = new SelfMenuAdapter(getContext(), menuItems);
		menuAdapter.setListener(new SelfMenuAdapter.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, View v) {
				// On the first click after a menu reload, checkedMenu is taken from the adapter
				// before the selection changes.
				if (firstMenuCheck) {
					checkedMenu = menuAdapter.getSelectedView();
					firstMenuCheck = false;
				}
				// A click on the entry that is already selected does nothing; otherwise the check
				// flag moves from the old index to the clicked one.
				if (menuAdapter.getSelectedIndex() != position) {
					menuItems.get(menuAdapter.getSelectedIndex()).setCheck("");
					menuAdapter.setSelectedIndex(position);
					TextView menuView = (TextView) v;
					menuView
							.setBackgroundDrawable(getSystem(ColorProvider.class)
									.getDrawable(R.drawable.check_game_menu_self));
					menuView.setTextColor(getSystem(
							ColorProvider.class).getColor(R.color.color_white));
					menuItems.get(position).setCheck("check");
					if (menuAdapter.getSelectedView() != null) {
						checkedMenu = menuAdapter.getSelectedView();
					}
					// The old selected view is redrawn as unselected unless it is the clicked view
					// itself.
					if (checkedMenu != null && checkedMenu != v) {
						checkedMenu.setBackgroundDrawable(getSystem(
								ColorProvider.class).getDrawable(R.drawable.uncheck_game_menu_self));
						checkedMenu
								.setTextColor(getSystem(ColorProvider.class).getColor(R.color.text_color_default));
					}
					menuAdapter.setSelectedView(menuView);
					// A filter change reloads only the game list, not the menu.
					refreshMenu = false;
					if (menuItems.size() > 0)
						gameId = menuItems.get(position).getId();
					// While a load is running, the selection and gameId still change but no new
					// request is sent.
					if (!loading) {
						loading = true;
						refreshMenu = false;
						loadGames();
					}
				}
			}
		});
		menuRecycler.setAdapter(menuAdapter);
		
		refreshLayout = (AutoLoadRefreshLayout) view
				.findViewById(R.id.refresh_game_self);
		// Auto-load is off and onLoadMore is empty, so the game list is never paged.
		refreshLayout.setAutoLoad(false);
		gameList = (ListView) view.findViewById(R.id.list_game_self);
		gameAdapter = new SelfSubscriptionAdapter(getContext(), games, emptyHint);
		gameList.setAdapter(gameAdapter);
		refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
			@Override
			public void onLoadMore(AutoLoadRefreshLayout refreshLayout, View footer,
					int total) {
			}

			@Override
			public void onRefresh() {
				if (!loading) {
					// On the default selection a refresh reloads the menu and the games; on a
					// specific game it reloads only the games and sets pendingReload.
					if (gameId.equals("0")) {
						refreshMenu = true;
						loadGames();
					} else {
						refreshMenu = false;
						pendingReload = true;
						loadGames();
					}
				}
			}
		});
	}

	/**
	 * 隐藏控件
	 */
	private void hideViews() {
		// Each view is changed only when it is not already GONE.
		if (headLayout.getVisibility() != View.GONE)
			headLayout.setVisibility(View.GONE);
		if (recommendHead.getVisibility() != View.GONE)
			recommendHead.setVisibility(View.GONE);
		if (emptyHint.getVisibility() != View.GONE)
			emptyHint.setVisibility(View.GONE);
		if (refreshLayout.getVisibility() != View.GONE)
			refreshLayout.setVisibility(View.GONE);
		if (loginImage.getVisibility() != View.GONE)
			loginImage.setVisibility(View.GONE);
	}

	/**
	 * 加载关注游戏列表
	 */
	private void loadGames() {
		// When logged out, no request is sent and loading is left as it was.
		if (!getSystem(UserManager.class).isLoggedIn())
			loginImage.setVisibility(View.VISIBLE);
		else {
			// Set here as well as in the click handler, so loads started from loadData, login,
			// refresh or a retry also block menu clicks and refreshes.
			loading = true;
			if (refreshLayout.getVisibility() != View.VISIBLE)
				refreshLayout.setVisibility(View.VISIBLE);
			if (refreshMenu) {
				BaseRequest r = new BaseRequest("Mine", "gameMenu");
				getSystem(HttpService.class).request(getActivity(), r,
						new BaseRequestCallback<List<VideoTag2>>() {
							@Override
							public void onSuccess(
									List<VideoTag2> response, ResponseInfo exception) {
								super.onSuccess(response, exception);
								if (recommendHead.getVisibility() != View.GONE)
									recommendHead.setVisibility(View.GONE);
								// The first menu entry is marked as selected so the adapter draws
								// it that way, and firstMenuCheck makes the next click read the
								// adapter's selected view again.
								response.get(0).setCheck("check");
								menuItems.clear();
								menuItems.addAll(response);
								firstMenuCheck = true;
								menuAdapter.notifyDataSetChanged();
								checkedMenu = menuAdapter.getSelectedView();
							}

							@Override
							public void onFailure(ResponseInfo exception) {
								super.onFailure(exception);
							}
						});
			}
			// Always sent, with gameId "0" or the id of the clicked menu entry.
			GameIdRequest request = new GameIdRequest("Mine", "myGame");
			request.game_id = gameId;
			getSystem(HttpService.class).request(getActivity(), request,
					new BaseRequestCallback<List<AlbumInfo>>() {
						@Override
						public void onSuccess(List<AlbumInfo> response,
								ResponseInfo exception) {
							super.onSuccess(response, exception);
							loadFailed = false;
							if (headLayout.getVisibility() != View.VISIBLE)
								headLayout.setVisibility(View.VISIBLE);
							if (emptyHint.getVisibility() != View.GONE)
								emptyHint.setVisibility(View.GONE);
							games.clear();
							games.addAll(response);
							// A new listener is set on each success. It removes the item at the
							// given position; when that leaves the list empty, gameId goes back to
							// "0", the games reload, and the menu scrolls to and selects index 0.
							gameAdapter
									.setPositionListener(new SelfSubscriptionAdapter.OnItemChangedListener() {
										@Override
										public void onItemChanged(int position) {
											// A position past the end is ignored instead of
											// removing anything.
											if (games.size() > position)
												games.remove(position);
											if (games.size() > 0)
												gameAdapter
														.notifyDataSetChanged();
											else {
												gameId = "0";
												loadGames();
												if (menuRecycler
														.getChildCount() > 0)
													menuRecycler
															.scrollToPosition(0);
												if (menuAdapter
														.getItemCount() > 0)
													menuAdapter.setSelectedIndex(0);
											}
										}
									});
							gameAdapter.setMode(1);
							gameAdapter.notifyDataSetChanged();
							// The success path ends the load here; each failure branch ends it in
							// its own way.
							loading = false;
							refreshLayout.setRefreshing(false);
						}

						@Override
						public void onFailure(ResponseInfo exception) {
							super.onFailure(exception);
							loadFailed = true;
							// On a load that also requested the menu, the recOrder list with type
							// "2" is shown under recommendHead in adapter mode 2, and its onFinish
							// ends the load.
							if (refreshMenu) {
								TypeRequest trequest = new TypeRequest("Mine",
										"recOrder");
								trequest.type = "2";
								getSystem(HttpService.class).request(
										getActivity(),
										trequest,
										new BaseRequestCallback<List<AlbumInfo>>() {
											@Override
											public void onSuccess(
													List<AlbumInfo> response,
													ResponseInfo exception) {
												super.onSuccess(response,
														exception);
												if (recommendHead
														.getVisibility() != View.VISIBLE)
													recommendHead
															.setVisibility(View.VISIBLE);
												if (headLayout.getVisibility() != View.GONE)
													headLayout
															.setVisibility(View.GONE);
												games.clear();
												games.addAll(response);
												gameAdapter.setMode(2);
												gameAdapter
														.notifyDataSetChanged();
											}

											@Override
											public void onFailure(
													ResponseInfo exception) {
												super.onFailure(exception);
												// 清空列表
												games.clear();
												gameAdapter
														.notifyDataSetChanged();
											}

											@Override
											public void onFinish() {
												super.onFinish();
												loading = false;
												refreshLayout
														.setRefreshing(false);
											}
										});
							} else {
								// A refresh on a specific game that fails retries once with the
								// default selection and a menu reload.
								// The retry keeps loading set until its own result arrives.
								if (pendingReload) {
									// The retry uses the default selection with refreshMenu set,
									// so a failure of the retry takes the recOrder branch above.
									gameId = "0";
									refreshMenu = true;
									loadGames();
									pendingReload = false;
								} else {
									// 清空列表
									games.clear();
									gameAdapter.notifyDataSetChanged();
									// Without a retry the load ends here with an empty list.
									loading = false;
									refreshLayout.setRefreshing(false);
								}
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// Runs after either outcome, so the false that a menu click or a
							// specific-game refresh sets lasts for one request only.
							refreshMenu = true;
						}
					});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(GameSelfFragment.this);
	}

	@Override
	protected void loadData() {
		// Called by the lazy-load base class; goes straight to loadGames without checking loading.
		loadGames();
	}
}
