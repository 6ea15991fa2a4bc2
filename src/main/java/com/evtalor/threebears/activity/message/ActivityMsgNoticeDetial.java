/*
 * Shows one announcement's title and content. onCreate takes the id from the notice_id field of
 * the jump parameters returned by LoginNavigator or, when there are none, from the "id" extra;
 * loadDetail then fetches that notice. The content goes into the page's TextView and the title
 * into the toolbar's title view.
 */
package com.evtalor.threebears.activity.message;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.R;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.MsgAnnounce;
import com.evtalor.threebears.model.request.IdOnlyRequest2;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告详情界面
 */
public class ActivityMsgNoticeDetial extends BaseToolBarActivity {

	private TextView contentText;
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_notice_detial);
		contentText = (TextView) findViewById(R.id.tv_notice);
		// A non-null result comes from an internal-link jump, whose JSON has to carry notice_id;
		// otherwise the intent extra is used.
		JSONObject mJsonObject = getSystem(LoginNavigator.class).getJumpParams(this);
		String id = null;
		if (mJsonObject != null) {
			try {
				id = mJsonObject.getString("notice_id");
			} catch (JSONException e1) {
				e1.printStackTrace();
				showToast("内链跳转失败");
				finish();
			}
		}else {
			// Matches the "id" key that ActivityMsgNotice puts in its Bundle.
			id = getIntent().getStringExtra("id");
		}
		loadDetail(id);
		Logger2.debug("TAG", "id=" + id);
	}

	/**
	 * 加载公告数据
	 *
	 * @param id 公告id
	 */
	private void loadDetail(String id) {
		AppUtils.showLoadingDialog(this);
		IdOnlyRequest2 request = new IdOnlyRequest2("Mine", "announceDetail");
		request.id = id;
		getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<MsgAnnounce>() {
			@Override
			public void onSuccess(MsgAnnounce res, ResponseError error) {
				super.onSuccess(res, error);
				contentText.setText(res.content);
				// titleText is the toolbar view captured in initToolBar, not part of the content
				// layout.
				titleText.setText(res.title);
			}

			@Override
			public void onFailure(ResponseError error) {
				super.onFailure(error);
				ActivityMsgNoticeDetial.this.showToast(error.msg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				AppUtils.dismissLoadingDialog();
			}
		});
	}

	@Override
	public String initToolBar(Toolbar toolbar) {
		// Keeps the toolbar's title view so loadDetail's callback can replace the fixed title with
		// the notice's own.
		titleText = (TextView) toolbar.findViewById(R.id.tool_title);
		return getString(R.string.notice_detial);
	}
}
