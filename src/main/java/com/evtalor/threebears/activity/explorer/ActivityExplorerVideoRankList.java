/*
 * Shows the video ranking screen, with one pager tab per category fetched from the server and a
 * toolbar label that opens a popup for choosing the ranking period. onCreate sets the layout and
 * asks the server for the category list. Only when that response arrives does initViews build the
 * popup and the pager, because the adapter reads the tabs field. The adapter keeps its fragments
 * in fragmentCache, keyed by position. A popup item click updates both the label in titleView and
 * the rankPeriod string.
 */
package com.evtalor.threebears.activity.explorer;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtalor.framework.frame.BaseToolBarActivity;
import com.evtalor.framework.system.ApiResponse;
import com.evtalor.framework.system.HttpSystem;
import com.evtalor.framework.system.ResponseListener;
import com.evtalor.framework.util.ScreenUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.TabPagerAdapter;
import com.evtalor.threebears.fragment.module.ranking.VideoRankFragment;
import com.evtalor.threebears.model.resp.GameTab;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.FilterPopup;
import com.evtalor.threebears.view.PagerSlidingTabStrip;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityExplorerVideoRankList extends BaseToolBarActivity
{
	
	@Override
	public String getToolbarTitle(Toolbar mToolBar)
	{
		return "视频排行榜";
	}
	private ExplorerRankPagerAdapter pagerAdapter;
	ViewPager viewPager;
	
	/**
	 * Period key that tracks the popup choice; it starts as "weekly" to match the "周排行" label on
	 * the toolbar action, which is item 2 in the popup.
	 */
	public String rankPeriod = "weekly";
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explorer_video_rank_list);
		// The request is asynchronous, so the pager has no adapter until the category list has
		// been parsed.
		loadRankCategories();
		
	}
	
	private void loadRankCategories()
	{
		JsonObject reqo = new JsonObject();
		String reqUrl = AppUtils.createUrl("Find", "getRankCateList", reqo);
		getSystem(HttpSystem.class).request(this, reqUrl, "videoRankListApi", true, true, new ResponseListener()
		{
			
			@Override
			public void onSuccess(ApiResponse result)
			{
				// Tabs must be filled before initViews, because the adapter's getCount, getItem
				// and getPageTitle all read this field.
				tabs = result.parseList(GameTab.class);
				initViews();
				// Selects the first category once the adapter has been attached.
				viewPager.setCurrentItem(0);
			}
			
			@Override
			public void onError(Exception e)
			{
				// On failure the pager never gets an adapter; only the error message is shown.
				Toast.makeText(ActivityExplorerVideoRankList.this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	List<GameTab> tabs;
	/**
	 * One fragment per tab position, so a later getItem call for the same position returns the
	 * same instance.
	 */
	Map<Integer, VideoRankFragment> fragmentCache = new HashMap<Integer, VideoRankFragment>();
	TextView titleView;
	
	final void initViews()
	{
		// The popup is built before the pager; later calls to showFilterPopup reuse it.
		showFilterPopup();
		setupViewPager();
	}
	
	private void setupViewPager()
	{
		
		viewPager = (ViewPager)findViewById(R.id.activity_game_vp);
		
		pagerAdapter = new ExplorerRankPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// Keeps one page on each side of the current page alive.
		viewPager.setOffscreenPageLimit(1);
		PagerSlidingTabStrip tabPager = (PagerSlidingTabStrip)findViewById(R.id.tab_pager);
		tabPager.setUnderlineHeight(0);
		tabPager.setViewPager(viewPager);
	}
	
	FilterPopup filterPopup;
	List<String> filterTitles;
	
	private void showFilterPopup()
	{
		// Titles and popup are created only once; later calls reattach just the show and dismiss
		// listeners below.
		if (filterPopup == null)
		{
			filterTitles = new ArrayList<String>(4);
			filterTitles.add("总排行");
			filterTitles.add("月排行");
			filterTitles.add("周排行");
			filterTitles.add("日排行");
			
			filterPopup = new FilterPopup(this, filterTitles, new AdapterView.OnItemClickListener()
			{
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					filterPopup.dismiss();
					// The click position indexes filterTitles directly, so the popup rows must
					// follow the same order as this list.
					titleView.setText(filterTitles.get(position));
					
					// 0=全部，1=月，2=周，3=日
					setRankPeriod(position);
				}
				
			}, 2, 5);
			
			
			Display display = getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams lp = filterPopup.getWindow().getAttributes();
			
			Point point = new Point();
			display.getSize(point);
			
			// With RIGHT gravity the x offset counts from the right edge, so the popup sits 10 px
			// in from the right and 50 dp below the top of the window.
			lp.gravity = Gravity.TOP | Gravity.RIGHT;
			lp.x += 10;
			lp.y += ScreenUtils.dp2px(this, 50.0F);
			filterPopup.getWindow().setAttributes(lp);
			
		}
		// These listeners flip the label's arrow down when the popup closes and up when it opens;
		// setCompoundDrawables needs bounds, hence setBounds. They touch titleView, which only
		// exists once onCreateOptionsMenu has run.
		filterPopup.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				Drawable drawable = getResources().getDrawable(R.drawable.arrow_down);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				titleView.setCompoundDrawables(null, null, drawable, null);
			}
		});
		
		filterPopup.setOnShowListener(new DialogInterface.OnShowListener()
		{
			
			@Override
			public void onShow(DialogInterface dialog)
			{
				Drawable drawable = getResources().getDrawable(R.drawable.arrow_up);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				titleView.setCompoundDrawables(null, null, drawable, null);
			}
		});
		filterPopup.setContentPadding(50, 20, 50, 20);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Adds an untitled menu item whose action view is the clickable period label.
		MenuItem menuItem = menu.add(null);
		titleView = new TextView(this);
		titleView.setTextColor(Color.WHITE);
		// -2 and -1 are WRAP_CONTENT and MATCH_PARENT, so the label is as wide as its text and as
		// tall as the toolbar.
		titleView.setLayoutParams(new ViewGroup.LayoutParams(-2, -1));
		
		titleView.setText("周排行");
		titleView.setPadding(0, 0, ScreenUtils.dp2px(this, 10.0F), 0);
		titleView.setGravity(Gravity.CENTER);
		titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
		titleView.setCompoundDrawablePadding(ScreenUtils.dp2px(this, 5.0F));
		menuItem.setActionView(titleView);
		titleView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Building the popup here makes the label work even if the categories have not
				// loaded and initViews has not run.
				showFilterPopup();
				filterPopup.show();
			}
		});
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	private void setRankPeriod(int position)
	{
		// Maps a popup index to a period key; for example, tapping "月排行" at index 1 sets
		// "monthly". Any other index leaves rankPeriod as it was.
		switch (position)
		{
			case 0:
				rankPeriod = "all";
				break;
			case 1:
				rankPeriod = "monthly";
				break;
			case 2:
				rankPeriod = "weekly";
				break;
			case 3:
				rankPeriod = "daily";
				break;
		}
	}
	
	/**
	 * Pager adapter that builds VideoRankFragment pages from the tabs list.
	 */
	class ExplorerRankPagerAdapter extends TabPagerAdapter
	{
		
		public ExplorerRankPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position)
		{
			
			
			// A cached fragment is reused, but it still gets a new Bundle carrying the tab's id
			// under "id" on each call.
			VideoRankFragment fragment = fragmentCache.get(position);
			if (fragment == null)
			{
				fragment = new VideoRankFragment();
				fragmentCache.put(position, fragment);
				
			}
			Bundle bundle = new Bundle();
			bundle.putString("id", tabs.get(position).id);
			fragment.setArguments(bundle);
			return fragment;
			
			
		}
		
		@Override
		public int getCount()
		{
			// Reports zero pages while tabs is null, before the category response has been parsed.
			return tabs == null ? 0 : tabs.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position)
		{
			return tabs.get(position).title;
		}
	}
	
}
