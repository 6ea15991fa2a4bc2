/*
 * Renders one feed record as a single-image card and routes taps by record type. bind first lets
 * BaseFeedViewHolder store the context, record and info, then loads the picture, fills the byline
 * and title, and installs a click listener. The listener marks the record viewed in
 * ViewHistorySystem before opening a screen chosen by getRecordType. Views are injected by
 * ButterKnife in the constructor, so bind can only run after construction.
 */
package com.evtalor.threebears.adapter.vh;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.circle.ActivitySocialInfo;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.model.SocialInfo;
import com.evtalor.threebears.model.resp.RecordItem;
import com.evtalor.threebears.model.resp.RespAd;
import com.evtalor.threebears.model.resp.VideoInfo;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.ViewHistorySystem;
import com.evtalor.threebears.util.AppUtils;

public class ArticleViewHolder extends BaseFeedViewHolder {

	@BindView(R.id.iv_image)
	ImageView mIvImage;
	/**
	 * Also passed as the shared-element view to ActivityVideoPlay.shareViewLaunch when a type 4
	 * record is tapped.
	 */
	@BindView(R.id.rl_video)
	RelativeLayout mRlVideo;
	@BindView(R.id.iv_player)
	ImageView mIvPlayer;
	@BindView(R.id.tv_user_name)
	TextView mTvUserName;
	@BindView(R.id.tv_title)
	TextView mTvTitle;

	public ArticleViewHolder(View itemView) {
		super(itemView);
        ButterKnife.bind(this, itemView);
    }

	@Override
	public void bind(LayoutInflater inflater, Context context, RecordItem item) {
		super.bind(inflater, context, item);
		final VideoInfo videoInfo = item.getInfo();
		int recordType = item.getRecordType();
		ImageLoader imageLoader = ServiceLocator.getInstance()
				.getSystem(ImageLoader.class);
		// Record type 5 shows cover_image and every other type shows image, with default_img as
		// the placeholder.
		imageLoader.load(context, mIvImage,
					recordType == 5 ? videoInfo.cover_image : videoInfo.image,
					R.drawable.default_img);
		// Type 6 hides the byline. Other types fill the main_video_holder_text format with
		// source_web for type 5 or nickname otherwise, followed by the comment count and publish
		// time.
		if (item.getRecordType() != 6) {
			mTvUserName
					.setText(context
							.getString(
									R.string.main_video_holder_text,
									item.getRecordType() == 5 ? videoInfo.source_web
											: videoInfo.nickname,
									videoInfo.comment_num, videoInfo.publish_time));

			// Visibility is set in both branches because holders are recycled; a byline hidden for
			// a type 6 row would otherwise stay hidden when the holder is reused.
			mTvUserName.setVisibility(View.VISIBLE);
		}else{
			mTvUserName.setVisibility(View.GONE);
		}
		// Activated state marks titles whose record id is already in the view history.
		mTvTitle.setActivated(ServiceLocator.getInstance()
            .getSystem(ViewHistorySystem.class).contains(item.getId()));
        mTvTitle.setText(AppUtils.formatTitle(videoInfo.title));
        // The play icon appears only for record type 4.
        mIvPlayer.setVisibility(item.getRecordType() == 4?View.VISIBLE:View.GONE);
		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title is set activated right away, so the row shows the visit without
				// waiting for a rebind.
				mTvTitle.setActivated(true);
				ServiceLocator.getInstance().getSystem(ViewHistorySystem.class).addHistory(item.getId());
				// Type 5 opens ActivitySocialInfo with the info converted to SocialInfo under key
				// "info". Type 4 launches playback animating from mRlVideo. Type 6 converts the
				// info to RespAd for LoginNavigator. Any other type only records the visit.
				if (item.getRecordType() == 5) {
					Bundle data = new Bundle();
					data.putSerializable("info", AppUtils.convert(videoInfo, SocialInfo.class));
					ToastUtils.startActivity(
							context,
							ActivitySocialInfo.class, data);
				} else if (item.getRecordType() == 4) {
					Bundle sharedElBundle = ActivityVideoPlay.getSkipBundle(
							videoInfo.id, null, false, null);
					ActivityVideoPlay.shareViewLaunch(mRlVideo,
							videoInfo.image, videoInfo.title, sharedElBundle);
				} else if (item.getRecordType() == 6) {
					ServiceLocator.getInstance().getSystem(LoginNavigator.class)
							.navigate(context, AppUtils.convert(videoInfo, RespAd.class));
				}
			}
		});
	}

}
