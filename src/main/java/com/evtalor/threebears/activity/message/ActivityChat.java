/*
 * Shows a customer-service chat for a logged-in user: onCreate sends a user who is not logged in
 * to the login screen and finishes; otherwise it builds the list and send button, then requests
 * the chat history. History arrives as a list of Message2 and is added to ChatAdapter. Each sent
 * message goes to the server, and the Message2 the server returns is appended to the same
 * adapter's items. Text is encoded with ToastUtils.encodeText before sending and decoded with
 * decodeText when a row is bound. After each load or send the list jumps to its last row.
 */
package com.evtalor.threebears.activity.message;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtalor.framework.Framework;
import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.Message2;
import com.evtalor.threebears.model.request.MessageRequest;
import com.evtalor.threebears.model.request.PlainRequest;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服聊天界面
 */
public class ActivityChat extends BaseToolBarActivity {

	private ListView listView;
	/**
	 * Created once in initListView and shared by the list and both request callbacks, which add to
	 * its items.
	 */
	private ChatAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		if (!getSystem(UserManager.class).isLoggedIn()) {
			ToastUtils.startActivity(Framework.appContext, ActivityLogin.class);
			finish();
			// Returning here skips initViews and loadHistory, so no view lookup or request runs
			// for a screen that is already finishing.
			return;
		}
		// Must run before loadHistory, since the history callback uses listView and adapter.
		initViews();
		loadHistory();
	}

	@Override
	public String initToolBar(Toolbar toolbar) {
		return getString(R.string.feixiong_kefu);
	}

	/**
	 * 初始化发送按钮
	 */
	private void initSendButton() {
		final EditText editText = (EditText) findViewById(R.id.message_content_edittext);
		findViewById(R.id.message_content_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = editText.getText().toString();
				// Input made only of whitespace is rejected with a toast, but accepted input is
				// sent untrimmed; for example "  hi " keeps its spaces.
				if (TextUtils.isEmpty(content.trim())) {
					ToastUtils.showToast(getString(R.string.notice_input_message));
					return;
				}
				sendMessage(ToastUtils.encodeText(content));
				// The box is cleared as soon as the request is sent, before the server replies.
				editText.setText("");
			}
		});
	}

	/**
	 * 发送消息
	 *
	 * @param content 消息内容
	 */
	private void sendMessage(final String content) {
		MessageRequest request = new MessageRequest("User", "sendMessage");
		request.message = content;
		// The dialog opened here is closed in onFinish.
		AppUtils.showLoadingDialog(ActivityChat.this);
		ServiceLocator.getInstance().getService(HttpService.class).sendRequest(this, request, new BaseRequestCallback<Message2>() {
			@Override
			public void onSuccess(Message2 res, ResponseError error) {
				super.onSuccess(res, error);
				if (content != null) {
					// getItems can be null when nothing has been added yet, for example if the
					// history request failed, so a fresh list is set before add is called.
					if (adapter.getItems() == null) {
						adapter.setItems(new ArrayList<Message2>());
					}
					// Appends the message object the server returned rather than the typed text,
					// so the row shows the server's time, avatar and side.
					adapter.getItems().add(res);
					adapter.notifyDataSetChanged();
				}
				// Scrolls to the newest row, at index count minus one.
				listView.setSelection(adapter.getCount() - 1);
			}

			@Override
			public void onFailure(ResponseError error) {
				super.onFailure(error);
				ActivityChat.this.showToast(error.msg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				AppUtils.dismissLoadingDialog();
			}
		});

	}

	/**
	 * 加载历史聊天记录
	 */
	private void loadHistory() {
		PlainRequest request = new PlainRequest("Mine", "service");
		ServiceLocator.getInstance().getService(HttpService.class).sendRequest(this, request, new BaseRequestCallback<List<Message2>>() {
			@Override
			public void onSuccess(List<Message2> res, ResponseError error) {
				super.onSuccess(res, error);
				// addItems adds the history to whatever the adapter already holds.
				adapter.addItems(res);
				listView.setSelection(adapter.getCount() - 1);
			}

			@Override
			public void onFailure(ResponseError error) {
				super.onFailure(error);
				ActivityChat.this.showToast(error.msg);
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
	private void initViews() {
		initListView();
		initSendButton();
	}

	/**
	 * 初始化聊天记录列表
	 */
	private void initListView() {
		listView = (ListView) findViewById(R.id.listView);
		// The guard keeps the existing adapter and its items if initListView runs again.
		if (adapter == null) {
			adapter = new ChatAdapter();
		}
		listView.setAdapter(adapter);
	}

	/**
	 * A non-static inner class, so it can use the activity's inflater and getSystem.
	 */
	class ChatAdapter extends ListBaseAdapter<Message2> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ChatViewHolder holder;
			if (convertView == null) {
				convertView = ActivityChat.this.inflater.inflate(R.layout.item_chat, null);
				holder = new ChatViewHolder();
				holder.leftAvatar = (ImageView) convertView.findViewById(R.id.img_left);
				holder.leftContent = (TextView) convertView.findViewById(R.id.content_left);
				holder.leftTime = (TextView) convertView.findViewById(R.id.data_left);
				holder.leftLayout = (RelativeLayout) convertView.findViewById(R.id.chat_left);
				holder.rightAvatar = (ImageView) convertView.findViewById(R.id.img_right);
				holder.rightContent = (TextView) convertView.findViewById(R.id.content_right);
				holder.rightTime = (TextView) convertView.findViewById(R.id.data_right);
				holder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.chat_right);
				convertView.setTag(holder);
			} else {
				holder = (ChatViewHolder) convertView.getTag();
			}
			Message2 temp = getItem(position);
			//position 为 1 时显示在左侧，否则显示在右侧
			if (temp.position.equals("1")) {
				// Both halves are set on every bind because a recycled row may have shown the
				// other side; without this, a row built for a "1" message and reused for another
				// message would show both bubbles.
				holder.leftLayout.setVisibility(View.VISIBLE);
				holder.rightLayout.setVisibility(View.GONE);
				holder.leftContent.setText(ToastUtils.decodeText(temp.content));
				holder.leftTime.setText(temp.create_time);
				getSystem(ImageLoader.class).loadImage(ActivityChat.this, holder.leftAvatar, temp.image, R.drawable.default_img, R.drawable.default_img, R.drawable.default_img);
			} else {
				holder.leftLayout.setVisibility(View.GONE);
				holder.rightLayout.setVisibility(View.VISIBLE);
				holder.rightContent.setText(ToastUtils.decodeText(temp.content));
				holder.rightTime.setText(temp.create_time);
				getSystem(ImageLoader.class).loadImage(ActivityChat.this, holder.rightAvatar, temp.image, R.drawable.default_img, R.drawable.default_img, R.drawable.default_img);
			}
			return convertView;
		}

		/**
		 * Each row holds a left and a right bubble, and getView hides one of them.
		 */
		class ChatViewHolder {
			ImageView leftAvatar;
			ImageView rightAvatar;
			TextView leftTime;
			TextView rightTime;
			TextView leftContent;
			TextView rightContent;
			ViewGroup leftLayout;

			ViewGroup rightLayout;
		}
	}
}
