/*
 * Shows an anchor's current poll and lets a logged-in user who has not yet voted pick one option
 * and submit it. onCreate resolves the anchor id from the launching intent, falling back to
 * LoginNavigator jump data, then prepares the list's empty view and requests the poll. renderVote
 * fills the header, installs the option adapter and a single-choice click handler, and wires the
 * submit button. A successful vote replaces voteDetail and the options with the parsed response,
 * after which rows show percentage bars. The menu opens the vote history for the same anchor.
 */
package com.evtalor.threebears.activity.anchor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.VoteDetail;
import com.evtalor.threebears.model.VoteItem;
import com.evtalor.threebears.model.request.IdOnlyRequest2;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAnchorVote extends BaseToolBarActivity
{

	private ListView voteList;
	private VoteOptionAdapter optionAdapter;
	private VoteDetail voteDetail;
	private String anchorId;
	/**
	 * Id of the chosen option; null or empty means nothing is chosen, and submit then only shows a
	 * prompt.
	 */
	private String selectedOptionId;
	/**
	 * List position of the checked row, -1 when none; updated together with selectedOptionId.
	 */
	private int checkedPosition = -1;
	private List<VoteItem> optionItems = new ArrayList<>();

	/**
	 * Colour strings indexed by option position, one per result bar.
	 */
	private String[] colorList;
	/**
	 * Display width in pixels, used as the length of a 100% bar.
	 */
	private int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anchor_vote);
		//获取屏幕宽度
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		//投票结果条颜色
		colorList = getResources().getStringArray(R.array.color_list);
		anchorId = getIntent().getStringExtra("id");
		// When the intent carries no id, it is taken from jump data; loadAnchorId may call finish,
		// yet onCreate still goes on to the request.
		if (TextUtils.isEmpty(anchorId))
			loadAnchorId();
		// initEmptyView assigns voteList, so it has to run before loadVoteDetail, whose callback
		// uses the list in renderVote.
		initEmptyView();
		loadVoteDetail();
	}

	/**
	 * Reads anchor_id from jump data; an empty value or a missing key (which throws JSONException)
	 * toasts and finishes. A null object leaves anchorId unchanged.
	 */
	private void loadAnchorId()
	{
		JSONObject object =  getSystem(LoginNavigator.class).getJumpData((Context) this);
		if (object != null)
		{
			try
			{
				String aid = object.getString("anchor_id");
				if (!TextUtils.isEmpty(aid))
					anchorId = aid;
				else
				{
					showToast(getString(R.string.inner_jump_failed));
					finish();
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
				showToast(getString(R.string.inner_jump_failed));
				finish();
			}
		}
	}

	@Override
	public String initToolBar(Toolbar toolBar)
	{
		return getResources().getString(R.string.In_the_vote);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(getResources().getString(R.string.See_the_history)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The item was added without an id, so it is matched by title; the history screen reads
		// the anchor id under the key "aid".
		if (getResources().getString(R.string.See_the_history).equals(item.getTitle()))
		{
			Bundle bundle = new Bundle();
			bundle.putString("aid", anchorId);
			ToastUtils.startActivity(this, ActivityAnchorVoteHistory.class, bundle);
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * 获取投票详情
	 */
	private void loadVoteDetail()
	{
		//获取投票详情
		IdOnlyRequest2 request = new IdOnlyRequest2("Anchor", "voting");
		request.id = anchorId;
		request.setCacheMode(0);
		AppUtils.showLoadingDialog(this);
		getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<VoteDetail>()
		{

			@Override
			public void onSuccess(VoteDetail bodyParam, ResponseError error)
			{
				super.onSuccess(bodyParam, error);
				voteDetail = bodyParam;
				// A null body leaves optionItems as it was, and renderVote then only shows the
				// login prompt if needed.
				if (voteDetail != null)
					optionItems = voteDetail.option_list;

				renderVote();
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
				super.onComplete();
				AppUtils.dismissLoadingDialog();
			}
		});
	}

	/**
	 * 投票控件
	 */
	@SuppressLint("SetTextI18n")
	private void renderVote()
	{
		// The prompt appears on every render while logged out, even when no poll was returned.
		if (!getSystem(UserManager.class).isLoggedIn())
			showToast(getResources().getString(R.string.Please_login_first_if_you_want_to_vote));

		if (voteDetail != null)
		{
			// Row selection is enabled only when has_vote is "0" and the user is logged in;
			// otherwise taps do nothing.
			if (voteDetail.has_vote.equals("0") && getSystem(UserManager.class).isLoggedIn())
			{
				voteList.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						// Single choice: with none checked a tap selects the row, tapping the
						// checked row clears it, and tapping another row moves the check, e.g.
						// checked 2 then tap 5 hides 2's mark and sets checkedPosition to 5.
						if (checkedPosition == -1)
						{
							view.findViewById(R.id.item_vote_checked).setVisibility(View.VISIBLE);
							checkedPosition = position;
							selectedOptionId = optionItems.get(checkedPosition).id;
						} else if (checkedPosition == position)
						{
							view.findViewById(R.id.item_vote_checked).setVisibility(View.GONE);
							checkedPosition = -1;
							selectedOptionId = "";
						} else
						{
							// Child views exist only for visible rows, so the index is position
							// minus first visible, e.g. checked 7 with first visible 4 gives child
							// 3.
							View viewPrefer = voteList.getChildAt(checkedPosition - voteList.getFirstVisiblePosition());
							// 之前选中的行可能已滚出屏幕
							if (viewPrefer != null)
								viewPrefer.findViewById(R.id.item_vote_checked).setVisibility(View.GONE);
							view.findViewById(R.id.item_vote_checked).setVisibility(View.VISIBLE);
							checkedPosition = position;
							selectedOptionId = optionItems.get(checkedPosition).id;
						}
					}
				});
			}
			//投票简介and票数
			View vote_info = findViewById(R.id.vote_info);
			View toupiaoshu = findViewById(R.id.vote_toupiaoshu);

			vote_info.setVisibility(View.VISIBLE);
			toupiaoshu.setVisibility(View.VISIBLE);
			((TextView) vote_info).setText(voteDetail.title);
			((TextView) toupiaoshu).setText(getString(R.string.A_total_of) + voteDetail.vote_count + getString(R.string.Player_vote));

			//设置列表
			optionAdapter = new VoteOptionAdapter(optionItems);
			voteList.setAdapter(optionAdapter);
			//提交按钮
			RelativeLayout submit = (RelativeLayout) findViewById(R.id.vote_submit);
			submit.setVisibility(View.VISIBLE);
			submit.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (TextUtils.isEmpty(selectedOptionId))
					{
						ToastUtils.showToast(getResources().getString(R.string.Please_submit_after_selection));
					} else
					{
						// The response string is parsed as a full VoteDetail, so its has_vote and
						// option percentages drive the result bars in getView.
						getSystem(UserManager.class).vote(voteDetail.id, selectedOptionId, new ResultCallback()
						{
							@Override
							public void onResult(boolean success, String resultString)
							{
								if (success)
								{
									showToast(getResources().getString(R.string.Vote_success));

									// Clicks are removed so the choice cannot change after a
									// successful vote.
									voteList.setOnItemClickListener(null);
									VoteDetail dd = new Gson().fromJson(resultString, VoteDetail.class);
									voteDetail = dd;
									if (voteDetail != null)
										optionItems = voteDetail.option_list;
									optionAdapter.setItems(optionItems);
									findViewById(R.id.vote_submit).setVisibility(View.GONE);

								} else
									showToast(resultString);
							}
						});
					}
				}
			});
			// Final visibility: hidden when logged out or when has_vote is "1", otherwise shown;
			// this overrides the VISIBLE set above.
			boolean isLoggedIn = getSystem(UserManager.class).isLoggedIn();
			if (isLoggedIn)
			{
				if (voteDetail.has_vote.equals("1"))
					submit.setVisibility(View.GONE);
				else
					submit.setVisibility(View.VISIBLE);
			} else
				submit.setVisibility(View.GONE);
		}
	}

	class VoteOptionAdapter extends ListBaseAdapter<VoteItem>
	{

		public VoteOptionAdapter(List<VoteItem> list)
		{
			super(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			VoteItem item = (VoteItem) getItem(position);
			VoteOptionHolder holder;
			if (convertView == null)
			{
				convertView = ActivityAnchorVote.this.inflater.inflate(R.layout.item_vote, parent, false);
				holder = new VoteOptionHolder();
				holder.percentView = convertView.findViewById(R.id.item_vote_percent_view);
				holder.percentText = (TextView) convertView.findViewById(R.id.item_vote_percent);
				holder.checkedIcon = (ImageView) convertView.findViewById(R.id.item_vote_checked);
				holder.contentText = (TextView) convertView.findViewById(R.id.item_vote_content);
				convertView.setTag(holder);
			} else
				holder = (VoteOptionHolder) convertView.getTag();

			// The check icon marks the option this user voted for.
			if (item.has_vote_option.equals("1"))
				holder.checkedIcon.setVisibility(View.VISIBLE);
			else
				holder.checkedIcon.setVisibility(View.GONE);

			holder.contentText.setText(item.title);
			// Bars appear only once the poll reports has_vote "1". Width is screenWidth * percent
			// / 100, e.g. 1080 px and "25.5" give 275 px; indexing colorList by position needs one
			// colour for every option.
			if ("1".equals(voteDetail.has_vote))
			{
				holder.percentView.setVisibility(View.VISIBLE);
				holder.percentText.setVisibility(View.VISIBLE);
				holder.percentText.setText(item.option_percent + getString(R.string.percent));
				holder.percentView.setBackgroundColor(Color.parseColor(colorList[position]));

				holder.percentView.setLayoutParams(new RelativeLayout.LayoutParams((int) (screenWidth * Float.parseFloat(item.option_percent) / 100), RelativeLayout.LayoutParams.MATCH_PARENT));
			} else
			{
				holder.percentView.setVisibility(View.GONE);
				holder.percentText.setVisibility(View.GONE);
			}

			return convertView;
		}

		class VoteOptionHolder
		{
			View percentView;
			TextView percentText;
			ImageView checkedIcon;
			TextView contentText;
		}
	}

	/**
	 * Assigns voteList and hides the empty view, which the ListView shows itself whenever its
	 * adapter is empty. The message names the intent's anchor_name or a fallback string.
	 */
	private void initEmptyView()
	{
		voteList = (ListView) findViewById(R.id.vote_result);
		View empty = findViewById(R.id.view_empty);
		empty.setVisibility(View.GONE);
		TextView tvEmpty = (TextView) empty.findViewById(R.id.tv_empty);
		tvEmpty.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty_vote, 0, 0);
		String anchor_name = getIntent().getStringExtra("anchor_name");
		if (TextUtils.isEmpty(anchor_name)) anchor_name = getResources().getString(R.string.This_man);
		tvEmpty.setText(String.format(getString(R.string.empty_str_vote), anchor_name));
		voteList.setEmptyView(empty);
	}
}
