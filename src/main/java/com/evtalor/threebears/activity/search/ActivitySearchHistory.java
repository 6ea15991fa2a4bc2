/*
 * Search entry screen whose body switches between two fragments as the user types. An empty query
 * box shows SearchHistoryFragment and any text shows SearchHotFragment, each placed in
 * search_container through FragmentManagerHelper. The toolbar menu item submits the trimmed query
 * to ActivitySearchResult, saves it to history and closes this screen.
 */
package com.evtalor.threebears.activity.search;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.evtalor.framework.util.Logger;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.framework.system.FragmentManagerHelper;
import com.evtalor.threebears.R;
import com.evtalor.threebears.fragment.module.search.SearchHistoryFragment;
import com.evtalor.threebears.fragment.module.search.SearchHotFragment;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.system.SearchHistoryManager;

public class ActivitySearchHistory extends BaseToolBarActivity {

	private EditText searchText;
	/**
	 * Latest query text. The watcher stores it untrimmed on every change; the menu handler
	 * overwrites it with the trimmed value before using it.
	 */
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_history);
		// Starts with the history view, which matches the initially empty box.
		showHistoryFragment();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem add = menu.add(getResources()
				.getString(R.string.search_btn_text));
		add.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Trimming makes whitespace-only input count as empty, so it shows the notice
				// instead of searching.
				keyword = searchText.getText().toString().trim();
				if (TextUtils.isEmpty(keyword)) {
					showToast(getString(R.string.notice_search_context_can_not_be_empty));
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("search_word", keyword);
					ToastUtils.startActivity(ActivitySearchHistory.this,
							ActivitySearchResult.class, bundle);
					getSystem(SearchHistoryManager.class).addKeyword(keyword);
					// Finishing here means Back from the results screen skips this one.
					finish();
				}
				return true;
			}
		});
		add.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public String initToolBar(Toolbar toolbar) {
		View view = getLayoutInflater().inflate(R.layout.bar_search1, toolbar,
				false);
		toolbar.addView(view);
		searchText = (EditText) view.findViewById(R.id.search_txt);
		searchText.setFocusable(true);
		searchText.requestFocus();
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, so each keystroke calls showFragment again. For example,
				// typing "ab" requests the hot fragment twice, and deleting back to "" swaps to
				// history.
				keyword = s.toString();
				if (TextUtils.isEmpty(s)) {
					showHistoryFragment();
				} else {
					showHotFragment();
				}
			}
		});
		return null;
	}

	private void showHistoryFragment() {
		Logger.debug("ActivitySearchHistory","showSearchHistory");
		FragmentManagerHelper helper = getSystem(FragmentManagerHelper.class);
		helper.showFragment(this, R.id.search_container,
				SearchHistoryFragment.class, false, null);
	}

	private void showHotFragment() {
		Logger.debug("ActivitySearchHistory","showSearchHot");
		FragmentManagerHelper helper = getSystem(FragmentManagerHelper.class);
		helper.showFragment(this, R.id.search_container,
				SearchHotFragment.class, false, null);
	}
}
