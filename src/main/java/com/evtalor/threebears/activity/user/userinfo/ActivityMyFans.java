/*
 * Shows the current user's fans as a paged list and lets each fan be blocked or unblocked from
 * their row. The AutoLoadRefreshLayout that wraps the list holds the paging state. Its refresh and
 * load-more callbacks both call loadFans, which builds the request from that state and then
 * replaces or appends the adapter's rows. Tapping a row opens ActivityUserSpace for that fan. Each
 * row's button sends a block request through UserManager and redraws the list when it succeeds.
 */
package com.evtalor.threebears.activity.user.userinfo;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.model.request.IdPageRequest;
import com.evtalor.threebears.system.FollowCallback;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.LabelTextView;
import com.evtalor.threebears.view.circular.CircularImage;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

/**
 * 我的粉丝页面
 */
public class ActivityMyFans extends BaseToolBarActivity
{

	/**
	 * Holds the page count, page size and first-page flag that loadFans reads, so whatever page it
	 * reports at call time is the page that is requested.
	 */
	private AutoLoadRefreshLayout refreshLayout;
	private FansAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_attention);
		initView();
		loadFans();
	}

	private void loadFans()
	{
		IdPageRequest request = new IdPageRequest("Mine", "fansList");
		request.id = getSystem(UserManager.class).getUserId();
		// The request fields are strings, so the page count and page size are turned into text
		// here; a page count of 2 is sent as "2".
		request.page = refreshLayout.getPageCount() + "";
		request.pagesize = refreshLayout.getPageSize() + "";
		getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<List<User>>()
		{
			@Override
			public void onSuccess(List<User> data, ResponseError error)
			{
				super.onSuccess(data, error);
				// The layout gets this page's list first; isFirstPage then decides whether the
				// rows are replaced (first page, so a refresh drops old rows) or appended.
				refreshLayout.setLoadOver(data);
				if (refreshLayout.isFirstPage())
					adapter.setItems(data);
				else
					adapter.addItems(data);
			}

			@Override
			public void onError(ResponseError error)
			{
				super.onError(error);
				// On failure no rows are added; the layout is only told that loading has ended.
				refreshLayout.finishLoad();
				showToast(error.message);
			}
		});
	}

	@Override
	public String initToolBar(Toolbar toolBar)
	{
		return "我的粉丝";
	}

	private void initView()
	{
		ListView listView = (ListView) findViewById(R.id.listView);
		// All wiring depends on the list view being found; without it no layout, adapter or
		// listeners are set up.
		if (listView != null)
		{
			// the list is wrapped directly by the refresh layout
			refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
			refreshLayout.setEmptyDrawable(R.drawable.icon_no_fans);
			refreshLayout.setEmptyText(getString(R.string.empty_user_fans));
			// Starts with a null list; rows first arrive through setItems on the first successful
			// page.
			adapter = new FansAdapter(null);
			listView.setAdapter(adapter);
			refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener()
			{
				@Override
				public void onRefresh()
				{
					loadFans();
				}

				@Override
				public void onLoadMore(AutoLoadRefreshLayout layout, View view, int position)
				{
					loadFans();
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					Bundle bundle = new Bundle();
					bundle.putString("userId",((User) adapter.getItem(position)).getId());
					// Passes the tapped fan's id and a skipType of "1" to ActivityUserSpace.
					bundle.putString("skipType","1");
					ToastUtils.startActivity(ActivityMyFans.this,ActivityUserSpace.class,bundle);
				}
			});
		}
	}

	class FansAdapter extends ListBaseAdapter<User>
	{

		public FansAdapter(List<User> list)
		{
			super(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reused rows keep their child views in a ViewHolder stored as the view's tag, so
			// findViewById runs only when a row is first inflated.
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = View.inflate(ActivityMyFans.this, R.layout.item_my_attention, null);
				holder = new ViewHolder();
				holder.logoView = (CircularImage) convertView.findViewById(R.id.my_attention_logo);
				holder.nameView = (LabelTextView) convertView.findViewById(R.id.my_attention_name);
				holder.contentView = (TextView) convertView.findViewById(R.id.my_attention_context);
				holder.cancelView = (TextView) convertView.findViewById(R.id.my_attention_cancel);
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();
			final User user = (User) getItem(position);
			// A new listener is set on every bind because a recycled row may now show a different
			// user.
			holder.cancelView.setOnClickListener(new ShieldClickListener(user));
			// When is_block is "1" the button offers unblocking in gray. Any other value,
			// including null, falls to the else branch, which offers blocking in the main color.
			if ("1".equals(user.is_block))
			{
				holder.cancelView.setText(getString(R.string.user_cancel_shield));
				holder.cancelView.setTextColor(getResources().getColor(R.color.text_color2));
				holder.cancelView.setBackgroundResource(R.drawable.shape_gray_conner_5);
			}
			else
			{
				holder.cancelView.setText(getString(R.string.user_shield));
				holder.cancelView.setTextColor(getResources().getColor(R.color.main_color));
				holder.cancelView.setBackgroundResource(R.drawable.shape_blue_conner_5);
			}
			holder.logoView.setSkinUri(user.approve_icon);
			getService(ImageLoader.class).display(ActivityMyFans.this, holder.logoView, user.image, R.drawable.default_img);
			holder.nameView.setText(user.nickname);
			holder.nameView.setLabelImg(user.approve_title_icon);
			// level must be a numeric string, since parseInt throws on anything else.
			holder.nameView.setLevel(Integer.parseInt(user.level));
			holder.nameView.setTextColor(user.nickname_color);
			// Builds one line from the follow label and follow_num, a separator string, then the
			// fans label and fans_num.
			holder.contentView.setText(getString(R.string.user_focus_num)+user.follow_num+getString(R.string.line)+getString(R.string.user_fans_num)+user.fans_num);
			return convertView;
		}

		class ViewHolder
		{
			private CircularImage logoView;
			private LabelTextView nameView;
			private TextView contentView;
			private TextView cancelView;
		}

		/**
		 * Toggles the block state of the given fan.
		 */
		class ShieldClickListener implements View.OnClickListener
		{

			private User user;

			public ShieldClickListener(User user)
			{
				this.user = user;
			}

			@Override
			public void onClick(View v)
			{
				// The loading indicator shown here is dismissed in onFinish.
				AppUtils.showLoading(ActivityMyFans.this);
				// The user is passed both to the FollowCallback constructor and as blockUsers'
				// last argument.
				getService(UserManager.class).blockUsers(ActivityMyFans.this, new FollowCallback(true,user)
				{
					@Override
					public void onSuccess(Object data, ResponseError error)
					{
						super.onSuccess(data, error);
						super.onSuccess(data, error);
						showToast(error.message);
						// Redrawing rebuilds each button from its user's is_block value.
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onError(ResponseError error)
					{
						super.onError(error);
						super.onError(error);
						showToast(error.message);
					}

					@Override
					public void onFinish()
					{
						super.onFinish();
						AppUtils.dismissLoading();
					}
				}, user);
			}
		}
	}
}
