/*
 * Shows a ranked list of videos for one category, with three radio tabs that each pick a ranking
 * criterion. Checking a tab stores its display label in rankLabel, and loadRankList turns that
 * label into a server key through getRankType. The list request also carries the category id from
 * the arguments and a type read from the hosting ActivityVideoRank. A successful response replaces
 * the adapter's items, and each row shows a medal icon or a number for its rank. The selected
 * label is read again when a row is drawn, so the count caption follows the current tab.
 */
package com.evtalor.threebears.fragment.module.explorer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.explorer.ActivityVideoRank;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.CateSearchRequest;
import com.evtalor.threebears.util.AppUtils;

import java.util.List;

public class RankFragment extends BaseFragment {
	private RankAdapter adapter;
	private String rankLabel;

	private String cateId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		// rootView is an inherited field; setupRankRadios and initList both look up their views
		// through it, so it must be assigned first.
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_acnhor_rank_list, container, false);
		initViews();
		return rootView;
	}

	private void initViews() {
		// Checking the first radio button inside setupRankRadios fires the listener and starts the
		// first request before initList has attached the adapter.
		setupRankRadios();
		initList();
	}

	private void initList() {
		ListView listView = (ListView) rootView.findViewById(R.id.fragment_explorer_anchor_child_listview);
		// The adapter may already exist, either from an earlier view or from a response callback,
		// so it is created only when missing.
		if (null == adapter) {
			adapter = new RankAdapter(null);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				//跳转视频详情
				Bundle bundle = ActivityVideoPlay.getSkipBundle(adapter.getItem(position).id, null, false, "92");
				ToastUtils.startActivity(getActivity(), ActivityVideoPlay.class, bundle);

			}
		});
	}


	private void setupRankRadios() {
		RadioButton radioButton1 = (RadioButton) rootView.findViewById(R.id.subscribe_rank_list);
		RadioButton radioButton2 = (RadioButton) rootView.findViewById(R.id.protection_rank_list);
		RadioButton radioButton3 = (RadioButton) rootView.findViewById(R.id.hot_rank_list);

		radioButton1.setText(R.string.rank_play);
		radioButton2.setText(R.string.rank_danmu);
		radioButton3.setText(R.string.rank_commit);

		RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.fragment_rank_list_rg);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// These are separate ifs, not else-ifs, but the ids are distinct, so at most one
				// label is set per check.
				if (checkedId == R.id.subscribe_rank_list) {// 播放量排行
					rankLabel = getString(R.string.Play_a_few);
				}
				if (checkedId == R.id.protection_rank_list) {// 弹幕数排行
					rankLabel = getString(R.string.danmu_num);
				}
				if (checkedId == R.id.hot_rank_list) {// 最热评论排行
					rankLabel = getString(R.string.comments_1);
				}

				loadRankList();
			}
		});
		// Checking the first child selects the play-count ranking by default and, through the
		// listener above, triggers the initial load.
		RadioButton radioButton = (RadioButton) radioGroup.getChildAt(0);
		radioButton.setChecked(true);
	}

	
	/**
	 * 排行榜
	 */
	public void loadRankList() {


		// The category id is read from the arguments only once and then cached for every later tab
		// switch.
		if (null == cateId) {
			cateId = getArguments().getString("id");
		}

		AppUtils.showLoading(getActivity());
		CateSearchRequest request = new CateSearchRequest("Find","getRankNew");
		request.title=getRankType();
		// This cast requires the fragment to be hosted by ActivityVideoRank; any other host throws
		// ClassCastException.
		request.type=((ActivityVideoRank)getActivity()).TYPE;
		request.cate_id=cateId;
		
		getSystem(HttpService.class).sendRequest(getActivity(),
				request,
				new BaseRequestCallback<List<Video>>() {

					@Override
					public void onSuccess(List<Video> r,
								  ResponseError error) {
						super.onSuccess(r, error);

						// The callback can run before initList has created the adapter, so it
						// makes one here to have somewhere to store the items.
						if(adapter==null)
						{
							adapter = new RankAdapter(null);
						}
						
						// An empty or null result returns early without touching the adapter, so
						// the previous tab's rows stay on screen.
						if (null == r || 0 == r.size()) {
							return;
						}

						adapter.setItems(r);

					}

					@Override
					public void onError(ResponseError e) {
						super.onError(e);
						showToast(e.msg);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish hides the loading indicator shown before the request, whether
						// the request succeeded or failed.
						AppUtils.hideLoading();
					}
				});

	}

	/**
	 * Maps the current display label to the ranking key sent as the request title. A null or
	 * unmatched label, as before any tab is checked, falls back to "videoComment".
	 */
	private String getRankType() {
		String nums="";
		
		if(getString(R.string.Play_a_few).equals(rankLabel)){nums = "videoVisit"; }
		else if(getString(R.string.danmu_num).equals(rankLabel)){nums = "videoBarrage"; }
		else if(getString(R.string.comments_1).equals(rankLabel)){nums = "videoComment"; }
		else  nums = "videoComment";
		
		
		return nums;
	}

	class RankAdapter extends ListBaseAdapter<Video> {


		public RankAdapter(List<Video> datas) {
			super(datas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				// The ViewHolder lookups run only when a new row is inflated; recycled rows reuse
				// the holder stored in the tag.
				convertView = RankFragment.this.inflater.inflate(R.layout.item_video_rank_list,
						null);

				vh = new ViewHolder();
				vh.cover = (ImageView) convertView.findViewById(R.id.img);
				vh.label2 = (TextView) convertView.findViewById(R.id.lable2);
				vh.label1 = (TextView) convertView.findViewById(R.id.lable1);
				vh.title = (TextView) convertView.findViewById(R.id.title);
				vh.comment = (TextView) convertView.findViewById(R.id.conmment);
				vh.describeNum = (TextView) convertView.findViewById(R.id.rank_list_descirbe_num);
				vh.rankNumText = (TextView) convertView.findViewById(R.id.rank_list_num_text);
				vh.rankIcon = (ImageView) convertView.findViewById(R.id.rank_list_num);

				convertView.setTag(vh);

			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			Video v = getItem(position);

			getService(ImageLoader.class).loadImage(RankFragment.this, vh.cover,
					v.image, R.drawable.default_img,
					R.drawable.default_img,
					R.drawable.default_img);

			vh.title.setText(v.title);
			vh.label1.setText(v.game_title);
			vh.label2.setText(v.duration);
			// The caption joins the current tab label, a connector string and the item's count, so
			// it changes when the tab changes even though the rows are reused.
			vh.comment.setText(rankLabel + RankFragment.this.getString(R.string.than_1)
					+ v.nums);

			// Both the icon and the number text have their visibility set on every branch, because
			// a recycled row may come from another rank. Rows 0 to 2 get medal images; any other
			// row shows position+1, so position 3 shows "4".
			if (position == 0) {
				vh.rankIcon.setVisibility(View.VISIBLE);  
				vh.rankNumText.setVisibility(View.GONE);
				vh.rankIcon.setImageResource(R.drawable.icon_num_one);
			} else if(position == 1) {
				vh.rankIcon.setVisibility(View.VISIBLE);  
				vh.rankNumText.setVisibility(View.GONE);
				vh.rankIcon.setImageResource(R.drawable.icon_num_two);
			} else if (position == 2) {
				vh.rankIcon.setVisibility(View.VISIBLE);  
				vh.rankNumText.setVisibility(View.GONE);
				vh.rankIcon.setImageResource(R.drawable.icon_num_three);
			} else {
				// INVISIBLE rather than GONE keeps the icon's space, so the number text stays
				// aligned with the medal rows.
				vh.rankIcon.setVisibility(View.INVISIBLE);  
				vh.rankNumText.setVisibility(View.VISIBLE);
				vh.rankNumText.setText((position+1)+"");
			}

			return convertView;
		}

		class ViewHolder {
			ImageView cover;
			TextView label2;
			TextView label1;
			TextView title;
			TextView comment;

			TextView describeNum;
			TextView rankNumText;
			ImageView rankIcon;
		}
	}

}
