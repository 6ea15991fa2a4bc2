/*
 * Shows one team's detail page, taking the team id from the "id" intent extra or, failing that,
 * from the "team_id" field of the push data. loadTeamInfo fetches the team once behind a progress
 * dialog, and a non-null result is stored in teamInfo before showContent fills the header, the
 * contestant row and the video grid. Most clicks go through the activity's onClick, but each
 * contestant row gets its own listener that opens a web page for that contestant. Tapping the
 * intro adds a MatchContentFragment and sets fragmentIsShow, which onBackPressed reads so it can
 * remove that fragment before leaving the page.
 */
package com.evtalor.threebears.activity.match;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtalor.framework.bean.ErrorInfo;
import com.evtalor.framework.system.SystemFragmentManager;
import com.evtalor.framework.system.SystemImageLoader;
import com.evtalor.framework.system.http.SystemHttp;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.h5.ActivityWebView;
import com.evtalor.threebears.adapter.VideoGridAdapter;
import com.evtalor.threebears.fragment.module.match.MatchContentFragment;
import com.evtalor.threebears.util.DialogUtil;
import com.evtalor.threebears.frame.BaseFragmentActivity;
import com.evtalor.framework.system.callback.RequestCallback;
import com.evtalor.threebears.model.Contestant;
import com.evtalor.threebears.model.TeamInfo;
import com.evtalor.threebears.model.request.IdRequest;
import com.evtalor.threebears.system.SystemStatistics;
import com.evtalor.threebears.system.SystemPush;
import com.evtalor.threebears.view.circular.CircularImage;
import com.evtalor.framework.widget.MyGridView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Team Detail
 */
