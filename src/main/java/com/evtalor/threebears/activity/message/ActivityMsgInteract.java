/*
 * Lists interaction notices: loadData requests them and replaces the adapter's items, and pulling
 * to refresh calls loadData again. The loading dialog is shown only before the first load in
 * onCreate, while onFinish dismisses it after every request. Each row shows the sender's avatar,
 * name and time, a text that joins at_content and content around a blue "@我" marker, and a title
 * link. The link, the avatar, the name and, when the item has a target, the whole row each open a
 * screen.
 */
package com.evtalor.threebears.activity.message;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.userinfo.ActivityUserSpace;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.MsgInteract;
import com.evtalor.threebears.model.LinkItem;
import com.evtalor.threebears.model.request.PlainRequest;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.banner.BannerItemClickListener;
import com.evtalor.threebears.view.circular.CircularImage;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

/**
 * 消息--互动通知界面
 */
public class ActivityMsgInteract extends BaseToolBarActivity {
	/**
	 * Built in initView; each successful response replaces its items.
	 */
	private ListBaseAdapter<MsgInteract> adapter;
	/**
	 * The ListView's direct parent, taken in initView and used by the load callbacks.
	 */
	private AutoLoadRefreshLayout refreshLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_interact);
		// initView has to run first because loadData's callbacks use refreshLayout and adapter.
		initView();
		AppUtils.showLoadingDialog(this);
		loadData();
	}

	@Override
	public String initToolBar(Toolbar toolbar) {
		return getString(R.string.interact_msg);
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		PlainRequest request = new PlainRequest("Mine", "contactMessage");
		getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<List<MsgInteract>>() {
			@Override
			public void onSuccess(List<MsgInteract> res, ResponseError error) {
				super.onSuccess(res, error);
				refreshLayout.setLoadOver(res);
				// setItems replaces rather than appends, so a refresh shows only the latest
				// response.
				adapter.setItems(res);
			}

			@Override
			public void onFailure(ResponseError error) {
				super.onFailure(error);
				ActivityMsgInteract.this.showToast(error.msg);
				refreshLayout.finishLoad();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				AppUtils.dismissLoadingDialog();
			}
		});
	}

	/**
	 * 初始化界面元素
	 */
	private void initView() {
		// 初始化listView
		ListView listView = (ListView) findViewById(R.id.listView);
		assert listView != null;
		// The layout must place the ListView directly inside an AutoLoadRefreshLayout; otherwise
		// this cast throws ClassCastException.
		refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
		//关闭自动加载更多功能
		refreshLayout.setAutoLoad(false);
		refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {

			@Override
			public void onRefresh() {
				loadData();
			}

			// Left empty; auto-load is switched off above, so no paging is done.
			@Override
			public void onLoadMore(AutoLoadRefreshLayout refreshLayout, View view, int position) {

			}
		});
		// 5 dp converted to pixels for the screen density, e.g. 10 px at density 2.
		listView.setDividerHeight(ToastUtils.dip2px(this, 5f));
		adapter = new ListBaseAdapter<MsgInteract>() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				MsgInteractHolder holder;
				if (convertView == null) {
					holder = new MsgInteractHolder();
					convertView = ActivityMsgInteract.this.inflater.inflate(R.layout.item_msg_interact, parent, false);
					holder.avatar = (CircularImage) convertView.findViewById(R.id.img);
					holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
					holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
					holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
					holder.linkText = (TextView) convertView.findViewById(R.id.tv_link);
					convertView.setTag(holder);
				} else {
					holder = (MsgInteractHolder) convertView.getTag();
				}
				final MsgInteract item = getItem(position);
				// Concatenating with "" turns a null field into the text "null" instead of passing
				// null.
				holder.nameText.setText("" + item.nickname);
				holder.timeText.setText("" + item.create_time);
				// Example: at_content "Nice" and content "thanks" render as "Nice @我 thanks" with
				// @我 in blue; because the string is parsed as HTML, markup inside either field is
				// rendered too.
				holder.contentText.setText(Html.fromHtml(item.at_content + " <font color='#26a9e1'>@我</font> " + item.content));
				holder.linkText.setText("" + item.title);
				getSystem(ImageLoader.class).loadImage(ActivityMsgInteract.this, holder.avatar, item.icon,
						R.drawable.default_img, R.drawable.default_img,
						R.drawable.default_img);
				//设置内链跳转类型
				item.skipType = "71";
				// The listener receives the item after skipType has been set on it.
				holder.linkText.setOnClickListener(new BannerItemClickListener(item));
				// The row click is attached only when neither type2 nor link2 is "0"; a null value
				// counts as not "0".
				if (!"0".equals(item.type2) && !"0".equals(item.link2)) {
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LinkItem item1 = new LinkItem();
							item1.type = item.type2;
							item1.link = item.link2;
							item1.title = item.title;
							ServiceLocator.getInstance().getService(LoginNavigator.class).navigate(v.getContext(),
									item1);
						}
					});
				} else {
					// Cleared explicitly because a recycled row may still hold the listener of an
					// item that had a target.
					convertView.setOnClickListener(null);
				}
				//点击头像进入用户空间
				holder.avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle mBundle = new Bundle();
						// Avatar and name both pass the item's uid under "userId" to the user
						// space screen.
						mBundle.putString("userId", item.uid);
						ToastUtils.startActivity(ActivityMsgInteract.this,
								ActivityUserSpace.class, mBundle);
					}
				});
				//点击用户名进入用户空间
				holder.nameText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle mBundle = new Bundle();
						mBundle.putString("userId", item.uid);
						ToastUtils.startActivity(ActivityMsgInteract.this,
								ActivityUserSpace.class, mBundle);
					}
				});
				return convertView;
			}

			class MsgInteractHolder {
				CircularImage avatar;
				TextView nameText;
				TextView timeText;
				TextView contentText;
				TextView linkText;
			}
		};
		listView.setAdapter(adapter);
	}
}
