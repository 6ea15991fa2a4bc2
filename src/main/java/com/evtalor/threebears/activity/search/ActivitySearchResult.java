/*
 * Tabbed search results for a term received under the "search_word" extra. initGames builds four
 * fixed tab descriptors (video, anchor, album, short video), and ResultPagerAdapter maps each
 * position to the matching SearchBaseFragment subclass, caching instances by position.
 * getEditValue exposes the current term. The toolbar menu replaces that term, saves it to history
 * and tells the selected tab to reload. A "more choose" toggle pushes one visibility flag into
 * every tab fragment.
 */
package com.evtalor.threebears.activity.search;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.threebears.R;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.fragment.module.search.SearchAlbumFragment;
import com.evtalor.threebears.fragment.module.search.SearchAnchorFragment;
import com.evtalor.threebears.fragment.module.search.SearchBaseFragment;
import com.evtalor.threebears.fragment.module.search.SearchShortVideoFragment;
import com.evtalor.threebears.fragment.module.search.SearchVideoFragment;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.resp.Game;
import com.evtalor.threebears.system.SearchHistoryManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivitySearchResult extends BaseToolBarActivity {
	private EditText searchText;
	private TabLayout tabLayout;
	/**
	 * Created in initTabs; it stays null if the layout has no pager, which refreshCurrentTab
	 * checks.
	 */
	ResultPagerAdapter pagerAdapter;
	/**
	 * Current term: set from the intent in onCreate and replaced by each non-empty menu search.
	 */
	private String searchWord;
	/**
	 * Tab descriptors. Their count sets the page count, so the list must be filled before the
	 * adapter is attached.
	 */
	private List<Game> games;
	/**
	 * State of the more_choose toggle; it flips on each tap and is applied to all tabs.
	 */
	public boolean isChoose = false;

	class ResultPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Map from position to fragment, filled both by getTabFragment and by instantiateItem.
		 * This keeps a fragment the FragmentManager restores, rather than creating through
		 * getItem, reachable here.
		 */
		private HashMap<Integer, SearchBaseFragment> fragmentCache = new HashMap<Integer, SearchBaseFragment>();

		public ResultPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return getTabFragment(position);
		}

		@Override
		public int getCount() {
			return games.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super may return an existing fragment from the FragmentManager instead of calling
			// getItem; caching the result keeps getTabFragment pointing at the instance actually
			// shown.
			Object obj = super.instantiateItem(container, position);
			if (obj instanceof SearchBaseFragment) {
				fragmentCache.put(position, (SearchBaseFragment) obj);
			}
			return obj;
		}

		public SearchBaseFragment getTabFragment(int position) {

			Game game = games.get(position);
			String gameId = game.id;
			SearchBaseFragment f = fragmentCache.get(position);
			if (f == null) {
				// Position decides the fragment type, in the same order as initGames. A position
				// outside 0..3 leaves f null and caches nothing.
				switch (position) {
				case 0:
					// 视频
					f = new SearchVideoFragment();
					fragmentCache.put(position, f);
					break;
				case 1:
					f = new SearchAnchorFragment();
					fragmentCache.put(position, f);
					break;
				case 2:
					f = new SearchAlbumFragment();
					fragmentCache.put(position, f);
					break;
				case 3:
					f = new SearchShortVideoFragment();
					fragmentCache.put(position, f);
					break;
				}

			}
			return f;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return games.get(position).title;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		Bundle extras = getIntent().getExtras();
		// The intent must carry extras with "search_word", and searchText must already be assigned
		// by initToolBar before the next line runs.
		searchWord = extras.getString("search_word");
		searchText.setText(searchWord);
		// initGames must run before initTabs, because the adapter's getCount and page titles read
		// games.
		initGames();
		initTabs();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem searchItem = menu.add(getResources()
				.getString(R.string.search_btn_text));
		searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Unlike the other search screens, this one stays on the page: it hides the
				// keyboard, saves the term and reloads the selected tab in place.
				if (searchText != null) {
					String s = searchText.getText().toString().trim();
					if (TextUtils.isEmpty(s)) {
						showToast(getString(R.string.notice_search_context_can_not_be_empty));
					} else {
						searchWord = s;
						AppUtils.hideKeyboard(ActivitySearchResult.this);
						SearchHistoryManager manager = getSystem(SearchHistoryManager.class);
						manager.addKeyword(s);
						refreshCurrentTab();
					}
				}
				return true;
			}
		});
		searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Returns the last accepted term, not the live text of the box.
	 */
	public String getEditValue() {
		return searchWord;

	}

	@Override
	public String initToolBar(Toolbar toolbar) {
		View view = getLayoutInflater().inflate(R.layout.bar_search1, toolbar,
				false);
		toolbar.addView(view);
		searchText = (EditText) view.findViewById(R.id.search_txt);
		return null;
	}

	private void initGames() {
		games = new ArrayList<Game>();
		Game videoGame = new Game();
		videoGame.id = "video";
		videoGame.title = getString(R.string.anchor_video);
		games.add(videoGame);

		Game anchorGame = new Game();
		anchorGame.id = "anchor";
		anchorGame.title = getString(R.string.Anchor);
		games.add(anchorGame);

		Game albumGame = new Game();
		albumGame.id = "album";
		albumGame.title = getString(R.string.user_play_list);
		games.add(albumGame);

		Game shortVideo = new Game();
		shortVideo.id = "shortVideo";
		shortVideo.title = getString(R.string.short_videos);
		games.add(shortVideo);
	}

	private void initTabs() {
		tabLayout = (TabLayout) findViewById(R.id.search_fragment_result_tablayout);

		ViewPager viewPager = (ViewPager) findViewById(R.id.search_fragment_result_viewpage);
		if (viewPager == null) {
			return;
		}

		pagerAdapter = new ResultPagerAdapter(getSupportFragmentManager());
		// A limit of 4 keeps every other page alive beside the current one, so cached fragments
		// keep their views while the user switches tabs.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setAdapter(pagerAdapter);

		for (int i = 0; i < games.size(); i++) {
			TabLayout.Tab tab = tabLayout.newTab();
			tab.setText(games.get(i).title);
			tabLayout.addTab(tab);
		}

		tabLayout.setupWithViewPager(viewPager);
		// Selecting a tab moves the pager to that page.
		tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

		View moreChooseButton = findViewById(R.id.more_choose);
		if (moreChooseButton != null) {
			moreChooseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageView chooseButton = (ImageView) v;
					// When the toggle is on, a tap shows the not-chosen icon and passes false to
					// all tabs; when off, it shows the chosen icon and passes true. The icon and
					// isChoose change together.
					if (isChoose) {
						ColorProvider system = getSystem(ColorProvider.class);
						chooseButton.setImageDrawable(system
								.getDrawable(R.drawable.icon_choose_more_not));
						setAllChoose(false);
						isChoose = false;
					} else {
						chooseButton.setImageResource(R.drawable.icon_choose_more);
						isChoose = true;
						setAllChoose(true);
					}
				}
			});
		}
	}

	/**
	 * getTabFragment builds and caches any fragment not yet created, so this loop reaches all four
	 * tabs even before they have been paged in.
	 */
	private void setAllChoose(boolean choose) {
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			SearchBaseFragment fragment = pagerAdapter.getTabFragment(i);
			if (fragment != null) {
				fragment.setParentVisible(choose);
			}
		}
	}

	/**
	 * 刷新当前Tab
	 */
	private void refreshCurrentTab() {
		if (tabLayout != null && pagerAdapter != null) {
			// Only the selected tab reloads with the new term; the other tabs are only told the
			// selected index through setScrollState. For example, a search on the album tab
			// reloads position 2 and passes 2 to all four fragments.
			int i = tabLayout.getSelectedTabPosition();
			SearchBaseFragment tabFragment = pagerAdapter.getTabFragment(i);
			if (tabFragment != null) {
				tabFragment.loadSearchResults(true, true);
			}
			for (int j = 0; j < pagerAdapter.getCount(); j++) {
				SearchBaseFragment baseFragment = pagerAdapter.getTabFragment(j);
				if (baseFragment != null) {
					baseFragment.setScrollState(i);
				}
			}
		}

	}

}
