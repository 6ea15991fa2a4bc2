/*
 * Shows a RecyclerView list of short videos with cover, uploader, play and comment counts and a
 * share action, and moves one shared VideoView into whichever row is playing. playingPosition
 * links the parts. A tap on a row's video area, the idle auto-play check or setPosition sets it.
 * The scroll listener compares it with the visible range and detaches the player once that row is
 * off screen. playVideoInView detaches the VideoView from its old parent, resets the
 * MediaController, adds the view to the new row and hands the controller a new VideoInfo.
 */
package com.evtalor.threebears.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtalor.framework.Framework;
import com.evtalor.framework.bean.ShareInfo;
import com.evtalor.framework.system.ActivityProvider;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.play.VideoView;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.activity.user.userinfo.ActivityUserSpace;
import com.evtalor.threebears.adapter2.BaseViewHolder;
import com.evtalor.threebears.adapter2.HeadFootRecyclerAdapter;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.player.MediaController;
import com.evtalor.threebears.player.VideoInfo;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.PlayerConfig;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.LabelTextView;
import com.evtalor.threebears.view.ShareDialog;

public class UserCreateVideoAdapter extends HeadFootRecyclerAdapter<UserCreateVideoAdapter.ViewHolder, Video> implements VideoItemClickListener.PositionHolder {

	private Context context;
	/**
	 * Adapter position of the row that last got the player by click, auto-play or setPosition. -1
	 * means none, and the scroll check then detaches nothing.
	 */
	private int playingPosition = -1;
	/**
	 * A single VideoView shared by all rows. It sits in at most one row at a time because
	 * playVideoInView removes it from its old parent first.
	 */
	private VideoView videoView;
	private MediaController mediaController;
	/**
	 * Cover and player height in pixels, 16:9 of the screen width. A 1080px wide screen gives 1080
	 * * 9 / 16 = 607 after integer division.
	 */
	private int coverHeight;

	@Override
	public BaseViewHolder newViewHolder(View v, int position) {
		return createViewHolder(v, position);
	}

	public UserCreateVideoAdapter(Context context, VideoView videoView, MediaController mediaController) {
		super(R.layout.item_user_create_video);
		this.context = context;
		this.videoView = videoView;
		this.mediaController = mediaController;
		coverHeight = ToastUtils.getScreenWidth() * 9 / 16;
	}

	/**
	 * One listener is made per bind, carrying that row's video and adapter position, and onClick
	 * acts on the id of the clicked view.
	 */
	class VideoClickListener implements View.OnClickListener {

		private Video video;
		/**
		 * Adapter position captured at bind time. Only the video_parent branch uses it, to record
		 * playingPosition.
		 */
		private int position;

