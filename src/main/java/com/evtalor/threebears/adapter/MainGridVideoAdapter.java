/*
 * Shows videos two per row after the header rows, converting counts, positions and inserts between
 * video indices and row indices. Each row holder wraps a left and a right cell. Each cell binds
 * either a promoted ad, which opens through AdView, or a normal video, which launches the player
 * with its image as a shared view. Images load through the ImageLoader service, tied to the
 * fragment when one is set and to context2 otherwise.
 */
package com.evtalor.threebears.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.adapter2.BaseViewHolder;
import com.evtalor.threebears.adapter2.HeadFootRecyclerAdapter;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.resp.RespAd;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.AdView;
import com.evtalor.threebears.view.circular.CircularImage;

import java.util.List;

/**
 * 主页面视频列表适配器
 */
public class MainGridVideoAdapter extends HeadFootRecyclerAdapter<MainGridVideoAdapter.VideoRowViewHolder, Video> {

	/**
	 * Tag that Logger2 uses when a row pair is bound.
	 */
	String logTag;

	private Fragment fragment;

	private String skipSource;

	private String skipOther;
	// RecyclerView中的自定义头部
	TextView headerView;

	/**
	 * Used to open ads, and to load images whenever fragment is null.
	 */
	private Context context2;

	/**
	 * Pixel size of each cell's image; the cell's width also follows itemWidth.
	 */
	private float itemWidth, itemHeight;

	@Override
	public BaseViewHolder newViewHolder(View view, int viewType) {
		return createRowHolder(view, viewType);
	}

	public VideoRowViewHolder createRowHolder(View view, int viewType) {
		return new VideoRowViewHolder(view);
	}

	/**
	 * A null current list is replaced wholesale; a null incoming list is ignored; otherwise videos
	 * are spliced in at dstPosition. The pairs from dstPosition's row on shift, so those rows are
	 * rebound and the new ones inserted at the end.
	 */
	@Override
	public void insertItems(int dstPosition, List<Video> items) {
		if (this.items == null) {
			setItems(items);
		} else if (items == null) {
			// nothing
		} else {
			// Example: with 5 videos (3 rows) and 2 inserted at index 4, oldRows is 3. One row
			// from row 2 (4 / 2) is rebound, and the data grows to 7 videos in 4 rows, so 1 row is
			// inserted after header + 3.
			int oldRows = getDataCount();
			this.items.addAll(dstPosition, items);
			notifyItemRangeChanged(getHeaderCount() + dstPosition / 2, oldRows - dstPosition / 2);
			notifyItemRangeInserted(getHeaderCount() + oldRows, getDataCount() - oldRows);
		}
	}

	// 每行两个视频，计算行数
	private int rowsFor(int size) {
		// Rounds up: 4 videos give 2 rows, 5 give 3, and 0 give 0.
		return (size % 2 == 0) ? (size / 2) : (size / 2 + 1);
	}

	@Override
	public int getDataCount() {
		return rowsFor(super.getDataCount());
	}

	@Override
	public void bindItemView(VideoRowViewHolder holder, int position,
			int viewType) {
		final int headerCount = getHeaderCount();
		// Maps a row position back to its left video while keeping the header offset. With 1
		// header, row position 1 gives leftpos 1 and position 3 gives 5.
		final int leftpos = (position - headerCount) * 2 + headerCount;
		holder.bindPair((Video) getItem(leftpos), leftpos);
		// A view can have only one parent, so the shared headerView is detached from whichever row
		// held it before being added to the first data row.
		if (position == getHeaderCount()) {
			// 添加自定义头部
			if (headerView.getParent() != null) {
				((ViewGroup) (headerView.getParent())).removeView(headerView);
			}
			((ViewGroup) (holder.itemView)).addView(headerView);
		}
	}

	class VideoRowViewHolder extends BaseViewHolder {

		ItemVideoView leftItem;

		ItemVideoView rightItem;

		public VideoRowViewHolder(View view) {
			super(view);

			leftItem = new ItemVideoView(view.findViewById(R.id.layout_video));
			rightItem = new ItemVideoView(
					view.findViewById(R.id.layout_video1));

			sizeItemView(leftItem);
			sizeItemView(rightItem);
		}

