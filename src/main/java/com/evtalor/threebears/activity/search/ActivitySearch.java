/*
 * Home search screen that shows saved history as tappable tags, a grid of hot words from the
 * server, and shortcuts to the anchor and match screens. onCreate wires the click targets, builds
 * the tags from SearchHistoryManager and requests hot words through HttpService, whose callback
 * fills HotWordAdapter. Each search path (history tag, hot word, toolbar menu) opens
 * ActivitySearchResult with the term under the "search_word" key and reports a "search" event.
 * Only the menu path also stores the term in history. onResume rebuilds the tags so terms added on
 * other screens appear when the user returns.
 */
package com.evtalor.threebears.activity.search;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.util.CollectionUtils;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.anchor.ActivityAnchorSet;
import com.evtalor.threebears.activity.match.ActivityMatch;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.NamedItem;
import com.evtalor.threebears.model.request.PageSizeRequest;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.SearchHistoryManager;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.view.ConfirmDialog;
import com.evtalor.threebears.view.FlowLayoutView;
import com.evtalor.framework.widget.MyGridView;

import java.util.List;

/**
 * 搜索页面
 */
public class ActivitySearch extends BaseToolBarActivity implements
		View.OnClickListener {

	/**
	 * Header row of the history section; it is shown and hidden together with tagLayout.
	 */
	private RelativeLayout historyLayout;
	/**
	 * Holds one inflated tag per history entry, and also marks that refreshHistory has already
	 * looked up its views.
	 */
	private FlowLayoutView tagLayout;
	/**
	 * Query box that initToolBar places in the toolbar; hot-word and menu searches clear it after
	 * launching.
	 */
	private EditText searchText;

	private HotWordAdapter hotWordAdapter;
	private MyGridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		getSystem(StatisticsService.class).report("inside_view", "0", "6");
		bindClicks();
		// The grid adapter must exist before this request because the success callback writes into
		// it; bindClicks creates it just before.
		loadHotWords();
	}

	private void bindClicks() {
		findViewById(R.id.anchor_layout).setOnClickListener(this);
		findViewById(R.id.match_layout).setOnClickListener(this);
		findViewById(R.id.clear_history).setOnClickListener(this);
		// This first refreshHistory call also performs the view lookups that onResume later
		// depends on.
		refreshHistory();
		initGrid();
	}

	private void initGrid() {
		gridView = (MyGridView) findViewById(R.id.gridView);
		hotWordAdapter = new HotWordAdapter();
		gridView.setAdapter(hotWordAdapter);
		// A hot-word tap searches the item's name and reports it with source "0"; unlike a menu
		// search, it does not add the word to history.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("search_word", hotWordAdapter.getItem(position).name);
				ToastUtils.startActivity(ActivitySearch.this, ActivitySearchResult.class, bundle);
				//搜索
				getSystem(StatisticsService.class).report("search", hotWordAdapter.getItem(position).name, "0");
				searchText.setText("");
			}
		});
	}

	/**
	 * 刷新搜索历史
	 */
	private void refreshHistory() {
		// Views are looked up only on the first call; later calls reuse them.
		if (tagLayout == null) {
			historyLayout = (RelativeLayout) findViewById(R.id.history_layout);
			tagLayout = (FlowLayoutView) findViewById(R.id.tag_layout);
		}
		List<String> list = getSystem(SearchHistoryManager.class).getHistory();
		// One listener is shared by all tags and reads the tapped TextView's text, so the
		// displayed label is the search term. An empty label is ignored.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TextView textView = (TextView) view;
				String s = textView.getText().toString();
				if (!TextUtils.isEmpty(s)) {
					Bundle bundle = new Bundle();
					bundle.putString("search_word", s);
					ToastUtils.startActivity(ActivitySearch.this, ActivitySearchResult.class, bundle);
					//历史搜索
					getSystem(StatisticsService.class).report("search", s, "1");
				}
			}
		};

		// A null or empty list hides the whole section, header included.
		if (!CollectionUtils.isEmpty(list)) {
			historyLayout.setVisibility(View.VISIBLE);
			tagLayout.setVisibility(View.VISIBLE);

			// Old tags are removed first so repeated refreshes don't append duplicates; entries
			// are then added in the order getHistory returns them.
			tagLayout.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				ViewGroup tagItem = (ViewGroup) View.inflate(this, R.layout.item_search_recommend, null);
				TextView textView = (TextView) tagItem.findViewById(R.id.value);
				textView.setText(list.get(i));
				textView.setOnClickListener(onClickListener);
				tagLayout.addView(tagItem);
			}
		} else {
			historyLayout.setVisibility(View.GONE);
			tagLayout.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skips the refresh until onCreate has run refreshHistory once; after that, each return to
		// the screen rebuilds the tags from stored history.
		if (tagLayout != null) {
			refreshHistory();
		}
	}

	private void loadHotWords() {
		// Requests the first page of up to 20 hot words. On failure the grid stays empty and the
		// server message is shown as a toast.
		PageSizeRequest request = new PageSizeRequest("Base", "hotWord");
		request.page = "1";
		request.pagesize = "20";
		HttpService httpService = getSystem(HttpService.class);
		httpService.execute(this, request, new BaseRequestCallback<List<NamedItem>>() {
			@Override
			public void onSuccess(List<NamedItem> result, ResponseError error) {
				super.onSuccess(result, error);
				// Replaces the grid contents with the returned list.
				hotWordAdapter.setItems(result);
			}

			@Override
			public void onError(ResponseError error) {
				super.onError(error);
				showToast(error.message);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.add(getResources().getString(R.string.search_btn_text));
		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Input is trimmed, so whitespace-only text counts as empty; for example, "  "
				// shows the notice and opens nothing.
				String s = searchText.getText().toString().trim();
				if (TextUtils.isEmpty(s)) {
					showToast(getString(R.string.notice_search_context_can_not_be_empty));
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("search_word", s);
					ToastUtils.startActivity(ActivitySearch.this, ActivitySearchResult.class, bundle);
					// Only this path saves the term to history, so it appears as a tag on the next
					// onResume.
					getSystem(SearchHistoryManager.class).addKeyword(s);
					//普通搜索
					getSystem(StatisticsService.class).report("search", s, "1");
					searchText.setText("");
				}
				return true;
			}
		});
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public String initToolBar(Toolbar toolbar) {
		View view = getLayoutInflater().inflate(R.layout.bar_search1, toolbar, false);
		toolbar.addView(view);
		searchText = (EditText) view.findViewById(R.id.search_txt);
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Consumes hardware ENTER key events so pressing Enter does not act on the text;
				// editor actions with a null event fall through to default handling. Searches
				// start from the menu item.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
		searchText.setFocusable(true);
		searchText.requestFocus();
		return null;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.anchor_layout:
			//主播
			ToastUtils.startActivity(this, ActivityAnchorSet.class);
			break;
		case R.id.match_layout:
			//赛事
			ToastUtils.startActivity(this, ActivityMatch.class);
			break;
		case R.id.clear_history:
			confirmClearHistory();
			break;
		}
	}


	private void confirmClearHistory() {
		LoginNavigator navigator = getSystem(LoginNavigator.class);
		// The first listener confirms: it hides the section, empties stored history and closes the
		// dialog. The second listener only closes the dialog.
		navigator.showConfirm(this, getString(R.string.prompt), getString(R.string.clear_all_or_not), new ConfirmDialog.ButtonListener() {
			@Override
			public void onButtonClick(Dialog dialog, View view, String data) {
				// The views are hidden directly instead of calling refreshHistory. The old tag
				// views stay inside tagLayout until the next refresh removes them.
				historyLayout.setVisibility(View.GONE);
				tagLayout.setVisibility(View.GONE);
				getSystem(SearchHistoryManager.class).clearHistory();
				dialog.dismiss();
			}
		}, new ConfirmDialog.ButtonListener() {
			@Override
			public void onButtonClick(Dialog dialog, View view, String data) {
				dialog.dismiss();
			}
		});
	}



	/**
	 * Grid adapter for hot words; it relies on ListBaseAdapter for item storage, getItem and the
	 * inflater.
	 */
	class HotWordAdapter extends ListBaseAdapter<NamedItem> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HotWordViewHolder holder;
			// Recycles row views: a new row is inflated only when none is offered, and its
			// TextView is cached in the tag so later bindings skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_search_child, parent,false);
				holder = new HotWordViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.value);
				convertView.setTag(holder);
			}else{
				holder = (HotWordViewHolder)convertView.getTag();
			}
			NamedItem data = getItem(position);
			holder.textView.setText(data.name);
			return convertView;
		}

		class HotWordViewHolder {
			TextView textView;
		}
	}
}
