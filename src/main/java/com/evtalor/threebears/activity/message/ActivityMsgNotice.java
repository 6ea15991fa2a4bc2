/*
 * Lists announcements and tracks which ones have been opened. Each load replaces the list with the
 * server's notices after copying isRead flags by id, from the list already shown or, when none is
 * shown, from a PrefsStore cache. Tapping a notice marks it read, redraws the list so its text
 * colour changes, and opens the detail screen with its id. onDestroy writes the current list into
 * the cache, so read flags carry over to the next visit.
 */
package com.evtalor.threebears.activity.message;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.MsgAnnounce;
import com.evtalor.threebears.model.request.PlainRequest;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.util.PrefsStore;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

/**
 * 公告界面
 */
public class ActivityMsgNotice extends BaseToolBarActivity {
	private AutoLoadRefreshLayout refreshLayout;
	private ListBaseAdapter<MsgAnnounce> adapter;
	/**
	 * Created lazily on the first successful load; if every load fails it stays null and onDestroy
	 * saves nothing.
	 */
	private PrefsStore<List<MsgAnnounce>> cache;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_notice);
		initView();
		loadData();
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		PlainRequest request = new PlainRequest("Mine", "announce");
		getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<List<MsgAnnounce>>() {
			@Override
			public void onSuccess(List<MsgAnnounce> res, ResponseError error) {
				super.onSuccess(res, error);
				refreshLayout.setLoadOver(res);
				if(cache == null){
					cache = new PrefsStore<List<MsgAnnounce>>("message", "ActivityMsgNotice");
				}
				// Copy read flags from the shown list (or the saved list when none is shown) onto
				// the fresh one, matching by id. Notices not in that list keep the isRead value the
				// server returned.
				List<MsgAnnounce> dataCache = AppUtils.isEmpty(adapter.getItems()) ? cache.load() : adapter.getItems();
				// Example: the shown list holds id 7 with isRead true; the response holds 7 and 8,
				// both false; after the loops 7 is true and 8 stays false.
				if(!AppUtils.isEmpty(dataCache)&&!AppUtils.isEmpty(res)){
					for(MsgAnnounce savedNotice:dataCache){
						for(MsgAnnounce netData : res){
							// Appending "" compares ids as strings and keeps a null id from
							// throwing; two null ids both become "null" and match.
							if((savedNotice.id+"").equals(netData.id+"")){
								netData.isRead = savedNotice.isRead;
								// Stops at the first fresh notice with that id, so if an id
								// repeats in the response only its first copy gets the flag.
								break;
							}
						}
					}
				}
				adapter.setItems(res);
			}

			@Override
			public void onFailure(ResponseError error) {
				super.onFailure(error);
				ActivityMsgNotice.this.showToast(error.msg);
				refreshLayout.finishLoad();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setDividerHeight(ToastUtils.dip2px(this, 5f));
		// The ListView must sit directly inside an AutoLoadRefreshLayout or this cast throws.
		refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
		//关闭自动加载更多功能
		refreshLayout.setAutoLoad(false);
		adapter = new ListBaseAdapter<MsgAnnounce>() {
			@Override
			public View getView(int position, View view, ViewGroup viewGroup) {
				NoticeHolder holder;
				if (view == null) {
					holder = new NoticeHolder();
					view = ActivityMsgNotice.this.inflater.inflate(R.layout.item_msg_notice, viewGroup,
							false);
					holder.contentText = (TextView) view
							.findViewById(R.id.tv_content);
					holder.timeText = (TextView) view.findViewById(R.id.tv_time);
					holder.titleText = (TextView) view
							.findViewById(R.id.tv_title);
					view.setTag(holder);
				} else {
					holder = (NoticeHolder) view.getTag();
				}
				MsgAnnounce notice = getItem(position);
				holder.titleText.setText(notice.title);
				holder.timeText.setText(notice.publish_time);
				holder.contentText.setText((notice.content));
				//根据是否读过更改字体颜色
				holder.contentText.setTextColor(AppUtils.getReadStateColor(!notice.isRead));
				return view;
			}

			class NoticeHolder {
				TextView titleText;
				TextView timeText;
				TextView contentText;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				Bundle mBundle = new Bundle();
				mBundle.putString("id", adapter.getItem(position).id);
				// Marked read in memory only; the flag reaches the cache when onDestroy saves the
				// list, and later loads keep it through the id matching above.
				adapter.getItem(position).isRead = true;
				adapter.notifyDataSetChanged();
				ToastUtils.startActivity(ActivityMsgNotice.this,
						ActivityMsgNoticeDetial.class, mBundle);
			}
		});
		refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {

			@Override
			public void onRefresh() {
				// Pulling reloads the whole list; the flags of the rows already shown carry over
				// through the merge.
				loadData();
			}

			@Override
			public void onLoadMore(AutoLoadRefreshLayout refreshLayout, View view, int position) {

			}
		});
	}

	@Override
	public String initToolBar(Toolbar toolbar) {
		return getString(R.string.feixiong_gonggao);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An empty list is not saved, so an empty screen leaves any earlier saved list in place.
		if(cache != null&&!AppUtils.isEmpty(adapter.getItems())){
			cache.save(adapter.getItems());
		}
	}
}
