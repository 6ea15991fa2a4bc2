/*
 * Shows the anchor ranking screen, with one pager tab per category from the server's rank category
 * list and a toolbar label that picks a ranking period. onCreate requests the categories, and only
 * the success callback calls initViews, which creates the filter popup and then the pager. The
 * pager adapter works off the tabs and fragmentCache fields held by the activity. A popup item
 * click sets the label text and the rankPeriod key.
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
import com.evtalor.threebears.fragment.module.explorer.RankFragment;
import com.evtalor.threebears.model.resp.GameTab;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.FilterPopup;
import com.evtalor.threebears.view.PagerSlidingTabStrip;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityRankList extends BaseToolBarActivity
{
	private String logTag = "ActivityRankList";
	
	@Override
	public String getToolbarTitle(Toolbar mToolBar)
	{
		return "主播排行榜";
	}
	private RankPagerAdapter pagerAdapter;
	ViewPager viewPager;
	
	/**
	 * Period key that tracks the popup choice; "weekly" matches the initial "周排行" label, which is
	 * popup item 2.
	 */
	public String rankPeriod = "weekly";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_list);
		// The request is asynchronous, so views that need tabs are set up only in its callback.
		loadRankList();
		
	}

	List<GameTab> tabs;
	/**
	 * Fragments keyed by tab position, so getItem returns the same instance for a repeated
	 * position.
	 */
	Map<Integer, RankFragment> fragmentCache = new HashMap<Integer, RankFragment>();
	TextView titleView;
	
	final void initViews()
	{
		// The popup is created before the pager; showFilterPopup builds it only on its first call.
		showFilterPopup();
		setupViewPager();
	}
	
	private void setupViewPager()
	{
		
		viewPager = (ViewPager)findViewById(R.id.activity_game_vp);
		
		pagerAdapter = new RankPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// Keeps one neighbouring page on each side in memory.
		viewPager.setOffscreenPageLimit(1);
		PagerSlidingTabStrip tabPager = (PagerSlidingTabStrip)findViewById(R.id.tab_pager);
		tabPager.setUnderlineHeight(0);
		tabPager.setViewPager(viewPager);
	}
	FilterPopup filterPopup;
	List<String> filterTitles;
	
	private void showFilterPopup()
	{
		// Titles and popup are built once; each later call replaces only the show and dismiss
		// listeners.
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
					// The click position indexes filterTitles directly, so the popup's row order
					// must match this list.
					titleView.setText(filterTitles.get(position));
					
					// 0=全部，1=月，2=周，3=日
					setRankPeriod(position);
				}
				
			}, 2, 5);
			
			
			Display display = getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams lp = filterPopup.getWindow().getAttributes();
			
			Point point = new Point();
			display.getSize(point);
			
			// With TOP and RIGHT gravity the offsets count from the top-right corner, which places
			// the popup 10 px from the right and 50 dp down.
			lp.gravity = Gravity.TOP | Gravity.RIGHT;
			lp.x += 10;
			lp.y += ScreenUtils.dp2px(this, 50.0F);
			filterPopup.getWindow().setAttributes(lp);
			
		}
		// These listeners switch the label arrow to down on dismiss and up on show; bounds are set
		// because setCompoundDrawables draws nothing without them. They need titleView, which is
		// created in onCreateOptionsMenu.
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
	
	private void setRankPeriod(int position)
	{
		// Maps a popup index to a period key; for example, index 3 "日排行" gives "daily". Any index
		// outside 0 to 3 keeps the current value.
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
	 * 获取主播排行分类列表
	 */
	private void loadRankList()
	{
		JsonObject reqo = new JsonObject();
		String reqUrl = AppUtils.createUrl("Find", "getRankCateList", reqo);
		// The empty JSON object is turned into the request URL; on success the parsed categories
		// go into tabs, and only then are the views built.
		getSystem(HttpSystem.class).request(this, reqUrl, "getRankListApi", true, true, new ResponseListener()
		{
			
			@Override
			public void onSuccess(ApiResponse result)
			{
				tabs = result.parseList(GameTab.class);
				initViews();
			}
			
			@Override
			public void onError(Exception e)
			{
				// On error the pager stays without an adapter, and the message is shown as a
				// toast.
				Toast.makeText(ActivityRankList.this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		
		// Untitled item whose action view is the period label.
		MenuItem menuItem = menu.add(null);
		titleView = new TextView(this);
		titleView.setTextColor(Color.WHITE);
		// -2 and -1 are WRAP_CONTENT and MATCH_PARENT: the label is as wide as its text and fills
		// the toolbar height.
		titleView.setLayoutParams(new ViewGroup.LayoutParams(-2, -1));
		
		titleView.setText("周排行");
		titleView.setPadding(0, 0, ScreenUtils.dp2px(this, 10.0F), 0);
		titleView.setGravity(Gravity.CENTER);
		titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down,0);
		titleView.setCompoundDrawablePadding(ScreenUtils.dp2px(this, 5.0F));
		menuItem.setActionView(titleView);
		titleView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Making sure the popup exists here lets the label open it even before the
				// category list has loaded.
				showFilterPopup();
				filterPopup.show();
			}
		});
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return true;
	}
	
	
	
	/**
	 * Pager adapter that builds RankFragment pages from tabs.
	 */
	class RankPagerAdapter extends TabPagerAdapter
	{

        public RankPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // A cached fragment is reused, but it still receives a new Bundle with the tab's id
            // under "id" on each call.
            RankFragment fragment = fragmentCache.get(position);
            if (fragment == null) {
            	fragment = new RankFragment();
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
            // Zero pages until the category response has filled tabs.
            return tabs == null ? 0 : tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return tabs.get(position).title;
        }
    }
	
	

}
