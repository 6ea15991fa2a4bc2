/*
 * Lists an anchor's past polls with their results. onCreate reads the anchor id passed as "aid",
 * the screen width and the bar colours, then requests the history once. Each poll row holds a
 * nested list whose VoteResultAdapter draws per-option percentage bars when that poll's has_vote
 * is "1". A "no more data" view appears when the response is null or empty.
 */
package com.evtalor.threebears.activity.anchor;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.VoteDetail;
import com.evtalor.threebears.model.VoteItem;
import com.evtalor.threebears.model.request.IdOnlyRequest2;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.widget.MyListView;

import java.util.List;

/**
 * 投票历史
 */
public class ActivityAnchorVoteHistory extends BaseToolBarActivity
{

	private String anchorId;
	private VoteHistoryAdapter historyAdapter;
	/**
	 * Colour strings indexed by option position for the result bars.
	 */
	private String[] colorList;
	/**
	 * Display width in pixels, the length of a 100% bar.
	 */
	private int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anchor_vote_history);
		anchorId = getIntent().getStringExtra("aid");
		//获取屏幕宽度
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		//投票结果条颜色
		colorList = getResources().getStringArray(R.array.color_list);
		loadVoteHistory();
	}

	@Override
	public String initToolBar(Toolbar toolBar)
	{
		return "投票记录";
	}

	/**
	 * 加载投票历史
	 */
	private void loadVoteHistory()
	{
		// Final so the request callback can attach the adapter to it.
		final ListView historyList = (ListView) findViewById(R.id.vote_history_list);
		AppUtils.showLoadingDialog(this);
		IdOnlyRequest2 request = new IdOnlyRequest2("Anchor", "voteHistory");
		request.id = anchorId;
		getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<List<VoteDetail>>()
		{
			@Override
			public void onSuccess(List<VoteDetail> bodyParam, ResponseError error)
			{
				super.onSuccess(bodyParam, error);
				// The adapter is created on the first successful response with no items; addItems
				// appends the response to whatever it already holds.
				if (historyAdapter == null)
				{
					historyAdapter = new VoteHistoryAdapter(null);
					historyList.setAdapter(historyAdapter);
				}
				if (bodyParam != null)
					historyAdapter.addItems(bodyParam);
				//没有更多数据了
				if (bodyParam == null || bodyParam.size() == 0)
					findViewById(R.id.view_actionbar_no_more_data).setVisibility(View.VISIBLE);
				else
					findViewById(R.id.view_actionbar_no_more_data).setVisibility(View.GONE);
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

	//投票历史适配器
	class VoteHistoryAdapter extends ListBaseAdapter<VoteDetail>
	{

		public VoteHistoryAdapter(List<VoteDetail> list)
		{
			super(list);
		}

		/**
		 * Each bind builds a new VoteResultAdapter from this poll's options and has_vote flag, so
		 * a recycled row never keeps the previous poll's options.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			VoteDetail item = (VoteDetail) getItem(position);
			VoteHistoryHolder holder;
			if (convertView == null)
			{
				convertView = ActivityAnchorVoteHistory.this.inflater.inflate(R.layout.item_vote_info, parent, false);
				holder = new VoteHistoryHolder();
				holder.infoText = (TextView) convertView.findViewById(R.id.vote_history_info);
				holder.countText = (TextView) convertView.findViewById(R.id.vote_history_toupiaoshu);
				holder.resultList = (MyListView) convertView.findViewById(R.id.vote_history_result);
				convertView.setTag(holder);
			} else
				holder = (VoteHistoryHolder) convertView.getTag();

			//设置主题
			holder.infoText.setText(item.title);
			//设置票数
			holder.countText.setText(getString(R.string.A_total_of) + item.vote_count + getString(R.string.Player_vote));
			//设置投票结果适配器
			VoteResultAdapter resultAdapter = new VoteResultAdapter(item.option_list, item.has_vote);
			holder.resultList.setAdapter(resultAdapter);
			return convertView;
		}

		class VoteHistoryHolder
		{
			TextView infoText, countText;
			MyListView resultList;
		}
	}

	/**
	 * 投票结果适配器
	 */
	class VoteResultAdapter extends ListBaseAdapter<VoteItem>
	{
		/**
		 * "1" means result bars are drawn for this poll; any other value hides them.
		 */
		String hasVote;

		public VoteResultAdapter(List<VoteItem> list, String hasVote)
		{
			super(list);
			this.hasVote = hasVote;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			VoteItem item = (VoteItem) getItem(position);
			VoteResultHolder holder;
			if (convertView == null)
			{
				convertView = ActivityAnchorVoteHistory.this.inflater.inflate(R.layout.item_vote, parent, false);
				holder = new VoteResultHolder();
				holder.percentView = convertView.findViewById(R.id.item_vote_percent_view);
				holder.percentText = (TextView) convertView.findViewById(R.id.item_vote_percent);
				holder.checkedIcon = (ImageView) convertView.findViewById(R.id.item_vote_checked);
				holder.contentText = (TextView) convertView.findViewById(R.id.item_vote_content);
				convertView.setTag(holder);
			} else
				holder = (VoteResultHolder) convertView.getTag();

			// The check icon marks the option this user chose in that poll.
			if (item.has_vote_option.equals("1"))
				holder.checkedIcon.setVisibility(View.VISIBLE);
			else
				holder.checkedIcon.setVisibility(View.GONE);

			//投票结果色块
			if (hasVote.equals("1"))
			{
				// Bar width is screenWidth * percent / 100, e.g. 720 px and "40" give 288 px; its
				// colour comes from colorList at the same position.
				holder.contentText.setText(item.title);
				holder.percentText.setText(item.option_percent + getString(R.string.percent));
				holder.percentView.setBackgroundColor(Color.parseColor(colorList[position]));
				holder.percentView.setLayoutParams(new RelativeLayout.LayoutParams((int) (screenWidth * Float.parseFloat(item.option_percent) / 100), RelativeLayout.LayoutParams.MATCH_PARENT));
			} else
			{//未投票
				// Without a vote only the option title is shown; the bar and percentage are
				// hidden.
				holder.contentText.setText(item.title);
				holder.percentView.setVisibility(View.GONE);
				holder.percentText.setVisibility(View.GONE);
			}
			return convertView;
		}

		class VoteResultHolder
		{
			View percentView;
			TextView percentText;
			ImageView checkedIcon;
			TextView contentText;
		}
	}
}
