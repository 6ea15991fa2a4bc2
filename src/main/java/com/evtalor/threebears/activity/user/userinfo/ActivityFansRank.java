/*
 * Shows a charm ranking for the user id taken from the intent, queried as "anchor" or "user"
 * depending on the isAnchor extra. initListView builds the list, the self header and the adapter
 * before loadRank(true) requests the first page. If the first returned entry is flagged as the
 * viewer's own record, it fills the header and is dropped from the data; otherwise the header is
 * removed. refreshLayout supplies the page number and decides whether rows replace or extend the
 * adapter. FanAdapter draws each row and marks the top three with medal images.
 */
package com.evtalor.threebears.activity.user.userinfo;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.Fan;
import com.evtalor.threebears.model.request.VideoListRequest;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.circular.CircularImage;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

public class ActivityFansRank extends BaseToolBarActivity {

	private ListView listView;
	/**
	 * The list's parent view, obtained by casting listView.getParent(), so the layout must nest
	 * the list directly inside an AutoLoadRefreshLayout.
	 */
	private AutoLoadRefreshLayout refreshLayout;
	private FanAdapter adapter;
	private View selfHeaderView;
	private boolean isAnchor;
	private String userId;

	@Override
	public String initToolBar(Toolbar toolBar) {
		return getString(R.string.anchor_fans_rank);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_autoload_list);
		// Defaults to false, meaning the "user" ranking, when the extra is absent.
		isAnchor = getIntent().getBooleanExtra("isAnchor", false);
		userId = getIntent().getStringExtra("id");
		initListView();
		loadRank(true);
	}

	/**
	 * 加载排行
	 */
	private void loadRank(final boolean firstPage) {
		// 返回自己的排行记录，并且自己的排行记录放在列表最上面
		VideoListRequest request = new VideoListRequest("User", "charmRank");
		request.type = isAnchor ? "anchor" : "user";
		request.id = userId;
		// The page number comes from refreshLayout's page count; the page size is fixed at 30.
		request.page = refreshLayout.getPageCount() + "";
		request.pagesize = "30";
		getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<List<Fan>>() {

			@Override
			public void onSuccess(List<Fan> respData, ResponseError error) {
				super.onSuccess(respData, error);
				// The header is filled only for the first page, and only when the leading entry's
				// self flag is "1".
				if (firstPage && respData != null && respData.size() > 0 && respData.get(0).self.equals("1")) {
					Fan tempFan = respData.get(0);
					CircularImage anchorImg = (CircularImage) selfHeaderView.findViewById(R.id.anchor_photo);
					TextView nameText = (TextView) selfHeaderView.findViewById(R.id.name);
					TextView angleCount = (TextView) selfHeaderView.findViewById(R.id.vote_nums);
					getSystem(ImageLoader.class).displayImage(ActivityFansRank.this, anchorImg, tempFan.image,
							R.drawable.icon_user_default);
					anchorImg.setSkinUri(tempFan.approve_icon);
					nameText.setText(tempFan.nickname);
					if (TextUtils.isEmpty(tempFan.nickname_color)) {
						nameText.setTextColor(getSystem(ColorProvider.class).getColor(R.color.text_color_default));
					} else {
						AppUtils.setTextColor(nameText, tempFan.nickname_color);
					}
					angleCount.setText(tempFan.title);
					// Removed so the viewer's own record is not also shown as an ordinary row.
					respData.remove(0);
				} else {
					// With no self record, the header is removed so no empty header row shows.
					listView.removeHeaderView(selfHeaderView);
				}
				// refreshLayout receives the list after any self entry has been taken out.
				refreshLayout.setLoadOver(respData);
				// The first page replaces the adapter's rows; later pages are appended.
				if (refreshLayout.isFirstPage()) {
					adapter.setItems(respData);
				} else {
					adapter.addItems(respData);
				}
			}

			@Override
			public void onFailure(ResponseError error) {
				super.onFailure(error);
				// On failure, refreshLayout's load state is ended before the error is shown.
				refreshLayout.finishLoad();
				showToast(error.message);
			}
		});

	}

	/**
	 * 初始化listview 默认底色是灰色的，这里先设定为白色
	 */
	private void initListView() {
		listView = (ListView) findView(R.id.listView);
		listView.setBackgroundColor(getSystem(ColorProvider.class).getColor(R.color.page_white));
		refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
		adapter = new FanAdapter();
		// The header is added before setAdapter, which ListView requires on older Android
		// versions.
		addSelfHeader(listView);
		listView.setAdapter(adapter);
		// Pull-to-refresh is turned off; only loading through loadRank remains.
		refreshLayout.setEnabled(false);

	}

	class FanAdapter extends ListBaseAdapter<Fan> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(ActivityFansRank.this, R.layout.item_fans_rank, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.numView = (TextView) convertView.findViewById(R.id.num);
				holder.votesView = (TextView) convertView.findViewById(R.id.vote_nums);
				holder.avatarImage = (CircularImage) convertView.findViewById(R.id.anchor_photo);
				holder.rankImage = (ImageView) convertView.findViewById(R.id.img_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 判断前三名
			switch (position) {
			case 0:
				holder.rankImage.setVisibility(View.VISIBLE);
				holder.numView.setVisibility(View.INVISIBLE);
				holder.rankImage.setImageResource(R.drawable.icon_num_one);
				break;
			case 1:
				holder.rankImage.setVisibility(View.VISIBLE);
				holder.numView.setVisibility(View.INVISIBLE);
				holder.rankImage.setImageResource(R.drawable.icon_num_two);
				break;
			case 2:
				holder.rankImage.setVisibility(View.VISIBLE);
				holder.numView.setVisibility(View.INVISIBLE);
				holder.rankImage.setImageResource(R.drawable.icon_num_three);
				break;
			default:
				holder.rankImage.setVisibility(View.INVISIBLE);
				holder.numView.setVisibility(View.VISIBLE);
				break;
			}

			Fan tempFan = (Fan) getItem(position);
			// The rank text is position + 1, counted from the first data row after the header; for
			// example, position 4 shows "5.".
			holder.numView.setText((position + 1) + ".");
			getSystem(ImageLoader.class).displayImage(ActivityFansRank.this, holder.avatarImage, tempFan.image,
					R.drawable.icon_user_default);
			holder.avatarImage.setSkinUri(tempFan.approve_icon);
			holder.nameView.setText(tempFan.nickname);
			// An empty colour falls back to the default colour, which also resets a recycled row
			// that was coloured before.
			if (TextUtils.isEmpty(tempFan.nickname_color)) {
				holder.nameView.setTextColor(getSystem(ColorProvider.class).getColor(R.color.text_color_default));
			} else {
				AppUtils.setTextColor(holder.nameView, tempFan.nickname_color);
			}
			holder.votesView.setText(tempFan.title);
			return convertView;
		}

		class ViewHolder {
			TextView nameView;
			TextView numView;
			TextView votesView;
			ImageView rankImage;
			CircularImage avatarImage;
		}

	}

	private void addSelfHeader(ListView listView) {
		// Inflated with no parent and kept in a field so loadRank can fill it or remove it later.
		selfHeaderView = View.inflate(this, R.layout.item_fan_rank_self, null);
		listView.addHeaderView(selfHeaderView);
	}

}