		public VideoClickListener(Video video, int position) {
			this.video = video;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.line_post:
				case R.id.parent:
					// The cover is found two parents above the clicked view. The layout must keep
					// video_cover under that ancestor, or the lookup returns null.
					ImageView imageView = (ImageView) ((View) v.getParent().getParent()).findViewById(R.id.video_cover);
					Bundle skipBundle = ActivityVideoPlay.getSkipBundle(video.id, null, true, "");
					skipBundle.putString("key_skip_other", "");
					ActivityVideoPlay.shareViewLaunch(imageView, video.image, video.title, skipBundle);
					break;
				case R.id.name:
				case R.id.img:
					Bundle bundle = new Bundle();
					bundle.putString("userId", video.uid);
					ToastUtils.startActivity(context, ActivityUserSpace.class, bundle);
					break;
				case R.id.line_share:
					ShareInfo shareInfo = new ShareInfo();
					// The share title fills the small_video_share format with the uploader's
					// nickname, and the link's %s takes the video id.
					shareInfo.title = String.format(Framework.appContext.getString(R.string.small_video_share), video.nickname);
					shareInfo.url = String.format("https://api.video-share.example/h5/v/sv.html?svid=%s", video.id);
					shareInfo.content = video.title;
					shareInfo.imageUrl = video.image;
					// The activity is looked up at tap time, so the share dialog and loading
					// indicator attach to whichever screen is in front.
					final Activity activity = ServiceLocator.getInstance().getService(ActivityProvider.class).getCurrentActivity();
					getService(LoginNavigator.class).share(activity, shareInfo, new ShareDialog.OnShareListener() {
						@Override
						public void onShare(int shareType) {
							super.onShare(shareType);
							// The loading indicator stays until shareShortVideo calls back. The
							// callback then hides it and shows the returned message, whatever
							// state is.
							AppUtils.showLoading(activity);
							// Logs a video_share event with the video id, the share type and the
							// value 1, each as a string.
							ServiceLocator.getInstance().getService(StatisticsService.class).onEvent("video_share", video.id + "", shareType + "", "1");

							getService(UserManager.class).shareShortVideo(video.id, new ResultCallback() {
								@Override
								public void onResult(boolean state, String message) {
									AppUtils.hideLoading();
									AppUtils.showToast(message);
								}
							});
						}
					});
					break;
				// The play count opens the player the same way as the comment count and the row.
				case R.id.tv_play_num:
					ImageView cover = (ImageView) ((View) v.getParent().getParent()).findViewById(R.id.video_cover);
					Bundle skipBundle1 = ActivityVideoPlay.getSkipBundle(video.id, null, true, "");
					skipBundle1.putString("key_skip_other", "");
					ActivityVideoPlay.shareViewLaunch(cover, video.image, video.title, skipBundle1);
					break;
				case R.id.video_parent:
					// playingPosition is set before playVideoInView, so the scroll listener still
					// tracks this row even if the setup throws. Exceptions are only printed.
					playingPosition = position;
					try {
						playVideoInView(v, video);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
	}

	class ViewHolder extends BaseViewHolder {
		@BindView(R.id.video_cover) ImageView mCover;
		@BindView(R.id.title) TextView mTitle;
		@BindView(R.id.tv_time) TextView mTime;
		@BindView(R.id.duration) TextView mDuration;
		@BindView(R.id.img) ImageView userImg;
		@BindView(R.id.name) LabelTextView userName;
		@BindView(R.id.video_parent) View videoParent;

		@BindView(R.id.tv_play_num) TextView playNum;
		@BindView(R.id.line_post) TextView commentNums;
		@BindView(R.id.line_share) TextView share;

		public ViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
			// Cover and video container get the same coverHeight, so the player fills the same
			// 16:9 box as the image.
			mCover.getLayoutParams().height = coverHeight;
			videoParent.getLayoutParams().height = coverHeight;
		}
	}

	public ViewHolder createViewHolder(View v, int position) {
		return new ViewHolder(v);
	}

	@Override
	public void bindItemView(ViewHolder viewHolder, int position, int type) {

		// Every text, image and listener is set again on each bind because holders are reused for
		// other positions.
		Video video = getItem(position);

		ServiceLocator.getInstance().getService(ImageLoader.class).loadImage(context, viewHolder.mCover, video.image, R.drawable.default_img_banner, R.drawable
				.default_img_banner, R.drawable.default_img_banner);

		ServiceLocator.getInstance().getService(ImageLoader.class).loadImage(context, viewHolder.userImg, video.user_image, R
				.drawable.icon_user_default, R.drawable.icon_user_default, R.drawable.icon_user_default);

		viewHolder.mTitle.setText(video.title);
		viewHolder.mTime.setText(video.publish_time);
		viewHolder.mDuration.setText(video.duration);
		viewHolder.userName.setLabelImg(video.approve_title_icon);
		viewHolder.userName.setLevel(video.level);
		viewHolder.userName.setTextColor(video.nickname_color);
		viewHolder.userName.setText(video.nickname);

		viewHolder.playNum.setText(video.play_num);
		viewHolder.commentNums.setText(video.comment_num);

		// The new listener replaces the one from the holder's previous binding on every view
		// below.
		VideoClickListener clickListener = new VideoClickListener(video, position);
		viewHolder.userImg.setOnClickListener(clickListener);
		viewHolder.userName.setOnClickListener(clickListener);
		viewHolder.videoParent.setOnClickListener(clickListener);
		viewHolder.share.setOnClickListener(clickListener);
		viewHolder.playNum.setOnClickListener(clickListener);
		viewHolder.commentNums.setOnClickListener(clickListener);
		((View) viewHolder.videoParent.getParent()).setOnClickListener(clickListener);
	}

