/*
 * Shows one play list: a header with the owner, title, counts and cover, and a paged list of its
 * videos. onCreate reads the play_id extra, registers with EventBus, builds the views and creates
 * a PlayListPresenter, which loads the header and the first page and reports back through the
 * PlayListView callbacks. The header result sets the owner flag, which shows either the edit
 * button or the favorite button. Video results replace or extend the adapter's rows. A
 * loginCallBack event reloads both parts, and a result from the edit screen reloads the header.
 */
package com.evtalor.threebears.activity.user.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evtalor.framework.frame.BaseFragmentActivity;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.adapter.VideoListAdapter;
import com.evtalor.threebears.contract.PlayListView;
import com.evtalor.threebears.model.PlaySingleEntity;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.presenter.PlayListPresenter;
import com.evtalor.threebears.service.ConfirmDialog;
import com.evtalor.threebears.service.LoginChecker;
import com.evtalor.threebears.util.LoadingHelper;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ActivityUserPlayList extends BaseFragmentActivity implements View.OnClickListener, PlayListView {

	/**
	 * True until updateFavState has run once after a header load, so the loaded favorite state is
	 * shown without changing the count; login() sets it back to true before reloading.
	 */
	private boolean firstLoad = true;
	PlayListPresenter presenter;
	VideoListAdapter adapter;
	/**
	 * Position that onVideoDeleted removes from the adapter's list.
	 */
	int selectedIndex;
	boolean isOwner = false;
	AutoLoadRefreshLayout refreshLayout;
	String playId;
	ImageView backgroundImage;
	private ImageView coverImage;
	private ImageView userImage;
	private ImageView favButton;
	/**
	 * Cover URL and uploader id from the last successful header load; the edit page and the
	 * user-space click read them, and both are null before that load succeeds.
	 */
	private String coverLogo;
	private String userId;
	private TextView userNameView, titleView, videoNumsView, visitNumsView, favNumsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_play_list);
		playId = getBundleString("play_id");
		EventBus.getDefault().register(this);
		initViews();
		loadData();
	}

	private void loadData() {
		presenter = new PlayListPresenter(this);
		presenter.loadPlayListInfo(this, playId);
		// The page number comes from the refresh layout, which tracks paging for the list.
		presenter.loadVideos(this, refreshLayout.getPageCount(), playId);
	}

	private void initViews() {
		bindViews();
		initListView();
	}

	private void initListView() {
		ListView listView = (ListView) findViewById(R.id.listView);
		// The list's direct parent must be an AutoLoadRefreshLayout, otherwise this cast throws
		// ClassCastException.
		refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
		refreshLayout.setEnabled(false);
		refreshLayout.setEmptyText(getString(R.string.anchor_no_video_up));
		refreshLayout.setEmptyDrawable(R.drawable.icon_no_up);
		adapter = new VideoListAdapter(this);
		adapter.setEditMode(false);
		adapter.setSelectMode(false);
		adapter.setData(null);
		adapter.setPlayId(playId);
		listView.setAdapter(adapter);
		refreshLayout.setOnAutoRefreshListener(new RefreshListener(this));
		listView.setOnItemLongClickListener(new ItemLongClickListener(this));
		listView.setOnItemClickListener(new ItemClickListener(this));
	}

	private void bindViews() {
		favButton = (ImageView) findViewById(R.id.fav_play_list);
		userImage = (ImageView) findViewById(R.id.user_image);
		coverImage = (ImageView) findViewById(R.id.image_play_cover);
		backgroundImage = (ImageView) findViewById(R.id.paly_list_bg);
		userNameView = (TextView) findViewById(R.id.user_name);
		titleView = (TextView) findViewById(R.id.play_list_title);
		videoNumsView = (TextView) findViewById(R.id.video_nums);
		visitNumsView = (TextView) findViewById(R.id.visit_nums);
		favNumsView = (TextView) findViewById(R.id.fav_nums);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.edit).setOnClickListener(this);
		favButton.setOnClickListener(this);
		userImage.setOnClickListener(this);
		userNameView.setOnClickListener(this);
	}

	private void openEditPage() {
		presenter.beforeEdit();
		Bundle bundle = new Bundle();
		bundle.putString("id", playId);
		bundle.putString("title", titleView.getText() + "");
		bundle.putString("logo", coverLogo);
		Intent intent = new Intent(this, ActivityEditSingle.class);
		intent.putExtras(bundle);
		// onActivityResult checks request code 0 to reload the header after editing.
		startActivityForResult(intent, 0);
	}

	@Subscriber(tag = "loginCallBack")
	private void login(User user) {
		// Reset so the reloaded header shows the favorite state without changing the count;
		// reset() runs before getPageCount() so the videos are requested from the page the layout
		// reports after the reset.
		firstLoad = true;
		presenter.loadPlayListInfo(this, playId);
		refreshLayout.reset();
		presenter.loadVideos(this, refreshLayout.getPageCount(), playId);
	}

	@Override
	public void onLoadEnd() {
		refreshLayout.finishLoad();
	}

	@Override
	public void showError(String message) {
		showToast(message);
	}

	@Override
	public void onVideosLoaded(List<Video> videos) {
		// The layout sees each page before the adapter does; a load made while refreshing replaces
		// the rows, and any other load appends them.
		refreshLayout.setLoadOver(videos);
		if (refreshLayout.isRefreshing()) {
			adapter.setData(videos);
		} else {
			adapter.addData(videos);
		}
	}

	@Override
	public void onDetailLoaded(boolean success, PlaySingleEntity play, boolean isOwner) {
		// The owner flag is stored even when the load failed.
		this.isOwner = isOwner;
		if (success) {
			userNameView.setText(play.getNickname());
			titleView.setText(AppUtils.formatText(play.getTitle()));
			videoNumsView.setText(play.getVideo_num());
			visitNumsView.setText(play.visit_num);
			favNumsView.setText(play.collect_num);
			if (!isOwner) {
				findViewById(R.id.edit).setVisibility(View.GONE);
				favButton.setVisibility(View.VISIBLE);
				// "1" means already favorited; the literal comes first, so a null status counts as
				// not favorited.
				boolean isFan = "1".equals(play.collect_status);
				updateFavState(isFan);
			} else {
				findViewById(R.id.edit).setVisibility(View.VISIBLE);
				favButton.setVisibility(View.GONE);
			}
			coverLogo = play.getImage();
			userId = play.getUid();
			getSystem(ImageLoader.class).displayImage(this, coverImage, play.getImage(), R.drawable.play_single_cover,
					R.drawable.play_single_cover, R.drawable.play_single_cover);
			getSystem(ImageLoader.class).displayImage(this, userImage, play.getUser_image(), R.drawable.default_img, R.drawable.default_img,
					R.drawable.default_img);
			// Glide fetches the same cover URL again as a bitmap and hands it to
			// CoverBitmapTarget.
			Glide.with(this).load(play.getImage()).asBitmap().into(new CoverBitmapTarget(this));
		} else {
			// On failure only the empty view is shown, and its back_activity button calls
			// finish().
			findViewById(R.id.enpty_view).setVisibility(View.VISIBLE);
			findViewById(R.id.back_activity).setOnClickListener(this);
		}
	}

	@Override
	public void openLogin() {
		LoadingHelper.showLoading(this);
	}

	@Override
	public void updateFavState(boolean isFan) {
		// The first call only shows the loaded state; later calls also change the count.
		if (isFan) {
			favButton.setImageResource(R.drawable.icon_faved);
			// Example: the header loads with collect_status "1", so the first call only sets
			// icon_faved and clears firstLoad; a later updateFavState(false) sets icon_fav and
			// shows the text returned by changeFavCount(false, 1L).
			if (!firstLoad) {
				favNumsView.setText(presenter.changeFavCount(true, 1L));
			} else {
				firstLoad = false;
			}
		} else {
			favButton.setImageResource(R.drawable.icon_fav);
			if (!firstLoad) {
				favNumsView.setText(presenter.changeFavCount(false, 1L));
			} else {
				firstLoad = false;
			}

		}
	}

	@Override
	public void dismissLoading() {
		LoadingHelper.dismissLoading();
	}

	public void showPrompt(String msg) {
		getSystem(ConfirmDialog.class).show(this, getString(R.string.prompt), msg, new PromptConfirmListener(this),
				new PromptCancelListener(this));
	}

	@Override
	public void onVideoDeleted() {
		// The presenter returns the new count text; the row at selectedIndex is then removed
		// directly from the adapter's list, and the list is redrawn.
		videoNumsView.setText(presenter.decreaseVideoCount());
		adapter.getData().remove(selectedIndex);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result that carries data reloads the header; a result with no data leaves the
		// header as it is.
		if (requestCode == 0 && data != null) {
			presenter.loadPlayListInfo(this, playId);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.user_name:
		case R.id.user_image:
			Bundle bundle = new Bundle();
			// userId comes from the last header load, so it is null until that load succeeds.
			bundle.putString("userId", userId);
			bundle.putString("skipType", "2");
			AppUtils.startActivity(ActivityUserPlayList.this, ActivityUserSpace.class, bundle);
			break;
		case R.id.edit:
			openEditPage();
			break;
		case R.id.back_activity:
			finish();
			break;
		case R.id.fav_play_list:
			// A logged-out user is sent to the login screen instead; login() reloads this page if
			// a loginCallBack event arrives.
			if (getSystem(LoginChecker.class).isLogin()) {
				presenter.toggleFavorite(ActivityUserPlayList.this);
			} else {
				AppUtils.startActivity(ActivityUserPlayList.this, ActivityLogin.class);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
