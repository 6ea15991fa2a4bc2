/*
 * Loads one category's anchor ranking into a list and reloads it when the ranking kind changes.
 * initList binds the kept RankAdapter and opens ActivityAnchorZone on a tap. setupRankRadios
 * checks the first radio button, whose listener sets rankType and calls refresh. refresh builds a
 * CateSearchRequest from rankType, the host's TYPE and cateId, and on success hands the rows to
 * the adapter. The host must be ActivityAnchorRank, and the arguments must hold "id".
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
import com.evtalor.threebears.activity.anchor.ActivityAnchorZone;
import com.evtalor.threebears.activity.explorer.ActivityAnchorRank;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.Anchor;
import com.evtalor.threebears.model.request.CateSearchRequest;
import com.evtalor.threebears.util.AppUtils;

import java.util.List;

/**
 * One category page of ActivityAnchorRank: the anchor ranking of the category in the "id"
 * argument, for the period the host keeps in TYPE. The radio buttons pick the ranking.
 */
public class RankListFragment extends BaseFragment {
	/**
	 * Created once and kept when the view is re-created, so a rebuilt ListView gets the same rows
	 * back until the next load replaces them.
	 */
	private RankAdapter adapter;
	/**
	 * Ranking key sent as the request title; follows the checked radio button.
	 */
	private String rankType;

	/**
	 * Read from the "id" argument on the first refresh and reused after that.
	 */
	private String cateId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_acnhor_rank_list, container, false);
		initViews();
		return rootView;
	}

	private void initViews() {
		initList();
		setupRankRadios();
	}

	private void initList() {
		ListView listView = (ListView) rootView.findViewById(R.id.fragment_explorer_anchor_child_listview);
		// The adapter is built with null data and is filled only by refresh's setItems call.
		if (null == adapter) {
			adapter = new RankAdapter(null);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				//跳转主播专区
				Anchor anchor = adapter.getItem(position);
				Bundle bundle = new Bundle();
				bundle.putString("anchor_id", anchor.id);
				bundle.putString("anchor_name", anchor.name);
				ToastUtils.startActivity(getActivity(), ActivityAnchorZone.class, bundle);
			}
		});
	}

	private void setupRankRadios() {
		RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.fragment_rank_list_rg);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// These are separate ifs, not else-ifs. At most one matches, and an id that
				// matches none leaves rankType as it was, so refresh reuses the previous kind.
				if (checkedId == R.id.subscribe_rank_list) {// 订阅排行
					rankType = "subscribe";
				}
				if (checkedId == R.id.protection_rank_list) {// 守护排行
					rankType = "protection";
				}
				if (checkedId == R.id.hot_rank_list) {// 人气排行
					rankType = "hot";
				}

				refresh();
			}
		});
		// Checking the first button fires the listener above, which sets rankType and starts the
		// first load.
		RadioButton radioButton = (RadioButton) radioGroup.getChildAt(0);
		radioButton.setChecked(true);
	}

	/**
	 * 主播排行，按当前的排行方式和宿主的时间段重新加载
	 */
	public void refresh() {

		// getArguments() must be set. While "id" is missing, cateId stays null and this read is
		// repeated on every refresh.
		if (null == cateId) {
			cateId = getArguments().getString("id");
		}

		AppUtils.showLoading(getActivity());
		CateSearchRequest request = new CateSearchRequest("Find", "getRankNew");
		request.title = rankType;
		// The period is read from the host on every load, so a new choice in its dialog applies
		// to the next refresh.
		request.type = ((ActivityAnchorRank) getActivity()).TYPE;
		request.cate_id = cateId;

		// The callback splits the outcome: onSuccess swaps the rows, onFailure shows the error
		// text, and onComplete hides the loading indicator shown just above.
		getSystem(HttpService.class).sendRequest(this,
				request,
				new BaseRequestCallback<List<Anchor>>() {

					@Override
					public void onSuccess(List<Anchor> r, ResponseError error) {
						super.onSuccess(r, error);
						// The response list becomes the adapter's item set. Ranks are only the row
						// positions, so the order of this list decides the ranking shown.
						adapter.setItems(r);
					}

					@Override
					public void onFailure(ResponseError e) {
						super.onFailure(e);
						showToast(e.msg);
					}

					@Override
					public void onComplete() {
						super.onComplete();
						AppUtils.hideLoading();
					}
				});

	}

	/**
	 * Renders one anchor per row and reuses recycled rows through a ViewHolder kept in the row's
	 * tag.
	 */
	class RankAdapter extends ListBaseAdapter<Anchor> {

		public RankAdapter(List<Anchor> datas) {
			super(datas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				// Inflates with the fragment's inflater and no parent, so the list does not apply
				// the row root's XML layout params.
				convertView = RankListFragment.this.inflater.inflate(R.layout.item_video_rank_list,
						null);

				vh = new ViewHolder();
				vh.cover = (ImageView) convertView.findViewById(R.id.img);
				vh.title = (TextView) convertView.findViewById(R.id.title);
				vh.comment = (TextView) convertView.findViewById(R.id.conmment);
				vh.rankNumText = (TextView) convertView.findViewById(R.id.rank_list_num_text);
				vh.rankIcon = (ImageView) convertView.findViewById(R.id.rank_list_num);

				convertView.setTag(vh);

			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			Anchor anchor = getItem(position);

			getService(ImageLoader.class).loadImage(RankListFragment.this, vh.cover,
					anchor.image, R.drawable.default_img,
					R.drawable.default_img,
					R.drawable.default_img);

			vh.title.setText(anchor.name);
			// Builds one line from string resources and the two counts. For example, order_num 12
			// and video_num 30 give the order label, separator, 12, a space, the video label,
			// separator, 30.
			vh.comment.setText(getString(R.string.anchor_order_nums) + getString(R.string.than_1) + anchor.order_num
					+ getString(R.string.space) + getString(R.string.anchor_video_nums) + getString(R.string.than_1) + anchor.video_num);

			// Positions 0–2 get a medal icon, the rest a 1-based number.
			if (position == 0) {
				// Every branch sets both visibilities because a recycled row may come from the
				// other branch. For example, a row that last showed "5" and is reused at position
				// 0 would otherwise still show its number.
				vh.rankIcon.setVisibility(View.VISIBLE);
				vh.rankNumText.setVisibility(View.GONE);
				vh.rankIcon.setImageResource(R.drawable.icon_num_one);
			} else if (position == 1) {
				vh.rankIcon.setVisibility(View.VISIBLE);
				vh.rankNumText.setVisibility(View.GONE);
				vh.rankIcon.setImageResource(R.drawable.icon_num_two);
			} else if (position == 2) {
				vh.rankIcon.setVisibility(View.VISIBLE);
				vh.rankNumText.setVisibility(View.GONE);
				vh.rankIcon.setImageResource(R.drawable.icon_num_three);
			} else {
				// INVISIBLE keeps the icon's space so numbered rows line up with the medal rows.
				// Position 3 shows "4".
				vh.rankIcon.setVisibility(View.INVISIBLE);
				vh.rankNumText.setVisibility(View.VISIBLE);
				vh.rankNumText.setText((position + 1) + "");
			}

			return convertView;
		}

		class ViewHolder {
			ImageView cover;
			TextView title;
			TextView comment;
			TextView rankNumText;
			ImageView rankIcon;
		}
	}

}