	private void playVideoInView(View view, Video video) {
		// Nothing to do when this video is already loaded in the player
		if (mediaController.getVideoBean() != null && TextUtils.equals(mediaController.getVideoBean().videoId, video.id) && mediaController.isStartPending()) {
			// The early return needs all three conditions: a bean exists, its videoId equals
			// video.id, and the controller reports a pending start. Otherwise the player is moved
			// and reloaded.
			return;
		}
		// A view can have only one parent, and adding videoView while it is still attached would
		// throw. It is removed first, and the controller is reset for the new video.
		ViewGroup parent = (ViewGroup) videoView.getParent();
		if (parent != null) {
			parent.removeView(videoView);
			mediaController.reset();
		}
		((ViewGroup) view).addView(videoView);
		// Only the id and title come from the item. The video is marked as single stream and
		// already loaded.
		VideoInfo videoInfo = new VideoInfo();
		videoInfo.videoId = video.id;
		videoInfo.title = video.title;
		videoInfo.isSingleStream = true;
		videoInfo.isLoaded = true;
		mediaController.setVideoBean(videoInfo);
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		// The cast expects a LinearLayoutManager; any other manager type throws ClassCastException
		// here.
		final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// When scrolling stops, auto-play the item at the tracked visible position
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					PlayerConfig playerConfig = ServiceLocator.getInstance().getService(PlayerConfig.class);
					// Auto-play runs only when PlayerConfig.autoPlay is on and AppUtils.isWifi()
					// is true. Otherwise scrolling never starts a video.
					if (playerConfig.autoPlay && AppUtils.isWifi()) {
						// If no item is fully visible, the position is RecyclerView.NO_POSITION
						// (-1). findViewByPosition then returns null and nothing plays.
						int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
						View child = layoutManager.findViewByPosition(firstVisibleItemPosition);
						if (child != null) {
							ViewGroup view = (ViewGroup) child.findViewById(R.id.video_parent);
							try {
								// playingPosition is set before playback starts, so the scroll
								// listener can detach this row once it leaves the screen.
								playingPosition = firstVisibleItemPosition;
								playVideoInView(view, getItem(firstVisibleItemPosition));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (videoView == null || layoutManager == null) {
					return;
				}
				// Partially visible bounds are used, so the player stays until its row is wholly
				// off screen. With rows 3 to 6 visible and playingPosition 2, the row has left the
				// top and the player is detached.
				int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
				int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
				// Detach the player once the playing item has scrolled out of view
				if (playingPosition >= 0 && (playingPosition < firstVisiblePosition || playingPosition > lastVisiblePosition)) {
					// Detaching happens only in portrait, so in any other orientation the player
					// stays attached while the list scrolls. playingPosition is not reset here.
					if (videoView.getParent() != null && mediaController.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
						ViewGroup viewGroup = ((ViewGroup) videoView.getParent());
						viewGroup.removeView(videoView);
						mediaController.reset();
					}
				}
			}
		});
	}

	/**
	 * VideoItemClickListener reads and changes playingPosition through getPosition and
	 * setPosition. -1 means no row.
	 */
	@Override
	public int getPosition() {
		return playingPosition;
	}

	@Override
	public void setPosition(int position) {
		playingPosition = position;
	}

}
