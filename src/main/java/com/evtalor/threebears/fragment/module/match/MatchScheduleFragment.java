/*
 * Shows a game's match schedule as a row of date tabs above a paged list of matches. loadSchedule
 * fetches dates twenty at a time and inserts each page in front of both the tabs and the dates
 * list, so a tab's position indexes its date in dates. On the first page it then selects today's
 * tab, or the last tab if today is absent. Selecting a tab stores selectedDate and calls
 * loadMatches, whose page number and size come from the refresh layout; selecting the first tab of
 * a whole number of pages also fetches the next page of dates. ScheduleAdapter draws each match
 * with digit images for scores and opens team, player, zone or match screens on click.
 */
package com.evtalor.threebears.fragment.module.match;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.h5.ActivityWebView;
import com.evtalor.threebears.activity.match.ActivityMatchContent;
import com.evtalor.threebears.activity.match.ActivityMatchTeam;
import com.evtalor.threebears.activity.match.ActivityMatchZoneOther;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.Match;
import com.evtalor.threebears.model.MatchGame;
import com.evtalor.threebears.model.request.DateListRequest;
import com.evtalor.threebears.model.request.MatchPageRequest;
import com.evtalor.threebears.model.resp.SignInRecord;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatchScheduleFragment extends BaseFragment {

	private ScheduleAdapter adapter;
	/**
	 * Page of dates requested by loadSchedule, starting at 1; each increment fetches a page whose
	 * tabs are placed in front of those already shown.
	 */
	private int page = 1;
	private TabLayout tabLayout;
	private AutoLoadRefreshLayout refreshLayout;
	private boolean pending = false;;
	/**
	 * Every date loaded so far, in tab order: each page is inserted at the front, so
	 * dates.get(position) is the date of the tab at that position.
	 */
	private List<String> dates;
	/**
	 * selectedDate is the date sent by loadMatches; gameId, competitionId and type come from the
	 * arguments, and changeGame replaces gameId.
	 */
	private String selectedDate, gameId, competitionId, type;
	/**
	 * Score string to drawable id, filled by initNumberDrawables; the red map is used for the left
	 * team's score and the black map for the right team's.
	 */
	private Map<String, Integer> redNumbers;
	private Map<String, Integer> blackNumbers;
	/**
	 * Holds only the dates of the latest loadSchedule response, which addDateTabs turns into tabs.
	 */
	private List<String> tabDates;
	private boolean firstLoad = true;
	/**
	 * Player page opened for a type "2" team; the team id is appended as the player_id query
	 * parameter.
	 */
	private String playerUrl="http://api.matchportal.example/h5/comp/player.html";
	
	/**
	 * Stores the three values under the keys that onCreateView reads back.
	 */
	public static MatchScheduleFragment newInstance(String gameId, String competitionId,String type) {
		Bundle bundle = new Bundle();
		bundle.putString("gameId", gameId);
		bundle.putString("competitionId", competitionId);
		bundle.putString("type", type);
		MatchScheduleFragment fragment = new MatchScheduleFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_match_schedule, container, false);
		Bundle bundle = getArguments();
		type=bundle.getString("type");
		gameId = bundle.getString("gameId");
		competitionId = bundle.getString("competitionId");
		// initViews has to run before loadSchedule, because the response callback uses tabLayout,
		// refreshLayout and dates.
		initViews(rootView);
		loadSchedule();
		return rootView;
	}

	/**
	 * Switches to another game: resets page to 1, clears the tabs and matches, and reloads the
	 * dates, which in turn load matches once a tab is selected.
	 */
	public void changeGame(MatchGame game) {
		gameId = game.id;
		page = 1;
		tabLayout.removeAllTabs();
		adapter.setItems(null);
		refreshLayout.setRefreshing(true);
		loadSchedule();
	}

	/**
	 * Requests page `page` of dates, twenty per page, for the current game and competition; the
	 * callback's index field records the position of today's date, or stays -1.
	 */
	private void loadSchedule() {
		MatchPageRequest request = new MatchPageRequest("Competition", "matchDate");
		request.game_id = gameId;
		request.competition_id = competitionId;
		request.page = page + "";
		request.pagesize = "20";
		getSystem(HttpService.class).execute(getActivity(), request, new BaseRequestCallback<SignInRecord>() {

			int index = -1;

			@Override
			public void onSuccess(final SignInRecord data, ResponseError e) {
				super.onSuccess(data, e);
				tabLayout.setVisibility(View.VISIBLE);
				tabDates = new ArrayList<String>();
				if (AppUtils.isEmpty(data.list) == false) {
					for (int i = 0; i < data.list.size(); i++) {
						String date = data.list.get(i);
						if (TextUtils.equals(date, data.today)) {
							index = i;
						}
						// Inserting at i rather than appending puts this page ahead of the dates
						// already loaded, matching the tabs addDateTabs inserts at 0..n-1; with 20
						// dates loaded, a second page of 20 lands at 0..19 and the old dates move
						// to 20..39.
						dates.add(i, date);
						tabDates.add(date);
					}
				} else if (page == 1) {
					// No tab will be selected, so no match load will end the refresh.
					refreshLayout.finishLoad();
				}
				addDateTabs();
				// With no date equal to today, the last date of the page is chosen; for example 20
				// dates with no match give index 19.
				if (index == -1 && data.list != null && data.list.size() > 0) {
					index = data.list.size() - 1;
				}
				 // Only the first page triggers a selection; for later pages the currently
				 // selected tab is left as it is.
				 if (page==1&&tabLayout.getTabCount() > 0 && index > 0) {
					final int mindex = index;
					tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							Logger2.debug("TAG", "onGlobalLayout: " + mindex);
							tabLayout.getTabAt(mindex).select();
							// The listener removes itself after its first call so the tab is
							// selected once; below API level 16 only removeGlobalOnLayoutListener
							// exists.
							if (Build.VERSION.SDK_INT >= 16)
								tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							else
								tabLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					});
				} 
			}

			@Override
			public void onError(ResponseError e) {
				super.onError(e);
				// A failed date request empties the match list and ends the refresh indicator.
				adapter.setItems(null);
				refreshLayout.finishLoad();
			}
		});
	}

	private void initViews(View rootView) {
		tabLayout = (TabLayout) rootView.findViewById(R.id.tab);
		ListView listView = (ListView) rootView.findViewById(R.id.listView);
		adapter = new ScheduleAdapter();
		listView.setAdapter(adapter);
		// The list must sit directly inside an AutoLoadRefreshLayout; any other parent makes this
		// cast throw.
		refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
		initNumberDrawables();
		// Pull-to-refresh and load-more both call loadMatches; the refresh layout supplies the
		// page number and tells loadMatches whether to replace or extend the list.
		refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
			@Override
			public void onRefresh() {
				loadMatches();
			};

			@Override
			public void onLoadMore(AutoLoadRefreshLayout refreshLayout, View footView, int visibleItemCount) {
				loadMatches();
			}
		});
		dates = new ArrayList<String>();

		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// The selected position is looked up in dates, which is kept in the same order as
				// the tabs.
				final int position = tabLayout.getSelectedTabPosition();
				selectedDate = dates.get(position);
				refreshLayout.setRefreshing(true);
				// 选中第一个标签且标签数为整页时，加载更早的日期
				if (tabLayout.getTabCount() % 20 == 0 && tabLayout.getTabAt(0) == tab) {
					// A full first page gives 20 tabs, and 20 % 20 == 0, so selecting tab 0 loads
					// page 2; a last page shorter than 20 leaves a count such as 33, so no further
					// page is requested.
					page++;
					loadSchedule();
				}
				// Logs the date click; the competition id is sent only when type is "2".
				getSystem(StatisticsService.class).logClick("date_click", dates.get(tabLayout.getSelectedTabPosition()),type, "2".equals(type)?competitionId:null);
				// Matches for the new date are loaded even while a further page of dates is being
				// fetched.
				loadMatches();
			}
		});
	}

	/**
	 * Loads matches for selectedDate with the refresh layout's page number and size; the response
	 * is cached, and the loading dialog is shown only when the refresh indicator is not already
	 * showing.
	 */
	private void loadMatches() {
		DateListRequest request = new DateListRequest("Competition", "matchs");
		request.id = competitionId;
		request.game_id = gameId;
		request.date = selectedDate;
		request.page = refreshLayout.getPageCount() + "";
		request.pagesize = refreshLayout.getPageSize() + "";
		request.setCacheEnabled(true);
		request.setShowLoading(!refreshLayout.isRefreshing());
		getSystem(HttpService.class).execute(getActivity(), request, new BaseRequestCallback<List<Match>>() {
			@Override
			public void onSuccess(List<Match> data, ResponseError e) {
				super.onSuccess(data, e);
				refreshLayout.setLoadOver(data);
				// In refresh mode the page replaces the list; in load-more mode it is appended to
				// it.
				if(refreshLayout.isRefreshMode()){
					adapter.setItems(data);
				}else{
					adapter.addItems(data);
				}
			}
			
			@Override
			public void onError(ResponseError e) {
				super.onError(e);
				// Only a failed refresh clears the list; a failed load-more keeps the rows already
				// shown.
				if(refreshLayout.isRefreshMode()){
					adapter.setItems(null);
				}
				refreshLayout.finishLoad();
			}
		});
	}
	/**
	 * Binds one Match per row, reusing a ScheduleViewHolder stored as the row's tag.
	 */
	class ScheduleAdapter extends ListBaseAdapter<Match> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ScheduleViewHolder viewHolder = null;
			// A row is inflated only when no recycled view is passed in; a recycled row takes its
			// holder from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_match_schedule_content, null);
				viewHolder = new ScheduleViewHolder();
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder.leftNum = (ImageView) convertView.findViewById(R.id.left_num);
				viewHolder.rightNum = (ImageView) convertView.findViewById(R.id.right_num);
				viewHolder.leftLogo = (ImageView) convertView.findViewById(R.id.left_logo);
				viewHolder.rightLogo = (ImageView) convertView.findViewById(R.id.right_logo);
				viewHolder.leftName = (TextView) convertView.findViewById(R.id.left_name);
				viewHolder.rightName = (TextView) convertView.findViewById(R.id.right_name);
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.watchCount = (TextView) convertView.findViewById(R.id.watch_txt);
				viewHolder.leftTeam = convertView.findViewById(R.id.left_team);
				viewHolder.rightTeam = convertView.findViewById(R.id.right_team);
				viewHolder.bottom = convertView.findViewById(R.id.bottom);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ScheduleViewHolder) convertView.getTag();
			}
			final Match match = getItems().get(position);
			viewHolder.time.setText(match.getTime());
			// Scores are looked up as the strings "0" to "9"; any other value, including null or a
			// two-digit score, sets no image, which also clears an image left on a recycled row.
			if(redNumbers.get(match.getLeftTeam().getScore()) != null){
				viewHolder.leftNum.setImageDrawable(getResources().getDrawable(redNumbers.get(match.getLeftTeam().getScore())));
			}else {
				viewHolder.leftNum.setImageDrawable(null);
			}
			if(blackNumbers.get(match.getRightTeam().getScore()) != null){
				viewHolder.rightNum.setImageDrawable(getResources().getDrawable(blackNumbers.get(match.getRightTeam().getScore())));
			}else {
				viewHolder.rightNum.setImageDrawable(null);
			}
			getService(ImageLoader.class).displayImage(getActivity(), viewHolder.leftLogo, match.getLeftTeam().getLogo(), R.drawable.icon_user_default,
			R.drawable.icon_user_default, R.drawable.icon_user_default);
			getService(ImageLoader.class).displayImage(getActivity(), viewHolder.rightLogo, match.getRightTeam().getLogo(), R.drawable.icon_user_default,
			R.drawable.icon_user_default, R.drawable.icon_user_default);
			// Listeners are set again on every bind because a recycled row would otherwise still
			// point at the match it showed before.
			viewHolder.leftTeam.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Type "1" opens the team screen, type "2" opens the player web page with
					// sharing enabled, and any other type opens nothing but is still logged.
					switch (match.getLeftTeam().getType()) {
						case "1":
							bundle.putString("id", match.getLeftTeam().getId());
							ToastUtils.startActivity(getActivity(), ActivityMatchTeam.class, bundle);
							break;
						case "2":
							bundle.putString("url", playerUrl+ "?player_id=" + match.getLeftTeam().getId());
							bundle.putString("title", "WebView");
							bundle.putString("share_img", match.getLeftTeam().getLogo());
							bundle.putBoolean("share_enable", true);
							ToastUtils.startActivity(getActivity(), ActivityWebView.class, bundle);
							break;
					}
					// The click category is "3" when the fragment type is "1" and "4" otherwise,
					// followed by the team's own type.
					getService(StatisticsService.class).logClick("team_click",match.getLeftTeam().getId(), "1".equals(type)?"3":"4",match.getLeftTeam().getType());
				}
			});

			// Same routing and logging as the left team, applied to the right team.
			viewHolder.rightTeam.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					switch (match.getRightTeam().getType()) {
						case "1":
							bundle.putString("id", match.getRightTeam().getId());
							ToastUtils.startActivity(getActivity(), ActivityMatchTeam.class, bundle);
							break;
						case "2":
							bundle.putString("url", playerUrl+ "?player_id=" + match.getRightTeam().getId());
							bundle.putString("title", "WebView");
							bundle.putString("share_img", match.getRightTeam().getLogo());
							bundle.putBoolean("share_enable", true);
							ToastUtils.startActivity(getActivity(), ActivityWebView.class, bundle);
							break;
					}
					getService(StatisticsService.class).logClick("team_click",match.getRightTeam().getId(), "1".equals(type)?"3":"4", match.getRightTeam().getType());
				}
			});

			viewHolder.leftName.setText(match.getLeftTeam().getName());
			viewHolder.rightName.setText(match.getRightTeam().getName());
			viewHolder.title.setText(match.getTitle());
			// Tapping the title opens the zone screen for the match's zone id.
			viewHolder.title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("id", match.getZoneId());
					ToastUtils.startActivity(getActivity(), ActivityMatchZoneOther.class, bundle);
				}
			});


			viewHolder.bottom.setVisibility("1".equals(type)?View.VISIBLE:View.GONE);
			// Tapping elsewhere on the row logs the match click and opens the match details by id.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				getService(StatisticsService.class).logClick("match_click",match.getId(), type,"2".equals(type)?competitionId:null);
				Bundle bundle = new Bundle();
				bundle.putString("id", match.getId());
				ToastUtils.startActivity(getActivity(), ActivityMatchContent.class, bundle);
				}
			});
			return convertView;
		}

		/**
		 * Holds the views of one schedule row so findViewById runs only when the row is first
		 * inflated.
		 */
		class ScheduleViewHolder {
			/** 开始时间 */
			public TextView time;
			/** 左方红方数字 */
			public ImageView leftNum;
			/** 右方黑方数字 */
			public ImageView rightNum;
			/** 左方icon */
			public ImageView leftLogo;
			/** 右方icon */
			public ImageView rightLogo;
			/** 左方名字 */
			public TextView leftName;
			/** 右方名字 */
			public TextView rightName;
			/** 观看数 */
			public TextView watchCount;
			/** 赛事主题 */
			public TextView title;
			/** 左方队伍点击区域 */
			public View leftTeam;
			/** 右方队伍点击区域 */
			public View rightTeam;
			/** 底部区域，仅 type 为 "1" 时显示 */
			public View bottom;
		}

	}

	/**
	 * Inserts a tab for each entry of tabDates at positions 0..n-1, ahead of existing tabs, then
	 * scrolls the strip once after the next layout.
	 */
	private void addDateTabs() {

		for (int i = 0; i < tabDates.size(); i++) {
			TabLayout.Tab tab = tabLayout.newTab();
			View view = null;
			view = getActivity().getLayoutInflater().inflate(R.layout.custom_round_view, null);
			TextView text = (TextView) view.findViewById(R.id.text_tab);
			// Shows characters 4 and 5, the left_line string, then everything from index 6; a date
			// shorter than six characters throws here.
			String date = tabDates.get(i).substring(4, 6) + getString(R.string.left_line) + tabDates.get(i).substring(6);
			text.setText(date);
			tab.setCustomView(view);
			tabLayout.addTab(tab, i);

		}
		tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// tabDates.size() - 1 is the last of the newly inserted tabs, right before the tab
				// that was first until now; for 20 new tabs this scrolls to position 19.
				tabLayout.setScrollPosition(tabDates.size() - 1, 1f, true);
				Logger2.debug("MatchScheduleFragment", "onGlobalLayout " + (tabDates.size() - 1));
				if (Build.VERSION.SDK_INT >= 16)
					tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				else
					tabLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	/**
	 * Maps each single-digit score string to its red or black digit drawable; only the keys "0" to
	 * "9" exist, so no other score gets an image.
	 */
	private void initNumberDrawables() {
		redNumbers = new HashMap<>();
		redNumbers.put("0", R.drawable.zero_red);
		redNumbers.put("1", R.drawable.one_red);
		redNumbers.put("2", R.drawable.two_red);
		redNumbers.put("3", R.drawable.three_red);
		redNumbers.put("4", R.drawable.four_red);
		redNumbers.put("5", R.drawable.five_red);
		redNumbers.put("6", R.drawable.six_red);
		redNumbers.put("7", R.drawable.seven_red);
		redNumbers.put("8", R.drawable.eight_red);
		redNumbers.put("9", R.drawable.nine_red);

		blackNumbers = new HashMap<>();
		blackNumbers.put("0", R.drawable.zero_black);
		blackNumbers.put("1", R.drawable.one_black);
		blackNumbers.put("2", R.drawable.two_black);
		blackNumbers.put("3", R.drawable.three_black);
		blackNumbers.put("4", R.drawable.four_black);
		blackNumbers.put("5", R.drawable.five_black);
		blackNumbers.put("6", R.drawable.six_black);
		blackNumbers.put("7", R.drawable.seven_black);
		blackNumbers.put("8", R.drawable.eight_balck);
		blackNumbers.put("9", R.drawable.nine_black);

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Logs the menu event each time the fragment becomes visible, before the base class
		// handles the hint.
		if(isVisibleToUser){
			getSystem(StatisticsService.class).logEvent("index_menu","2","");
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
}
