/*
 * Hosts the match section: a two-tab pager (match list and schedule) for one chosen game, with the
 * game's title in the toolbar acting as a picker. The game comes from the intent; failing that,
 * from the preferences store; failing that, from a dialog whose choice is saved, and a null choice
 * closes the screen. refreshPages() rebuilds both fragments for the current game, while a later
 * pick from ActivitySelectGame is pushed into the existing fragments instead. Screen entry and
 * page changes are recorded through StatisticsService.
 */
package com.evtalor.threebears.activity.match;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evtalor.play.Logger2;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.TabPagerAdapter;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.fragment.module.match.MatchGameDialog;
import com.evtalor.threebears.fragment.module.match.MatchListFragment;
import com.evtalor.threebears.fragment.module.match.MatchScheduleFragment;
import com.evtalor.threebears.model.MatchGame;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.util.PrefsStore;

import java.util.ArrayList;
import java.util.List;

public class ActivityMatch extends BaseToolBarActivity implements
		View.OnClickListener {

	private List<Fragment> fragments;
	private List<String> tabTitles;
	private TabPagerAdapter pagerAdapter;

	private TextView menuNameView;

	private MatchGame matchGame;
	/**
	 * Intent and result extra key that holds a serialized MatchGame.
	 */
	public static final String MATCH_GAME = "matchGame";

	private TabLayout tabLayout;
	private ViewPager viewPager;
	private PrefsStore<MatchGame> matchGameStore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match);
		// initPager() uses the tabLayout set by initToolBar(), so that must already have run;
		// initGame() comes after initPager() because refreshPages() fills the lists that
		// initPager() creates.
		initPager();
		initGame();
		getSystem(StatisticsService.class).recordEvent("inside_view", "0","4");
	}

	private void initGame() {
		if (getIntent().getSerializableExtra(MATCH_GAME) != null) {
			applyIntentGame();
		} else {
			fetchGame();
		}
	}

	/**
	 * 使用Intent中带过来的game
	 */
	private void applyIntentGame() {
		matchGame = (MatchGame) getIntent().getSerializableExtra(MATCH_GAME);
		assert matchGame != null;
		menuNameView.setText(matchGame.title);
		Logger2.log("MatchGame_id", matchGame.id);
		refreshPages();
	}

	/**
	 * Intent中没有game时，在store中取game，没有则弹框选择
	 */
	private void fetchGame() {
		if (matchGameStore == null) {
			matchGameStore = new PrefsStore<MatchGame>("app_main", "MatchGame");
		}
		// Nothing is stored, so the user is asked through a dialog, and the choice is saved even
		// when it is null.
		if (matchGameStore.load() == null) {
			MatchGameDialog dialog = MatchGameDialog
					.newInstance(new MatchGameDialog.OnGameSelectedListener() {
						@Override
						public void onGameSelected(MatchGame game) {
							matchGameStore.save(game);
							// A null choice closes the screen instead of showing empty tabs.
							if (game == null) {
								finish();
								matchGame = null;
							} else {
								matchGame = game;
								menuNameView.setText(game.title);
								refreshPages();
								Logger2.log("MatchGame_id", matchGame.id);
							}
						}
					});
			dialog.show(getSupportFragmentManager(),
					"" + dialog.getClass());
		} else {
			matchGame = matchGameStore.load();
			refreshPages();
			menuNameView.setText(matchGame.title);
			Logger2.log("MatchGame_id", matchGame.id);
		}
	}

	private void initPager() {
		viewPager = (ViewPager) findViewById(R.id.pager_match);
		fragments = new ArrayList<>();
		tabTitles = new ArrayList<>();
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),
				fragments, tabTitles);
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int position) {
				// Reports the 1-based tab index; for example, the schedule tab at position 1 is
				// sent as "2".
				getSystem(StatisticsService.class).recordEvent("competition",
						"index_menu", (position + 1) + "", null, null);
			}
		});
	}

	private void refreshPages() {
		// Without a game nothing is rebuilt and the tabs stay as they were.
		if (matchGame == null) {
			Logger2.log("mMatchGame==null");
			return;
		}
		// Cleared first so that repeated calls replace the two tabs instead of adding more; the
		// adapter shares these very lists.
		fragments.clear();
		tabTitles.clear();

		fragments.add(MatchListFragment.newInstance(matchGame.id));
		fragments.add(MatchScheduleFragment.newInstance(matchGame.id, null, "1"));
		tabTitles.add(getString(R.string.match));
		tabTitles.add(getString(R.string.schedule));

		pagerAdapter.notifyDataSetChanged();
		// Opens on the schedule tab (index 1) rather than on the match list.
		viewPager.setCurrentItem(1);
	}

	@Override
	public String initToolBar(Toolbar toolbar) {
		View view = LayoutInflater.from(this).inflate(R.layout.tablayout,
				toolbar, true);
		tabLayout = (TabLayout) view.findViewById(R.id.tab);
		menuNameView = (TextView) view.findViewById(R.id.menu_name);
		menuNameView.setOnClickListener(this);
		// Empty title, because the inflated tab strip and the game name take the toolbar's place.
		return "";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 comes from the menu_name click; without result data the current game is
		// kept.
		if (requestCode == 0 && data != null) {
			matchGame = (MatchGame) data.getSerializableExtra(MATCH_GAME);
			// The casts below assume refreshPages() has put a MatchListFragment at index 0 and a
			// MatchScheduleFragment at index 1; the new game is passed into them rather than
			// rebuilding the pages.
			Logger2.log("MatchGame_id", matchGame.id);
			((MatchListFragment) fragments.get(0))
					.onGameChanged(matchGame);
			((MatchScheduleFragment) fragments.get(1))
					.changeGame(matchGame);
			menuNameView.setText(matchGame.title);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_name:
			startActivityForResult(new Intent(this, ActivitySelectGame.class),
					0);
			break;
		default:
			break;
		}
	}
}
