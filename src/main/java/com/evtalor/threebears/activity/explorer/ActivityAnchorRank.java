/*
 * Shows anchor rankings as one tab per category from the server, with a toolbar menu to pick the
 * ranking period. onCreate sends the category request. Only a non-empty answer builds the period
 * dialog and the pager, so before that the menu button does nothing. Picking a period sets the
 * public TYPE and refreshes every attached page fragment held in fragmentCache. The adapter fills
 * that cache with one fragment per position, each given its category id.
 */
package com.evtalor.threebears.activity.explorer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.EmptyPagerAdapter;
import com.evtalor.threebears.fragment.module.explorer.RankListFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.request.PlainRequest;
import com.evtalor.threebears.model.resp.GameTab;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.view.ExplorerDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityAnchorRank extends BaseToolBarActivity {

	private List<GameTab> gameTabs;
	private TextView rankTypeView;
	private List<String> tabTitles;
	private ViewPager viewPager;
	private RankPagerAdapter pagerAdapter;
	private ExplorerDialog filterDialog;
	/**
	 * Fragment per pager position, created when the categories arrive and used to refresh live
	 * pages after a period change.
	 */
	private Map<Integer, RankListFragment> fragmentCache;
	/**
	 * Ranking period as sent to pages; "weekly" matches the menu's starting label, which is index
	 * 2 in the dialog list.
	 */
	public   String TYPE = "weekly";
	private String tag="ActivityRankList";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_list);
		// Views are built only once the category list arrives.
		loadGameTabs();
		getSystem(StatisticsService.class).report("inside_view","0","10");
	}

	@Override
	public String initToolBar(Toolbar toolbar) {
		return getString(R.string.anchor_rank);
	}

	private void initRankViews() {
		setupFilterDialog();
		setupViewPager();
	}

	private void setupViewPager() {
		viewPager = (ViewPager) findViewById(R.id.activity_game_vp);
		pagerAdapter = new RankPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOffscreenPageLimit(1);
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_pager);
		tabLayout.setupWithViewPager(viewPager);
	}

	private void setupFilterDialog() {
		if (filterDialog == null) {
			// The order here must match setRankType: index 0 is total, then monthly, weekly and
			// daily.
			tabTitles = new ArrayList<String>();
			tabTitles.add(getString(R.string.Total_seniority));
			tabTitles.add(getString(R.string.Month_ranking));
			tabTitles.add(getString(R.string.Week_of_ranking));
			tabTitles.add(getString(R.string.Day_ranking));

			filterDialog = new ExplorerDialog(this, tabTitles, new ExplorerDialog.OnItemClickListener() {
				@Override
				public void onItemClick(int position, View itemView, Dialog dialog) {
					rankTypeView.setText(tabTitles.get(position));
					setRankType(position);
					// Every page the pager still holds is refreshed after the period changes.
					for (RankListFragment fragment : fragmentCache.values()) {
						if (fragment.isAdded()) {
							fragment.refresh();
						}
					}
				}
			}, 2,5);
			Display display = getWindowManager().getDefaultDisplay();
			LayoutParams dialogLP = filterDialog.getWindow().getAttributes();
			Point point = new Point();
			display.getSize(point);
			// Pins the dialog to the top right, 10px from the edge and 50dp down, under the
			// toolbar menu.
			dialogLP.gravity = Gravity.RIGHT | Gravity.TOP;
			dialogLP.x += 10;
			dialogLP.y += ToastUtils.dip2px(this, 50);
			filterDialog.getWindow().setAttributes(dialogLP);
		}
		// These listeners flip the menu arrow up while the dialog shows and down once it is
		// dismissed.
		filterDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				rankTypeView.setCompoundDrawablesWithIntrinsicBounds(0,
						0, R.drawable.arrow_down, 0);
			}
		});
		filterDialog.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				rankTypeView.setCompoundDrawablesWithIntrinsicBounds(0,
						0, R.drawable.arrow_up, 0);
			}
		});
		filterDialog.setItemPadding(50, 20, 50, 20);
	}

	/**
	 * Any position outside 0 to 3 leaves TYPE unchanged.
	 */
	private void setRankType(int position) {
		switch (position) {
			case 0:
				TYPE = "all";
				break;

			case 1:
				TYPE = "monthly";
				break;

			case 2:
				TYPE = "weekly";
				break;

			case 3:
				TYPE = "daily";
				break;

		}
	}

	private void loadGameTabs() {
		PlainRequest request = new PlainRequest("Find", "getRankCateList");
		request.setUseCache(true).setShowLoading(true);
		getSystem(HttpService.class).sendRequest(ActivityAnchorRank.this, request, new BaseRequestCallback<List<GameTab>>() {

			@Override
			public void onSuccess(List<GameTab> array, ResponseError tError) {
				super.onSuccess(array, tError);
				// A null or empty list leaves the screen without pages or a period dialog.
				if (array != null && array.size() != 0) {
					gameTabs = array;
					// The cache is recreated with each successful load, so it only ever holds
					// fragments for the current tab list.
					fragmentCache = new HashMap<Integer, RankListFragment>();
					initRankViews();
				}
			}

			@Override
			public void onError(ResponseError tError) {
				super.onError(tError);
				showToast(tError.msg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem rankType = menu.add(null);
		rankTypeView = new TextView(this);
		rankTypeView.setTextColor(Color.WHITE);
		rankTypeView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rankTypeView.setText(getString(R.string.Week_of_ranking));
		rankTypeView.setPadding(0, 0, ToastUtils.dip2px(this, 10), 0);
		rankTypeView.setTextColor(getSystem(ColorProvider.class).getColor(R.color.text_color_default));
		rankTypeView.setGravity(Gravity.CENTER);
		rankTypeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
		rankTypeView.setCompoundDrawablePadding(ToastUtils.dip2px(this, 5F));
		rankType.setActionView(rankTypeView);
		rankTypeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is null until the categories load, so taps before then are ignored;
				// otherwise each tap toggles it.
				if (filterDialog != null) {
					if (filterDialog.isShowing()) {
						filterDialog.dismiss();
					} else {
						filterDialog.show();
					}
				}
			}
		});
		rankType.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	class RankPagerAdapter extends EmptyPagerAdapter {

		public RankPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Reuses the cached fragment for a position, and sets its arguments each time so the
			// page carries that tab's category id.
			RankListFragment fragment = fragmentCache.get(position);
			if (fragment == null) {
				fragment = new RankListFragment();
				fragmentCache.put(position, fragment);
			}
			Bundle b = new Bundle();
			b.putString("id", gameTabs.get(position).id);
			fragment.setArguments(b);
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Caches whatever object the pager hands back for this position, which can differ from
			// the one getItem made, so refreshes reach the page actually shown.
			Object item = super.instantiateItem(container, position);
			if (item instanceof RankListFragment) {
				fragmentCache.put(position, (RankListFragment) item);
			}
			return item;
		}

		@Override
		public int getCount() {
			// Zero until the categories load, so the pager stays empty rather than reading a null
			// list.
			return gameTabs == null ? 0 : gameTabs.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return gameTabs.get(position).title;
		}
	}

}