		private void bindPair(Video left, int pos_left) {
			leftItem.bindVideo(left);
			int pos_right = pos_left + 1;
			Logger2.log(logTag, "bindVideoData: position=" + pos_left
					+ " nextPosition=" + pos_right);
			// A null right video hides the right cell, so the row shows a single video.
			Video right = (Video) getItem(pos_right);
			if (right != null) {
				rightItem.bindVideo(right);
				rightItem.itemView.setVisibility(View.VISIBLE);
			} else {
				rightItem.itemView.setVisibility(View.GONE);
			}
		}

	}

	private void sizeItemView(final ItemVideoView item) {
		// Changes the existing layout params in place; the float sizes are truncated, so 180.7
		// becomes 180.
		ViewGroup.LayoutParams lp = item.mImg.getLayoutParams();
		lp.width = (int) itemWidth;
		lp.height = (int) itemHeight;
		item.itemView.getLayoutParams().width = (int) itemWidth;

	}

	// 单个视频条目
	class ItemVideoView {

		@BindView(R.id.mImg)
		ImageView mImg;
		@BindView(R.id.mTitle)
		TextView mTvTitle;
		@BindView(R.id.mAnchorImg)
		CircularImage mIvAnchor;
		@BindView(R.id.mAnchorName)
		TextView mTvAnchorName;
		@BindView(R.id.mPrize)
		ImageView mPrize;
		@BindView(R.id.mAdTitle)
		TextView mTvAdTitle;
		View itemView;

		public ItemVideoView(View view) {
			this.itemView = view;
			ButterKnife.bind(this, view);
		}

		private void bindVideo(final Video video) {
			// Both branches reset every view's visibility and the click listener, because a
			// recycled cell may last have shown the other kind of item. A null show_type takes the
			// video branch.
			if ("2".equals(video.show_type)) {
				// 纯广告位
				mPrize.setVisibility(View.GONE);
				mIvAnchor.setVisibility(View.GONE);
				mTvAnchorName.setVisibility(View.GONE);
				mTvTitle.setVisibility(View.GONE);
				mTvAdTitle.setVisibility(View.VISIBLE);
				// The title is passed through fromHtml together with the grey label, so any markup
				// in the title is parsed too.
				mTvAdTitle.setText(Html.fromHtml("<font color='#b8b8b8'>[推广]</font>"
						+ video.title));
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mTvAdTitle.setActivated(true);
						AdView.openAd(
								context2,
								AppUtils.convert(video,
										RespAd.class));
					}
				});
			} else {
				mPrize.setVisibility(View.VISIBLE);
				mIvAnchor.setVisibility(View.VISIBLE);
				mTvAnchorName.setVisibility(View.VISIBLE);
				mTvTitle.setVisibility(View.VISIBLE);
				mTvAdTitle.setVisibility(View.GONE);
				if (fragment == null)
					ServiceLocator
							.getInstance()
							.getService(ImageLoader.class)
							.displayImage((Context) context2, (ImageView) mIvAnchor, video.anchor_image,
									R.drawable.default_img);
				else
					ServiceLocator
							.getInstance()
							.getService(ImageLoader.class)
							.displayImage(fragment, mIvAnchor, video.anchor_image,
									R.drawable.default_img);
				//判断主播奖品图片
				AppUtils.setPrizeIcon(mPrize, null, video.lottery_status);
				mTvAnchorName.setText(video.anchor_name);
				mTvTitle.setText(AppUtils.formatTitle(video.title));
				// The title is activated when HistoryManager has an entry for this video's id, so
				// watched videos can be styled apart.
				boolean activated = ServiceLocator
						.getInstance()
						.getService(com.evtalor.threebears.system.HistoryManager.class)
						.getHistory(video.id) != null;
				mTvTitle.setActivated(activated);
				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mTvTitle.setActivated(true);
						Bundle bundle = ActivityVideoPlay.getSkipBundle(
								video.id, null, false, skipSource);
						// Adds skipOther next to the skip source that getSkipBundle has already
						// put in the bundle.
						bundle.putString("key_skip_other", skipOther);
						ActivityVideoPlay.shareViewLaunch(mImg, video.image,
								video.title, bundle);
					}
				});
			}

			// The cover image loads for ads and videos alike.
			if (fragment == null)
				ServiceLocator
						.getInstance()
						.getService(ImageLoader.class)
						.displayImage((Context) context2, mImg, video.image,
								R.drawable.default_img);
			else
				ServiceLocator
						.getInstance()
						.getService(ImageLoader.class)
						.displayImage(fragment, mImg, video.image, R.drawable.default_img);
		}

	}
}