public class ActivityMatchTeam extends BaseFragmentActivity implements
		OnClickListener {

	/**
	 * Set only by a successful, non-null response, and every bind method and click handler reads
	 * it, so none of them may run before that response arrives.
	 */
	private TeamInfo teamInfo;
	private String teamId;
	/**
	 * True while the intro fragment added from onClick is on screen; onBackPressed clears it after
	 * removing the fragment.
	 */
	public boolean fragmentIsShow = false;
	private String tag = "ActivityMatchTeam";
	/**
	 * Base page for contestant links; ContestantClickListener appends a player_id query parameter
	 * to it.
	 */
	private String play_url = "http://api.video.example/h5/fx_comp/player.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_team);

		// An exception while reading the extra is only printed, which leaves teamId null so the
		// push-data fallback below runs.
		try {
			teamId = getIntent().getStringExtra("id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing "team_id" key throws JSONException, which is printed and leaves teamId empty.
		if (TextUtils.isEmpty(teamId)) {
			JSONObject jsonObject = getSystem(SystemPush.class).getPushData(this);
			if (jsonObject != null) {
				try {
					teamId = jsonObject.getString("team_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// If neither source gave an id, loadTeamInfo sends nothing and the page stays unfilled.
		loadTeamInfo();
	}

	private void loadTeamInfo() {
		if (!TextUtils.isEmpty(teamId)) {
			IdRequest request = new IdRequest(
					"Competition", "teamInfo");
			request.id = teamId;
			request.setCacheType(0);
			DialogUtil.showProgressDialog(this);
			getSystem(SystemHttp.class).request(this,
					request, new RequestCallback<TeamInfo>() {

						@Override
						public void onSuccess(TeamInfo object,ErrorInfo exception) {
							super.onSuccess(object,exception);
							// A null result leaves the page unfilled, and the dialog is still
							// closed in onComplete.
							if (object != null) {
								teamInfo = object;
								showContent();
							}
						}

						@Override
						public void onFailure(ErrorInfo exception) {
							super.onFailure(exception);
							showToast(exception.message);
						}

						@Override
						public void onComplete() {
							super.onComplete();
							DialogUtil.dismissProgressDialog();
						}
					});
		}
	}

	/**
	 * The scroll runs last so that it happens after the header, contestants and grid have been
	 * added.
	 */
	private void showContent() {
		bindHeader();
		bindContestants();
		bindVideoGrid();
		scrollToTop();
	}

	private void scrollToTop() {
		((ScrollView) findViewById(R.id.scroll_view)).smoothScrollTo(0, 20);
	}

	private void bindVideoGrid() {
		MyGridView space_gv = (MyGridView) findViewById(R.id.team_space_gv);
		VideoGridAdapter adapter = new VideoGridAdapter(
				this);
		adapter.setItems(teamInfo.video_list);
		space_gv.setAdapter(adapter);
		// Set after the adapter; this keeps the grid from taking focus inside the scroll view.
		space_gv.setFocusable(false);
	}

	private void bindContestants() {
		// Reuses the match header layout: the two "more" views are hidden, the section labels get
		// team strings, and check_more is shown so it can open the team's full video list.
		View headerView = View.inflate(this, R.layout.header_match_lv, null);
		headerView.findViewById(R.id.more_match).setVisibility(View.GONE);
		headerView.findViewById(R.id.more_value).setVisibility(View.GONE);
		((TextView) headerView.findViewById(R.id.match_intro))
				.setText(R.string.match_team_intro);
		TextView content = (TextView) headerView
				.findViewById(R.id.match_content);
		content.setText(teamInfo.intro);
		// Tapping the intro shows the full text in MatchContentFragment through onClick.
		content.setOnClickListener(this);
		((TextView) headerView.findViewById(R.id.match_team))
				.setText(R.string.match_team_player);
		((TextView) headerView.findViewById(R.id.match_video))
				.setText(R.string.anchor_latest_video);
		View moreTeam = headerView.findViewById(R.id.check_more);
		moreTeam.setVisibility(View.VISIBLE);
		moreTeam.setOnClickListener(this);

		RelativeLayout headerParent = (RelativeLayout) findViewById(R.id.header_parent);
		headerParent.addView(headerView);

		LinearLayout linear_model = (LinearLayout) headerView
				.findViewById(R.id.linear_model);
		linear_model.removeAllViews();
		// A null list leaves the row empty; otherwise one item per contestant is added in list
		// order, showing its account and its image, with default_img as every fallback.
		if (teamInfo.contestant_list != null) {
			for (int i = 0; i < teamInfo.contestant_list.size(); i++) {
				Contestant contestant = teamInfo.contestant_list.get(i);
				View view = View.inflate(this, R.layout.item_match_scroll, null);
				TextView tv = (TextView) view.findViewById(R.id.item_tv);
				CircularImage iv = (CircularImage) view
						.findViewById(R.id.item_iv);
				tv.setText(contestant.account);

				getSystem(SystemImageLoader.class).displayImage(
						this, iv, contestant.image,
						R.drawable.default_img, R.drawable.default_img,
						R.drawable.default_img);
				// The listener keeps the list index rather than the contestant and looks the
				// contestant up in teamInfo again at click time.
				view.setOnClickListener(new ContestantClickListener(i));
				linear_model.addView(view);
			}
		}
	}

	/**
	 * Opens ActivityWebView for one contestant: for position 2 whose id is 15, the url is the base
	 * page followed by ?player_id=15, and that contestant's image is passed as the share image
	 * with sharing enabled.
	 */
	public class ContestantClickListener implements OnClickListener {
		private int tag;

		public ContestantClickListener(int position) {
			this.tag = position;
		}

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString(
					"url",
					play_url + "?player_id="
							+ teamInfo.contestant_list.get(tag).id);
			bundle.putString("title", "WebView");
			bundle.putString("share_img",
					teamInfo.contestant_list.get(tag).image);
			bundle.putBoolean("share_enable", true);
			ToastUtils.startActivity(ActivityMatchTeam.this,
					ActivityWebView.class, bundle);
		}
	}

	/**
	 * Fills the background, name, play and video counts and avatar; the back button listener is
	 * set here too, so it only responds once the team has loaded.
	 */
	private void bindHeader() {
		ImageView header_bg = (ImageView) findViewById(R.id.header_bg);
		getSystem(SystemImageLoader.class).displayImage(
				this, header_bg, teamInfo.background,
				R.drawable.default_img, R.drawable.default_img,
				R.drawable.default_img);
		findViewById(R.id.btn_back).setOnClickListener(this);
		TextView play_num = (TextView) findViewById(R.id.play_nums);
		TextView video_num = (TextView) findViewById(R.id.video_nums);
		((TextView) findViewById(R.id.team_name)).setText(teamInfo.title_short);
		play_num.setText(teamInfo.play_num);
		video_num.setText(teamInfo.video_num);
		CircularImage team_image = (CircularImage) findViewById(R.id.team_image);
		getSystem(SystemImageLoader.class).displayImage(
				this, team_image, teamInfo.image, R.drawable.default_img,
				R.drawable.default_img, R.drawable.default_img);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// Opens ActivityVideoListMatch with the team id under "id", which that page sends as the
		// teamVideo request id, and reports a "teams" event for the team.
		case R.id.check_more:
			Bundle bundle1 = new Bundle();
			bundle1.putString("id", teamInfo.id);
			ToastUtils.startActivity(ActivityMatchTeam.this,
					ActivityVideoListMatch.class, bundle1);
			getSystem(SystemStatistics.class).reportEvent("teams",
					teamInfo.id, "2");
			break;
		case R.id.match_content:
			Bundle bundle = new Bundle();
			bundle.putString("value", teamInfo.intro);
			// Adds the intro fragment into parent_fragment with the fragment_in animation;
			// onBackPressed depends on the flag set just after.
			getSystem(SystemFragmentManager.class).addFragment(this,
					R.id.parent_fragment, MatchContentFragment.class, false,
					bundle, R.anim.fragment_in);
			fragmentIsShow = true;
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press only closes an open intro fragment; the next one leaves the
		// activity.
		if (fragmentIsShow) {
			getSystem(SystemFragmentManager.class).removeFragment(this,
					MatchContentFragment.class);
			fragmentIsShow = false;
		} else {
			super.onBackPressed();
		}
	}
}
