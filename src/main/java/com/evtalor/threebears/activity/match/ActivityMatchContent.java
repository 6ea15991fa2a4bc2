/*
 * Shows one match's detail page: title, start time, each team's logo, a digit image for each
 * score, and tabs chosen by the server. onCreate reads the match id, binds the views and an empty
 * tab pager, then sends a single matchInfo request. The success handler fills the header, wires
 * each logo tap to a team screen or a player web page, and appends one fragment for each known
 * entry of the response's show menu. Tab selections and logo taps are recorded through
 * StatisticsService with the match or team id.
 */
package com.evtalor.threebears.activity.match;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.h5.ActivityWebView;
import com.evtalor.threebears.adapter.TabPagerAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.fragment.module.comment.MatchCommentFragment;
import com.evtalor.threebears.fragment.module.match.MatchDataFragment;
import com.evtalor.threebears.fragment.module.match.MatchVideoFragment;
import com.evtalor.threebears.fragment.module.match.WonderfulVideoFragment;
import com.evtalor.threebears.model.request.DetailIdRequest;
import com.evtalor.threebears.model.resp.MatchDetail;
import com.evtalor.threebears.system.StatisticsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityMatchContent extends BaseToolBarActivity {

	private TextView titleView;
	private TextView timeView;
	private ImageView leftScoreImage;
	private ImageView rightScoreImage;
	private ImageView leftLogo;
	private ImageView rightLogo;

	/**
	 * Maps score text to a digit drawable: red for team A on the left, black for team B on the
	 * right; both maps are built by initScoreDrawables().
	 */
	private Map<String, Integer> redScoreDrawables;
	private Map<String, Integer> blackScoreDrawables;

	/**
	 * Shared with pagerAdapter and appended to in the response handler, so tabs exist only after a
	 * successful response.
	 */
	private List<Fragment> fragments;
	/**
	 * Player page base; a logo tap for type "2" adds "?player_id=" and the team id.
	 */
	private String playerUrl = "http://api.tv.example/h5/fx_comp/player.html";

	private List<String> tabTitles;
	private TabPagerAdapter pagerAdapter;
	/**
	 * Id taken from the intent; it is sent in the request and passed to each tab fragment and to
	 * the tab statistics.
	 */
	private String matchId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_content);
		matchId = getIntent().getStringExtra("id");
		initViews();
		loadMatchInfo();
	}

	private void loadMatchInfo() {
		// The maps must exist before the response arrives because onSuccess reads them, so they
		// are built here, before the request is sent.
		initScoreDrawables();
		DetailIdRequest request2 = new DetailIdRequest("Competition",
				"matchInfo");
		request2.id = matchId;
		getSystem(HttpService.class).request(this, request2,
				new BaseRequestCallback<MatchDetail>() {
					@Override
					public void onSuccess(final MatchDetail detail,
							ResponseError error) {
						super.onSuccess(detail, error);
						titleView.setText(detail.getTitle());
						timeView.setText(detail.getStartTime());
						// Only the scores "0" to "9" have images; any other value, such as "10",
						// leaves the score image unchanged.
						if (redScoreDrawables.get(detail.getTeamA().getScore()) != null) {
							leftScoreImage.setImageDrawable(getResources()
									.getDrawable(
											redScoreDrawables.get(detail
													.getTeamA().getScore())));
						}
						if (blackScoreDrawables.get(detail.getTeamB()
								.getScore()) != null) {
							rightScoreImage
									.setImageDrawable(
											getResources().getDrawable(
													blackScoreDrawables
															.get(detail
																	.getTeamB()
																	.getScore())));
						}

						getSystem(ImageLoader.class).display(
								ActivityMatchContent.this, leftLogo,
								detail.getTeamA().getLogo(),
								R.drawable.icon_user_default);
						getSystem(ImageLoader.class).display(
								ActivityMatchContent.this, rightLogo,
								detail.getTeamB().getLogo(),
								R.drawable.icon_user_default);

						// The listener closes over the final detail, so taps always use this
						// response's teams.
						leftLogo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								// Type "1" opens the team screen and "2" the player web page; any
								// other type opens nothing, but the click is still recorded below.
								switch (detail.getTeamA().getType()) {
								case "1": {
									bundle.putString("id", detail.getTeamA()
											.getId());
									ToastUtils.startActivity(
											ActivityMatchContent.this,
											ActivityMatchTeam.class, bundle);
								}
									break;
								case "2": {
									bundle.putString("url", playerUrl
											+ "?player_id="
											+ detail.getTeamA().getId());
									bundle.putString("title", "WebView");
									bundle.putString("share_img", detail
											.getTeamA().getLogo());
									bundle.putBoolean("share_enable", true);
									ToastUtils.startActivity(
											ActivityMatchContent.this,
											ActivityWebView.class, bundle);
								}
									break;
								}

								// 战队点击统计
								getSystem(StatisticsService.class)
										.recordClick(
												"team_click",
												detail.getTeamA().getId(),
												"2",
												detail.getTeamA().getType());
							}
						});

						// Same routing as the left logo, applied to team B, with its own click
						// record.
						rightLogo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								switch (detail.getTeamB().getType()) {
								case "1": {
									bundle.putString("id", detail.getTeamB()
											.getId());
									ToastUtils.startActivity(
											ActivityMatchContent.this,
											ActivityMatchTeam.class, bundle);
								}
									break;
								case "2": {
									bundle.putString("url", playerUrl
											+ "?player_id="
											+ detail.getTeamB().getId());
									bundle.putString("title", "WebView");
									bundle.putString("share_img", detail
											.getTeamB().getLogo());
									bundle.putBoolean("share_enable", true);
									ToastUtils.startActivity(
											ActivityMatchContent.this,
											ActivityWebView.class, bundle);
								}
									break;
								}
								// 战队点击统计
								getSystem(StatisticsService.class)
										.recordClick(
												"team_click",
												detail.getTeamB().getId(),
												"2",
												detail.getTeamB().getType());
							}
						});

						// Tab order follows the server's list and unknown keys are skipped; for
						// example, ["analyze","video"] gives a data tab first, then a video tab.
						// Fragments are appended without clearing, which matches the single
						// request made from onCreate.
						List<String> menu = detail.getShowMenu();
						for (int i = 0; i < menu.size(); i++) {
							switch (menu.get(i)) {
							case "video":
								fragments.add(MatchVideoFragment
										.newInstance(matchId));
								tabTitles.add(getString(R.string.video_game));
								break;
							case "discuss":
								fragments.add(MatchCommentFragment
										.newInstance(1, matchId));
								tabTitles.add(getString(R.string.discuss_the_zone));
								break;
							case "moment":
								fragments.add(WonderfulVideoFragment
										.newInstance(matchId));
								tabTitles.add(getString(R.string.moment));
								break;
							case "analyze":
								fragments.add(MatchDataFragment
										.newInstance(matchId));
								tabTitles.add(getString(R.string.The_data_analysis));
								break;
							}
						}
						// Tells the pager that the shared lists have changed so the new tabs
						// appear.
						pagerAdapter.notifyDataSetChanged();
					}

					@Override
					public void onError(ResponseError error) {
						// Shows no message and does not retry; the header and tabs keep their
						// initial state.
						super.onError(error);
					}
				});
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		timeView = (TextView) findViewById(R.id.time);
		leftScoreImage = (ImageView) findViewById(R.id.left_num);
		rightScoreImage = (ImageView) findViewById(R.id.right_num);
		leftLogo = (ImageView) findViewById(R.id.left_logo);
		rightLogo = (ImageView) findViewById(R.id.right_logo);

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tab);
		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);

		fragments = new ArrayList<>();
		tabTitles = new ArrayList<>();
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),
				fragments, tabTitles);
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
		// Records the 1-based tab position with the match id (the first tab sends "1"), then moves
		// the pager to the selected tab itself.
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// 菜单切换统计
				getSystem(StatisticsService.class).recordClick("match_menu",
						(tab.getPosition() + 1) + "", "", matchId);
				viewPager.setCurrentItem(tabLayout.getSelectedTabPosition());
			}
		});
	}

	/**
	 * Keys are score strings as the server sends them; only single digits are covered.
	 */
	private void initScoreDrawables() {
		redScoreDrawables = new HashMap<>();
		redScoreDrawables.put("0", R.drawable.zero_red);
		redScoreDrawables.put("1", R.drawable.one_red);
		redScoreDrawables.put("2", R.drawable.two_red);
		redScoreDrawables.put("3", R.drawable.three_red);
		redScoreDrawables.put("4", R.drawable.four_red);
		redScoreDrawables.put("5", R.drawable.five_red);
		redScoreDrawables.put("6", R.drawable.six_red);
		redScoreDrawables.put("7", R.drawable.seven_red);
		redScoreDrawables.put("8", R.drawable.eight_red);
		redScoreDrawables.put("9", R.drawable.nine_red);
		blackScoreDrawables = new HashMap<>();
		blackScoreDrawables.put("0", R.drawable.zero_black);
		blackScoreDrawables.put("1", R.drawable.one_black);
		blackScoreDrawables.put("2", R.drawable.two_black);
		blackScoreDrawables.put("3", R.drawable.three_black);
		blackScoreDrawables.put("4", R.drawable.four_black);
		blackScoreDrawables.put("5", R.drawable.five_black);
		blackScoreDrawables.put("6", R.drawable.six_black);
		blackScoreDrawables.put("7", R.drawable.seven_black);
		blackScoreDrawables.put("8", R.drawable.eight_balck);
		blackScoreDrawables.put("9", R.drawable.nine_black);
	}

	@Override
	public String initToolBar(Toolbar toolbar) {
		return getString(R.string.match_videos);
	}

}
