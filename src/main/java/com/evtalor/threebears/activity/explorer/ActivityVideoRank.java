/*
 * Shows video rankings per game category. onCreate builds a period dialog and an empty pager, then
 * fetches the category list behind a loading dialog. When the list arrives, the pager gets one
 * RankFragment page per category and moves to the tab whose id matches the gameId extra. TYPE
 * holds the chosen period: picking an entry in the toolbar dialog updates TYPE and the label and
 * asks each added fragment to reload. fragmentMap records fragments by position and is filled by
 * both getItem and instantiateItem.
 */
package com.evtalor.threebears.activity.explorer;

import android.app.Dialog;
import android.content.DialogInterface;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.EmptyPagerAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.fragment.module.explorer.RankFragment;
import com.evtalor.threebears.model.request.PlainRequest;
import com.evtalor.threebears.model.resp.GameTab;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.ExplorerDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityVideoRank extends BaseToolBarActivity {

	private RankPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private List<GameTab> gameTabs;
	public int selectedTabIndex = 0;
	/**
	 * Period key, starting at weekly to match the label's initial text; setTypeByIndex maps dialog
	 * positions to all, monthly, weekly and daily.
	 */
	public String TYPE = "weekly";
	private String gameId;
	private ExplorerDialog rankDialog;// 榜单分类选择器
	private TextView rankTextView;// 榜单排名分类标题
	private List<String> rankItems;
	/**
	 * RankFragment for each pager position, so a period change can reach every fragment the pager
	 * has built.
	 */
	private Map<Integer, RankFragment> fragmentMap;
	public static final String RANK_LIST_GAME_ID = "gameId";

	@Override
	public String initToolBar(Toolbar toolbar) {
		return getString(R.string.video_rank);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_explorer_video_rank_list);
		// May be null, in which case the first tab is selected.
		gameId = getIntent().getStringExtra(RANK_LIST_GAME_ID);
		getSystem(StatisticsService.class).trackView("inside_view", "0", "11");
		initViews();

		loadRankCateList();
	}

	private void loadRankCateList() {
		AppUtils.showLoadingDialog(this);
		PlainRequest request = new PlainRequest("Find", "getRankCateList");
		request.setCacheData(true).setUseCache(true);
		getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<List<GameTab>>() {

			@Override
			public void handleSuccess(List<GameTab> rs, ResponseError error) {
				super.handleSuccess(rs, error);
				// A null or empty list leaves the pager with no pages; onFinish still closes the
				// loading dialog.
				if (rs != null && rs.size() != 0) {
					gameTabs = rs;
					pagerAdapter.notifyDataSetChanged();
					selectCurrentTab();
				}
			}

			@Override
			public void handleError(ResponseError error) {
				super.handleError(error);
				showToast(error.msg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				AppUtils.dismissLoadingDialog();
			}
		});
	}

	private void selectCurrentTab() {
		// The loop has no break, so if several tabs share gameId the last one wins. With no match
		// the index keeps its previous value, 0 on first load. Example: tab ids a, b, c with
		// gameId b select index 1.
		if (gameId == null || gameTabs.size() == 0) {
			selectedTabIndex = 0;
		} else {
			for (int i = 0; i < gameTabs.size(); i++) {
				if (gameTabs.get(i).id.equals(gameId)) {
					selectedTabIndex = i;
				}
			}
		}
		viewPager.setCurrentItem(selectedTabIndex);

	}

	private void initViews() {
		// Both run before the menu creates rankTextView; the dialog's listeners only use it later,
		// when shown, dismissed or clicked.
		initRankDialog();
		initViewPager();
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.activity_game_vp);
		fragmentMap = new HashMap<Integer, RankFragment>();
		pagerAdapter = new RankPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// 设置 ViewPager 的缓存页面数量
		viewPager.setOffscreenPageLimit(1);
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_pager);
		tabLayout.setupWithViewPager(viewPager);
	}

	private void initRankDialog() {
		if (rankDialog == null) {
			rankItems = new ArrayList<String>(4);
			rankItems.add(getString(R.string.Total_seniority));
			rankItems.add(getString(R.string.Month_ranking));
			rankItems.add(getString(R.string.Week_of_ranking));
			rankItems.add(getString(R.string.Day_ranking));

			rankDialog = new ExplorerDialog(this, rankItems, new ExplorerDialog.OnItemClickListener() {
				@Override
				public void onItemClick(int position, View view, Dialog dialog) {
					// The label is updated first, then TYPE is changed before any reload starts.
					rankTextView.setText(rankItems.get(position));
					setTypeByIndex(position);
					// Every page the pager still holds reloads, so a swipe shows the new period.
					for (RankFragment f : fragmentMap.values()) {
						// Fragments not yet attached are skipped.
						if (f.isAdded()) {
							f.loadRankList();
						}
					}

				}
			}, 2, 5);

			Display display = getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams params = rankDialog.getWindow().getAttributes(); // 获取对话框当前的参数值

			Point size = new Point();
			display.getSize(size);
			// Anchors the dialog top right, 10 px in from the right edge and 50 dp down from the
			// top.
			params.gravity = Gravity.TOP | Gravity.RIGHT;// 顶部靠右
			params.x += 10;
			params.y += ToastUtils.dip2px(this, 50);

			rankDialog.getWindow().setAttributes(params);
		}

		// The label's arrow follows the dialog: up while showing, down once dismissed.
		rankDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				rankTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
			}
		});

		rankDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				rankTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
			}
		});

		int horizontalPadding = AppUtils.dp2px(20);
		int verticalPadding = AppUtils.dp2px(8);
		rankDialog.setItemPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// A title-less item whose action view is the label, starting at the weekly text to match
		// TYPE's default.
		MenuItem rankItem = menu.add(null);
		rankTextView = new TextView(this);
		rankTextView.setTextColor(getSystem(ColorProvider.class).getColor(R.color.text_color_default));
		rankTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rankTextView.setPadding(0, 0, ToastUtils.dip2px(this, 10), 0);
		rankTextView.setText(getString(R.string.Week_of_ranking));
		rankTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		rankTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
		rankTextView.setCompoundDrawablePadding(ToastUtils.dip2px(this, 5));
		rankItem.setActionView(rankTextView);

		rankTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click toggles the dialog.
				if (rankDialog.isShowing()) {
					rankDialog.dismiss();
				} else {
					rankDialog.show();
				}
			}
		});

		rankItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	/**
	 * 根据排榜的索引判断榜单的类型
	 */
	private void setTypeByIndex(int index) {
		// Indices follow the rankItems order; any other index leaves TYPE unchanged.
		switch (index) {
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

		default:
			break;
		}
	}

	/**
	 * The page count follows gameTabs, so the pager stays empty until loadRankCateList succeeds
	 * and calls notifyDataSetChanged.
	 */
	class RankPagerAdapter extends EmptyPagerAdapter {

		public RankPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Reuses the fragment already recorded for the position, but always resets its
			// arguments to that tab's category id.
			RankFragment f = fragmentMap.get(position);
			if (f == null) {
				f = new RankFragment();
				fragmentMap.put(position, f);
			}

			Bundle bundle = new Bundle();
			bundle.putString("id", gameTabs.get(position).id);
			f.setArguments(bundle);

			return f;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The returned instance may not be the one getItem made; recording it keeps
			// fragmentMap pointing at the fragment actually in the pager.
			Object item = super.instantiateItem(container, position);
			if (item instanceof RankFragment) {
				fragmentMap.put(position, (RankFragment) item);
			}
			return item;
		}

		@Override
		public int getCount() {
			return gameTabs == null ? 0 : gameTabs.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return gameTabs.get(position).title;
		}
	}

}
