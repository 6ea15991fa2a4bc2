/*
 * Shows a tabbed pager of anchor lists, one tab for each game category fetched from the server.
 * onCreate shows a loading dialog and posts a delayed message, and the handler then calls
 * loadGameTabs. That method requests the game list and builds or refreshes the pager from the
 * request's completion callback. The inner adapter reads the shared gameTabs list and fragmentMap
 * cache, creating one AnchorListFragment per position with that tab's id and title as arguments. A
 * toolbar action opens the anchor rank screen.
 */
package com.evtalor.threebears.activity.anchor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.explorer.ActivityAnchorRank;
import com.evtalor.threebears.adapter.EmptyPagerAdapter;
import com.evtalor.threebears.fragment.module.anchor.AnchorListFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.request.PlainRequest;
import com.evtalor.threebears.model.resp.GameTab;
import com.evtalor.threebears.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityAnchorSet extends BaseToolBarActivity
{
	private List<GameTab> gameTabs;

	private ViewPager viewPager;

	/**
	 * Caches fragments by tab position so getItem hands back the same instance for a position once
	 * it has been created; allocated lazily in setupViewPager.
	 */
	private HashMap<Integer, Fragment> fragmentMap;

	private GameTabPagerAdapter pagerAdapter;

	/**
	 * Defers the network load: message 10, posted from onCreate with a 100 ms delay, is the only
	 * value that triggers loadGameTabs.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 10)
				loadGameTabs();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_all_anchor);
		AppUtils.showLoadingDialog(this);
		handler.sendEmptyMessageDelayed(10, 100);
	}

	private void loadGameTabs()
	{
		if (gameTabs == null)
			gameTabs = new ArrayList<>();
		PlainRequest request = new PlainRequest("Find", "gameList");
		request.setCacheMode(0).setForceRefresh(true).setSaveCache(true);
		getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<List<GameTab>>()
		{
			@Override
			public void onSuccess(List<GameTab> bodyParam, ResponseError error)
			{
				super.onSuccess(bodyParam, error);
				// Replaces the list created above; if bodyParam is null, getCount reports zero
				// pages instead of failing.
				gameTabs = bodyParam;
			}

			@Override
			public void onFailure(ResponseError error)
			{
				super.onFailure(error);
				showToast(error.msg);
			}

			@Override
			public void onComplete()
			{
				// Building the pager here, not in onSuccess, ties setup to completion of the
				// request; getCount tolerates a null list.
				super.onComplete();
				setupViewPager();
			}
		});
	}

	private void setupViewPager()
	{
		if (fragmentMap == null)
			fragmentMap = new HashMap<>();
		TabLayout pagerSlidingTab = (TabLayout) findViewById(R.id.pagerSlidingTab);
		viewPager = (ViewPager) findViewById(R.id.activity_new_all_anchor_vp);
		// The first call creates the adapter and binds the tab strip to the pager; later calls
		// only ask the existing adapter to refresh.
		if (pagerAdapter == null)
		{
			pagerAdapter = new GameTabPagerAdapter(getSupportFragmentManager());
			viewPager.setAdapter(pagerAdapter);
			// Keeps one page on each side of the current page alive.
			viewPager.setOffscreenPageLimit(1);
			if (pagerSlidingTab != null)
				pagerSlidingTab.setupWithViewPager(viewPager);
		} else
			pagerAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		gameTabs = null;
		viewPager = null;
	}


	@Override
	public String initToolBar(Toolbar toolBar)
	{
		return "" + getString(R.string.anchor_tab12);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The untitled item uses an icon TextView as its action view; tapping that view, not the
		// item, opens the rank screen.
		MenuItem item = menu.add(null);
		TextView textView = new TextView(this);
		textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_anchor_rank, 0, 0
		, 0);
		textView.setPadding(0,0, AppUtils.dp2px(10),0);
		item.setActionView(textView);
		textView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ToastUtils.startActivity(ActivityAnchorSet.this, ActivityAnchorRank.class);
			}
		});



		// NEVER is 0, so OR-ing it with ALWAYS leaves ALWAYS and the icon stays in the toolbar.
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER | MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	public class GameTabPagerAdapter extends EmptyPagerAdapter
	{

		public GameTabPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		/**
		 * Returns the cached fragment for the position, or creates one whose arguments carry that
		 * tab's id and title, e.g. position 2 reads gameTabs.get(2).
		 */
		@Override
		public Fragment getItem(int position)
		{
			Fragment fragment = fragmentMap.get(position);
			if (fragment == null)
			{
				fragment = new AnchorListFragment();
				Bundle bundle = new Bundle();
				bundle.putString("id", gameTabs.get(position).id);
				bundle.putString("title", gameTabs.get(position).title);
				fragmentMap.put(position, fragment);
				fragment.setArguments(bundle);
			}
			return fragment;
		}

		@Override
		public int getCount()
		{
			// Null-safe so the pager can be attached before any list has loaded.
			return gameTabs == null ? 0 : gameTabs.size();
		}

		@Override
		public int getItemPosition(Object object)
		{
			return 1;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return gameTabs.get(position).title;
		}
	}
}
