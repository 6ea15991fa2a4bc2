/*
 * Binds a feed of short videos in which each item shows either as a full-width banner ad or as a
 * video card with author, counts and cover. One VideoItemClickListener2 per bound card handles
 * every tap and is kept on the holder. As a PositionHolder, the adapter stores the playing adapter
 * position in playingPosition. Once attached to a RecyclerView, a scroll listener pauses playback
 * when that position leaves the screen. When the scroll comes to rest with autoplay enabled and
 * Wi-Fi connected, it starts the first fully visible card. A single update-message view is moved
 * onto the first data row when user info is hidden.
 */
package com.evtalor.threebears.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.BaseViewHolder;
import com.evtalor.threebears.adapter2.HeadFootRecyclerAdapter;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.resp.RespAd;
import com.evtalor.threebears.player.VideoPlaybackView;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.PlayerConfig;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.AdView;
import com.evtalor.threebears.view.LabelTextView;
import com.evtalor.threebears.view.circular.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class MainShortVideoAdapter extends
		HeadFootRecyclerAdapter<MainShortVideoAdapter.ViewHolder, Video>
		implements VideoItemClickListener.PositionHolder {
	private String logTag = "MainShortVideoAdapter";
	private int screenWidth;
	/**
	 * Cover height for a 16:9 frame across the full screen width, e.g. a width of 1080 gives 1080
	 * * 9 / 16 = 607 after integer division.
	 */
	private int videoHeight;
	/**
	 * When true, avatar and name come from the user fields instead of the anchor fields, and the
	 * update message is never placed.
	 */
	private boolean showUserInfo;
	/**
	 * Given to every card's click listener and told about scroll-out pauses; only the pause path
	 * checks it for null.
	 */
	private OnVideoPlayListener videoCallback;
	private String fromPage;
	private String pageName;

	public MainShortVideoAdapter(Context context, boolean showUserInfo,
			String fromPage, String pageName) {
		super(R.layout.item_view_main_identity);
		this.showUserInfo = showUserInfo;
		this.fromPage = fromPage;
		this.pageName = pageName;
		// screenWidth is read from the LoginNavigator service, so that service must be registered
		// before this adapter is built.
		this.screenWidth = ServiceLocator.getInstance()
				.getService(LoginNavigator.class).screenWidth;
		this.videoHeight = this.screenWidth * 9 / 16;
		this.imageLoader = ServiceLocator.getInstance().getService(
				ImageLoader.class);
		this.context = context;

		// Inflated once with no parent; bindItemView later attaches it to the first data row, and
		// only one row can hold it at a time.
		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.view_main_update_msg, null);
		updateMsgView = (TextView) root.findViewById(R.id.tv_data_num);
	}

	@Override
	public BaseViewHolder newViewHolder(View root, int viewType) {
		return createViewHolder(root, viewType);
	}

	public ViewHolder createViewHolder(View root, int viewType) {
		return new ViewHolder(root);
	}

	private ImageLoader imageLoader;

	@Override
	public void bindItemView(ViewHolder holder, int position,
			int item_pos) {
		Video video = (Video) getItem(position);
		// A recycled holder may still hold the update message from when it showed the first row,
		// so the message is detached before rebinding.
		if (updateMsgView.getParent() == holder.itemView) {
			((ViewGroup) holder.itemView).removeView(updateMsgView);
		}
		// show_type "2" turns the row into a banner. The card and bottom bar are hidden, and the
		// ad is sized to the video height plus the bottom bar's height.
		if ("2".equals(video.show_type)) {
			// 横幅
			holder.mVideoLayout.setVisibility(View.GONE);
			holder.mAdView.setVisibility(View.VISIBLE);
			View bottomBar = holder.itemView.findViewById(R.id.ll_video_bottom);
			bottomBar.setVisibility(View.GONE);
			holder.mAdView.getLayoutParams().height = (int) (videoHeight + context
					.getResources().getDimension(R.dimen.item_view_main_bottom_height));
			List<RespAd> list = new ArrayList<RespAd>();
			// The video item is converted to a RespAd and shown as a one-element ad list.
			list.add(AppUtils.convert(video, RespAd.class));
			holder.mAdView.setAdData(list);
			// Banner rows return before any listener is set or the update message is placed.
			return;
		} else {
			holder.mAdView.setVisibility(View.GONE);
			View bottomBar = holder.itemView.findViewById(R.id.ll_video_bottom);
			bottomBar.setVisibility(View.VISIBLE);
			holder.mVideoLayout.setVisibility(View.VISIBLE);
		}

		imageLoader.load(context, holder.mIvHead, showUserInfo ? video.user_image
				: video.anchor_image, R.drawable.icon_user_default);

		imageLoader.load(context, holder.mSocialBg, video.image,
				R.drawable.default_img);

		holder.mTvPlayNum.setText(video.play_num);
		holder.mTvCommentNum.setText(video.comment_num);
		holder.mTvUpTime.setText(video.publish_time);
		holder.mTvVideoDuration.setText(video.duration);
		holder.mSocialTitle.setText(video.title);
		holder.mTvName.setText(showUserInfo ? video.nickname : video.anchor_name);
		holder.mIvHead.setSkinUri(video.approve_icon);
		holder.mTvName.setLabelImg(video.approve_title_icon);
		holder.mTvName.setLevel(video.level);
		holder.mTvName.setTextColor(video.nickname_color);

		// One listener serves every clickable part of the row. It is kept on the holder so scroll
		// autoplay can call playVideo.
		VideoItemClickListener2 clickListener = new VideoItemClickListener2(video,
				position, holder, showUserInfo, fromPage, pageName, this);
		holder.mSocialBg.setOnClickListener(clickListener);
		holder.mTvShare.setOnClickListener(clickListener);
		holder.mIvHead.setOnClickListener(clickListener);
		holder.mTvName.setOnClickListener(clickListener);
		holder.mTvCommentNum.setOnClickListener(clickListener);
		holder.mParent.setOnClickListener(clickListener);
		holder.clickListener = clickListener;

		clickListener.setPlayListener(videoCallback);
		// Only when user info is hidden does the first data row (position equal to the header
		// count) get the update message. It is first detached from any other parent, because a
		// view can have only one.
		if (position == getHeaderCount() && !showUserInfo) {
			if (updateMsgView.getParent() != null) {
				ViewGroup p = (ViewGroup) updateMsgView.getParent();
				p.removeView(updateMsgView);
			}
			ViewGroup view = (ViewGroup) holder.itemView;
			view.addView(updateMsgView);

		}
	}

	TextView updateMsgView;

	/**
	 * Binds the card's views in the constructor and sizes the cover and video container to
	 * videoHeight once, since every row uses the same height.
	 */
	public class ViewHolder extends BaseViewHolder {

		@BindView(R.id.cimg_main_avatar)
		CircularImage mIvHead;
		@BindView(R.id.tv_main_time)
		TextView mTvUpTime;
		@BindView(R.id.tv_main_name)
		LabelTextView mTvName;
		@BindView(R.id.tv_main_social_title)
		TextView mSocialTitle;
		@BindView(R.id.img_main_social_bg)
		ImageView mSocialBg;
		@BindView(R.id.tv_main_video_duration)
		TextView mTvVideoDuration;
		@BindView(R.id.tv_main_social_num)
		TextView mTvCommentNum;
		@BindView(R.id.tv_main_social_play)
		TextView mTvPlayNum;
		@BindView(R.id.tv_main_social_share)
		TextView mTvShare;
		@BindView(R.id.iv_main_play_video)
		ImageView mPlayVideo;
		@BindView(R.id.ll_main_musk_view)
		ViewGroup mParent;
		@BindView(R.id.rl_video_container)
		RelativeLayout mVideoLayout;
		@BindView(R.id.abiv_main_slidebar)
		AdView mAdView;
		/**
		 * Set on each card bind so the idle-scroll autoplay can start playback for this row.
		 */
		private VideoItemClickListener2 clickListener;

		public ViewHolder(View root) {
			super(root);
			ButterKnife.bind(this, root);
			mSocialBg.getLayoutParams().height = videoHeight;
			mVideoLayout.getLayoutParams().height = videoHeight;
		}

	}

	/**
	 * Playback callback: onVideoSelected must be implemented, while onPause does nothing unless
	 * overridden.
	 */
	public abstract static class OnVideoPlayListener {

		public abstract void onVideoSelected(Video video, int position);

		public void onPause() {

		}
	}

	/**
	 * -1 means no position is marked as playing; read and written through the PositionHolder
	 * methods below.
	 */
	private int playingPosition = -1;

	@Override
	public int getPosition() {
		return playingPosition;
	}

	@Override
	public void setPosition(int position) {
		this.playingPosition = position;
	}

	/**
	 * The layout manager is read once at attach time and cast to LinearLayoutManager, so the
	 * RecyclerView must already use one.
	 */
	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
				.getLayoutManager();

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			int lastPosition = -1;

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (layoutManager != null) {
					// With nothing playing (position -1) and at least one item visible, the range
					// check fails, so every scroll still calls pauseVideo.
					int position = getPosition();
					int first = layoutManager.findFirstVisibleItemPosition();
					int last = layoutManager.findLastVisibleItemPosition();
					// pause playback once the playing item leaves the visible range
					boolean res = !(position >= first && position <= last);
					if (res) {
						// context must implement VideoPlaybackView or this cast throws; playback
						// in landscape is left running.
						VideoPlaybackView playback = (VideoPlaybackView) context;
						if (playback != null) {
							if (!playback.isLanscape()) {
								playback.pauseVideo();
								if (videoCallback != null) {
									videoCallback.onPause();
								}
							}
						}
					}
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int state) {
				super.onScrollStateChanged(recyclerView, state);
				// Autoplay runs only when scrolling comes to rest, with the player's autoPlay
				// setting on and Wi-Fi connected.
				if (state == RecyclerView.SCROLL_STATE_IDLE) {
					if (ServiceLocator.getInstance()
							.getService(PlayerConfig.class).autoPlay
							&& AppUtils.isWifiConnected()) {
						int position = layoutManager.findFirstCompletelyVisibleItemPosition();
						// lastPosition stops repeated idle events from restarting the same row.
						// Header positions are skipped, and so is -1 when no item is fully
						// visible, e.g. with one header, positions -1 and 0 return early.
						if (position == lastPosition
								|| position < getHeaderCount()) {
							return;
						}
						lastPosition = position;
						// The view can be null when that position is not laid out, and then
						// nothing plays.
						View view = layoutManager.findViewByPosition(position);
						if (view != null) {
							RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);

							if (holder != null
									&& holder instanceof ViewHolder) {
								ViewHolder viewHolder = (ViewHolder) holder;
								if (viewHolder.clickListener != null) {
									viewHolder.clickListener
											.playVideo(viewHolder.mVideoLayout);
								}
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Clears any animation on the update message view after the base release.
	 */
	@Override
	public void release() {
		super.release();
		updateMsgView.clearAnimation();
	}
}
