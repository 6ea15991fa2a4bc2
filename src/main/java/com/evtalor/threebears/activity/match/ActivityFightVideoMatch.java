/*
 * Shows a head-to-head match screen: two sides, each with a logo, a name and a number, plus a
 * title, a start time and a video list, all filled from one matchVideo request for the intent's
 * "id". onCreate first builds the analysis page address from the stored game, then binds the
 * views, then starts the request. The success handler fills the views, keeps the response in
 * matchData and refreshes the toolbar's analysis label. Tapping a side or the label does nothing
 * until matchData is set; after that, a tap opens either a team screen or a web page.
 */
package com.evtalor.threebears.activity.match;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.h5.ActivityWebView;
import com.evtalor.threebears.adapter.VideoListAdapter2;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.MatchGame;
import com.evtalor.threebears.model.MatchInfo2;
import com.evtalor.threebears.model.request.IdOnlyRequest2;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.util.PrefsStore;
import com.evtalor.threebears.view.circular.CircularImage;

public class ActivityFightVideoMatch extends BaseToolBarActivity {

	/**
	 * Base address of the player web page; side() appends "?player_id=" and the side's id, so id
	 * 42 gives player.html?player_id=42.
	 */
	private String playerUrl = "http://api.tv.example/h5/fx_comp/player.html";
	private VideoListAdapter2 videoAdapter;
	private ListView videoList;
	private TextView side1Num;
	private TextView side2Num;
	private TextView side1Name;
	private TextView side2Name;
	private CircularImage side1Logo;
	private CircularImage side2Logo;
	private TextView contentView;
	private TextView titleView;
	/**
	 * Last successful matchVideo response; it stays null until the request succeeds, and both
	 * side() and updateAnalysisButton() use it as their readiness check.
	 */
	private MatchInfo2 matchData;
	private TextView analysisButton;
	/**
	 * Analysis page address built in loadMatchGame(); it stays null when no game is stored, which
	 * makes a tap on the analysis label do nothing.
	 */
	private String gameUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fight_video_match);

		// Runs before loadMatchInfo() so gameUrl is ready by the time a response can show the
		// analysis label; initViews() must also come before loadMatchInfo() because the callback
		// writes straight into the views.
		loadMatchGame();
		initViews();
		loadMatchInfo();
	}

	private void loadMatchGame() {
		// Reads the same "app_main"/"MatchGame" store that ActivityMatch saves the chosen game
		// into; load() can give null when nothing was saved.
		MatchGame matchGame = new PrefsStore<MatchGame>("app_main", "MatchGame")
				.load();
		String id = getIntent().getStringExtra("id");
		// With no stored game, reading h5_url throws, the catch prints it and gameUrl stays null.
		// For example, an h5_url ending in a.html and an id of "7" give a.html?data_id=7.
		try {
			gameUrl = matchGame.h5_url + "?data_id=" + id;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Click handler for the two side views. The side's type picks the target: "1" opens
	 * ActivityMatchTeam with the id, and any other value opens the player web page with sharing
	 * enabled and the side's logo as the share image.
	 */
	public void side(View v) {
		if (matchData == null) {
			return;
		}
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.side1_fight: {
			bundle.putString("id", matchData.getSide1().getId());
			if ("1".equals(matchData.getSide1().getType())) {
				ToastUtils.startActivity(ActivityFightVideoMatch.this,
						ActivityMatchTeam.class, bundle);
			} else {
				bundle.putString("url", playerUrl + "?player_id="
						+ matchData.getSide1().getId());
				bundle.putString("title", "WebView");
				bundle.putString("share_img", matchData.getSide1().getLogo());
				bundle.putBoolean("share_enable", true);
				ToastUtils.startActivity(ActivityFightVideoMatch.this,
						ActivityWebView.class, bundle);
			}
		}
			break;
		case R.id.side2_fight: {
			bundle.putString("id", matchData.getSide2().getId());
			if ("1".equals(matchData.getSide2().getType())) {
				ToastUtils.startActivity(ActivityFightVideoMatch.this,
						ActivityMatchTeam.class, bundle);
			} else {
				bundle.putString("url", playerUrl + "?player_id="
						+ matchData.getSide2().getId());
				bundle.putString("title", "WebView");
				bundle.putString("share_img", matchData.getSide2().getLogo());
				bundle.putBoolean("share_enable", true);
				ToastUtils.startActivity(ActivityFightVideoMatch.this,
						ActivityWebView.class, bundle);
			}
		}
			break;
		}
	}

	private void initViews() {
		((TextView) findViewById(R.id.video_name).findViewById(R.id.tv_title))
				.setText(getString(R.string.match_videos));
		titleView = (TextView) findViewById(R.id.title_fight_video);
		contentView = (TextView) findViewById(R.id.content_fight_video);
		side1Logo = ((CircularImage) findViewById(R.id.side1_logo_fight));
		side1Name = ((TextView) findViewById(R.id.side1_name_fight));
		side1Num = ((TextView) findViewById(R.id.side1_num_fight));
		side2Logo = ((CircularImage) findViewById(R.id.side2_logo_fight));
		side2Name = ((TextView) findViewById(R.id.side2_name_fight));
		side2Num = ((TextView) findViewById(R.id.side2_num_fight));
		videoList = ((ListView) findViewById(R.id.list_video_fight));
		// The adapter starts empty; loadMatchInfo() fills it with the response's video list.
		videoAdapter = new VideoListAdapter2(this, "81", "");
		videoList.setAdapter(videoAdapter);
	}

	private void loadMatchInfo() {
		String id = getIntent().getStringExtra("id");
		IdOnlyRequest2 request = new IdOnlyRequest2("Competition", "matchVideo");
		request.id = id;
		// The indicator shown here is hidden again in onFinish rather than in onSuccess or
		// onError.
		AppUtils.showLoading(ActivityFightVideoMatch.this);
		getSystem(HttpService.class).request(this, request,
				new BaseRequestCallback<MatchInfo2>() {
					@Override
					public void onSuccess(MatchInfo2 data, ResponseError error) {
						super.onSuccess(data, error);
						titleView.setText(data.getTitle());
						contentView.setText(data.getStartTime());
						getSystem(ImageLoader.class).display(
								ActivityFightVideoMatch.this, side1Logo,
								data.getSide1().getLogo(),
								R.drawable.default_img,
								R.drawable.default_img,
								R.drawable.default_img);
						side1Name.setText(data.getSide1().getName());
						side1Num.setText(data.getSide1().getNum());

						getSystem(ImageLoader.class).display(
								ActivityFightVideoMatch.this, side2Logo,
								data.getSide2().getLogo(),
								R.drawable.default_img,
								R.drawable.default_img,
								R.drawable.default_img);
						side2Name.setText(data.getSide2().getName());
						side2Num.setText(data.getSide2().getNum());
						videoAdapter.setItems(data.getVideoList());
						// Stored only after every view is filled; the label is then refreshed so
						// that it reflects analyze_show.
						matchData = data;
						refreshMenu();
					}

					@Override
					public void onError(ResponseError error) {
						super.onError(error);
						showToast(error.message);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						AppUtils.hideLoading();
					}
				});
	}

	private void refreshMenu() {
		updateAnalysisButton();
	}

	@Override
	public String initToolBar(Toolbar toolbar) {
		return getString(R.string.match_videos);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Untitled item whose only content is the analysis TextView, kept visible in the toolbar.
		MenuItem item = menu.add(null);
		// Creates the button if needed; before data arrives it is blank, and refreshMenu() later
		// sets the text on this same instance.
		updateAnalysisButton();
		item.setActionView(analysisButton);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	private void updateAnalysisButton() {
		// Created once and reused, so that refreshMenu() updates the view already placed in the
		// menu instead of a new one.
		if (analysisButton == null) {
			analysisButton = new TextView(this);
			analysisButton.setTextColor(0xffffffff);
			analysisButton.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			analysisButton.setPadding(0, 0, ToastUtils.dp2px(ActivityFightVideoMatch.this, 10.0F), 0);
			analysisButton.setGravity(Gravity.CENTER);
		}
		// The label appears only when the response marks analyze_show as "1"; otherwise its text
		// is cleared.
		if (matchData != null && "1".equals(matchData.analyze_show)) {
			analysisButton.setText(R.string.match_analysis);
			analysisButton.setTextColor(getResources().getColor(R.color.text_color_80));
			analysisButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// An empty or null gameUrl (no stored game) turns the tap into a no-op.
					if (!TextUtils.isEmpty(gameUrl)) {
						Bundle bundle = new Bundle();
						bundle.putString("url", gameUrl);
						bundle.putString("title", "WebView");
						bundle.putBoolean("share_enable", true);
						bundle.putString("share_img", matchData.share_image);
						ToastUtils.startActivity(ActivityFightVideoMatch.this, ActivityWebView.class, bundle);
					}
				}
			});
		} else {
			analysisButton.setText("");
		}
	}
}
